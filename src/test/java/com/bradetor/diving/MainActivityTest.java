/*
 * Robolectric tests, in landscape, of the game activity's bridge methods. They cover promo
 * readiness after launch and Unity Ads callbacks. They cover image and text sharing, the fake
 * loading layer, and ads-free and first-open flags kept over a restart. They also cover event
 * tracking, toasts and the id parameter parser. Each test starts a fresh activity through
 * TestSupport.launch. It then checks started intents, messages sent to Unity, or requests seen by
 * the test server.
 */
package com.bradetor.diving;

import static com.bradetor.diving.TestSupport.launch;
import static com.bradetor.diving.TestSupport.waitForRequest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.doodlemobile.gamecenter.GameCenter;
import com.doodlemobile.gamecenter.storage.PrefsStore;
import com.doodlemobile.gamecenter.util.UrlParser;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class MainActivityTest {

	@Test
	public void startsAndLoadsThePromo() throws Exception {
		MainActivity activity = launch().get();
		assertTrue(GameCenter.isFullScreenSmallReady());
		// The activity's own ready check must agree with GameCenter.isFullScreenSmallReady.
		assertTrue(activity.internalIsFulScreenSmallReady());
	}

	@Test
	public void unityAdsReportReadyStartAndCompletion() throws Exception {
		MainActivity activity = launch().get();
		assertTrue(activity.isUnityAdsReady());
		activity.showUnityAds();
		// Ready, start and completion must reach Unity in exactly this order, with nothing else in
		// between.
		assertEquals(Arrays.asList("Platform.onUnityAdsReady()", "Platform.onUnityAdsStart()",
				"Platform.onUnityAdsCompleted()"), TestSupport.unityMessages());
	}

	@Test
	public void shareSendsAnExistingImage() throws Exception {
		MainActivity activity = launch().get();
		File image = File.createTempFile("score", ".png");
		activity.shareImage(image.getPath(), "Look!", 12);
		// The started activity is a chooser, and the send intent sits in its EXTRA_INTENT.
		Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/png", send.getType());
		// The stream must be a file URI for the given path.
		assertEquals(Uri.fromFile(image), send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals("Real Diving", send.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void shareFallsBackToTextWithoutAnImage() throws Exception {
		MainActivity activity = launch().get();
		// A path with no file behind it must fall back to a plain text share.
		activity.shareImage("/no/such/file.png", "Look!", 12);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", send.getType());
		String text = send.getStringExtra(Intent.EXTRA_TEXT);
		// The text must begin with the caller's message followed directly by the quoted app title,
		// then contain the score and a store link for this package.
		assertTrue(text, text.startsWith("Look!\"Real Diving\""));
		assertTrue(text, text.contains("My best score is 12,"));
		assertTrue(text, text.contains("details?id=com.bradetor.diving&"));
		assertEquals("Real Diving", send.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void loadingLayerHidesAndAdsFreeAndFirstOpenAreKeptAcrossARestart() throws Exception {
		MainActivity activity = launch().get();
		assertTrue(PrefsStore.isFirstOpen());
		assertEquals(View.VISIBLE, activity.fakeLoading.getVisibility());
		long left = activity.internalGetTimeLeft();
		// Just after launch the fake loading layer must have between 1 and 3000 ms left.
		assertTrue(left > 0 && left <= 3000);
		activity.internalHideFakeLoading();
		TestSupport.waitFor(() -> activity.fakeLoading.getVisibility() == View.GONE);

		activity.setAdsFree(true);
		// Finishing and launching again acts as a restart. Ads-free and first-open must survive
		// it, and the promo is expected not to be ready on the second launch.
		activity.finish();
		MainActivity again = launch().get();
		assertTrue(again.internalIsAdsFree());
		assertFalse(PrefsStore.isFirstOpen());
		assertFalse(again.internalIsFulScreenSmallReady());
	}

	@Test
	public void eventsReachTheTrackEndpoint() throws Exception {
		MainActivity activity = launch().get();
		activity.logEvent("dive", "depth", "40");
		activity.flurryLogEvent("coin");
		activity.flurryLogEventMap("shop", "buy", "tank");
		// All three calls post to the same endpoint, and the one-argument form sends an empty
		// action and label.
		waitForRequest("/feature_server/track.php", "category=dive&action=depth&label=40&deviceId=test-device");
		waitForRequest("/feature_server/track.php", "category=coin&action=&label=&");
		waitForRequest("/feature_server/track.php", "category=shop&action=buy&label=tank&");
	}

	@Test
	public void toastsShowTheirTextAndNullShowsNothing() throws Exception {
		MainActivity activity = launch().get();
		activity.showToastShort("Depth record!");
		TestSupport.waitFor(() -> "Depth record!".equals(ShadowToast.getTextOfLatestToast()));
		// Null text must show no toast, so the count stays at one.
		activity.showToastLong(null);
		TestSupport.waitFor(() -> true);
		assertEquals(1, ShadowToast.shownToastCount());
	}

	@Test
	public void gameIdIsTakenFromTheIdParameter() {
		// The id is read from the id query parameter even when other parameters follow it; without
		// an id parameter the result is null.
		assertEquals("com.a.b", UrlParser.extractGameId("market://details?id=com.a.b&x=1"));
		assertNull(UrlParser.extractGameId("market://details?package=com.a.b"));
	}
}
