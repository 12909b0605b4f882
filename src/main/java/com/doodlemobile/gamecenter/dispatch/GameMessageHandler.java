/*
 * Runs game-center UI and ad commands on the looper this handler was created on, choosing the work
 * by Message.what: fullscreen loading and teardown, the more-games screen and overlay, the feature
 * view, the store page, the small interstitial view and an AdMob interstitial. The constructor
 * measures scale factors against an 800x480 design size and reads the SDK level, and later cases
 * branch on both. Views and bitmaps are shared through FullScreenHolder statics, and counters and
 * flags through AdManager, so other classes see the same state. Case 9 can show the AdMob ad only
 * after case 18 has created the interstitial field.
 */
package com.doodlemobile.gamecenter.dispatch;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.doodlemobile.gamecenter.AdManager;
import com.doodlemobile.gamecenter.GameCenter;
import com.doodlemobile.gamecenter.featuregames.FeatureGamesLoadTask;
import com.doodlemobile.gamecenter.featuregames.FeatureView;
import com.doodlemobile.gamecenter.fullscreen.FullScreenHolder;
import com.doodlemobile.gamecenter.fullscreen.FullScreenLoadTask;
import com.doodlemobile.gamecenter.moregames.MoreGamesActivity;
import com.doodlemobile.gamecenter.moregames.MoreGamesLayout;
import com.doodlemobile.gamecenter.network.NetworkUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.lang.reflect.Field;
import java.util.concurrent.Executors;

import org.apache.http.NameValuePair;

public final class GameMessageHandler extends Handler {
	
	/**
	 * Static, so the 500 ms guard in case 3 applies across every handler instance; it starts at 0,
	 * so the first request always passes.
	 */
	private static long lastMoreGamesShown;
	
	private Activity activity = null;
	
	/**
	 * Only case 1 changes this, setting it to false. After that, case 0 starts no further
	 * fullscreen loads for this handler's lifetime.
	 */
	private boolean enabled = true;
	
	/**
	 * Screen size divided by the design size, with the axes swapped in portrait. Case 5 multiplies
	 * Rect coordinates by these, and both stay 0 when the activity is null.
	 */
	private float scaleX = 0;
	private float scaleY = 0;
	
