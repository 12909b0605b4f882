/*
 * Opens a share chooser from the activity: a PNG stream when imagePath names an existing regular
 * file, otherwise a plain-text message with the best score and a store link.
 */
package com.bradetor.diving;

import android.content.Intent;
import android.net.Uri;

import java.io.File;

class ShareImageRunnable implements Runnable {
	final MainActivity activity;
	final String imagePath;
	final String msg;
	final int bestScore;
	
	ShareImageRunnable(MainActivity pActivity, String imagePath, String msg, int bestScore) {
		this.activity = pActivity;
		this.imagePath = imagePath;
		this.msg = msg;
		this.bestScore = bestScore;
	}
	
	@Override
	public void run() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		boolean useText = false;
		// A null, empty, missing or non-file path falls back to text, so the share never points at
		// a stream that is not there.
		if (imagePath == null || imagePath.equals("")) {
			useText = true;
		} else {
			File file = new File(imagePath);
			if (!file.exists() || !file.isFile()) {
				useText = true;
			}
		}
		if (useText) {
			intent.setType("text/plain");
			String msgbody = msg + "\"" + activity.getString(com.xt.ads.game.R.string.app_name) + "\" This game is so AWESOME！My best score is " 
					+ bestScore + ",come and beat me now！Download from Google Play! https://play.google.com/store/apps/details?id=" 
					+ activity.getPackageName() + "&referrer=utm_source%3Dshare";
			intent.putExtra(Intent.EXTRA_TEXT, msgbody);
		} else {
			intent.setType("image/png");
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
		}
		// The app name is the subject for both image and text shares.
		intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(com.xt.ads.game.R.string.app_name));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(Intent.createChooser(intent, "Share image using"));
	}
}
