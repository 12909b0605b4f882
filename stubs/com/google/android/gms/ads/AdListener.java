/*
 * Stand-in for AdMob's ad listener (an ad service, not rebuilt); onAdClosed() is called when an
 * ad closes.
 */
package com.google.android.gms.ads;

/**
 * Only onAdClosed exists here; the AdMob class also has other callbacks, such as onAdLoaded.
 */
public class AdListener {
	public void onAdClosed() {
	}
}
