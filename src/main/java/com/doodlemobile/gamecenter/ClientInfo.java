/*
 * Gathers facts about the device and sends tracking events to the feature server. These facts are
 * the Android id, the locale, the OS release, the installed package names and the app's own
 * package. Every method that needs a Context goes through GameCenter.getActivity(). Before
 * GameCenter.init, or after destroy, they therefore return null or an empty string. trackEvent
 * reads the device id on the caller's thread and hands the HTTP post to LogThread.
 */
package com.doodlemobile.gamecenter;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;

import com.doodlemobile.gamecenter.dispatch.LogThread;
import com.doodlemobile.gamecenter.network.HttpClientHelper;

import java.util.Locale;

import org.apache.http.message.BasicNameValuePair;

/**
 * What the requests tell the server about this device, read through GameCenter's activity.
 */
public final class ClientInfo {

	public static String getDeviceId() {
		Activity activity = GameCenter.getActivity();
		if (activity == null) {
			return null;
		}
		return Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String getLanguage() {
		return Locale.getDefault().getLanguage();
	}

	public static String getLocale() {
		// Gives language, country and variant together, such as en_US, while getLanguage gives
		// only en.
		return Locale.getDefault().toString();
	}

	public static String getSystemVersion() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * Installed package names, comma separated.
	 */
	public static String getInstalledGames() {
		Activity activity = GameCenter.getActivity();
		StringBuilder games = new StringBuilder();
		if (activity != null) {
			for (PackageInfo info : activity.getPackageManager().getInstalledPackages(0)) {
				// A comma goes before every name but the first, so packages a, b and c give
				// "a,b,c" and no activity gives an empty string.
				if (games.length() > 0) {
					games.append(',');
				}
				games.append(info.packageName);
			}
		}
		return games.toString();
	}

	public static String getReferrerSource() {
		Activity activity = GameCenter.getActivity();
		return activity == null ? null : activity.getPackageName();
	}

	/**
	 * Posts the event to the server's track endpoint on LogThread.
	 */
	public static void trackEvent(final String category, final String action, final String label) {
		// Read on the calling thread before posting, so the value is fixed even if GameCenter's
		// activity is cleared before LogThread runs the post.
		final String deviceId = getDeviceId();
		LogThread.post(new Runnable() {
			@Override
			public void run() {
				// The tests match the request body in the order category, action, label, deviceId.
				HttpClientHelper.post(GameCenter.getServer() + "/feature_server/track.php",
						new BasicNameValuePair("category", category),
						new BasicNameValuePair("action", action),
						new BasicNameValuePair("label", label),
						new BasicNameValuePair("deviceId", deviceId));
			}
		});
	}
}
