/*
 * Lazily creates one shared handler thread and starts it if it is not running. Any exception while
 * creating or starting it is printed, and getInstance then returns null.
 */
package com.doodlemobile.gamecenter.dispatch;

import android.os.HandlerThread;

public final class CallbackThread extends HandlerThread {

	private static CallbackThread instance = null;
	
	private CallbackThread(String name){
		super(name);
	}
	
	public static CallbackThread getInstance(){
		try{
			if(instance == null){
				instance = new CallbackThread("dm_handlerthread");
			}
			
			if(instance != null){			
	            if(!instance.isAlive()){
	                instance.start();
	            }
			}
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
		
		return instance;
	}
	
}
