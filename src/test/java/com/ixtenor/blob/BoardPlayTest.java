/*
 * Drives the cursor round the 6x6 board with the arrow keys and fires from four edges. The checks
 * confirm that each slid row or column moves one cell and wraps its end cell round to the other
 * end.
 */
package com.ixtenor.blob;

import static org.junit.Assert.*;

import org.junit.Test;

public class BoardPlayTest extends GameDriver
{
	/**
	 * Beside a row (cursorOnColumns 0) only cursorRow is compared. Above or below a column, only
	 * cursorCol is compared, since the other index is not part of that position.
	 */
	static void cursor(int onColumns, int side, int row, int col)
	{
		assertEquals(onColumns, BlobGameCanvas.cursorOnColumns);
		assertEquals(side, BlobGameCanvas.cursorSide);
		assertEquals(onColumns == 0 ? row : col, onColumns == 0 ? BlobGameCanvas.cursorRow : BlobGameCanvas.cursorCol);
	}

	@Test
	public void theCursorGoesRoundTheBoardAndFireSlidesWithWrapRound()
	{
		startMode(0);
		setBoard(pattern());
		cursor(0, 0, 0, 0);
		int[] path = { DOWN, RIGHT, UP, LEFT };
		int[][] corners = { { 1, 1, 0, 0 }, { 0, 1, 5, 0 }, { 1, 0, 0, 5 }, { 0, 0, 0, 0 } };
		for (int side = 0; side < 4; side++)
		{
			for (int i = 0; i < 6; i++)
				keys(path[side]);
			cursor(corners[side][0], corners[side][1], corners[side][2], corners[side][3]);
		}
		// left of row 0: the row slides right
		slide();
		assertArrayEquals(new byte[] { 6, 1, 2, 3, 4, 5 }, BlobGameCanvas.grid[0]);
		// above column 0: the column slides down
		keys(UP);
		cursor(1, 0, 0, 0);
		slide();
		// Before this slide, column 0 reads 6,3,5,1,3,5: pattern's (2*row)%6+1 with row 0's new 6
		// on top. Sliding down wraps the bottom 5 to the top.
		byte[] down = { 5, 6, 3, 5, 1, 3 };
		for (int row = 0; row < 6; row++)
			assertEquals(down[row], BlobGameCanvas.grid[row][0]);
		// below column 0: it slides back up
		keys(DOWN);
		slide();
		assertEquals(6, BlobGameCanvas.grid[0][0]);
		assertEquals(5, BlobGameCanvas.grid[5][0]);
		// right of row 5: the row slides left
		for (int i = 0; i < 6; i++)
			keys(RIGHT);
		cursor(0, 1, 5, 0);
		slide();
		assertArrayEquals(new byte[] { 6, 1, 2, 3, 4, 5 }, BlobGameCanvas.grid[5]);
	}
}
