/*
 * Fills the activity with a new UnityPlayer view in onCreate and gives that view input focus.
 */
package com.bradetor.diving;

import android.app.Activity;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

/**
 * Hosts the Unity player view as the activity's content.
 */
public class UnityPlayerActivity extends Activity {
	/**
	 * Subclasses reach the player through this field, which stays null until onCreate has run.
	 */
	protected UnityPlayer mUnityPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUnityPlayer = new UnityPlayer(this);
		setContentView(mUnityPlayer);
		mUnityPlayer.requestFocus();
	}
}
