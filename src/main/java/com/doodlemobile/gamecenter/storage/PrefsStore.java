/*
 * Caches values from the .dmgames_prefs preferences in static fields, and each setter writes its
 * value straight back with commit. The constructor must run once with a Context before any setter,
 * recordBonus or isWriteExternalStorage is called, because they use the stored context; getters
 * called earlier return the field defaults. It also tracks a daily bonus streak as a count and a
 * start time in seconds.
 */
package com.doodlemobile.gamecenter.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.TimeZone;

public final class PrefsStore {
	
	/**
	 * Refreshed from preferences on each isWriteExternalStorage call; the constructor does not
	 * load it.
	 */
	private static boolean writeExternalEnabled = false;
	
	private static Context context;
	
	private static boolean firstOpen = true;
	
	private static Integer appVersionCode = -1;
	
	private static String appVersionName = null;
		
	private static long moreGamesCacheTime = -1;
	
	private static boolean moreGamesShouldUpdate = false;
	
	private static String moreGamesUpdateTime = null;
	
	private static int spare = 0;
	
	private static int bonusCount;
	private static long bonusTime;
	private static String label = "";
	
	/**
	 * Reset to 0 by the constructor; it is public and never persisted here.
	 */
	public static long serverTime = 0;
	
	public PrefsStore(Context context){
		// A null context throws before any static field is changed.
		if(context == null)
			throw new RuntimeException("SharedPreferences init failed: context can't be null");
		
		// Assigned first, because markNotFirstOpen and the setters read this static context.
		PrefsStore.context = context;
		
		SharedPreferences prefs = PrefsStore.context.getSharedPreferences(".dmgames_prefs", Context.MODE_PRIVATE);
		
		// The stored flag is read before it is cleared, so this launch still reports a first open.
		boolean firstOpen = prefs.getBoolean("isfirstopen", true);
		if(firstOpen){
			markNotFirstOpen();
		}
		PrefsStore.firstOpen = firstOpen;
		PrefsStore.appVersionCode = prefs.getInt("appversioncode", -1);
		PrefsStore.appVersionName = prefs.getString("appversionname", null);
		
		PrefsStore.moreGamesCacheTime = prefs.getLong("moregamescachetime", -1);	
		PrefsStore.moreGamesShouldUpdate = prefs.getBoolean("moregamesshouldupdate", false);
		PrefsStore.moreGamesUpdateTime = prefs.getString("moregamesupdatetime", null);
		
		PrefsStore.bonusCount = prefs.getInt("BonusCount", 0);
		PrefsStore.bonusTime = prefs.getLong("BonusTime", 0l);
		
		PrefsStore.serverTime = 0;
		
	}
	
	public static int getBonusCount(){
		return PrefsStore.bonusCount;
	}
	
	//计算奖励时间
	public static int computeBonusDay(long time){
		// Compares day numbers, computed as time divided by 86400. A gap larger than count+1 days
		// restarts the streak at 0, a gap of exactly count+1 gives the next step of a 7-day cycle,
		// and a smaller gap or a time of -1 gives -1. For example, with count 2 and start day 100,
		// day 103 gives 3, day 104 gives 0 and day 102 gives -1.
		int result = -1;
		if(time != -1){
			long tmp = time/86400 - PrefsStore.bonusTime/86400;
			if(tmp > PrefsStore.bonusCount + 1){
				result = 0;
			}else if(tmp == PrefsStore.bonusCount + 1){
				result = (bonusCount + 1)%7;
			}
		} 
		
		return result;
	}
	
	/**
	 * Applies the same day test and persists the result: a broken streak restarts with count 0 and
	 * a new start time, and the next day raises the count. Earlier days and a time of -1 change
	 * nothing; for example, count 2, start day 100 and a time on day 103 store count 3.
	 */
	public static void recordBonus(long time){
		SharedPreferences prefs = PrefsStore.context.getSharedPreferences(".dmgames_prefs", Context.MODE_PRIVATE);
		
		if(time != -1){
			long tmp = time/86400 - PrefsStore.bonusTime/86400;
			Log.e("123", "daySpan: " + tmp);
			if(tmp > PrefsStore.bonusCount + 1){
				PrefsStore.bonusCount = 0;
				PrefsStore.bonusTime = time;
				prefs.edit().putInt("BonusCount", bonusCount).commit();
				prefs.edit().putLong("BonusTime", bonusTime).commit();
			}else if(tmp == PrefsStore.bonusCount + 1){
				PrefsStore.bonusCount = PrefsStore.bonusCount + 1;
				prefs.edit().putInt("BonusCount", bonusCount).commit();
			}
		}
		
	}
	
	public static boolean isFirstOpen(){
		return PrefsStore.firstOpen;
	}
	
	public static void markNotFirstOpen(){
		SharedPreferences prefs = PrefsStore.context.getSharedPreferences(".dmgames_prefs", Context.MODE_PRIVATE);		
	
		PrefsStore.firstOpen = false;
		prefs.edit().putBoolean("isfirstopen", PrefsStore.firstOpen).commit();
	}
	

	
	public static int getAppVersionCode(){
		return PrefsStore.appVersionCode;
	}
	
	/**
	 * Each setter updates the cached field and then commits, and commit blocks the calling thread
	 * until the value is written.
	 */
	public static void setAppVersionCode(int code){
		SharedPreferences prefs = PrefsStore.context.getSharedPreferences(".dmgames_prefs", Context.MODE_PRIVATE);		
		
		PrefsStore.appVersionCode = code;
		prefs.edit().putInt("appversioncode", PrefsStore.appVersionCode).commit();
	}
	
	public static String getAppVersionName(){
		return PrefsStore.appVersionName;
	}
	
	public static void setAppVersionName(String name){
		SharedPreferences prefs = PrefsStore.context.getSharedPreferences(".dmgames_prefs", Context.MODE_PRIVATE);		
	
		PrefsStore.appVersionName = name;
		prefs.edit().putString("appversionname", PrefsStore.appVersionName).commit();
	}
	
	public static long getMoreGamesCacheTime() {
		return PrefsStore.moreGamesCacheTime;
	}
	
	public static void setMoreGamesCacheTime(long time) {
		SharedPreferences prefs = PrefsStore.context.getSharedPreferences(".dmgames_prefs", Context.MODE_PRIVATE);

		PrefsStore.moreGamesCacheTime = time;
		prefs.edit().putLong("moregamescachetime", PrefsStore.moreGamesCacheTime).commit();
	}
	
	
	/**
	 * Reads the stored flag fresh on each call, so a value written to writeexternalstorage
	 * elsewhere is seen; it is false when the key is absent.
	 */
	public static boolean isWriteExternalStorage(){
		SharedPreferences prefs = PrefsStore.context.getSharedPreferences(".dmgames_prefs", Context.MODE_PRIVATE);

		PrefsStore.writeExternalEnabled = prefs.getBoolean("writeexternalstorage", false);
		
		return PrefsStore.writeExternalEnabled;
	}
	
	/**
	 * Returns the raw offset in seconds, without daylight saving; for example, UTC+8 gives 28800.
	 */
	public static int getTimezoneOffset(){
		TimeZone tz = TimeZone.getDefault();
		return tz.getRawOffset()/1000;
	}
}
