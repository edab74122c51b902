/*
 * Opens How to Play from menu item 5. It checks that each of the two help pages shows every word
 * of its string resource, wrapped to fit, and that key presses move to the second page and then
 * back to the menu.
 */
package com.ixtenor.blob;

import static org.junit.Assert.*;

import org.junit.Test;

public class HowToPlayTest extends GameDriver
{
	@Test
	public void anyKeyPagesThroughBothPagesThenReturnsToTheMenu()
	{
		mainMenu(5);
		keys(FIRE);
		waitFor(() -> BlobGameCanvas.state == 4 && BlobGameCanvas.textBuffer != null);
		assertWholePage(GameMIDlet.canvas.loadStrings("help"));
		keys(LEFT);
		waitFor(() -> BlobGameCanvas.helpPage == 1 && BlobGameCanvas.textBuffer != null);
		assertWholePage(GameMIDlet.canvas.loadStrings("help_modes"));
		keys(FIRE);
		waitFor(() -> BlobGameCanvas.state == 3);
		assertEquals(0, BlobGameCanvas.helpPage);
	}

	/** The page shows every word of the text, in lines that fit its width. */
	static void assertWholePage(String[] text)
	{
		String page = BlobGameCanvas.textBuffer;
		assertFalse(BlobGameCanvas.textOverflows);
		assertTrue(page, page.contains("£"));
		// only characters that drawText has glyphs for
		assertTrue(page, page.matches("[A-Z0-9 .,\\-+?!\"'%£]*"));
		for (String line : page.split("£"))
			assertTrue(line, BlobGameCanvas.textWidth(line, 1) <= 168);
		// Folding line breaks and runs of spaces into single spaces makes the comparison
		// independent of where lines break, so any lost or repeated word fails it.
		assertEquals(String.join(" ", text), page.replace('£', ' ').replaceAll(" +", " ").trim());
	}
}
