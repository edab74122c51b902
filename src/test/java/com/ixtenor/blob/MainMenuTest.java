/*
 * Presses RIGHT eight times from item 0 to check that the index wraps from 7 back to 0. It then
 * presses LEFT twice, checking the labels and that the state stays on the main menu.
 */
package com.ixtenor.blob;

import static org.junit.Assert.*;

import org.junit.Test;

public class MainMenuTest extends GameDriver
{
	@Test
	public void leftAndRightGoRoundTheEightItems()
	{
		mainMenu(0);
		assertEquals("CLEAR ATTACK", BlobGameCanvas.menuLabels[0]);
		for (int i = 1; i <= 8; i++)
		{
			keys(RIGHT);
			assertEquals(i % 8, BlobGameCanvas.menuIndex);
		}
		keys(LEFT);
		assertEquals(7, BlobGameCanvas.menuIndex);
		assertEquals("EXIT", BlobGameCanvas.menuLabels[7]);
		keys(LEFT);
		assertEquals(6, BlobGameCanvas.menuIndex);
		assertEquals(3, BlobGameCanvas.state);
	}
}
