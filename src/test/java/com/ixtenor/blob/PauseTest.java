/*
 * Starts mode 2 and pauses it in two ways: through pauseApp and by showing another Form. Each time
 * it checks that the Paused alert appears, the clock stops, and the game runs again once resumed.
 */
package com.ixtenor.blob;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class PauseTest extends GameDriver
{
	@Test
	public void pauseShowsThePausedAlertAndTheGameGoesOnWhenShownAgain() throws Exception
	{
		startMode(2);
		Display display = Display.getDisplay(BlobGameCanvas.midlet);
		MIDletBridge.getMIDletAccess().pauseApp();
		assertPaused(display);
		// the clock stands still while the game is paused
		int paused = BlobGameCanvas.timeLeft;
		// Waiting 1.5 seconds, longer than one tick of the seconds countdown, shows that timeLeft
		// does not move while paused.
		sleep(1500);
		assertEquals(paused, BlobGameCanvas.timeLeft);
		MIDletBridge.getMIDletAccess().startApp();
		waitFor(() -> display.getCurrent() == GameMIDlet.canvas && BlobGameCanvas.running);
		// hiding the canvas pauses too; showing it again resumes
		display.setCurrent(new Form("Call"));
		assertPaused(display);
		display.setCurrent(GameMIDlet.canvas);
		waitFor(() -> BlobGameCanvas.running);
		int time = BlobGameCanvas.timeLeft;
		waitFor(() -> BlobGameCanvas.timeLeft < time);
		// A FIRE that starts a slide shows the canvas takes keys again after resuming.
		keys(FIRE);
		assertTrue(boardInMotion());
	}
}
