package com.bradetor.diving;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;

import com.doodlemobile.gamecenter.AdManager;
import com.doodlemobile.gamecenter.GameCenter;
import com.doodlemobile.gamecenter.dispatch.CallbackThread;
import com.doodlemobile.gamecenter.dispatch.GameMessageHandler;
import com.doodlemobile.gamecenter.dispatch.LogThread;
import com.doodlemobile.gamecenter.fullscreen.FullScreenHolder;
import com.doodlemobile.gamecenter.storage.PrefsStore;
import com.doodlemobile.gamecenter.storage.SharedPrefsHelper;
import com.doodlemobile.gamecenter.storage.StorageManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import featureserver.FeatureServer;

/** Starts the app as the host does: the feature-server stand-in, a device id, then MainActivity. */
public final class TestSupport {

	/**
	 * Started on the first call and never stopped here, so every test talks to the same server and
	 * its request log keeps growing across tests.
	 */
	private static FeatureServer server;

	public static FeatureServer server() throws Exception {
		if (server == null) {
			// Port 0 lets the system pick a free port; getUrl reports the one chosen.
			server = new FeatureServer(0).start();
		}
		return server;
	}

	/** The library keeps its state in statics; a new app start begins from none. */
	public static void resetStatics() throws Exception {
		set(SharedPrefsHelper.class, "instance", null);
		set(StorageManager.class, "instance", null);
		set(CallbackThread.class, "instance", null);
		set(LogThread.class, "thread", null);
		set(LogThread.class, "handler", null);
		set(GameMessageHandler.class, "lastMoreGamesShown", 0L);
		GameCenter.destroy();
		// Every non-primitive public static field of FullScreenHolder is nulled, including
		// currentView, which launch then waits to see set again.
		for (Field field : FullScreenHolder.class.getFields()) {
			if (!field.getType().isPrimitive()) {
				field.set(null, null);
			}
		}
		AdManager.fullScreenShowCount = 0;
		AdManager.featureViewShowing = false;
		// Zero is the value launch treats as "not fetched yet".
		PrefsStore.serverTime = 0;
		System.setProperty("gamecenter.server", server().getUrl());
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, "test-device");
	}

	public static ActivityController<MainActivity> launch() throws Exception {
		resetStatics();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		// All three are filled only after setup returns, so the test waits for them instead of
		// assuming them.
		waitFor(() -> GameCenter.isFullScreenSmallReady() && FullScreenHolder.currentView != null
				&& PrefsStore.serverTime != 0);
		return controller;
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			// Idling runs whatever has been posted to the main looper, so results delivered to the
			// main thread can land before the check.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		// After ten seconds the test fails through JUnit instead of hanging.
		fail("timed out");
	}

	/** Waits until the feature server has had a request to the path holding every part. */
	public static void waitForRequest(String path, String... parts) throws InterruptedException {
		waitFor(() -> {
			// Locked because the server's handler thread appends to this list while it is being
			// iterated here.
			synchronized (server.requests) {
				for (String request : server.requests) {
					// Each entry is the path, a space, then the form body, so a match needs the
					// right path prefix, and each part can be matched anywhere in the body.
					boolean all = request.startsWith(path);
					for (String part : parts) {
						all &= request.contains(part);
					}
					if (all) {
						return true;
					}
				}
			}
			return false;
		});
	}

	public static List<String> unityMessages() {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
			messages.add(item.msg);
		}
		return messages;
	}

	private static void set(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		// setAccessible lets non-public static fields be written.
		field.setAccessible(true);
		field.set(null, value);
	}
}
