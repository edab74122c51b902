/*
 * Calls canvas methods directly on the running game. It ranks and inserts high scores in the
 * second of three ten-entry tables and reloads them from the store. It then checks that wrapText
 * fills a 16-line page, stops, and carries on from the next word on the following call.
 */
package com.ixtenor.blob;

import static org.junit.Assert.*;

import org.junit.Test;

public class CanvasRulesTest extends GameDriver
{
	@Test
	public void highScoresRankAndInsertAtTheTopMiddleAndBottomOfTheirModesTable()
	{
		BlobGameCanvas canvas = GameMIDlet.canvas;
		BlobGameCanvas.difficulty = 1;
		// With defaults 1000 down to 100: 1001 beats 1000 for rank 0, and 101 beats only the last,
		// 100, for rank 9. An equal 100 beats nothing and gets -1.
		assertEquals(0, canvas.findHighScoreRank(1001));
		assertEquals(9, canvas.findHighScoreRank(101));
		assertEquals(-1, canvas.findHighScoreRank(100));
		canvas.insertHighScore("TOP", 5000, 0);
		// After TOP the table reads 5000,1000,900,800,700,..., so 750 first beats the 700 at index
		// 4.
		assertEquals(4, canvas.findHighScoreRank(750));
		canvas.insertHighScore("MID", 750, 4);
		assertEquals(9, canvas.findHighScoreRank(350));
		canvas.insertHighScore("LOW", 350, 9);
		// read back from record store blob
		BlobGameCanvas.highScoreNames = null;
		canvas.loadHighScores();
		String[] names = { "TOP", "COM", "COM", "COM", "MID", "COM", "COM", "COM", "COM", "LOW" };
		int[] values = { 5000, 1000, 900, 800, 750, 700, 600, 500, 400, 350 };
		for (int i = 0; i < 10; i++)
		{
			assertEquals(names[i], BlobGameCanvas.highScoreNames[10 + i]);
			assertEquals(values[i], BlobGameCanvas.highScoreValues[10 + i]);
			// Tables 0 and 2 keep their defaults, so inserting with difficulty 1 touched only
			// slots 10..19.
			assertEquals(1000 - i * 100, BlobGameCanvas.highScoreValues[i]);
			assertEquals(1000 - i * 100, BlobGameCanvas.highScoreValues[20 + i]);
		}
	}

	@Test
	public void wrapTextBreaksAPageAndGoesOnFromWhereItStopped()
	{
		String[] paragraph = { words(10, 69) };
		assertTrue(GameMIDlet.canvas.wrapText(168, 176, paragraph));
		String[] lines = BlobGameCanvas.textBuffer.split("£");
		assertEquals(16, lines.length);
		assertEquals("WORD10 WORD11 WORD12", lines[0]);
		assertEquals("WORD55 WORD56 WORD57", lines[15]);
		// The second call resumes at WORD58 and returns false because the remaining twelve words
		// fit on one page. textOffset goes back to 0.
		assertFalse(GameMIDlet.canvas.wrapText(168, 176, paragraph));
		assertTrue(BlobGameCanvas.textBuffer, BlobGameCanvas.textBuffer.startsWith("WORD58 WORD59 WORD60£"));
		assertTrue(BlobGameCanvas.textBuffer.endsWith("WORD69 £"));
		assertEquals(0, BlobGameCanvas.textOffset);
		// the page breaks at the last word of a later paragraph
		String[] paragraphs = { words(10, 39), words(40, 58), words(59, 69) };
		assertTrue(GameMIDlet.canvas.wrapText(168, 176, paragraphs));
		assertTrue(BlobGameCanvas.textBuffer.endsWith("WORD55 WORD56 WORD57"));
		assertFalse(GameMIDlet.canvas.wrapText(168, 176, paragraphs));
		assertTrue(BlobGameCanvas.textBuffer, BlobGameCanvas.textBuffer.startsWith("WORD58 £WORD59 WORD60 WORD61£"));
		assertTrue(BlobGameCanvas.textBuffer.endsWith("WORD69 £"));
	}

	/**
	 * Builds space-separated numbered words, e.g. words(10, 12) gives "WORD10 WORD11 WORD12".
	 */
	static String words(int first, int last)
	{
		StringBuffer text = new StringBuffer("WORD" + first);
		for (int i = first + 1; i <= last; i++)
			text.append(" WORD").append(i);
		return text.toString();
	}
}
