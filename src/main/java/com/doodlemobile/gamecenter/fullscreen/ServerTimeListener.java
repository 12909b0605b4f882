/*
 * Declares one callback, onServerTimeRecived, taking a long; FullScreenHolder keeps one static
 * instance.
 */
package com.doodlemobile.gamecenter.fullscreen;

public interface ServerTimeListener {
	public void onServerTimeRecived(long time);
}
