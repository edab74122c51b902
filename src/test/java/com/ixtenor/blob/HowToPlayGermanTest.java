package com.ixtenor.blob;

import org.junit.BeforeClass;

/** The same pages in German. */
public class HowToPlayGermanTest extends HowToPlayTest
{
	@BeforeClass
	public static void chooseDeutsch()
	{
		// DOWN then FIRE picks the second language before the inherited test runs.
		keys(DOWN, FIRE);
		waitFor(() -> BlobGameCanvas.state == 3);
	}
}
