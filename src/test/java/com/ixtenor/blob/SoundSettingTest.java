package com.ixtenor.blob;

import static org.junit.Assert.*;

import org.junit.Test;

import com.ixtenor.pixelmaster.MidiPlayer;

public class SoundSettingTest extends GameDriver
{
	@Test
	public void theSoundItemRewritesBloboptAndTheNextStartReadsItBack() throws Exception
	{
		mainMenu(3);
		assertEquals("1", record("blobopt"));
		keys(FIRE);
		assertFalse(MidiPlayer.enabled);
		assertEquals("0", record("blobopt"));
		// the next start: the static default is on, then the language step reads the store
		MidiPlayer.enabled = true;
		// Setting state 2 reruns the language step, which reads blobopt, without restarting the
		// MIDlet.
		BlobGameCanvas.state = 2;
		waitFor(() -> BlobGameCanvas.state == 3);
		assertFalse(MidiPlayer.enabled);
		mainMenu(3);
		keys(FIRE);
		assertTrue(MidiPlayer.enabled);
		assertEquals("1", record("blobopt"));
	}
}
