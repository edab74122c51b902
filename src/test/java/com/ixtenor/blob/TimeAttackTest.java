/*
 * Starts mode 2, checks that the clock counts down from at least 59 and shows in scoreText, then
 * sets it to 1 and waits for game over (state 12).
 */
package com.ixtenor.blob;

import static org.junit.Assert.*;

import org.junit.Test;

public class TimeAttackTest extends GameDriver
{
	@Test
	public void theSixtySecondsRunDownAndTheGameEndsAtZero()
	{
		startMode(2);
		assertTrue(BlobGameCanvas.timeLeft >= 59);
		waitFor(() -> BlobGameCanvas.timeLeft <= 58);
		assertTrue(BlobGameCanvas.scoreText.endsWith(":58"));
		assertEquals(11, BlobGameCanvas.state);
		BlobGameCanvas.timeLeft = 1;
		waitFor(() -> BlobGameCanvas.timeLeft == 0);
		// Reaching zero does not end the game at once. The change to state 12 comes on a later
		// frame.
		assertEquals(11, BlobGameCanvas.state);
		waitFor(() -> BlobGameCanvas.state == 12);
	}
}
