/*
 * Starts mode 1 with ten turns. It checks that a scoring slide refills every cell and costs no
 * turn, then that each of ten non-scoring slides counts one turn down to zero. After that a
 * further FIRE ends the game.
 */
package com.ixtenor.blob;

import static org.junit.Assert.*;

import org.junit.Test;

public class TurnAttackTest extends GameDriver
{
	@Test
	public void scoringSlidesRefillAndEmptySlidesCountDownToGameOver()
	{
		startMode(1);
		assertEquals(10, BlobGameCanvas.timeLeft);
		int before = BlobGameCanvas.score;
		byte[][] board = pattern();
		board[0] = new byte[] { 1, 1, 2, 3, 4, 1 };
		setBoard(board);
		slide();
		// The check is at least 60 rather than exactly 60, allowing for further matches formed by
		// the refill.
		assertTrue(BlobGameCanvas.score >= before + 60);
		for (int row = 0; row < 6; row++)
			for (int col = 0; col < 6; col++)
				assertNotEquals(0, BlobGameCanvas.grid[row][col]);
		assertEquals(10, BlobGameCanvas.timeLeft);
		setBoard(pattern());
		for (int turn = 9; turn >= 0; turn--)
		{
			slide();
			assertEquals(turn, BlobGameCanvas.timeLeft);
		}
		assertTrue(BlobGameCanvas.scoreText.endsWith(":00"));
		assertEquals(11, BlobGameCanvas.state);
		keys(FIRE);
		waitFor(() -> BlobGameCanvas.state == 12);
	}
}
