/*
 * Hosts the Unity game and exposes public methods, many of which only post HANDLER_* codes to a
 * MyHandler so that UI and GameCenter work runs on that handler's thread rather than the caller's.
 * The adsFree flag is loaded from the activity's private preferences in onCreate and kept there by
 * setAdsFree, and the feature-view and small full-screen show and ready methods check it first.
 * onCreate also lays a fake loading overlay with a three-second deadline, registers the
 * game-center callbacks and starts Unity Ads. Results go back to Unity through UnitySendMessage to
 * its Platform object, and onStop schedules reminders through GameNotifier.
 */
package com.bradetor.diving;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup.LayoutParams;
import android.widget.RelativeLayout;

import com.doodlemobile.gamecenter.fullscreen.FullScreenHolder;
import com.doodlemobile.gamecenter.storage.PrefsStore;
import com.doodlemobile.gamecenter.GameCenter;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.UnityAds.FinishState;
import com.unity3d.ads.UnityAds.UnityAdsError;
import com.unity3d.player.UnityPlayer;

public class MainActivity extends UnityPlayerActivity implements IUnityAdsListener{
	RelativeLayout fakeLoading;
	
	/**
	 * Wall-clock millis at which the fake loading window ends; set once in onCreate and read only
	 * by internalGetTimeLeft.
	 */
	private long endLoadingTime;

	/**
	 * The message codes that MyHandler switches on.
	 */
	static final int HANDLER_RATING = 0;
	static final int HANDLER_FEATURE_VIEW_SHOW = 1;
	static final int HANDLER_FEATURE_VIEW_HIDE = 2;
	static final int HANDLER_FAKE_LOADING_HIDE = 3;
	static final int HANDLER_MOREGAMES = 4;
	static final int HANDLER_FULL_SCREEN_SMALL_SHOW = 5;
	static final int HANDLER_FULL_SCREEN_SMALLEXIT_SHOW = 6;
	static final int HANDLER_FULL_SCREEN_SMALL_HIDE = 7;
	static final int HANDLER_BILLING_CREATE = 8;
	static final int HANDLER_SHOW_TOAST_LONG = 9;
	static final int HANDLER_SHOW_TOAST_SHORT = 10;
	private SharedPreferences prefs;
	private boolean adsFree;
	/**
	 * The Handler is created along with the activity, so it binds to the looper of the thread that
	 * constructs the activity.
	 */
	private MyHandler myHandler = new MyHandler(this);

	public String getModel() {
		return Build.MODEL;
	}

