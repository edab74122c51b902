package com.ixtenor.blob;

import static org.junit.Assert.*;

import org.junit.Test;

public class GameOverTest extends GameDriver
{
	@Test
	public void aHighScoreTakesThreeLettersAndIsSavedAboveTheRestALowOneGoesToTheTable() throws Exception
	{
		startMode(2);
		// 950 beats 900 but not 1000 in a default table, so it ranks second.
		int score = BlobGameCanvas.score = 950;
		// No time left ends a time-attack game: state 12 is the game-over panel and state 7 is the
		// name entry.
		BlobGameCanvas.timeLeft = 0;
		waitFor(() -> BlobGameCanvas.state == 12);
		// the key that closes the panel is not taken by the name entry
		keys(FIRE);
		waitFor(() -> BlobGameCanvas.state == 7);
		assertEquals(1, BlobGameCanvas.newScoreRank);
		assertEquals("NEW HIGH SCORE", BlobGameCanvas.menuItems[0]);
		assertEquals(0, BlobGameCanvas.nameCursor);
		// C, Z, D; back to the Z, and up makes it A
		keys(UP, UP, FIRE, DOWN, RIGHT, UP, UP, UP, LEFT, UP);
		assertEquals(1, BlobGameCanvas.nameCursor);
		assertEquals("CAD", BlobGameCanvas.nameBuffer.toString());
		keys(FIRE, FIRE);
		waitFor(() -> BlobGameCanvas.state == 6);
		byte[] saved = record("blob").getBytes("ISO-8859-1");
		// Thirty names of three bytes, then thirty scores of four bytes: 30 × 7 = 210.
		assertEquals(30 * 7, saved.length);
		// time attack is the third table: 1000 stays first, 950 second, 900 .. 200 shifted down
		int[] expected = { 1000, score, 900, 800, 700, 600, 500, 400, 300, 200 };
		for (int i = 0; i < 10; i++)
		{
			// Scores start after the 90 name bytes, and slot 20 is the first of table 2.
			int slot = 20 + i, at = 90 + slot * 4;
			assertEquals(i == 1 ? "CAD" : "COM", new String(saved, slot * 3, 3, "ISO-8859-1"));
			assertEquals(expected[i], GameMIDlet.canvas.packBytes(saved[at], saved[at + 1], saved[at + 2], saved[at + 3]));
			// Table 0 keeps its default names.
			assertEquals("COM", new String(saved, i * 3, 3, "ISO-8859-1"));
		}
		keys(FIRE, FIRE, FIRE);
		waitFor(() -> BlobGameCanvas.state == 3);
		// a score below the table goes straight to it
		startMode(2);
		BlobGameCanvas.score = 50;
		BlobGameCanvas.timeLeft = 0;
		waitFor(() -> BlobGameCanvas.state == 12);
		waitFor(() -> BlobGameCanvas.state == 6);
		// A rank of -1 skips name entry and goes straight to the table. The sleep checks that the
		// state stays at 6.
		assertEquals(-1, BlobGameCanvas.newScoreRank);
		sleep(200);
		assertEquals(6, BlobGameCanvas.state);
	}
}
