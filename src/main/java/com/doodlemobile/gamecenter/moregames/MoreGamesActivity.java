/*
 * An activity whose only content is a MoreGamesLayout, whose close button finishes it.
 */
package com.doodlemobile.gamecenter.moregames;

import android.app.Activity;
import android.os.Bundle;

public class MoreGamesActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(new MoreGamesLayout(this));
	}
}
