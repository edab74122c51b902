/*
 * Checks the state right after launch. The splash has loaded 92 images, including both fonts, and
 * no logo image. DOWN moves between the two language items and wraps.
 */
package com.ixtenor.blob;

import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest extends GameDriver
{
	@Test
	public void splashLoadsFontsAndArrowsThenShowsTheLanguageMenu()
	{
		assertEquals(1, BlobGameCanvas.state);
		assertNull(BlobGameCanvas.logoImage);
		assertEquals(11, BlobGameCanvas.images[BlobGameCanvas.bigFontStart].getWidth());
		assertEquals(9, BlobGameCanvas.images[BlobGameCanvas.smallFontStart + 44].getHeight());
		assertEquals(92, BlobGameCanvas.imageCount);
		keys(DOWN);
		assertEquals(1, BlobGameCanvas.menuIndex);
		keys(DOWN);
		assertEquals(0, BlobGameCanvas.menuIndex);
	}
}
