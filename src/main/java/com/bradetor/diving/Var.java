/*
 * Holds one fixed rectangle, 320 by 80 units, that spans the bottom strip of the 800x480 design
 * space.
 */
package com.bradetor.diving;

import android.graphics.Rect;

/**
 * Feature view placements in the 800x480 design space that GameMessageHandler scales to the screen.
 */
public final class Var {
	/**
	 * Left 240 and right 560 centre it on x=400, and the span from top 400 to bottom 480 reaches
	 * the lower edge.
	 */
	public static final Rect FEATURE_VIEW_RECT_BOTTOM_CENTER = new Rect(240, 400, 560, 480);
}