	/**
	 * Adds the small fullscreen view, configured with 58 and 60, only when both its view and its
	 * image exist and it is not already showing. Exceptions are printed and dropped, but
	 * OutOfMemoryError is rethrown after printing.
	 */
	private static void showInterstitialFirst(boolean enableAd){
		try {
			if (FullScreenHolder.fullScreenSmallView != null && FullScreenHolder.fullScreenSmallImage != null && 
					!FullScreenHolder.fullScreenSmallView.isShowing()) {

				FullScreenHolder.fullScreenSmallView.configure(58, 60, enableAd).addToActivity();

			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * Works like showInterstitialFirst but configures the view with 82 and 85; case 9 uses this
	 * one, while case 17 uses the first.
	 */
	private static void showInterstitialSecond(boolean enableAd){
		try {
			if (FullScreenHolder.fullScreenSmallView != null && FullScreenHolder.fullScreenSmallImage != null && 
					!FullScreenHolder.fullScreenSmallView.isShowing()) {

				FullScreenHolder.fullScreenSmallView.configure(82, 85, enableAd).addToActivity();

			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			throw e;
		}
		
	}
	
	/**
	 * The latest load started by case 0; case 1 cancels it and clears the reference.
	 */
	FullScreenLoadTask fullscreenTask = null;
	
	/**
	 * Defaults to 3 and is replaced by Build.VERSION.SDK_INT in the constructor; cases 0, 4, 9 and
	 * 18 compare it with 11.
	 */
	private int sdkVersion = 3;	
	
	/**
	 * AdManager.init runs even with a null activity, but the scale factors and SDK level are
	 * measured only when an activity is given.
	 */
	public GameMessageHandler(Activity activity){
		this.activity = activity;
		
		AdManager.init(activity);
		
		if(this.activity != null){
			DisplayMetrics dm = new DisplayMetrics();
			this.activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			
			// In landscape, width is divided by 800 and height by 480; in portrait it is the
			// reverse, so a 720x1280 portrait screen gives 1.5 and 1.6.
			if(dm.widthPixels > dm.heightPixels){
				scaleX = dm.widthPixels/800f;
				scaleY = dm.heightPixels/480f;
			}else{
				scaleX = dm.widthPixels/480f;
				scaleY = dm.heightPixels/800f;
			}
			
            //检测SDK版本
            try {
                    // SDK_INT is read by reflection, and any failure is ignored, which leaves
                    // sdkVersion at 3.
                    Field field = Build.VERSION.class.getField("SDK_INT");
                    sdkVersion = (Integer) field.get(new Build.VERSION());
            } catch (Exception e) {
            }
		}
		
	}
	
    /**
     * Dispatches on msg.what and ignores unknown codes. Case 5 takes an optional Rect plus
     * alignment rules in arg1 and arg2, and cases 9 and 17 take an optional Boolean in obj.
     */
    @Override
    public void handleMessage(Message msg) {    	
    	switch(msg.what){
    	case 0:{ // show fullscreen
    		Log.e("jdoe", "handle show_fullscreen");
    		// Loads only when a network is available and case 1 has not disabled fullscreen.
    		if(NetworkUtils.isNetworkAvailable(activity) && enabled){
    			fullscreenTask = new FullScreenLoadTask();
    			// From API 11 each task gets a new cached pool, so it does not wait behind the
    			// serial executor that plain execute uses on those levels.
    			if(sdkVersion >= 11){
    				fullscreenTask.executeOnExecutor(Executors.newCachedThreadPool(), new NameValuePair[0]);
    			}else{
    				fullscreenTask.execute(new NameValuePair[0]);
    			}
    		}
    		}break;
    	case 1:{ // disable fullscreen
    		// Drops any queued duplicate disable messages, since one pass does the whole teardown.
    		removeMessages(1);
    		
    		enabled = false;
    		
    		if(fullscreenTask != null){
    			FullScreenLoadTask task = fullscreenTask;
    			// The task's own cancelled flag is set even if the task has finished, and
    			// cancel(false) lets a running background step complete instead of interrupting
    			// it.
    			task.cancelled = true;
    			if(task.getStatus() != AsyncTask.Status.FINISHED){
    				task.cancel(false);
    			}
    		}
    		
    		// Only a view attached to a parent is hidden, detached and released; a view without a
    		// parent stays in the holder.
    		if(FullScreenHolder.fullScreenView != null && FullScreenHolder.fullScreenView.getParent() != null){
    			FullScreenHolder.fullScreenView.setVisibility(View.GONE);
    			((ViewManager)FullScreenHolder.fullScreenView.getParent()).removeView(FullScreenHolder.fullScreenView);
    			FullScreenHolder.fullScreenView = null;
    		}
    		// The bitmap is recycled at most once and the reference is then cleared, so later
    		// readers see null rather than a recycled image.
    		if(FullScreenHolder.fullScreenImage != null && !FullScreenHolder.fullScreenImage.isRecycled()){
    			FullScreenHolder.fullScreenImage.recycle();
    		}
    		FullScreenHolder.fullScreenImage = null;
    		
    		fullscreenTask = null;
    		
    		}break;
    	// A failure to start the activity is printed and ignored; OutOfMemoryError is rethrown.
    	case 2: // show more games activity
    		try{   			
    			Intent intent = new Intent(activity, MoreGamesActivity.class);
    			activity.startActivity(intent);
    		}catch(Exception e){
    			e.printStackTrace();
    		}catch(OutOfMemoryError e){
    			e.printStackTrace();
    			throw e;
    		}
    		break;
    	case 3:{ // show more games layout in the activity
    			
    		// The timestamp is saved even when adding the layout throws an exception, so a failed
    		// attempt still blocks retries for 500 ms.
    		long currentTime = System.currentTimeMillis();
    		
    		//限定在500ms内只能触发一次
    		if(currentTime - lastMoreGamesShown < 500) break;
    		
    		
    		try{			
	    		MoreGamesLayout layout = new MoreGamesLayout(activity);
    			
    			// -1 means MATCH_PARENT for both sides, so the overlay covers the whole content
    			// area on top of the existing views.
    			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
    			
    			activity.addContentView(layout, params);
    			
    			layout.setVisibility(View.VISIBLE);
    			
    			
    			
    			// Platform type 1 logs under moreapps, and any other type logs under moregames.
    			if(GameCenter.platformType == 1){
    				GameCenter.logEvent("moreapps", "Appear", "MoreGamesLayout");
    			}else{
    				GameCenter.logEvent("moregames", "Appear", "MoreGamesLayout");	
    			}
	    		}catch(Exception e){
	    			e.printStackTrace();
	    		}catch(OutOfMemoryError e){
	    			e.printStackTrace();
	    			throw e;
	    		}
    			
    			lastMoreGamesShown = currentTime;
    		}
    		break;
    	case 4:{ // load feature games
    		// Unlike case 0, this load is started without a network check or the enabled flag.
    		FeatureGamesLoadTask task = new FeatureGamesLoadTask();
    			if(sdkVersion >= 11){
    				task.executeOnExecutor(Executors.newCachedThreadPool(), new NameValuePair[0]);
    			}else{
    				task.execute(new NameValuePair[0]);
    			}
    		}
    		break;
    	case 5:{ // show feature view, optionally placed by a Rect
    		// The flag is set to true before the view is checked, even when no view exists.
    		AdManager.featureViewShowing = true;
    		// Without a Rect, the current view is only made visible and its feature view
    		// refreshed, so it keeps its earlier placement.
    		if(msg.obj == null || !(msg.obj instanceof Rect)){
    			Log.d("DoodleMobile", "no param");
    			try{
		    		if(FullScreenHolder.currentView != null){
		    			FullScreenHolder.currentView.setVisibility(View.VISIBLE);
		    			// The feature view is expected two levels down, as the first child of
		    			// currentView's first child. Any other layout throws ClassCastException,
		    			// which is printed.
		    			View view = ((RelativeLayout)FullScreenHolder.currentView).getChildAt(0);
		    			view = ((RelativeLayout)view).getChildAt(0);
		    			if(view != null && view instanceof FeatureView){
		    				((FeatureView)view).update();
		    				((FeatureView)view).resume();
		    			}
		    			
		    		}
    			}catch(Exception e){
    				e.printStackTrace();
    			}
    			
    		}else{
	    		// The Rect is in design coordinates, and arg1 and arg2 carry RelativeLayout rule
	    		// verbs, where 0 selects the default.
	    		Rect mRect = (Rect)msg.obj;
	    		int horizontal = msg.arg1;
	    		int vertical = msg.arg2;
	    		
	    		if(FullScreenHolder.currentView != null){
	    			FullScreenHolder.currentView.setVisibility(View.VISIBLE);
	    			View view = ((RelativeLayout)FullScreenHolder.currentView).getChildAt(0);
	    			if(view != null){
		    			// The outer child takes the Rect scaled to the screen: with both scales at
		    			// 1.5, a Rect from (100,200) to (300,260) gives width 300, height 90, left
		    			// margin 150 and top margin 300.
		    			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int)((mRect.right - mRect.left)*scaleX), (int)((mRect.bottom- mRect.top)*scaleY));
		    			layoutParams.topMargin = (int)(mRect.top*scaleY);
		    			layoutParams.leftMargin = (int)(mRect.left*scaleX);
		    			view.setLayoutParams(layoutParams);
		    			
		    			view = ((RelativeLayout)view).getChildAt(0);
		    			if(view != null){
		    				RelativeLayout.LayoutParams tmp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		    				// With zero values, the inner view sits at the bottom of the sized
		    				// box, centered horizontally.
		    				if(vertical == 0){
		    					vertical = RelativeLayout.ALIGN_PARENT_BOTTOM;
		    				}
		    				
		    				if(horizontal == 0){
		    					horizontal = RelativeLayout.CENTER_HORIZONTAL;
		    				}
		    				
		    				tmp.addRule(horizontal);
		    				tmp.addRule(vertical);
		    				
		    				view.setLayoutParams(tmp);
		    			}
		    			
		    			// This branch has no try, so a child that is not a RelativeLayout makes
		    			// ClassCastException propagate out of handleMessage.
		    			if(view instanceof FeatureView){
		    				((FeatureView)view).update();
		    				((FeatureView)view).resume();
		    			}
	    			}
	    			
	    		}
    		}
    		}
    		break;
    	case 6: // hide feature view
    		// A hidden view keeps its place and contents, so case 5 can show it again, while case
    		// 7 removes it entirely.
    		AdManager.featureViewShowing = false;
    		if(FullScreenHolder.currentView != null){
    			FullScreenHolder.currentView.setVisibility(View.GONE);
    		}
    		break;
    	case 7: // remove feature view
    		// The view is detached and forgotten, so cases 5 and 6 find no view until a new one is
    		// set.
    		if(FullScreenHolder.currentView != null){
    			((ViewManager)FullScreenHolder.currentView.getParent()).removeView(FullScreenHolder.currentView);
    			FullScreenHolder.currentView = null;
    		}
    		break;
    	case 8:{ // open this game's store page
    			try{
    				Intent intent = new Intent(Intent.ACTION_VIEW);
    				// Opens the store listing for this app's own package; if no activity can
    				// handle the intent, startActivity throws and the exception is printed.
    				intent.setData(Uri.parse("market://details?id="+ activity.getPackageName()));
    				activity.startActivity(intent);
    			}catch(Exception e){
    				e.printStackTrace();
    			}catch(OutOfMemoryError e){
    				e.printStackTrace();
    				throw e;
    			}
    		}
    		break;
    	case 9: // own interstitial twice, then the loaded AdMob interstitial
    		try{
    			// From API 11, the first two calls, counted in AdManager.fullScreenShowCount, show
    			// the small view and increment the count. After that, a loaded AdMob ad is shown
    			// instead. For example, counts 0 and 1 show the small view and count 2 shows a
    			// loaded ad. If an ad exists but is not loaded yet, the small view shows again and
    			// the count keeps rising. With no interstitial at all, nothing is shown.
    			if(sdkVersion >= 11){
			    	if((AdManager.fullScreenShowCount >= 2) && (interstitial == null || interstitial.isLoaded())){
			    		if(interstitial != null && interstitial.isLoaded()){
			    			interstitial.show();
			    		}

			    	}else{
			    		AdManager.fullScreenShowCount++;
			    		// A missing or non-Boolean obj is treated as false.
			    		if(msg.obj == null || !(msg.obj instanceof Boolean)){				
			    			showInterstitialSecond(false);
			    		}else{
			    			showInterstitialSecond((Boolean)msg.obj);
			    		}
			    	}
    			}else{
    	    		// Below API 11 there is no AdMob path, and the count is left unchanged.
    	    		if(msg.obj == null || !(msg.obj instanceof Boolean)){				
		    			showInterstitialSecond(false);
		    		}else{
		    			showInterstitialSecond((Boolean)msg.obj);
		    		}
    			}
    		}catch(Exception e){
    			e.printStackTrace();
    		}
    		break;
    	case 16: // close small fullscreen view
    		// Drops queued duplicate close messages before acting.
    		removeMessages(16);
    		if(FullScreenHolder.fullScreenSmallView != null && FullScreenHolder.fullScreenSmallView.getParent() != null){
    			FullScreenHolder.fullScreenSmallView.setVisibility(View.GONE);
    			((ViewManager)FullScreenHolder.fullScreenSmallView.getParent()).removeView(FullScreenHolder.fullScreenSmallView);
    			// The listener fires only when an attached view was actually removed. The view
    			// stays referenced in the holder, unlike case 1's fullscreen view.
    			if(FullScreenHolder.closeListener != null){
    				FullScreenHolder.closeListener.onFullSCreenClosed();
    			}
    		}
    		break;
    	// Shows the small view with the 58/60 configuration, reading obj the same way as case 9.
    	case 17:
    		if(msg.obj == null || !(msg.obj instanceof Boolean)){				
    			showInterstitialFirst(false);
    		}else{
    			showInterstitialFirst((Boolean)msg.obj);
    		}
    		break;
    	case 18:{ // request AdMob interstitial
    		
    		try{
    			// Each message replaces the field with a new interstitial, so it supersedes one
    			// still loading; below API 11 nothing is created.
    			if(sdkVersion >= 11){
	    			interstitial = new InterstitialAd(activity);
	    			// The throw comes after the field was already replaced, which leaves an
	    			// unloaded interstitial; the exception is caught below and printed.
	    			if(AdManager.admobUnitId == null){
	    				throw new RuntimeException("Admob ID can't be null, init MY_AD_UNIT_ID first");
	    			}
	    			
	    			if(interstitial != null){
	    				interstitial.setAdUnitId(AdManager.admobUnitId);
	    				AdRequest request = new AdRequest.Builder().build();
	    				interstitial.loadAd(request);
	    				
	    				// The listener is attached after loadAd and reloads the ad with the same
	    				// request after each close.
	    				interstitial.setAdListener(new AdLoadListener(this, request));	    				
	    			}
	    				
    			}
    		}catch(Exception e){
    			e.printStackTrace();
    		}
    		}break;	
    	default:
    		break;
    	}
		
	}
	
	/**
	 * Null until case 18 runs. Case 9 reads it, and AdLoadListener reads it when the ad closes.
	 */
	InterstitialAd interstitial; 
	

}
