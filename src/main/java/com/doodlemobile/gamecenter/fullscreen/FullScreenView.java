/*
 * Full-screen promotion view that starts hidden and reacts to Back and to released taps. Its close
 * and click rectangles are fixed fractions of the display, measured once in the constructor, with
 * one layout for landscape and another for portrait. Back or a tap in the close area sends message
 * 1 to GameCenter's handler. A tap in the click area records "hasclicked" and opens the store page
 * without a referrer, hiding the view on success. It then logs a click and sends message 1.
 */
package com.doodlemobile.gamecenter.fullscreen;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.doodlemobile.gamecenter.ClientInfo;
import com.doodlemobile.gamecenter.GameCenter;
import com.doodlemobile.gamecenter.storage.SharedPrefsHelper;

public final class FullScreenView extends RelativeLayout {
	private Activity activity;
	private FullScreenGame game;
	private Bitmap bitmap = null;
	private DisplayMetrics metrics;
	private Rect closeArea;
	private Rect clickArea;

	private boolean clicked = false;

	public FullScreenView(Activity activity, FullScreenGame game, Bitmap bitmap) {
		super(activity);
		this.activity = activity;
		this.game = game;
		this.bitmap = bitmap;
		
		{
			// The areas come from getMetrics, which can report a size reduced by system bars,
			// unlike the real metrics the small view uses on newer APIs.
			this.metrics = new DisplayMetrics();
			Display display = activity.getWindowManager().getDefaultDisplay();
			display.getMetrics(metrics);
			
			// Landscape 1920x1080 gives close (1728, 0, 1920, 216) and click (320, 720, 960,
			// 1080); portrait 1080x1920 gives close (864, 0, 1080, 192) and click (0, 1536, 540,
			// 1920). A square display takes the portrait branch because the comparison is strict.
			if (this.metrics.widthPixels > this.metrics.heightPixels) {
				closeArea = new Rect(
						this.metrics.widthPixels * 9 / 10, 
						0,
						this.metrics.widthPixels, 
						this.metrics.heightPixels / 5);

				clickArea = new Rect(
						this.metrics.widthPixels / 6, 
						this.metrics.heightPixels * 2 / 3, 
						this.metrics.widthPixels / 2, 
						this.metrics.heightPixels);
			} else {
				closeArea = new Rect(
						this.metrics.widthPixels * 4 / 5, 
						0,
						this.metrics.widthPixels, 
						this.metrics.heightPixels / 10);

				clickArea = new Rect(
						0, 
						this.metrics.heightPixels * 4 / 5, 
						this.metrics.widthPixels / 2, 
						this.metrics.heightPixels);
			}
			
			// Focus lets the Back key reach onKeyDown and onKeyUp.
			setFocusableInTouchMode(true);
			requestFocus();
		}
		
		// Starts hidden, so construction in FullScreenLoadTask shows nothing.
		setVisibility(GONE);
	}

	/**
	 * Strict comparisons exclude the edges: a touch exactly at area.left or area.top counts as
	 * outside.
	 */
	private static boolean isInside(MotionEvent event, Rect area) {
		return event.getX() > area.left && event.getX() < area.right
				&& event.getY() > area.top && event.getY() < area.bottom;
	}

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming Back on key down keeps the activity from acting on it; the action happens on
		// key up.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public final boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back sends message 1 here, while the small view sends 16.
		if (keyCode == KeyEvent.KEYCODE_BACK && GameCenter.getActivity() != null) {
			GameCenter.getHandler(activity).sendEmptyMessage(1);
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		// Only ACTION_UP acts, but true is returned for every event, so the view consumes all
		// touches, including those outside both areas.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (isInside(event, closeArea)) {
				if (GameCenter.getActivity() != null) {
					GameCenter.getHandler(activity).sendEmptyMessage(1);
				}
			} else if (isInside(event, clickArea)) {

				this.clicked = true;
				{
					final SharedPrefsHelper prefs = SharedPrefsHelper.getInstance(activity);
					// The stored true value is what fetchGameJson later sends as clicked=1.
					prefs.putBoolean("hasclicked", clicked);
				}
				
				// 打开android market
				try {
					// The bare details link is used, with no referrer parameter.
					final Uri uri = Uri.parse(game.getMarketUrl());
					final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					activity.startActivity(intent);
					// Hidden only when startActivity did not throw; on failure a toast is shown
					// and the view stays visible.
					this.setVisibility(GONE);
				} catch (final Exception e) {
					Toast.makeText(activity, "Open Android Market Failed ... ", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
				
				// The click is tracked even when the store could not be opened.
				ClientInfo.trackEvent(game.packageName, "Clicks", "FullScreen_" + game.packageName);
				
				GameCenter.getHandler(activity).sendEmptyMessage(1);
			}
		}
		return true;
	}
}
