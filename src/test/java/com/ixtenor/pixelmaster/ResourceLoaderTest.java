package com.ixtenor.pixelmaster;

import static org.junit.Assert.*;

import org.junit.Test;

public class ResourceLoaderTest
{
	@Test
	public void seekChunkFindsNamedChunksCachesTheFileAndAnswersMinusOneForAMissingOne()
	{
		ResourceLoader loader = new ResourceLoader(null);
		ResourceLoader.currentPath = "/gfx.resource";
		// an IHDR chunk comes back behind the PNG signature
		assertEquals(8 + 25, loader.seekChunk("blobs.ihdr", (byte) 0, true));
		assertTrue(ResourceLoader.fileLoaded);
		assertEquals((byte) 137, ResourceLoader.chunkBuffer[0]);
		assertEquals("IHDR", new String(ResourceLoader.chunkBuffer, 12, 4));
		// Byte 19 is the low byte of the width, 22.
		assertEquals(22, ResourceLoader.chunkBuffer[19]);
		// the palette is found onward from there, as it is, from the cached file
		int size = loader.seekChunk("blobs.plte", (byte) 1, false);
		assertFalse(ResourceLoader.fileLoaded);
		// The chunk's size is its length byte plus 12 for length, type and CRC.
		assertEquals(12 + (ResourceLoader.chunkBuffer[3] & 255), size);
		assertEquals("PLTE", new String(ResourceLoader.chunkBuffer, 4, 4));
		// A missing name and a prefix of a real name both answer -1.
		assertEquals(-1, loader.seekChunk("blobs_36", (byte) 2, true));
		assertEquals(-1, loader.seekChunk("blob", (byte) 2, true));
		// a released file is read again
		loader.release(1);
		assertTrue(loader.seekChunk("tiles_13", (byte) 2, true) > 0);
		assertTrue(ResourceLoader.fileLoaded);
		assertEquals("IDAT", new String(ResourceLoader.chunkBuffer, 4, 4));
	}
}
