package com.doodlemobile.gamecenter.fullscreen;

public final class FullScreenGame {
	public String packageName;
	public String imageUrl;
	public int index;
	public int times;
	public int entireTimes;
	public long lastModified;
	
	/**
	 * Store link for packageName; a null packageName is appended as the text null.
	 */
	public final String getMarketUrl() {
		return "market://details?id=" + this.packageName;
	}
}
