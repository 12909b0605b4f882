/*
 * Declares the single no-argument callback onFullSCreenClosed; FullScreenHolder holds one static
 * closeListener of this type.
 */
package com.doodlemobile.gamecenter.fullscreen;

public interface FullScreenCloseListener {
	public void onFullSCreenClosed();
}
