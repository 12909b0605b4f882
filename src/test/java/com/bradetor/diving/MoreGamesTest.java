/*
 * Robolectric tests, in landscape, of the more-games screen. Opened as its own activity, it must
 * list the server's four games and open a tapped one in the store. Opened as a layer over the game
 * through handler message 3, it must appear once and close without finishing the game. Without a
 * network, its dialog buttons must open settings or simply dismiss.
 */
package com.bradetor.diving;

import static com.bradetor.diving.TestSupport.launch;
import static com.bradetor.diving.TestSupport.waitFor;
import static com.bradetor.diving.TestSupport.waitForRequest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.ListView;

import com.doodlemobile.gamecenter.GameCenter;
import com.doodlemobile.gamecenter.moregames.MoreGamesActivity;
import com.doodlemobile.gamecenter.moregames.MoreGamesLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class MoreGamesTest {

	/**
	 * Counts MoreGamesLayout children of the content frame, so a duplicate layer shows as a count
	 * above one.
	 */
	private static int layers(ViewGroup content) {
		int count = 0;
		for (int i = 0; i < content.getChildCount(); i++) {
			count += content.getChildAt(i) instanceof MoreGamesLayout ? 1 : 0;
		}
		return count;
	}

	@Test
	public void screenListsTheGamesNotInstalledAndOpensOne() throws Exception {
		MainActivity activity = launch().get();
		activity.internalMoreGames();
		// The request is expected to start MoreGamesActivity rather than add a layer.
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(MoreGamesActivity.class.getName(), intent.getComponent().getClassName());

		// The recorded intent is replayed into a built activity, because Robolectric only records
		// started activities and does not launch them.
		MoreGamesActivity screen = Robolectric.buildActivity(MoreGamesActivity.class, intent).setup().get();
		MoreGamesLayout layout = (MoreGamesLayout) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
		// Child 0 is the close button and child 1 is the list, in the order MoreGamesLayout adds
		// them.
		ListView list = (ListView) layout.getChildAt(1);
		// The list fills only after LoadTask's background fetch completes.
		waitFor(() -> list.getAdapter().getCount() == 4);
		assertEquals("com.example.sharkescape", list.getAdapter().getItem(1));
		// Position 1 maps to the second parsed game, so both the store link and the Clicks event
		// name that package.
		list.performItemClick(null, 1, 1);
		assertEquals("market://details?id=com.example.sharkescape", shadowOf(screen).getNextStartedActivity().getDataString());
		waitForRequest("/feature_server/track.php", "category=com.example.sharkescape&action=Clicks");
		// Inside MoreGamesActivity the close button must finish the activity.
		layout.getChildAt(0).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void layerOverTheGameIsThrottledAndCloses() throws Exception {
		MainActivity activity = launch().get();
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		// Two requests in a row must still yield a single layer.
		GameCenter.getHandler(activity).sendEmptyMessage(3);
		GameCenter.getHandler(activity).sendEmptyMessage(3);
		waitFor(() -> layers(content) > 0);
		assertEquals(1, layers(content));
		waitForRequest("/feature_server/track.php", "category=moregames&action=Appear");
		// Closing the layer must detach it only, leaving the game activity running.
		for (int i = 0; i < content.getChildCount(); i++) {
			if (content.getChildAt(i) instanceof MoreGamesLayout) {
				((MoreGamesLayout) content.getChildAt(i)).getChildAt(0).performClick();
			}
		}
		assertEquals(0, layers(content));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void withoutNetworkAsksToOpenTheSettings() throws Exception {
		TestSupport.resetStatics();
		ConnectivityManager manager = (ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Clearing the active network makes the screen start offline.
		shadowOf(manager).setActiveNetworkInfo(null);

		MoreGamesActivity screen = Robolectric.buildActivity(MoreGamesActivity.class).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("No network", shadowOf(dialog).getTitle());
		// The positive button is expected to open the system settings.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
		assertEquals(Settings.ACTION_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());

		Robolectric.buildActivity(MoreGamesActivity.class).setup();
		AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
		// On a second offline screen, the negative button is expected to just dismiss the dialog.
		second.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitFor(() -> true);
		assertFalse(second.isShowing());
	}
}
