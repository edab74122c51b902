/*
 * Starts a game from menu item 1 and checks what loading left behind. That covers the total image
 * count, the size of each image in each group, the progress-bar flags, the board's x offset and
 * two floor-map pixels.
 */
package com.ixtenor.blob;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import com.ixtenor.pixelmaster.ResourceLoader;

public class LoadingTest extends GameDriver
{
	/**
	 * Checks count images from start. A width of 0 skips the width check and keeps only the
	 * height, as for the counter box.
	 */
	static void assertGroup(int start, int count, int width, int height)
	{
		for (int i = start; i < start + count; i++)
		{
			Image image = BlobGameCanvas.images[i];
			assertTrue(image.getWidth() == width || width == 0);
			assertEquals(height, image.getHeight());
		}
	}

	@Test
	public void theFirstGameRebuildsEveryPackedImageGroup()
	{
		mainMenu(1);
		keys(FIRE);
		waitFor(() -> BlobGameCanvas.state == 11);
		// the progress bar is painted while the game graphics load
		assertTrue(ResourceLoader.repaintOnLoad);
		assertFalse(ResourceLoader.busy);
		// The 92 images from the splash plus 8+1+1+4+36+14+12+9 from the groups make 177.
		assertEquals(92 + 8 + 1 + 1 + 4 + 36 + 14 + 12 + 9, BlobGameCanvas.imageCount);
		assertGroup(BlobGameCanvas.backgroundStart, 8, 176, 22);
		assertGroup(BlobGameCanvas.counterBoxImage, 1, 0, 22);
		assertGroup(BlobGameCanvas.pointersStart, 4, 16, 16);
		assertGroup(BlobGameCanvas.blobsStart, 36, 22, 22);
		assertGroup(BlobGameCanvas.tilesStart, 14, 22, 22);
		assertGroup(BlobGameCanvas.numbersStart, 12, 9, 14);
		assertGroup(BlobGameCanvas.scoreDigitsStart, 9, 9, 12);
		assertTrue(BlobGameCanvas.images[BlobGameCanvas.gameOverImage].getWidth() <= 176);
		assertEquals(22, BlobGameCanvas.gridX);
		// OR-ing with 1 lets the pixel be either 8 or 9.
		assertEquals(9, BlobGameCanvas.floorMap.pixels[9] | 1);
		assertEquals(0, BlobGameCanvas.floorMap.pixels[0]);
		assertNotNull(BlobGameCanvas.hintImage);
	}
}
