package com.ixtenor.pixelmaster;

import static org.junit.Assert.*;

import org.junit.Test;

public class PixelGridTest
{
	/**
	 * next() packs colour in bits 0 to 5, column in bits 6 to 17, row in bits 18 to 29 and the
	 * unvisited flag in the sign bit.
	 */
	static void assertNext(PixelGrid grid, int colour, int col, int row, boolean unvisited)
	{
		int data = grid.next();
		assertEquals(colour, data & 0x3F);
		assertEquals(col, (data >> 6) & 0xFFF);
		assertEquals(row, (data >> 18) & 0xFFF);
		assertEquals(unvisited, data >> 31 != 0);
	}

	@Test
	public void nextGoesRowByRowAndMarksEachSquareVisited()
	{
		PixelGrid grid = new PixelGrid(3, 2, 3, 2);
		for (int i = 0; i < 6; i++)
			grid.pixels[i] = (byte) (10 + i);
		grid.reset(false);
		for (int i = 0; i < 6; i++)
			assertNext(grid, 10 + i, i % 3, i / 3, true);
		// Answers -1 once every square has been returned.
		assertEquals(-1, grid.next());
		// a second pass finds every square visited, but the one marked again
		grid.reset(false);
		grid.markUnvisited(2, 1);
		for (int i = 0; i < 6; i++)
			assertNext(grid, 10 + i, i % 3, i / 3, i == 5);
		assertEquals(-1, grid.next());
		// marks out of range clip to the edge
		grid.reset(false);
		// (-4, 9) clips to column 0, row 1, which is square 3.
		grid.markUnvisited(-4, 9);
		for (int i = 0; i < 6; i++)
			assertNext(grid, 10 + i, i % 3, i / 3, i == 3);
		// reset(true) marks them all unvisited again
		grid.reset(true);
		for (int i = 0; i < 6; i++)
			assertNext(grid, 10 + i, i % 3, i / 3, true);
	}
}
