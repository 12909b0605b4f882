/*
 * An ImageView that holds a promoted game and its bitmap, and shows the bitmap only once update is
 * called. resume reports an Appear event. A click opens the game's market URL and reports a Clicks
 * event. Both events carry the label FeatureView_ followed by the package name.
 */
package com.doodlemobile.gamecenter.featuregames;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.doodlemobile.gamecenter.ClientInfo;
import com.doodlemobile.gamecenter.fullscreen.FullScreenGame;

/**
 * The promoted game's picture; a click opens its store page.
 */
public final class FeatureView extends ImageView implements View.OnClickListener {

	private final Activity activity;
	private final FullScreenGame game;
	private final Bitmap bitmap;

	public FeatureView(Activity activity, FullScreenGame game, Bitmap bitmap) {
		super(activity);
		this.activity = activity;
		this.game = game;
		this.bitmap = bitmap;
		// Makes the view keep the bitmap's aspect ratio once an image is set.
		setAdjustViewBounds(true);
		setOnClickListener(this);
	}

	public void update() {
		setImageBitmap(bitmap);
	}

	public void resume() {
		ClientInfo.trackEvent(game.packageName, "Appear", "FeatureView_" + game.packageName);
	}

	@Override
	public void onClick(View v) {
		try {
			// A failure to start the activity, such as no app handling the URL, is printed, and
			// the click is still reported.
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(game.getMarketUrl())));
		} catch (Exception e) {
			e.printStackTrace();
		}
		ClientInfo.trackEvent(game.packageName, "Clicks", "FeatureView_" + game.packageName);
	}
}
