/*
 * Stand-in for the Unity Ads service (an ad service, not rebuilt): initialize makes one ad ready
 * and tells the listener; show plays it at once, start then finish COMPLETED.
 */
package com.unity3d.ads;

import android.app.Activity;

public final class UnityAds {

	public enum FinishState { ERROR, SKIPPED, COMPLETED }

	public enum UnityAdsError { NOT_INITIALIZED, SHOW_ERROR }

	private static final String PLACEMENT = "video";

	private static IUnityAdsListener listener = null;
	private static boolean ready = false;

	public static void initialize(Activity activity, String gameId, IUnityAdsListener listener) {
		UnityAds.listener = listener;
		ready = true;
		// Readiness is reported at once and gameId is ignored, whereas Unity Ads reports readiness
		// later.
		listener.onUnityAdsReady(PLACEMENT);
	}

	public static boolean isReady() {
		return ready;
	}

	public static void show(Activity activity) {
		if (ready) {
			listener.onUnityAdsStart(PLACEMENT);
			listener.onUnityAdsFinish(PLACEMENT, FinishState.COMPLETED);
		}
	}
}
