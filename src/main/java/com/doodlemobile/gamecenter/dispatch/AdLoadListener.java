/*
 * Reads the handler's interstitial field only at close time, so if a newer interstitial has
 * replaced it, the newer one is reloaded with this listener's request.
 */
package com.doodlemobile.gamecenter.dispatch;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

// Loads the interstitial again with the same request.
final class AdLoadListener extends AdListener {

	final GameMessageHandler owner;
	private final AdRequest request;
	
	AdLoadListener(GameMessageHandler owner, AdRequest request){
		this.owner = owner;
		this.request = request;
	}
	
	@Override
	public void onAdClosed() {
		super.onAdClosed();
		owner.interstitial.loadAd(request);
	}

}
