/*
 * Stand-in for the Unity engine's player (outside code, not rebuilt): a plain view, and
 * UnitySendMessage logs each message under the tag "Unity" so a run shows what the game was told.
 */
package com.unity3d.player;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {

	public UnityPlayer(Context context) {
		super(context);
	}

	public static void UnitySendMessage(String gameObject, String method, String arg) {
		// This only logs, whereas Unity delivers the message to the named object's method.
		Log.i("Unity", gameObject + "." + method + "(" + arg + ")");
	}
}