	/**
	 * Writes only when the value changes, and the in-memory flag is updated before the commit, so
	 * a failed commit (or a call before onCreate, while prefs is null) leaves the flag changed for
	 * this run but not stored.
	 */
	public void setAdsFree(boolean adsFree) {
			if(this.adsFree != adsFree){
				this.adsFree = adsFree;
				try {
					prefs.edit().putBoolean("adsFree", adsFree).commit();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefs = getPreferences(MODE_PRIVATE);
		// Defaults to false, so ads are allowed until setAdsFree stores true.
		adsFree = prefs.getBoolean("adsFree", false);

		fakeLoading = (RelativeLayout) getLayoutInflater().inflate(com.xt.ads.game.R.layout.fake_loading, null);
		addContentView(fakeLoading, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Three seconds from now; internalGetTimeLeft counts down to this.
		endLoadingTime = System.currentTimeMillis() + 3000;

		// These are static holder fields, so a later activity instance replaces these callbacks.
		FullScreenHolder.closeListener = new FullScreenCloseCallback(this);
		FullScreenHolder.serverTimeListener = new ServerTimeCallback(this);
		GameCenter.init(this);
		UnityAds.initialize(this, "1000000", this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		GameNotifier.clear(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onStop() {
		super.onStop();
		long now = System.currentTimeMillis();
		// Each reminder is due a fixed number of hours after the app stops; for example the
		// 23-hour one is at now + 23 * 3,600,000 = now + 82,800,000 ms.
		GameNotifier.add(this, GameNotifier.HOURS_LATER_2, now + 2 * AlarmManager.INTERVAL_HOUR);
		GameNotifier.add(this, GameNotifier.HOURS_LATER_23, now + 23 * AlarmManager.INTERVAL_HOUR);
		GameNotifier.add(this, GameNotifier.HOURS_LATER_71, now + 71 * AlarmManager.INTERVAL_HOUR);
		GameNotifier.add(this, GameNotifier.HOURS_LATER_167, now + 167 * AlarmManager.INTERVAL_HOUR);
		GameNotifier.add(this, GameNotifier.HOURS_LATER_719, now + 719 * AlarmManager.INTERVAL_HOUR);
		// First trigger one day from now, with a one-day interval.
		GameNotifier.addRepeating(this, GameNotifier.FREE_OPEN_CHEST, now + AlarmManager.INTERVAL_DAY,
				AlarmManager.INTERVAL_DAY);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		GameCenter.destroy();

	}
	
	public void internalRating() {
		Log.i("tag", " rating game");
		myHandler.sendEmptyMessage(HANDLER_RATING);
	}

	public void internalShowFeatureView() {
		Log.i("tag", " adsFree=" + adsFree);
		if (!adsFree)
			myHandler.sendEmptyMessage(HANDLER_FEATURE_VIEW_SHOW);
	}

	public void internalHideFeatureView() {
		myHandler.sendEmptyMessage(HANDLER_FEATURE_VIEW_HIDE);
	}
	
	public void internalHideFakeLoading(){
		Log.i("tag", "internalHideFakeLoading");
		myHandler.sendEmptyMessage(HANDLER_FAKE_LOADING_HIDE);
	}
	
	public void internalMoreGames() {
		myHandler.sendEmptyMessage(HANDLER_MOREGAMES);
	}
	
	public void internalShowFullScreenSmall() {
		Log.i("tag", " adsFree=" + adsFree);
		if (!adsFree) {
			myHandler.sendEmptyMessage(HANDLER_FULL_SCREEN_SMALL_SHOW);
		}
	}
	
	public void internalShowFullScreenExitSmall() {
		Log.i("tag", " adsFree=" + adsFree);
		if (!adsFree) {
			myHandler.sendEmptyMessage(HANDLER_FULL_SCREEN_SMALLEXIT_SHOW);
		}
	}
	
	public void internalHideFullScreenSmall() {
		myHandler.sendEmptyMessage(HANDLER_FULL_SCREEN_SMALL_HIDE);
	}
	
	public boolean internalIsFullScreenSmallShowing() {
		return GameCenter.isFullScreenSmallShowing();
	}
	
	/**
	 * Returns false while ads are off without asking GameCenter, so callers see no ad as ready.
	 */
	public boolean internalIsFulScreenSmallReady() {
		Log.i("tag", " adsFree=" + adsFree);
		if(adsFree)
			return false;
		return GameCenter.isFullScreenSmallReady();
	}
	
	public void internalCreateBilling() {
		myHandler.sendEmptyMessage(HANDLER_BILLING_CREATE);
	}
	
	public void internalBilling(int tag) {
		// billing requests use message codes starting at 100001
		myHandler.sendEmptyMessage(100001 + tag);
	}
	
	/**
	 * Value last stored by ServerTimeCallback, already shifted by the timezone offset.
	 */
	public long internalGetServerTime(){
		Log.i("tag", " get server time:" + PrefsStore.serverTime);
		return PrefsStore.serverTime;
	}
	
	public int internalGetBonusCount() {
		// Bonus day and bonus recording both use the same stored server time, so they depend on
		// the server-time callback having fired.
		return PrefsStore.computeBonusDay(PrefsStore.serverTime);
	}
	
	public void internalSetBonusCount(){
		PrefsStore.recordBonus(PrefsStore.serverTime);
	}
	
	public int internalGetBonusAlreadyGet() {
		return PrefsStore.getBonusCount();
	}
	
	public long internalGetTimeLeft() {
		// Milliseconds left of the loading window; 1,200 ms after onCreate it returns 1,800, and
		// it goes negative once the deadline passes.
		return endLoadingTime - System.currentTimeMillis();
	}
	
	public void showToastShort(String text) {
		try {
			// The text travels in msg.obj; MyHandler shows nothing for a null text, and a failure
			// here is only printed.
			myHandler.sendMessage(myHandler.obtainMessage(HANDLER_SHOW_TOAST_SHORT, text));
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	public void showToastLong(String text) {
		try {
			myHandler.sendMessage(myHandler.obtainMessage(HANDLER_SHOW_TOAST_LONG, text));
		} catch (Exception e) {
			e.printStackTrace();
		}			
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back while the small full-screen is showing hides it, tells Unity, and returns true so
		// the default key handling does not run.
		if((keyCode == KeyEvent.KEYCODE_BACK) && internalIsFullScreenSmallShowing()) {
			internalHideFullScreenSmall();
			UnityPlayer.UnitySendMessage("Platform", "HideFullScreenSmallFromAndroid", "");
			return true;
		}
		else {
			return super.onKeyDown(keyCode, event);
		}
	}
	public void showUnityAds(){
		if(UnityAds.isReady()){
			UnityAds.show(this);
		}
	}
	
	public boolean internalIsAdsFree(){
		return adsFree;
	}
	
	public boolean isUnityAdsReady(){
		return UnityAds.isReady();
	}

	public void logEvent(String key, String subKey0, String subKey1) {
		GameCenter.logEvent(key, subKey0, subKey1);
	}

	public void flurryLogEvent(String key) {
		GameCenter.logEvent(key, "", "");
	}

	public void flurryLogEventMap(String key, String subKey0, String subKey1) {
		GameCenter.logEvent(key, subKey0, subKey1);
	}

	public void shareImage(String imagePath, String message, int bestScore) {
		// The share chooser is built and started on the UI thread.
		runOnUiThread(new ShareImageRunnable(this, imagePath, message, bestScore));	
	}

	@Override
	public void onUnityAdsError(UnityAdsError error, String message) {
		
	}

	@Override
	public void onUnityAdsFinish(String placementId, FinishState finishState) {
		// Only a completed view is forwarded; any other finish state sends nothing to Unity.
		if (finishState == FinishState.COMPLETED) {
			UnityPlayer.UnitySendMessage("Platform", "onUnityAdsCompleted", "");
		}		
	}

	@Override
	public void onUnityAdsReady(String placementId) {
		UnityPlayer.UnitySendMessage("Platform", "onUnityAdsReady", "");		
	}

	@Override
	public void onUnityAdsStart(String placementId) {
		UnityPlayer.UnitySendMessage("Platform", "onUnityAdsStart", "");			
	}
}
