/*
 * Scaled-down promotion panel laid over the activity. configure inflates the dm_fullscreen_small
 * layout and sizes its image and frame to a percentage of the screen while keeping the picture's
 * aspect ratio. It also computes the close and click rectangles in screen pixels and starts a
 * fade-and-grow animation. addToActivity then posts ShowSmallViewTask to make the panel visible
 * and attach it. Back or a touch in the close area sends message 16 to GameCenter's handler. A
 * touch in the click area records "hasclicked", opens the store page with a referrer, logs a click
 * and sends message 1, plus 16 when the store opened. configure must run before any touch, because
 * onTouchEvent reads both rectangles.
 */
package com.doodlemobile.gamecenter.fullscreen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.doodlemobile.gamecenter.ClientInfo;
import com.doodlemobile.gamecenter.GameCenter;
import com.doodlemobile.gamecenter.storage.SharedPrefsHelper;

public final class FullScreenSmallView extends RelativeLayout {
	Activity activity;
	FullScreenGame game;
	/**
	 * Used in configure both as the image background and as the source of the aspect ratio for the
	 * sizing math.
	 */
	private Bitmap bitmap = null;
	/**
	 * Set by configure in full-screen pixel coordinates; they match the view only because
	 * ShowSmallViewTask adds it centred at the full size given by metrics.
	 */
	private Rect closeArea;
	private Rect clickArea;

	private boolean clicked = false;

	/**
	 * Display size used for sizing and touch areas; ShowSmallViewTask also sizes the overlay from
	 * it.
	 */
	DisplayMetrics metrics;

