/*
 * Network status helpers. One asks the user to open network settings, and the other reports
 * whether an active network exists.
 */
package com.doodlemobile.gamecenter.network;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkUtils {

	public static void showNoNetworkDialog(Activity activity) {
		// With a null activity nothing is shown. Errors while building or showing the dialog are
		// printed and ignored.
		if (activity != null) {
			try {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle("No network").setMessage(
						"Do you want to setup network?");
				// "Yes" opens the settings through NetworkSettingsClickListener, and "No" just
				// cancels the dialog.
				builder.setPositiveButton("Yes",
						new NetworkSettingsClickListener(activity))
						.setNegativeButton("No", new CancelClickListener())
						.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns false for a null context, a missing connectivity service, no active network, or any
	 * exception. Only an active network that reports itself available gives true.
	 */
	public static boolean isNetworkAvailable(final Context context) {
		if (context != null) {
			try {
				final ConnectivityManager manager = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				if (manager != null) {
					final NetworkInfo networkinfo = manager
							.getActiveNetworkInfo();
					if (networkinfo != null) {
						return networkinfo.isAvailable();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

}
