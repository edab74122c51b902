package com.ixtenor.blob;

import static org.junit.Assert.*;

import org.junit.Test;

public class ClearAttackTest extends GameDriver
{
	@Test
	public void slidesCostAThousandLinesClearWithoutRefillAndTheGameEndsWhenNoColourHasThree()
	{
		mainMenu(0);
		keys(FIRE);
		waitFor(() -> BlobGameCanvas.state == 11);
		// Clear attack starts at 20000. The two digits after the colon count the slides.
		assertEquals(20000, BlobGameCanvas.score);
		assertEquals("0020000:00", BlobGameCanvas.scoreText);
		waitFor(GameDriver::idle);
		byte[][] board = pattern();
		board[0] = new byte[] { 1, 1, 2, 3, 4, 1 };
		setBoard(board);
		// the start board's own lines may have scored already
		int score = BlobGameCanvas.score;
		slide();
		// the row slid right and 1 1 1 cleared: chain 10 + 20 + 30
		assertEquals(score - 1000 + 60, BlobGameCanvas.score);
		assertEquals("00" + (score - 940) + ":01", BlobGameCanvas.scoreText);
		// This mode does not refill, so the three cleared 1s stay 0.
		assertArrayEquals(new byte[] { 0, 0, 0, 2, 3, 4 }, BlobGameCanvas.grid[0]);
		assertEquals(11, BlobGameCanvas.state);
		// a last line of three, slid down column 0, leaves no colour with more than two blobs
		board = new byte[6][6];
		byte[][] columns = { { 1, 1, 2, 3, 4, 1 }, { 2, 3, 4, 5, 6, 0 } };
		for (int row = 0; row < 6; row++)
			for (int col = 0; col < 2; col++)
				board[row][col] = columns[col][row];
		// UP moves the cursor from the left of row 0 to above column 0.
		keys(UP);
		setBoard(board);
		keys(FIRE);
		waitFor(() -> BlobGameCanvas.state == 12);
		// Each scoring slide costs 1000 and earns 60, so two of them come to 940 + 940 = 1880.
		assertEquals(score - 1880, BlobGameCanvas.score);
		assertEquals("00" + (score - 1880) + ":02", BlobGameCanvas.scoreText);
	}
}
