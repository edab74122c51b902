/*
 * Starts mode 1, then uses the in-game menu to toggle sound twice, checking MidiPlayer.enabled and
 * the blobopt record each time. It continues with the board and turn count unchanged, then leaves
 * through item 2 to the main menu.
 */
package com.ixtenor.blob;

import static org.junit.Assert.*;

import org.junit.Test;

import com.ixtenor.pixelmaster.MidiPlayer;

public class InGameMenuTest extends GameDriver
{
	@Test
	public void soundFlipsAndSavesContinueKeepsTheBoardMainMenuLeaves() throws Exception
	{
		startMode(1);
		byte[][] board = new byte[6][];
		for (int row = 0; row < 6; row++)
			board[row] = BlobGameCanvas.grid[row].clone();
		keys(MENU);
		waitFor(() -> BlobGameCanvas.state == 8);
		assertEquals(0, BlobGameCanvas.menuIndex);
		keys(FIRE);
		assertFalse(MidiPlayer.enabled);
		assertEquals("0", record("blobopt"));
		keys(FIRE);
		assertTrue(MidiPlayer.enabled);
		assertEquals("1", record("blobopt"));
		keys(DOWN, FIRE);
		waitFor(() -> BlobGameCanvas.state == 11);
		assertArrayEquals(board, BlobGameCanvas.grid);
		assertEquals(10, BlobGameCanvas.timeLeft);
		// UP from item 0 wraps round to the last item, 2.
		keys(MENU, UP);
		assertEquals(2, BlobGameCanvas.menuIndex);
		keys(FIRE);
		waitFor(() -> BlobGameCanvas.state == 3);
		assertEquals(0, BlobGameCanvas.menuIndex);
	}
}
