/*
 * Runnable that FullScreenSmallView.addToActivity posts to the UI thread. It makes the panel
 * visible and adds it to the activity's content as a centred layer sized from the panel's display
 * metrics. It then logs an "Appear" event for the game's package.
 */
package com.doodlemobile.gamecenter.fullscreen;

import android.view.Gravity;
import android.widget.FrameLayout;

import com.doodlemobile.gamecenter.ClientInfo;

final class ShowSmallViewTask implements Runnable {
	final FullScreenSmallView owner;

	ShowSmallViewTask(FullScreenSmallView owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.setVisibility(FullScreenSmallView.VISIBLE);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				owner.metrics.widthPixels, 
				owner.metrics.heightPixels, 
				Gravity.CENTER);
		owner.activity.addContentView(owner, lp);

		ClientInfo.trackEvent(owner.game.packageName, "Appear", "FullScreen_Small_" + owner.game.packageName);
	}
}
