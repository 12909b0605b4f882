/*
 * Dialog button handler that only cancels its dialog; NetworkUtils attaches it to the "No" button.
 */
package com.doodlemobile.gamecenter.network;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
