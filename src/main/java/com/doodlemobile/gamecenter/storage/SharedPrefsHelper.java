/*
 * Lazily creates one shared wrapper over .dmgames_prefs, the same preferences PrefsStore uses, and
 * keeps a single editor that every write reuses. Each put and remove commits immediately, and the
 * getters default to 0 and false.
 */
package com.doodlemobile.gamecenter.storage;

import android.content.Context;
import android.content.SharedPreferences;

public final class SharedPrefsHelper {

	public SharedPreferences prefs;
	public SharedPreferences.Editor editor;
	
	private static SharedPrefsHelper instance = null;
	
	private SharedPrefsHelper(Context context){
		prefs = context.getSharedPreferences(".dmgames_prefs", Context.MODE_PRIVATE);
		editor = prefs.edit();
	}
	
	/**
	 * The first caller's context decides which preferences are opened; contexts passed later are
	 * ignored.
	 */
	public static SharedPrefsHelper getInstance(Context context){
		if(instance == null){
			instance = new SharedPrefsHelper(context);
		}
		
		return instance;
	}
	

	public void putLong(String key, long value){
		editor.putLong(key, value);
		editor.commit();
	}
	
	public void putBoolean(String key, boolean value){
		editor.putBoolean(key, value);
		editor.commit();
	}
	
	public boolean contains(String key){
		return prefs.contains(key);
	}
	
	
	public long getLong(String key){
		return prefs.getLong(key, 0l);
	}
	
	public boolean getBoolean(String key){
		return prefs.getBoolean(key, false);
	}
	
	public void remove(String key){
		editor.remove(key).commit();
	}
}
