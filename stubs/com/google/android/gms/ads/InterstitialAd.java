/*
 * Stand-in for AdMob's interstitial (an ad service, not rebuilt): loadAd loads when a unit id is
 * set; show logs the ad under the tag "AdMob" once, then closes it through the listener.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public final class InterstitialAd {

	private String adUnitId = null;
	private boolean loaded = false;
	private AdListener listener = null;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void loadAd(AdRequest request) {
		// Loading completes at once with no network call; AdMob loads asynchronously.
		loaded = adUnitId != null;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void show() {
		if (loaded) {
			loaded = false;
			Log.i("AdMob", "interstitial shown: " + adUnitId);
			if (listener != null) {
				listener.onAdClosed();
			}
		}
	}
}
