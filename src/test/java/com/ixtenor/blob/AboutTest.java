/*
 * Opens the About screen from menu item 6, checks its first and last lines, then checks that UP
 * returns to the main menu with the lines cleared.
 */
package com.ixtenor.blob;

import static org.junit.Assert.*;

import org.junit.Test;

public class AboutTest extends GameDriver
{
	@Test
	public void showsTheAboutLinesUntilAnyKey()
	{
		mainMenu(6);
		keys(FIRE);
		waitFor(() -> BlobGameCanvas.state == 5);
		String[] lines = BlobGameCanvas.menuItems;
		assertEquals("BLOB", lines[0]);
		assertEquals("COPYRIGHT IXTENOR", lines[lines.length - 1]);
		keys(UP);
		waitFor(() -> BlobGameCanvas.state == 3);
		assertNull(BlobGameCanvas.menuItems);
	}
}
