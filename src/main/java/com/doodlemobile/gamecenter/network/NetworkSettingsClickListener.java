/*
 * Dialog button handler that opens the device's network settings screen from the given activity.
 * It picks the settings intent according to the platform level.
 */
package com.doodlemobile.gamecenter.network;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

final class NetworkSettingsClickListener implements DialogInterface.OnClickListener {

	private final Activity activity;

	NetworkSettingsClickListener(Activity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		try {
			Intent intent = null;
			// The level comes from the string field SDK. If it cannot be parsed, the exception is
			// caught below and nothing opens.
			String sdkVersion = Build.VERSION.SDK;
			if (Integer.valueOf(sdkVersion) >= 14) { // 4.0
				intent = new Intent(Settings.ACTION_SETTINGS);
			} else if (Integer.valueOf(sdkVersion) >= 10) { // 2.3.3
				intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
			} else {
				// The oldest platforms get no settings action, so the wireless settings screen is
				// targeted directly by component.
				intent = new Intent();
				ComponentName comp = new ComponentName(
						"com.android.settings",
						"com.android.settings.WirelessSettings");
				intent.setComponent(comp);
				intent.setAction("android.intent.action.VIEW");
			}
			activity.startActivity(intent);
		} catch (Exception e) {
			Log.w("DNetWorkStatus",
					"open network settings failed, please check...");
			e.printStackTrace();
		}
	}
}
