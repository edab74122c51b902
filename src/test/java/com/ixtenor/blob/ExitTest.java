/*
 * Chooses the EXIT item (7) and checks that firing it hands the emulator back to its launcher,
 * with the canvas flagged as exiting and no longer running.
 */
package com.ixtenor.blob;

import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest extends GameDriver
{
	@Test
	public void exitDestroysTheMidletAndReturnsToTheLauncher()
	{
		mainMenu(7);
		assertFalse(MIDletBridge.getMIDletContext().isLauncher());
		keys(FIRE);
		waitFor(() -> MIDletBridge.getMIDletContext().isLauncher());
		assertTrue(BlobGameCanvas.exiting);
		assertFalse(BlobGameCanvas.running);
	}
}
