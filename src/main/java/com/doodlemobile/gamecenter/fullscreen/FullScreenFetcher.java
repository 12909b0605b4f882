/*
 * Base for sources of the promoted game. fetchGameJson posts the stored click flag and the
 * client's device, language, locale, system version and installed-games details to the game-center
 * server. It reduces the reply to one of three results: null, a fixed "all installed" sentence, or
 * the JSON text of the reply's "game" object. Subclasses implement fetchGame, and parseGame turns
 * the game JSON into a FullScreenGame.
 */
package com.doodlemobile.gamecenter.fullscreen;

import android.app.Activity;
import android.util.Log;

import com.doodlemobile.gamecenter.ClientInfo;
import com.doodlemobile.gamecenter.GameCenter;
import com.doodlemobile.gamecenter.network.HttpClientHelper;
import com.doodlemobile.gamecenter.storage.SharedPrefsHelper;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class FullScreenFetcher {

	/**
	 * Context for the preference lookup below; FullScreenLoadTask also reads it directly to clear
	 * the saved "fullscreen" entry.
	 */
	public Activity activity = null;
	
	public FullScreenFetcher(Activity activity) {
		this.activity = activity;
	}
	
	/*
	 * Return null, the all-installed message, or the game json string
	 */
	public final String fetchGameJson() {
		final String url = GameCenter.getServer() + "/feature_server/fullScreen/get.php";
		
		// the clicked field
		boolean clicked = false;
		{
			final SharedPrefsHelper prefs = SharedPrefsHelper.getInstance(activity);
			if (prefs.contains("hasclicked")) {
				clicked = prefs.getBoolean("hasclicked");
			}
		}
		
		final String json = HttpClientHelper.post(url, 
				new BasicNameValuePair("clicked", clicked ? "1" : "0"),
				new BasicNameValuePair("deviceId", ClientInfo.getDeviceId()),
				new BasicNameValuePair("language", ClientInfo.getLanguage()),
				new BasicNameValuePair("locale", ClientInfo.getLocale()),
				new BasicNameValuePair("sysversion", ClientInfo.getSystemVersion()),
				new BasicNameValuePair("installedGames", ClientInfo.getInstalledGames())
		);
		
		Log.i("FullScreen", "game json str: " + json);
		// When post returns null, the caller gets null, the same result as a server error or bad
		// JSON.
		if (json == null) {
			return null;
		} else {
			try {
				final JSONObject jo = new JSONObject(json);
				// A missing or non-numeric retcode, message or game field throws JSONException,
				// which the catch below turns into null.
				final int retcode = jo.getInt("retcode");
				if (retcode < 0) {
					final String message = jo.getString("message");
					Log.e("FullScreen", message);
					return null;
				} else {
					final String message = jo.getString("message");
					
					// Exact string match; the sentence is returned unchanged so callers can tell
					// it apart from game JSON, and parseGame yields null for it because it is not
					// a JSON object.
					if (message.equals("you have installed all fs games.")) {
						return "you have installed all fs games.";
					} else {
						return jo.getJSONObject("game").toString();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		}
	}
	
	public abstract FullScreenGame fetchGame();
	
	/**
	 * Returns null for null input or for text that is not a JSON object, since the JSONObject
	 * constructor throws before ret is assigned. "package" and "image" are read as required; the
	 * rest fall back to defaults, so {"package":"p","image":"u"} gives index 0, times 1,
	 * entireTimes 0 and lastModified set to the current time.
	 */
	public static FullScreenGame parseGame(String json) {
		FullScreenGame ret = null;
		if (json != null) {
			Log.i("getFullScreenGame", json);
			
			try {
				final JSONObject jo = new JSONObject(json);
				
				ret = new FullScreenGame();
				ret.packageName = jo.getString("package");
				ret.imageUrl = jo.getString("image");
				ret.index = jo.has("index") ? jo.getInt("index") : 0;
				ret.times = jo.has("times") ? jo.getInt("times") : 1;
				ret.entireTimes = jo.has("entiretimes") ? jo.getInt("entiretimes") : 0;
				ret.lastModified = jo.has("lastmodified") ? jo.getLong("lastmodified") : System.currentTimeMillis();
			} catch (JSONException e) {
				Log.e("getFullScreenGame", e.getMessage());
				e.printStackTrace();
			}
		}
		
		return ret;
	}
}
