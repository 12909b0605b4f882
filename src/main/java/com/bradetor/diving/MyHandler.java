/*
 * Runs each request posted by MainActivity: opening the store page, forwarding ad and feature-view
 * requests to GameCenter's own handler, hiding the fake loading overlay and showing toasts. The
 * whole switch sits in a try, so a failure in any case is printed rather than thrown out of
 * handleMessage.
 */
package com.bradetor.diving;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.doodlemobile.gamecenter.GameCenter;

/**
 * Handles MainActivity's HANDLER_* messages. Any other message code matches no case and is
 * ignored.
 */
class MyHandler extends Handler {
	final MainActivity activity;
	MyHandler(MainActivity activity) {
		this.activity = activity;
	}
	@Override
	public void handleMessage(Message msg) {
		try {
			switch (msg.what) {
			case MainActivity.HANDLER_RATING: {
				Intent goMarket = new Intent(Intent.ACTION_VIEW);
				// A market URI for this app's own package; if no activity can take it,
				// startActivity throws and a long toast is shown instead.
				goMarket.setData(Uri.parse("market://details?id=" + activity.getPackageName()));
				try {
					activity.startActivity(goMarket);
				} catch (Exception e) {
					Toast.makeText(activity, "Market Not Work", Toast.LENGTH_LONG).show();
				}
			}
				break;
			case MainActivity.HANDLER_FEATURE_VIEW_SHOW:
				LogUtils.out("show feature view!");
				// Each GameCenter request is skipped while GameCenter has no instance; the codes
				// sent on are GameCenter's, not MainActivity's.
				if (GameCenter.getInstance() != null) {
					GameCenter.getHandler(activity).sendMessage(Message.obtain(GameCenter.getHandler(activity), 5, Var.FEATURE_VIEW_RECT_BOTTOM_CENTER));
				}
				break;
			case MainActivity.HANDLER_FEATURE_VIEW_HIDE:
				if (GameCenter.getInstance() != null) {
					GameCenter.getHandler(activity).sendEmptyMessage(6);
				}
				break;
			case MainActivity.HANDLER_FAKE_LOADING_HIDE:
				// Relies on onCreate having inflated fakeLoading; an earlier call throws and is
				// caught by the outer try.
				activity.fakeLoading.setVisibility(View.GONE);
				break;
			case MainActivity.HANDLER_MOREGAMES:
				if (GameCenter.getInstance() != null) {
					GameCenter.getHandler(activity).sendEmptyMessage(2);
				}
				break;
			case MainActivity.HANDLER_FULL_SCREEN_SMALL_SHOW:
				if (GameCenter.getInstance() != null) {
					GameCenter.getHandler(activity).sendEmptyMessage(9);
				}
				break;
			case MainActivity.HANDLER_FULL_SCREEN_SMALLEXIT_SHOW:
				LogUtils.out("show full screen small exit!");
				if (GameCenter.getInstance() != null) {
					Message message = GameCenter.getHandler(activity).obtainMessage(17, true);
					GameCenter.getHandler(activity).sendMessage(message);
				}
				break;
			case MainActivity.HANDLER_FULL_SCREEN_SMALL_HIDE:
				LogUtils.out("hide full screen small");
				if (GameCenter.getInstance() != null) {
					GameCenter.getHandler(activity).sendEmptyMessage(16);
				}
				break;
			case MainActivity.HANDLER_BILLING_CREATE:
				LogUtils.out("handler billing create");
				break;
			case MainActivity.HANDLER_SHOW_TOAST_LONG:
				// Text comes from msg.obj as set by showToastLong or showToastShort; a null text
				// shows nothing.
				if (msg.obj != null) {
					Toast.makeText(activity, (String) msg.obj, Toast.LENGTH_LONG).show();
				}
				break;
			case MainActivity.HANDLER_SHOW_TOAST_SHORT:
				if (msg.obj != null) {
					Toast.makeText(activity, (String) msg.obj, Toast.LENGTH_SHORT).show();
				}
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
