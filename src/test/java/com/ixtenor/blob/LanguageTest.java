/*
 * Chooses the second language with DOWN then FIRE and checks that the German labels are loaded. It
 * also checks that the first run stores sound on as "1" in blobopt.
 */
package com.ixtenor.blob;

import static org.junit.Assert.*;

import org.junit.Test;

import com.ixtenor.pixelmaster.MidiPlayer;

public class LanguageTest extends GameDriver
{
	@Test
	public void deutschLoadsTheGermanStringsAndTheFirstRunWritesSoundOn() throws Exception
	{
		keys(DOWN, FIRE);
		waitFor(() -> BlobGameCanvas.state == 3);
		assertEquals("BESTENLISTE", BlobGameCanvas.menuLabels[4]);
		assertEquals(10, BlobGameCanvas.menuLabels.length);
		assertEquals("SPIEL FORTSETZEN", BlobGameCanvas.gameMenuLabels[2]);
		assertEquals("BITTE TASTE DRUECKEN", BlobGameCanvas.anyKeyText);
		assertEquals("1", record("blobopt"));
		assertTrue(MidiPlayer.enabled);
	}
}
