/*
 * Stand-in for the Nokia UI API class com.nokia.mid.ui.FullCanvas, which Nokia
 * phones provide and MicroEmulator does not: a Canvas that takes the full screen.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas
{
	protected FullCanvas()
	{
		setFullScreenMode(true);
	}
}