	@SuppressLint("NewApi")
	public FullScreenSmallView(Activity activity, FullScreenGame game, Bitmap bitmap) {
		super(activity);
		this.activity = activity;
		this.game = game;
		this.bitmap = bitmap;

		// On API 19 and later getRealMetrics reports the whole display including system bars;
		// older versions reuse GameCenter's cached metrics, or measure the window's display when
		// none are cached.
		if (Build.VERSION.SDK_INT >= 19) {
			Display display = activity.getWindowManager().getDefaultDisplay();
			this.metrics = new DisplayMetrics();
			display.getRealMetrics(metrics);
		} else {
			if (GameCenter.getDisplayMetrics() == null) {
				this.metrics = new DisplayMetrics();
				Display display = activity.getWindowManager().getDefaultDisplay();
				display.getMetrics(metrics);
			} else {
				this.metrics = GameCenter.getDisplayMetrics();
			}
		}

		// Focus lets the Back key reach onKeyDown and onKeyUp; the panel stays GONE until
		// ShowSmallViewTask shows it.
		setFocusableInTouchMode(true);
		requestFocus();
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

	/**
	 * Set by configure. It switches onTouchEvent between press-based pass-through handling and
	 * release-based modal handling.
	 */
	private boolean hideMask = false;

	/**
	 * imagePercent and framePercent are percentages of the screen size, and the method returns
	 * this for chaining. An Exception during setup is logged, and the inflated layout, possibly
	 * only partly set up, is still added. An OutOfMemoryError is logged and rethrown, so nothing
	 * is added.
	 */
	public final FullScreenSmallView configure(int imagePercent, int framePercent, boolean hideMask) {
		this.hideMask = hideMask;
		View temp = null;
		try {
			// Clearing first lets configure be called again without stacking a second inflated
			// layout.
			this.removeAllViews();

			final String packageName = activity.getPackageName();
			final LayoutInflater inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Layout and ids are looked up by name in the host app's package at runtime, so the
			// host must supply dm_fullscreen_small and its ids; a missing layout gives id 0, which
			// makes inflate throw into the Exception handler.
			temp = inflater.inflate(
					activity.getResources().getIdentifier(
							"dm_fullscreen_small", "layout", packageName),
					null);
			
			// Besides hiding the mask image, hideMask switches onTouchEvent to its press-based
			// branch.
			if (this.hideMask) {
				ImageView mask = (ImageView) temp.findViewById(activity.getResources().getIdentifier("dm_fullscreen_mask", "id", packageName));
				mask.setVisibility(View.GONE);
			}

			RelativeLayout ret = (RelativeLayout) temp.findViewById(activity.getResources()
					.getIdentifier("dm_fullscreen_relativelayout", "id",
							packageName));

			{
				ImageView image = (ImageView) temp
						.findViewById(activity.getResources().getIdentifier(
								"dm_fullscreen_image", "id", packageName));
				Drawable bg = new BitmapDrawable(bitmap);
				image.setBackgroundDrawable(bg);
			}

			{
				RelativeLayout imageLayout = (RelativeLayout) temp
						.findViewById(activity.getResources().getIdentifier(
								"dm_fullscreen_imagelayout", "id", packageName));
				
				int wid = metrics.widthPixels;
				int hei = metrics.heightPixels;
				float bitmapWid = bitmap.getWidth();
				float bitmapHei = bitmap.getHeight();
				// The side whose bitmap-to-screen ratio is larger fills imagePercent of the screen
				// and the other shrinks to keep the picture's shape. For a 1080x1920 screen, a
				// 540x480 bitmap and 80 percent: ratio1 0.5, ratio2 0.25, so width = 864 and
				// height = (int)(1536 * 0.25 / 0.5) = 768, which keeps 540:480.
				float ratio1 = bitmapWid / wid;
				float ratio2 = bitmapHei / hei;
				int width, height;
				// A zero ratio comes only from a zero-sized bitmap side; plain percentages are
				// used then, so the ratios are never divided by zero.
				if (ratio1 != 0 && ratio2 != 0) {
					if (ratio1 < ratio2) {
						width = (int)((float)(wid * imagePercent / 100) * ratio1 / ratio2);
						height = (hei * imagePercent / 100);
					} else {
						width = (wid * imagePercent / 100);
						height = (int)((float)(hei * imagePercent / 100) * ratio2 / ratio1);
					}
				} else {
					width = (wid * imagePercent / 100);
					height = (hei * imagePercent / 100);
				}
				
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						width,
						height);
				lp.addRule(CENTER_IN_PARENT);

				imageLayout.setLayoutParams(lp);
				
				// x and y are the top-left corner of the centred image. Continuing the example, x
				// = 108 and y = 576, so the close area is the top-right fifth (799, 576, 972, 729)
				// and the click area is (108, 576, 972, 1344). The two overlap, and onTouchEvent
				// tests close first.
				int x = (wid - width) / 2;
				int y = (hei - height) / 2;
				this.closeArea = new Rect(x + width * 4 / 5,
						y,
						x + width,
						y + height / 5);

				this.clickArea = new Rect(x, y, x + width, y + height);
			}

			{
				// Same sizing with framePercent; it sets only the frame's layout size, while the
				// touch areas come from the image size alone.
				RelativeLayout frameLayout = (RelativeLayout) temp
						.findViewById(activity.getResources().getIdentifier(
								"dm_fullscreen_framelayout", "id", packageName));
				
				int wid = metrics.widthPixels;
				int hei = metrics.heightPixels;
				float bitmapWid = bitmap.getWidth();
				float bitmapHei = bitmap.getHeight();
				float ratio1 = bitmapWid / wid;
				float ratio2 = bitmapHei / hei;
				int width, height;
				if (ratio1 != 0 && ratio2 != 0) {
					if (ratio1 < ratio2) {
						width = (int)((float)(wid * framePercent / 100) * ratio1 / ratio2);
						height = (hei * framePercent / 100);
					} else {
						width = (wid * framePercent / 100);
						height = (int)((float)(hei * framePercent / 100) * ratio2 / ratio1);
					}
				} else {
					width = (wid * framePercent / 100);
					height = (hei * framePercent / 100);
				}
				
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						width,
						height);
				lp.addRule(CENTER_IN_PARENT);

				frameLayout.setLayoutParams(lp);
			}

			// For 500 ms the layout fades in from transparent while growing from 10% to full size
			// around the parent's centre; the true argument makes both animations share one
			// interpolator.
			AlphaAnimation aa = new AlphaAnimation(0f, 1f);

			ScaleAnimation sa = new ScaleAnimation(
					0.1f, 1f, 
					0.1f, 1f, 
					Animation.RELATIVE_TO_PARENT, 0.5f, 
					Animation.RELATIVE_TO_PARENT, 0.5f);
			
			AnimationSet animationSet = new AnimationSet(true);
			animationSet.addAnimation(aa);
			animationSet.addAnimation(sa);
			animationSet.setDuration(500);

			ret.startAnimation(animationSet);

		} catch (final Exception e) {
			e.printStackTrace();
			Log.e("FullScreenSmall", "Exception status: dm_fullscreen_small view=" + temp);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			Log.e("FullScreenSmall", "OutOfMemoryError status: dm_fullscreen_small view=" + temp);
			throw e;
		}

