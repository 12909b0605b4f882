/*
 * Process-wide static slots that pass results from FullScreenLoadTask to the views. The task
 * stores the decoded bitmaps here and then builds fullScreenView and fullScreenSmallView from
 * them. Its cancel path recycles and clears the large image. Every field starts as null or zero.
 */
package com.doodlemobile.gamecenter.fullscreen;

import android.graphics.Bitmap;
import android.view.View;

public final class FullScreenHolder {
	
	public static FullScreenView fullScreenView = null;
	public static FullScreenSmallView fullScreenSmallView = null;
	
	public static Bitmap fullScreenImage = null;
	public static Bitmap fullScreenSmallImage = null;
	
	public static View currentView = null;
	
	public static int viewWidth = 0;
	public static int viewHeight = 0;
	public static String currentUrl = null;
	
	public static ServerTimeListener serverTimeListener = null;
	
	public static FullScreenStateListener stateListener = null;
	public static FullScreenEventListener eventListener = null;
	public static FullScreenCloseListener closeListener = null;
	public static FullScreenCallback callback = null;
	public static FullScreenHandler handler = null;
	public static FullScreenObserver observer = null;
}
