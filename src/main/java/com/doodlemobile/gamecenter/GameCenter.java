/*
 * Holds the library's process-wide state in static fields: the host activity, the display metrics,
 * a screen size class and one GameMessageHandler shared by all callers. init must run before
 * anything reads these. It records the activity, builds PrefsStore, measures the screen, queues
 * messages 0, 4 and 18 to the handler, and asks the server for its clock on CallbackThread's
 * looper. Other classes read the activity back through getActivity. destroy clears the activity,
 * the instance and the handler.
 */
package com.doodlemobile.gamecenter;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Handler;
import android.util.DisplayMetrics;

import com.doodlemobile.gamecenter.dispatch.CallbackThread;
import com.doodlemobile.gamecenter.dispatch.GameMessageHandler;
import com.doodlemobile.gamecenter.fullscreen.FullScreenHolder;
import com.doodlemobile.gamecenter.network.HttpClientHelper;
import com.doodlemobile.gamecenter.storage.PrefsStore;

/**
 * Entry point of the promotion library: keeps the activity and the handler that does its work.
 */
public final class GameCenter {

	/**
	 * 0: games, 1: apps.
	 */
	public static int platformType = 0;

	/**
	 * Set by init and returned by getInstance; the object itself carries no state, since every
	 * field is static.
	 */
	private static GameCenter instance = null;
	private static Activity activity = null;
	/**
	 * Created lazily by getHandler and kept until destroy, so every message goes to one
	 * GameMessageHandler, built with the activity passed on the first call.
	 */
	private static GameMessageHandler handler = null;
	private static DisplayMetrics displayMetrics = null;
	/**
	 * Stays 1 until init measures the screen.
	 */
	private static int screenType = 1;

	/**
	 * The feature server's base URL, from the system property "gamecenter.server".
	 */
	public static String getServer() {
		// Nothing caches the result, so tests that set this property redirect every later request.
		return System.getProperty("gamecenter.server", "https://f2.gamecenter.example");
	}

	/**
	 * Call on the UI thread: loads the promo and the feature view, requests the AdMob interstitial
	 * and asks the server for its time.
	 */
	public static void init(Activity activity) {
		GameCenter.activity = activity;
		// Constructed for its side effects only; the reference is not kept.
		new PrefsStore(activity);

		displayMetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// The mask keeps only the size bits of screenLayout. LARGE and XLARGE rank above SMALL and
		// NORMAL, so a large screen gives 2 and a normal one gives 1.
		int size = activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		screenType = size >= Configuration.SCREENLAYOUT_SIZE_LARGE ? 2 : 1;

		instance = new GameCenter();
		// If destroy has not run since an earlier init, this returns the handler built for the
		// earlier activity.
		Handler h = getHandler(activity);
		h.sendEmptyMessage(0);
		h.sendEmptyMessage(4);
		h.sendEmptyMessage(18);

		// Without a CallbackThread the server-time request is skipped entirely.
		CallbackThread thread = CallbackThread.getInstance();
		if (thread != null) {
			new Handler(thread.getLooper()).post(new Runnable() {
				@Override
				public void run() {
					// The post returns its reply directly, so it blocks; it runs on
					// CallbackThread's looper rather than the caller's thread.
					String time = HttpClientHelper.post(getServer() + "/feature_server/time.php");
					// The reply is trimmed first, so "123\n" parses to 123. Text that is not a
					// whole number throws; the exception is only printed and no listener is
					// called.
					try {
						if (time != null && FullScreenHolder.serverTimeListener != null) {
							FullScreenHolder.serverTimeListener.onServerTimeRecived(Long.parseLong(time.trim()));
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	public static GameCenter getInstance() {
		return instance;
	}

	public static Activity getActivity() {
		return activity;
	}

	public static Handler getHandler(Activity activity) {
		if (handler == null) {
			handler = new GameMessageHandler(activity);
		}
		return handler;
	}

	public static DisplayMetrics getDisplayMetrics() {
		return displayMetrics;
	}

	/**
	 * 2 on large and xlarge screens, else 1.
	 */
	public static int getScreenType() {
		return screenType;
	}

	public static boolean isFullScreenSmallShowing() {
		return FullScreenHolder.fullScreenSmallView != null && FullScreenHolder.fullScreenSmallView.isShowing();
	}

	public static boolean isFullScreenSmallReady() {
		// Ready needs both the view and its image to be set; the view need not be showing.
		return FullScreenHolder.fullScreenSmallView != null && FullScreenHolder.fullScreenSmallImage != null;
	}

	public static void logEvent(String category, String action, String label) {
		ClientInfo.trackEvent(category, action, label);
	}

	/**
	 * displayMetrics, screenType and platformType keep their values after this.
	 */
	public static void destroy() {
		instance = null;
		activity = null;
		handler = null;
		HttpClientHelper.shutdown();
	}
}
