/*
 * Thin wrappers that write warning-level log messages under two fixed tags.
 */
package com.bradetor.diving;

import android.util.Log;

public class LogUtils {

    public static void out(String msg)
    {
        Log.w("doodle", msg);
    }

    public static void purchase(String msg)
    {
        Log.w("purchase",msg);
    }
}
