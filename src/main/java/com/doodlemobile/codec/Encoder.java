/*
 * Turns bytes into Base64 text with no slash or plus, so the tests can use an encoded image URL as
 * a cache file name.
 */
package com.doodlemobile.codec;

import android.util.Base64;

public final class Encoder {

	/**
	 * URL-safe Base64 without padding or line breaks, so the result is usable as a file name.
	 */
	public static byte[] encode(byte[] bytes) {
		return Base64.encode(bytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
	}
}
