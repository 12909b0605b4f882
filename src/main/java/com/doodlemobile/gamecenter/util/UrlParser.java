/*
 * Takes the game id that follows "?id=" in a URL, or gives null when there is none.
 */
package com.doodlemobile.gamecenter.util;

public final class UrlParser {

	public static String extractGameId(String url) {
		String id = null;
		try {
			String[] tokens = url.split("\\?id=");
			String part = tokens[1];
			if (part != null) {
				// The id stops at the first character that is not a dot, letter or digit, so
				// "x?id=a.b&c" yields "a.b". A URL without "?id=" or a null URL throws inside the
				// try and yields null.
				id = part.split("[^\\.A-Za-z0-9]")[0];
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return id;
	}

}
