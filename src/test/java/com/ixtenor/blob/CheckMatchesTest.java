/*
 * Runs checkMatches on boards written straight into the static grid, without the game loop. It
 * checks which cells are marked matched, the order number each one scores with, the points left
 * pending and the colour counts that remain.
 */
package com.ixtenor.blob;

import static org.junit.Assert.*;

import org.junit.Test;

public class CheckMatchesTest
{
	/**
	 * Every array and counter checkMatches reads is rebuilt here, so each board starts from zero
	 * state. layOut fills colorCounts from the board.
	 */
	static boolean check(byte[][] board)
	{
		BlobGameCanvas.grid = new byte[6][6];
		BlobGameCanvas.colorCounts = new int[6];
		GameDriver.layOut(board);
		BlobGameCanvas.cellState = new byte[6][6];
		BlobGameCanvas.cellDirty = new byte[6][6];
		BlobGameCanvas.cellScores = new int[6][6];
		BlobGameCanvas.pendingPoints = 0;
		BlobGameCanvas.chainLevel = 0;
		return BlobGameCanvas.checkMatches();
	}

	static void assertMatched(int[][] cells)
	{
		int matched = 0;
		for (int row = 0; row < 6; row++)
			for (int col = 0; col < 6; col++)
				if (BlobGameCanvas.cellState[row][col] == BlobGameCanvas.CELLS_MATCH)
					matched++;
		assertEquals(cells.length, matched);
		for (int i = 0; i < cells.length; i++)
		{
			assertEquals(BlobGameCanvas.CELLS_MATCH, BlobGameCanvas.cellState[cells[i][0]][cells[i][1]]);
			// The i-th listed cell must score i+1, so cells are listed in the order checkMatches
			// numbers them.
			assertEquals(i + 1, BlobGameCanvas.cellScores[cells[i][0]][cells[i][1]]);
		}
	}

	@Test
	public void rowsColumnsBothAndNone()
	{
		byte[][] board = GameDriver.pattern();
		assertFalse(check(board));
		assertMatched(new int[0][]);
		assertEquals(0, BlobGameCanvas.pendingPoints);
		// a row: 1 1 1 at the end of row 2, chain 10 + 20 + 30
		board = GameDriver.pattern();
		board[2] = new byte[] { 5, 6, 2, 1, 1, 1 };
		assertTrue(check(board));
		assertMatched(new int[][] { { 2, 3 }, { 2, 4 }, { 2, 5 } });
		assertEquals(60, BlobGameCanvas.pendingPoints);
		// The edited board holds eight blobs of colour 1 (index 0): pattern's six, less the one
		// replaced in row 2, plus three new. The three matched ones are subtracted.
		assertEquals(8 - 3, BlobGameCanvas.colorCounts[0]);
		// a column of four
		board = GameDriver.pattern();
		for (int row = 1; row < 5; row++)
			board[row][4] = 6;
		assertTrue(check(board));
		assertMatched(new int[][] { { 1, 4 }, { 2, 4 }, { 3, 4 }, { 4, 4 } });
		assertEquals(100, BlobGameCanvas.pendingPoints);
		// a row and a column sharing a corner: the shared blob counts once
		board = GameDriver.pattern();
		board[0] = new byte[] { 3, 3, 3, 4, 5, 6 };
		board[1][0] = 3;
		board[2][0] = 3;
		board[3][0] = 2;
		assertTrue(check(board));
		assertMatched(new int[][] { { 0, 0 }, { 0, 1 }, { 0, 2 }, { 1, 0 }, { 2, 0 } });
		// Five distinct cells chain 10+20+30+40+50 = 150. The shared corner is counted only once.
		assertEquals(150, BlobGameCanvas.pendingPoints);
		assertEquals(9 - 5, BlobGameCanvas.colorCounts[2]);
	}
}
