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
		String page = BlobGameCanvas.textBuffer;
		assertTrue(page, page.replace('£', ' ').startsWith("MOVE THE ARROW ROUND THE BOARD"));
		assertTrue(page, page.contains("£"));
		for (String line : page.split("£"))
			assertTrue(line, BlobGameCanvas.textWidth(line, 1) <= 168);
		assertTrue(page.replace('£', ' ').contains("THE RIGHT SOFT KEY OPENS THE GAME MENU."));
		keys(LEFT);
		waitFor(() -> BlobGameCanvas.textBuffer != null && BlobGameCanvas.textBuffer.startsWith("CLEAR ATTACK - START£"));
		assertEquals(1, BlobGameCanvas.helpPage);
		keys(FIRE);
		waitFor(() -> BlobGameCanvas.state == 3);
		assertEquals(0, BlobGameCanvas.helpPage);
	}
}
