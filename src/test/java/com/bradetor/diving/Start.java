/*
 * Launches MainActivity through TestSupport and prints what it came up with. The output lists the
 * content views, flagging the fake-loading layer and the feature view, the messages the game was
 * sent, whether the promotion and the feature view are ready, and the server time. Nothing is
 * asserted; launch itself fails if readiness is not reached within ten seconds.
 */
package com.bradetor.diving;

import android.view.View;
import android.view.ViewGroup;

import com.doodlemobile.gamecenter.GameCenter;
import com.doodlemobile.gamecenter.fullscreen.FullScreenHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The start (README): runs the app on the Robolectric host against the feature-server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class Start {

	@Test
	public void start() throws Exception {
		MainActivity activity = TestSupport.launch().get();
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		System.out.println("== Real Diving started against " + TestSupport.server().getUrl());
		for (int i = 0; i < content.getChildCount(); i++) {
			View view = content.getChildAt(i);
			System.out.println("content view: " + view.getClass().getName()
					+ (view == activity.fakeLoading ? " (fake-loading layer)" : "")
					+ (view == FullScreenHolder.currentView ? " (feature view layer)" : ""));
		}
		// Messages reach this list through the UnityPlayer stub, which logs each one under the tag
		// Unity.
		for (String message : TestSupport.unityMessages()) {
			System.out.println("Unity message: " + message);
		}
		System.out.println(GameCenter.isFullScreenSmallReady() ? "promo ready" : "promo not ready");
		System.out.println(FullScreenHolder.currentView != null ? "feature view ready" : "feature view not ready");
		System.out.println("server time: " + activity.internalGetServerTime());
	}
}
