/*
 * Relays the game-center full-screen close event to Unity, telling its Platform object to hide the
 * small full-screen, the same message MainActivity sends on Back.
 */
package com.bradetor.diving;

import com.doodlemobile.gamecenter.fullscreen.FullScreenCloseListener;
import com.unity3d.player.UnityPlayer;

class FullScreenCloseCallback implements FullScreenCloseListener {

	final MainActivity activity;
	FullScreenCloseCallback(MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onFullSCreenClosed() {
		LogUtils.out("doodle platform full screen closed!");
		UnityPlayer.UnitySendMessage("Platform", "HideFullScreenSmallFromAndroid", "");
	}

}
