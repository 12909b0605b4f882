/*
 * Stores each server time the game center reports into PrefsStore, shifted by the timezone offset,
 * where MainActivity reads it for time and bonus queries.
 */
package com.bradetor.diving;

import com.doodlemobile.gamecenter.storage.PrefsStore;
import com.doodlemobile.gamecenter.fullscreen.ServerTimeListener;

class ServerTimeCallback implements ServerTimeListener {
	final MainActivity activity;
	ServerTimeCallback(MainActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onServerTimeRecived(long serverTime) {
		PrefsStore.serverTime = serverTime + PrefsStore.getTimezoneOffset();
		LogUtils.out("--servertime: " + PrefsStore.serverTime/86400 + "  " + PrefsStore.serverTime%86400);
		}
}