		// Reached after a caught Exception as well, so whatever was inflated is attached.
		this.addView(temp);
		return this;
	}

	/**
	 * Posts to the UI thread because the view is added there; it does nothing when activity is
	 * null.
	 */
	public final void addToActivity() {
		if (activity != null) {
			activity.runOnUiThread(new ShowSmallViewTask(this));
		}
	}

	public final boolean isShowing() {
		return getVisibility() == VISIBLE;
	}

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public final boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back sends message 16 only while GameCenter has an activity; otherwise the key goes to
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && GameCenter.getActivity() != null) {
			GameCenter.getHandler(activity).sendEmptyMessage(16);
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}

	/**
	 * With hideMask the panel acts on ACTION_DOWN and returns false for other actions and for
	 * touches outside both areas, so those reach views beneath. Without it every non-UP event is
	 * consumed and the action happens on ACTION_UP, so the panel blocks everything underneath it.
	 */
	@Override
	public final boolean onTouchEvent(MotionEvent event) {

		if (hideMask) {
			if (event.getAction() != MotionEvent.ACTION_DOWN) {
				return false;
			}
			
			if (isInside(event, closeArea)) {
				GameCenter.getHandler(activity).sendEmptyMessage(16);
			} else if (isInside(event, clickArea)) {
				this.clicked = true;
				{
					// The stored true value is what fetchGameJson later sends as clicked=1.
					final SharedPrefsHelper prefs = SharedPrefsHelper.getInstance(activity);
					prefs.putBoolean("hasclicked", clicked);
				}
				
				// 打开android market
				try {
					final Uri uri = Uri.parse(game.getMarketUrl() + "&referrer=utm_source%3DFS_" + ClientInfo.getReferrerSource());
					final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					activity.startActivity(intent);
					// Message 16 is sent only when startActivity did not throw; on failure a toast
					// is shown and only message 1 follows.
					GameCenter.getHandler(activity).sendEmptyMessage(16);

				} catch (final Exception e) {
					Toast.makeText(activity, "Open Android Market Failed ... ", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
				// The click is tracked even when the store could not be opened.
				ClientInfo.trackEvent(game.packageName, "Clicks", "FullScreen_Small_" + game.packageName);
				
				GameCenter.getHandler(activity).sendEmptyMessage(1);
			} else {
				return false;
			}
		} else {
			// Returning true for ACTION_DOWN is required for Android to deliver the rest of the
			// gesture, including the ACTION_UP handled below.
			if (event.getAction() != MotionEvent.ACTION_UP) {
				return true;
			}

			if (isInside(event, closeArea)) {
				if (GameCenter.getActivity() != null) {
					GameCenter.getHandler(activity).sendEmptyMessage(16);
				}
			} else if (isInside(event, clickArea)) {
				this.clicked = true;
				{
					final SharedPrefsHelper prefs = SharedPrefsHelper.getInstance(activity);
					prefs.putBoolean("hasclicked", clicked);
				}
				
				// 打开android market
				try {
					final Uri uri = Uri.parse(game.getMarketUrl() + "&referrer=utm_source%3DFS_" + ClientInfo.getReferrerSource());
					final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					activity.startActivity(intent);
					GameCenter.getHandler(activity).sendEmptyMessage(16);

				} catch (final Exception e) {
					Toast.makeText(activity, "Open Android Market Failed ... ", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
				ClientInfo.trackEvent(game.packageName, "Clicks", "FullScreen_Small_" + game.packageName);
				GameCenter.getHandler(activity).sendEmptyMessage(1);
			} else {
				// An ACTION_UP outside both areas returns false, but the earlier events of that
				// gesture were already consumed.
				return false;
			}
		}
		return true;
	}
}
