/*
 * Opens the high-score screen (state 6) from menu item 4. It checks the three default tables and
 * the keys that page through them, then checks that repeated visits leave the image count
 * unchanged.
 */
package com.ixtenor.blob;

import static org.junit.Assert.*;

import org.junit.Test;

public class HighScoreTableTest extends GameDriver
{
	@Test
	public void showsTheThreeDefaultTablesThenReturnsToTheMenu()
	{
		mainMenu(4);
		keys(FIRE);
		waitFor(() -> BlobGameCanvas.state == 6);
		for (int i = 0; i < 30; i++)
		{
			assertEquals("COM", BlobGameCanvas.highScoreNames[i]);
			// Each of the 30 slots holds its table's default for its position, e.g. slot 13 is
			// position 3 of the second table and holds 700.
			assertEquals(1000 - (i % 10) * 100, BlobGameCanvas.highScoreValues[i]);
		}
		assertEquals(176, BlobGameCanvas.images[BlobGameCanvas.backgroundStart + 7].getWidth());
		keys(UP);
		assertEquals(1, BlobGameCanvas.modeIndex);
		keys(FIRE);
		assertEquals(2, BlobGameCanvas.modeIndex);
		assertEquals(6, BlobGameCanvas.state);
		keys(DOWN);
		waitFor(() -> BlobGameCanvas.state == 3);
		assertEquals(0, BlobGameCanvas.modeIndex);
	}

	@Test
	public void repeatedVisitsLoadTheBackgroundStripsOnce()
	{
		mainMenu(4);
		int loaded = -1;
		for (int visit = 0; visit < 25; visit++)
		{
			keys(FIRE);
			waitFor(() -> BlobGameCanvas.state == 6);
			if (visit == 0)
				loaded = BlobGameCanvas.imageCount;
			// An imageCount that stays at the first visit's value shows that the background strips
			// are not loaded again.
			assertEquals(loaded, BlobGameCanvas.imageCount);
			keys(FIRE, FIRE, FIRE);
			waitFor(() -> BlobGameCanvas.state == 3);
		}
		assertEquals(4, BlobGameCanvas.menuIndex);
	}
}
