/*
 * Keeps the promotion library's shared ad state in static fields and fills the AdMob unit id from
 * the host app's resources.
 */
package com.doodlemobile.gamecenter;

import android.app.Activity;

public final class AdManager {

	public static String admobUnitId = null;

	public static int fullScreenShowCount = 0;

	/**
	 * FeatureGamesLoadTask reads this when it adds the feature view, to choose VISIBLE or GONE.
	 */
	public static boolean featureViewShowing = false;

	/**
	 * Reads the AdMob unit id from the host app's string resource "admob_unit_id", found by name.
	 */
	public static void init(Activity activity) {
		if (activity != null) {
			// getIdentifier returns 0 when no such resource exists, so admobUnitId then stays
			// null.
			int id = activity.getResources().getIdentifier("admob_unit_id", "string", activity.getPackageName());
			if (id != 0) {
				admobUnitId = activity.getString(id);
			}
		}
	}
}
