/*
 * Background job that obtains one promoted game and its picture, then builds the two views on the
 * UI thread. doInBackground asks a FullScreenGameProvider for a game and switches to a large image
 * variant on screen type 2. It then reads the picture from local storage, or downloads and caches
 * it, and puts the bitmaps in FullScreenHolder. The game is returned only when the large bitmap is
 * ready. onPostExecute then either removes the saved "fullscreen" preference when there is no
 * game, or creates FullScreenView and FullScreenSmallView from the holder's bitmaps, unless
 * cancelled is set.
 */
package com.doodlemobile.gamecenter.fullscreen;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.doodlemobile.gamecenter.GameCenter;
import com.doodlemobile.gamecenter.fullscreen.provider.FullScreenGameProvider;
import com.doodlemobile.gamecenter.network.HttpClientHelper;
import com.doodlemobile.gamecenter.storage.SharedPrefsHelper;
import com.doodlemobile.gamecenter.storage.StorageManager;

public final class FullScreenLoadTask extends AsyncTask {
	
	private Activity activity = null;
	/**
	 * Public flag read only by onPostExecute; setting it skips view creation but does not stop the
	 * fetch or download already running in doInBackground.
	 */
	public boolean cancelled = false;
	private FullScreenFetcher provider;
	
	/**
	 * The activity is taken from GameCenter once, here; if it is null, loadFullScreenGame returns
	 * null without fetching anything.
	 */
	public FullScreenLoadTask() {
		activity = GameCenter.getActivity();
		provider = new FullScreenGameProvider(activity);
	}
	
	/**
	 * Load full screen game and image
	 * @return game, game.image must loaded, or null
	 */
	private FullScreenGame loadFullScreenGame() {
		FullScreenGame game = null;
		
		if (activity != null) {
			try {
				Log.i("FullScreen", "get full screen game");
				final FullScreenGame temp = provider.fetchGame();
				
				if (temp != null) {
					Log.i("FullScreen", "get full screen image " + temp.imageUrl);
					
					// Inserts "_l" before the extension, for example ".../a.jpg" becomes
					// ".../a_l.jpg"; URLs ending in anything other than .jpg or .png are left as
					// they are.
					if (GameCenter.getScreenType() == 2) {
						if (temp.imageUrl.endsWith(".jpg")) {
							temp.imageUrl = temp.imageUrl.substring(0, temp.imageUrl.length() - 4) + "_l.jpg";
						}
						if (temp.imageUrl.endsWith(".png")) {
							temp.imageUrl = temp.imageUrl.substring(0, temp.imageUrl.length() - 4) + "_l.png";
						}
					}
					
					final StorageManager storage = StorageManager.getInstance(activity);
					// The possibly rewritten URL is the storage key, so each image variant is
					// cached under its own name.
					if (storage.exists(temp.imageUrl)) {
						FullScreenHolder.fullScreenImage = storage.readBitmap(temp.imageUrl); 
						FullScreenHolder.fullScreenSmallImage = storage.readBitmap(temp.imageUrl); 
						
					} else {	
						Log.d("imageURI", "" + temp.imageUrl);
						// The raw bytes are written to storage before decoding, so the next run
						// takes the storage branch above instead of downloading again.
						final byte[] pic = HttpClientHelper.downloadImage(temp.imageUrl);
						// 获取图片
						if (pic != null) {
							// 保存为byte[]
							storage.writeBytes(temp.imageUrl, pic);
							// 保存为图片
							FullScreenHolder.fullScreenImage = BitmapFactory.decodeByteArray(pic, 0,pic.length); 
							// for small preview
							FullScreenHolder.fullScreenSmallImage = BitmapFactory.decodeByteArray(pic, 0,pic.length); 
						} else {
							// A failed download leaves no earlier game's image to pass the check below.
							FullScreenHolder.fullScreenImage = null;
						}
					}
					
					// Only the large image decides success; a game whose picture could not be read
					// or decoded is dropped and null is returned.
					if (FullScreenHolder.fullScreenImage == null) {
						Log.w("FullScreen", "image can not be ready");
					} else {
						game = temp;
					}
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
		
		return game;
	}
	
	@Override
	protected final Object doInBackground(Object[] params) {
		return loadFullScreenGame();
	}
	
	@Override
	protected final void onCancelled() {
		// recycle image
		FullScreenHolder.fullScreenView = null;
		if (FullScreenHolder.fullScreenImage != null && !FullScreenHolder.fullScreenImage.isRecycled()) {
			FullScreenHolder.fullScreenImage.recycle();
		}
		FullScreenHolder.fullScreenImage = null;
		super.onCancelled();
	}
	
	@Override
	protected final void onPostExecute(Object o) {
		// prepare views
		final FullScreenGame game = (FullScreenGame) o;
		// Checked before anything else, so a flagged task neither clears the preference nor builds
		// views.
		if (cancelled) {
			return;
		}
		
		if (game == null) {
			// provider.activity is the same activity the constructor passed to the provider.
			final SharedPrefsHelper prefs = SharedPrefsHelper.getInstance(provider.activity);
			prefs.remove("fullscreen");
		} else {
			// Both constructors leave their view GONE, so creating them here shows nothing yet.
			FullScreenHolder.fullScreenView = new FullScreenView(activity, game, FullScreenHolder.fullScreenImage);
			FullScreenHolder.fullScreenSmallView = new FullScreenSmallView(activity, game, FullScreenHolder.fullScreenSmallImage);
		}
	}
}
