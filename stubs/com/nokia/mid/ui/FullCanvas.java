/*
 * Stand-in for the Nokia UI API's FullCanvas, the handset's own library, which no registry
 * serves: a Canvas that puts itself in full-screen mode. As on a Nokia handset, number key 5
 * is the FIRE game action; every other key is left to Canvas.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Nokia's FullCanvas also declares soft-key constants such as KEY_SOFTKEY1, and this stub declares
 * none.
 */
public abstract class FullCanvas extends Canvas {
	protected FullCanvas() {
		setFullScreenMode(true);
	}

	public int getGameAction(int keyCode) {
		if(keyCode==KEY_NUM5)
			return FIRE;
		return super.getGameAction(keyCode);
	}
}
