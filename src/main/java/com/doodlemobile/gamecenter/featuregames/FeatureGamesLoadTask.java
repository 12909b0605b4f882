/*
 * Picks one promoted game through FullScreenGameProvider on a background thread. It takes the
 * game's picture from the StorageManager cache, or downloads it and caches it. Then, on the UI
 * thread, it wraps a FeatureView in two RelativeLayouts and adds them over the activity's content.
 * The activity is taken from GameCenter when the task is constructed, so GameCenter.init must come
 * first. The outer layout is stored in FullScreenHolder.currentView for later lookup.
 */
package com.doodlemobile.gamecenter.featuregames;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.doodlemobile.gamecenter.AdManager;
import com.doodlemobile.gamecenter.GameCenter;
import com.doodlemobile.gamecenter.fullscreen.FullScreenFetcher;
import com.doodlemobile.gamecenter.fullscreen.FullScreenGame;
import com.doodlemobile.gamecenter.fullscreen.FullScreenHolder;
import com.doodlemobile.gamecenter.fullscreen.provider.FullScreenGameProvider;
import com.doodlemobile.gamecenter.network.HttpClientHelper;
import com.doodlemobile.gamecenter.storage.StorageManager;

/**
 * Fetches the promoted game and its picture off the UI thread, then adds the feature view to the
 * activity, hidden unless it was asked to show.
 */
public final class FeatureGamesLoadTask extends AsyncTask {

	private Activity activity = null;
	private FullScreenFetcher provider;
	/**
	 * Set in doInBackground and read in onPostExecute, which AsyncTask runs only after
	 * doInBackground returns.
	 */
	private Bitmap image = null;

	public FeatureGamesLoadTask() {
		activity = GameCenter.getActivity();
		provider = new FullScreenGameProvider(activity);
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		// No activity means GameCenter was not initialised or was destroyed; the task then adds
		// nothing.
		if (activity == null) {
			return null;
		}
		final FullScreenGame game = provider.fetchGame();
		if (game == null) {
			return null;
		}
		final StorageManager storage = StorageManager.getInstance(activity);
		// The image URL is the cache key, so a second launch reads the stored file instead of
		// downloading again.
		if (storage.exists(game.imageUrl)) {
			image = storage.readBitmap(game.imageUrl);
		} else {
			final byte[] pic = HttpClientHelper.downloadImage(game.imageUrl);
			// A failed download leaves image null and caches nothing, so the task returns null and
			// no view is added.
			if (pic != null) {
				storage.writeBytes(game.imageUrl, pic);
				// decodeByteArray returns null for bytes that are not an image; the game is then
				// dropped even though the bytes were written.
				image = BitmapFactory.decodeByteArray(pic, 0, pic.length);
			}
		}
		// Returning the game only when a bitmap exists means onPostExecute never builds a view
		// without a picture.
		return image == null ? null : game;
	}

	@Override
	protected final void onPostExecute(Object o) {
		if (o == null) {
			return;
		}
		// GameMessageHandler finds the FeatureView two RelativeLayout levels down.
		final RelativeLayout inner = new RelativeLayout(activity);
		// The bitmap is handed over but is not displayed until FeatureView.update is called.
		inner.addView(new FeatureView(activity, (FullScreenGame) o, image));
		final RelativeLayout outer = new RelativeLayout(activity);
		outer.addView(inner);
		// Starts hidden unless featureViewShowing was already set before the load finished.
		outer.setVisibility(AdManager.featureViewShowing ? View.VISIBLE : View.GONE);
		// -1 is MATCH_PARENT for both sides, so the overlay covers the whole content area.
		activity.addContentView(outer, new FrameLayout.LayoutParams(-1, -1));
		FullScreenHolder.currentView = outer;
	}
}
