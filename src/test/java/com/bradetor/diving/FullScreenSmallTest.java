/*
 * Robolectric tests, in landscape, of the small full-screen promo. The exit and plain forms must
 * open at different image widths and close by a hide call, the back key or a touch on the close
 * corner. A tap in the middle must open the store, record the click locally and report it. After
 * two shows of its own, further requests are expected to go to AdMob. The promo must come from the
 * network, from the file cache or not at all. Expected sizes are computed from the real display
 * metrics, so they hold on any screen size.
 */
package com.bradetor.diving;

import static com.bradetor.diving.TestSupport.launch;
import static com.bradetor.diving.TestSupport.waitFor;
import static com.bradetor.diving.TestSupport.waitForRequest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.doodlemobile.codec.Encoder;
import com.doodlemobile.gamecenter.GameCenter;
import com.doodlemobile.gamecenter.fullscreen.FullScreenGame;
import com.doodlemobile.gamecenter.fullscreen.FullScreenHolder;
import com.doodlemobile.gamecenter.fullscreen.FullScreenSmallView;
import com.doodlemobile.gamecenter.fullscreen.provider.FullScreenGameProvider;
import com.doodlemobile.gamecenter.storage.SharedPrefsHelper;
import com.xt.ads.game.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class FullScreenSmallTest {

	/**
	 * The message the tests expect Unity to receive when the promo closes.
	 */
	private static final String CLOSED = "Platform.HideFullScreenSmallFromAndroid()";

	private static DisplayMetrics metrics(MainActivity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		// getRealMetrics gives the full display size without subtracting decorations, unlike
		// getMetrics in FeatureViewTest.
		activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
		return metrics;
	}

	private static int imageWidth() {
		// Reads the width requested in the image container's layout params, not its measured
		// width.
		return FullScreenHolder.fullScreenSmallView.findViewById(R.id.dm_fullscreen_imagelayout).getLayoutParams().width;
	}

	@Test
	public void showsAndClosesThreeWays() throws Exception {
		MainActivity activity = launch().get();
		DisplayMetrics metrics = metrics(activity);
		FullScreenSmallView view = FullScreenHolder.fullScreenSmallView;

		activity.internalShowFullScreenExitSmall();
		waitFor(activity::internalIsFullScreenSmallShowing);
		assertNotNull(view.getParent());
		// The exit form is expected at 58% of the screen width: 1000 px gives 580, and 1001 also
		// gives 580 after integer division.
		assertEquals(metrics.widthPixels * 58 / 100, imageWidth());
		activity.internalHideFullScreenSmall();
		waitFor(() -> !activity.internalIsFullScreenSmallShowing());
		assertNull(view.getParent());
		// Hiding must both detach the view and tell Unity it closed.
		assertTrue(TestSupport.unityMessages().contains(CLOSED));

		activity.internalShowFullScreenSmall();
		waitFor(activity::internalIsFullScreenSmallShowing);
		// The plain form is wider, 82%, so 1000 px gives 820.
		assertEquals(metrics.widthPixels * 82 / 100, imageWidth());
		// onKeyDown must return true, meaning the back key was consumed to close the promo.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		waitFor(() -> !activity.internalIsFullScreenSmallShowing());

		activity.internalShowFullScreenExitSmall();
		waitFor(activity::internalIsFullScreenSmallShowing);
		// A centred 58% image leaves 42% split over two sides, so each margin is 21%: 210 px on a
		// 1000 px screen.
		int left = metrics.widthPixels * 21 / 100;
		int top = (metrics.heightPixels - view.findViewById(R.id.dm_fullscreen_imagelayout).getLayoutParams().height) / 2;
		// The touch lands 2 px inside the image's top-right corner: x is the right edge minus 2
		// and y is the vertically centred top edge plus 2.
		view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, metrics.widthPixels - left - 2, top + 2, 0));
		waitFor(() -> !activity.internalIsFullScreenSmallShowing());
		// No store intent is started, so the corner counts as close rather than as a click on the
		// picture.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void clickOpensTheStoreAndIsReported() throws Exception {
		MainActivity activity = launch().get();
		DisplayMetrics metrics = metrics(activity);
		activity.internalShowFullScreenSmall();
		waitFor(activity::internalIsFullScreenSmallShowing);

		// An ACTION_UP at the screen centre falls inside the image and counts as a click on the
		// game.
		FullScreenHolder.fullScreenSmallView.onTouchEvent(
				MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, metrics.widthPixels / 2, metrics.heightPixels / 2, 0));
		// The store URL carries a referrer of utm_source=FS_ plus this app's package, with the
		// equals sign encoded as %3D.
		assertEquals("market://details?id=com.example.deepreef&referrer=utm_source%3DFS_com.bradetor.diving",
				shadowOf(activity).getNextStartedActivity().getDataString());
		waitFor(() -> !activity.internalIsFullScreenSmallShowing());
		// The click is remembered in shared preferences under hasclicked.
		assertTrue(SharedPrefsHelper.getInstance(activity).getBoolean("hasclicked"));
		waitForRequest("/feature_server/track.php", "category=com.example.deepreef&action=Clicks");

		// A later fetch is then expected to send clicked=1 to the fullScreen endpoint.
		new FullScreenGameProvider(activity).fetchGameJson();
		waitForRequest("/feature_server/fullScreen/get.php", "clicked=1");
	}

	@Test
	public void twoOwnShowsThenTheAdMobInterstitialWhichReloads() throws Exception {
		MainActivity activity = launch().get();
		// Two rounds of show and hide come before the expected switch to AdMob.
		for (int i = 0; i < 2; i++) {
			activity.internalShowFullScreenSmall();
			waitFor(activity::internalIsFullScreenSmallShowing);
			activity.internalHideFullScreenSmall();
			waitFor(() -> !activity.internalIsFullScreenSmallShowing());
		}
		// The third request is expected to log under the AdMob tag and leave the promo view
		// hidden.
		activity.internalShowFullScreenSmall();
		waitFor(() -> !ShadowLog.getLogsForTag("AdMob").isEmpty());
		assertFalse(activity.internalIsFullScreenSmallShowing());
		// A fourth request is expected to add a second AdMob log entry.
		activity.internalShowFullScreenSmall();
		waitFor(() -> ShadowLog.getLogsForTag("AdMob").size() == 2);

		// Ads-free must also stop the exit form from showing.
		activity.setAdsFree(true);
		activity.internalShowFullScreenExitSmall();
		waitFor(() -> true);
		assertFalse(activity.internalIsFullScreenSmallShowing());
	}

	@Test
	public void promoComesFromNetCacheOrNothing() throws Exception {
		MainActivity activity = launch().get();
		// The cache file name is the URL-safe encoding of the image URL. It has no slash, so it
		// names a plain file directly under getFilesDir.
		String imageUrl = TestSupport.server().getUrl() + "/images/com.example.deepreef.png";
		String cached = new String(Encoder.encode(imageUrl.getBytes()));
		assertFalse(cached.contains("/"));
		assertTrue(new File(activity.getFilesDir(), cached).isFile());
		// Image downloads counted before and after a second launch must be equal, so the second
		// launch must have read the cached file.
		long downloads = TestSupport.server().requests.stream().filter(r -> r.startsWith("/images/")).count();
		MainActivity again = launch().get();
		assertEquals(downloads, TestSupport.server().requests.stream().filter(r -> r.startsWith("/images/")).count());

		// The server is pointed at an address expected to be unreachable, so fetchGame must fall
		// back on what the first launch stored.
		System.setProperty("gamecenter.server", "http://127.0.0.1:1");
		FullScreenGame game = new FullScreenGameProvider(again).fetchGame();
		assertEquals("com.example.deepreef", game.packageName);
		SharedPrefsHelper prefs = SharedPrefsHelper.getInstance(again);
		// A stored entry with lastmodified two days old (2 × 86,400,000 ms) must be rejected, so
		// fetchGame returns null with no server.
		prefs.editor.putString("fullscreen", "{\"package\":\"p\",\"image\":\"i\",\"lastmodified\":"
				+ (System.currentTimeMillis() - 2 * 86400000L) + "}").commit();
		assertNull(new FullScreenGameProvider(again).fetchGame());
		// A fresh entry whose image cannot be fetched is stored next.
		prefs.editor.putString("fullscreen", "{\"package\":\"com.example.sharkescape\",\"image\":\"http://127.0.0.1:1/s.png\","
				+ "\"lastmodified\":" + System.currentTimeMillis() + "}").commit();
		FullScreenSmallView shown = FullScreenHolder.fullScreenSmallView;
		GameCenter.getHandler(again).sendEmptyMessage(0);
		// The wait ends when the entry is removed or the view changes, and assertSame then
		// requires that it was the removal.
		waitFor(() -> !prefs.contains("fullscreen") || FullScreenHolder.fullScreenSmallView != shown);
		assertSame(shown, FullScreenHolder.fullScreenSmallView);

		System.setProperty("gamecenter.server", TestSupport.server().getUrl());
		// With the real server back and all four example packages installed, fetchGame is expected
		// to find nothing to promote.
		for (String name : new String[] {"deepreef", "sharkescape", "pearlhunter", "coralrush"}) {
			PackageInfo info = new PackageInfo();
			info.packageName = "com.example." + name;
			shadowOf(again.getPackageManager()).installPackage(info);
		}
		assertNull(new FullScreenGameProvider(again).fetchGame());
	}
}
