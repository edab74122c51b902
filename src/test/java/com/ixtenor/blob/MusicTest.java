package com.ixtenor.blob;

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;

import com.ixtenor.pixelmaster.MidiPlayer;

/** Runs with a sound line: ALSA's null device (see the pom). */
public class MusicTest extends GameDriver
{
	/**
	 * Reads MidiPlayer's private player field, which is null once the music has stopped.
	 */
	static Player player() throws Exception
	{
		Field field = MidiPlayer.class.getDeclaredField("player");
		field.setAccessible(true);
		return (Player) field.get(null);
	}

	@Test
	public void theJingleFollowsTheLanguageChoiceAndTheTuneLoopsInAGame() throws Exception
	{
		keys(FIRE);
		waitFor(() -> BlobGameCanvas.state == 3);
		Player jingle = player();
		// Choosing a language starts the jingle.
		assertEquals(Player.STARTED, jingle.getState());
		// the emulator closes the jingle when it has played to its end; a game still starts its tune
		waitFor(() -> jingle.getState() == Player.CLOSED);
		startMode(2);
		Player tune = player();
		assertEquals(Player.STARTED, tune.getState());
		keys(FIRE);
		assertTrue(boardInMotion());
		waitFor(GameDriver::idle);
		// the in-game menu stops it and starts it again
		keys(MENU, FIRE);
		// Turning sound off closes the player and drops it, and the next FIRE makes a new one.
		assertNull(player());
		assertEquals(Player.CLOSED, tune.getState());
		keys(FIRE);
		tune = player();
		assertEquals(Player.STARTED, tune.getState());
		keys(DOWN, FIRE);
		waitFor(() -> BlobGameCanvas.state == 11);
		// After three seconds the tune must still be playing, because it loops.
		sleep(3000);
		assertEquals(Player.STARTED, tune.getState());
		// pause stops it; the in-game menu's sound item starts it again
		MIDletBridge.getMIDletAccess().pauseApp();
		assertNull(player());
		assertEquals(Player.CLOSED, tune.getState());
		Display display = Display.getDisplay(BlobGameCanvas.midlet);
		assertPaused(display);
		MIDletBridge.getMIDletAccess().startApp();
		waitFor(() -> display.getCurrent() == GameMIDlet.canvas && BlobGameCanvas.running);
		// FIRE twice turns sound off and then on again, which starts a new player.
		keys(MENU, FIRE, FIRE);
		tune = player();
		assertEquals(Player.STARTED, tune.getState());
		keys(DOWN, FIRE);
		waitFor(() -> BlobGameCanvas.state == 11);
		// game over stops it
		BlobGameCanvas.timeLeft = 0;
		waitFor(() -> BlobGameCanvas.state == 6);
		// The sleep gives game over time to close the player before it is checked.
		sleep(200);
		assertNull(player());
		assertEquals(Player.CLOSED, tune.getState());
	}
}
