package com.ixtenor.blob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real GameMIDlet in MicroEmulator without a window, as the phone does,
 * and drives it through its keys. Each test class runs in a JVM of its own.
 */
public abstract class GameDriver
{
	/**
	 * Raw key codes handed to the emulator's display. MENU opens the in-game menu during a game.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, MENU = -7;

	@BeforeClass
	public static void startPhone()
	{
		// Loads the MIDlet with the tests' own class loader, so the statics the tests read are the
		// ones the game writes.
		Headless.main(new String[] { "--usesystemclassloader", "com.ixtenor.blob.GameMIDlet" });
		waitFor(() -> BlobGameCanvas.state == 1);
	}

	/** Presses and releases keys, each held for a few frames. */
	static void keys(int... codes)
	{
		for (int code : codes)
		{
			MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
			// The key is held long enough for the game to see it down, and the pause after keeps
			// presses apart.
			sleep(150);
			MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(code);
			sleep(100);
		}
	}

	static void sleep(long ms)
	{
		try
		{
			Thread.sleep(ms);
		}
		catch (InterruptedException e)
		{
		}
	}

	static void waitFor(BooleanSupplier condition)
	{
		// Fails the test after 15 seconds rather than hanging.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean())
		{
			assertTrue("timed out", System.currentTimeMillis() < end);
			sleep(10);
		}
	}

	/** Chooses English and steps round the main menu to an item. */
	static void mainMenu(int item)
	{
		if (BlobGameCanvas.state == 1)
		{
			keys(FIRE);
			waitFor(() -> BlobGameCanvas.state == 3);
		}
		// Eight steps are one lap of the menu. The assert catches an item that was never reached.
		for (int i = 0; i < 8 && BlobGameCanvas.menuIndex != item; i++)
			keys(RIGHT);
		assertEquals(item, BlobGameCanvas.menuIndex);
	}

	/** The game shows its Paused alert; the canvas is told it is hidden a moment later. */
	static void assertPaused(Display display)
	{
		waitFor(() -> display.getCurrent() instanceof Alert);
		assertEquals("Paused", display.getCurrent().getTitle());
		assertFalse(BlobGameCanvas.running);
		sleep(500);
	}

	/** A slide, a match or a refill is under way. */
	static boolean boardInMotion()
	{
		return BlobGameCanvas.moving || BlobGameCanvas.matchAny || BlobGameCanvas.fallPending || BlobGameCanvas.refilling;
	}

	/** The board is at rest and the cursor takes keys. */
	static boolean idle()
	{
		// Needs four quiet checks 40 ms apart, so a brief gap between a slide and its match is not
		// taken for rest.
		for (int i = 0; i < 4; i++)
		{
			if (BlobGameCanvas.state != 11 || boardInMotion())
				return false;
			sleep(40);
		}
		return true;
	}

	/** Starts a mode from the main menu and waits for its board to come to rest. */
	static void startMode(int mode)
	{
		mainMenu(mode);
		keys(FIRE);
		waitFor(GameDriver::idle);
	}

	/** Lays out the board from the in-game menu, then continues the game. */
	static void setBoard(byte[][] board)
	{
		keys(MENU);
		waitFor(() -> BlobGameCanvas.state == 8);
		layOut(board);
		// DOWN then FIRE picks Continue, the second in-game item.
		keys(DOWN, FIRE);
		waitFor(GameDriver::idle);
	}

	/** Copies a board into the game's grid and counts its colours, as the game does at its start. */
	static void layOut(byte[][] board)
	{
		// Counts are rebuilt from zero each time. A 0 cell is empty and is not counted.
		for (int i = 0; i < 6; i++)
			BlobGameCanvas.colorCounts[i] = 0;
		for (int row = 0; row < 6; row++)
			for (int col = 0; col < 6; col++)
			{
				BlobGameCanvas.grid[row][col] = board[row][col];
				if (board[row][col] != 0)
					BlobGameCanvas.colorCounts[board[row][col] - 1]++;
			}
	}

	/** A full board with no line of three, whatever row 0 slides to. */
	static byte[][] pattern()
	{
		byte[][] board = new byte[6][6];
		for (int row = 0; row < 6; row++)
			for (int col = 0; col < 6; col++)
				board[row][col] = (byte) ((col + 2 * row) % 6 + 1);
		return board;
	}

	/** Fires and waits for the board to come to rest. */
	static void slide()
	{
		keys(FIRE);
		waitFor(GameDriver::idle);
	}

	static String record(String store) throws Exception
	{
		// With false the call fails instead of creating the store if the game has not written it.
		RecordStore rs = RecordStore.openRecordStore(store, false);
		// ISO-8859-1 maps each byte to one char, so the string holds exactly the stored bytes.
		String s = new String(rs.getRecord(1), "ISO-8859-1");
		rs.closeRecordStore();
		return s;
	}
}
