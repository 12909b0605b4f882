/*
 * Robolectric tests, in landscape, of the feature view overlay. They check that it starts hidden
 * with no drawable. They check that showing it makes it visible, scales the 800x480 design
 * rectangle to the screen, sets a drawable and reports Appear. They check that hiding works and
 * that ads-free prevents showing. They check that a click opens the store and reports Clicks. The
 * tests reach the view tree through FullScreenHolder.currentView, two RelativeLayout levels above
 * the FeatureView.
 */
package com.bradetor.diving;

import static com.bradetor.diving.TestSupport.launch;
import static com.bradetor.diving.TestSupport.waitFor;
import static com.bradetor.diving.TestSupport.waitForRequest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;

import com.doodlemobile.gamecenter.featuregames.FeatureView;
import com.doodlemobile.gamecenter.fullscreen.FullScreenHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class FeatureViewTest {

	/**
	 * Relies on FeatureGamesLoadTask adding the FeatureView as the first child of the inner
	 * layout.
	 */
	private static FeatureView featureView(RelativeLayout inner) {
		return (FeatureView) inner.getChildAt(0);
	}

	@Test
	public void showsAtTheBottomCentreAndHides() throws Exception {
		MainActivity activity = launch().get();
		View outer = FullScreenHolder.currentView;
		// Right after launch the overlay exists but is GONE, and it has no drawable because
		// FeatureView.update has not yet run.
		assertEquals(View.GONE, outer.getVisibility());
		RelativeLayout inner = (RelativeLayout) ((RelativeLayout) outer).getChildAt(0);
		assertNull(featureView(inner).getDrawable());

		activity.internalShowFeatureView();
		waitFor(() -> outer.getVisibility() == View.VISIBLE);
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Scale factors turn design units into pixels. On a 1600x960 screen both are 2, so the
		// expected size is 640x160 with margins 480 and 800.
		float scaleX = dm.widthPixels / 800f;
		float scaleY = dm.heightPixels / 480f;
		RelativeLayout.LayoutParams placed = (RelativeLayout.LayoutParams) inner.getLayoutParams();
		// Expected values are truncated by an int cast, not rounded.
		assertEquals((int) (320 * scaleX), placed.width);
		assertEquals((int) (80 * scaleY), placed.height);
		assertEquals((int) (240 * scaleX), placed.leftMargin);
		assertEquals((int) (400 * scaleY), placed.topMargin);
		// The FeatureView itself must be centred horizontally and pinned to the bottom inside the
		// placed rectangle.
		int[] rules = ((RelativeLayout.LayoutParams) featureView(inner).getLayoutParams()).getRules();
		assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.CENTER_HORIZONTAL]);
		assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_BOTTOM]);
		assertNotNull(featureView(inner).getDrawable());
		waitForRequest("/feature_server/track.php", "action=Appear&label=FeatureView_com.example.deepreef");

		activity.internalHideFeatureView();
		waitFor(() -> outer.getVisibility() == View.GONE);
		// With ads-free set, a show request must leave the overlay hidden.
		activity.setAdsFree(true);
		activity.internalShowFeatureView();
		waitFor(() -> true);
		assertEquals(View.GONE, outer.getVisibility());
	}

	@Test
	public void clickOpensTheStoreAndIsReported() throws Exception {
		MainActivity activity = launch().get();
		RelativeLayout inner = (RelativeLayout) ((RelativeLayout) FullScreenHolder.currentView).getChildAt(0);
		// performClick runs onClick at once, so the started intent can be read immediately, while
		// the track post goes through LogThread and must be waited for.
		featureView(inner).performClick();
		assertEquals("market://details?id=com.example.deepreef", shadowOf(activity).getNextStartedActivity().getDataString());
		waitForRequest("/feature_server/track.php", "action=Clicks&label=FeatureView_com.example.deepreef");
	}
}
