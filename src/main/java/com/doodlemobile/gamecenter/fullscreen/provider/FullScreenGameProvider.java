/*
 * Picks the full-screen game to show. It tries the network text from fetchGameJson first and falls
 * back to the copy cached under the "fullscreen" preference. It then parses the text and drops a
 * game older than a day. A game freshly fetched from the network is saved back as that cache.
 */
package com.doodlemobile.gamecenter.fullscreen.provider;

import android.app.Activity;
import android.util.Log;

import com.doodlemobile.gamecenter.fullscreen.FullScreenFetcher;
import com.doodlemobile.gamecenter.fullscreen.FullScreenGame;
import com.doodlemobile.gamecenter.storage.SharedPrefsHelper;

import org.json.JSONException;
import org.json.JSONObject;

public final class FullScreenGameProvider extends FullScreenFetcher {

	public FullScreenGameProvider(Activity activity) {
		super(activity);
	}

	@Override
	public final FullScreenGame fetchGame() {
		FullScreenGame game = null;
		FullScreenSource source = FullScreenSource.Nowhere;

		Log.i("FullScreen", "LOAD NET ELSE PREFERENCE");
		String text = fetchGameJson();
		// A null result means the network gave nothing usable, so the cached text is used instead
		// if it exists. Without a cached entry, source stays Nowhere and the method returns null.
		if (text == null) {
			Log.i("FullScreen", "return null from net, try to get from preference");
			SharedPrefsHelper prefs = SharedPrefsHelper.getInstance(activity);
			if (prefs.contains("fullscreen")) {
				text = prefs.prefs.getString("fullscreen", "none");
				Log.i("getFullScreenGame", "from SharedPreferences");
			} else {
				text = null;
			}
			if (text != null) {
				source = FullScreenSource.Cache;
				Log.i("FullScreen", "get content from cache");
			}
		} else if(text.equals("you have installed all fs games.")){
			return null;
		} else {			
			Log.i("FullScreen", "get content from net");
			// New network content clears the stored "hasclicked" entry.
			SharedPrefsHelper.getInstance(activity).remove("hasclicked");
			source = FullScreenSource.Net;
		}

		Log.i("FullScreen", "parse game json string");
		if (source != FullScreenSource.Nowhere) {
			game = parseGame(text);
			// entries last modified more than one day ago are discarded
			boolean outOfDate = game.lastModified >= 0
					&& System.currentTimeMillis() - game.lastModified > 86400000L;

			// This check comes before caching, so an expired network game is never written to
			// preferences.
			if (outOfDate) {
				return null;
			}

			if (source == FullScreenSource.Net) {
				String store = null;
				// Rebuilds the cache from the parsed fields, not the raw text. A later cache read
				// then parses these keys.
				JSONObject obj = new JSONObject();
				try {
					obj.put("package", game.packageName);
					obj.put("image", game.imageUrl);
					obj.put("index", game.index);
					obj.put("entiretimes", game.entireTimes);
					obj.put("times", game.times);
					obj.put("lastmodified", game.lastModified);
					store = obj.toString();
				} catch (JSONException e) {
					e.printStackTrace();
					Log.e("Platform", "JSONException when saving full screen game:" + e.getMessage());
				}

				if (store != null) {
					SharedPrefsHelper prefs = SharedPrefsHelper.getInstance(activity);
					prefs.editor.putString("fullscreen", store);
					prefs.editor.commit();
				}
			}
		}

		return game;
	}

}
