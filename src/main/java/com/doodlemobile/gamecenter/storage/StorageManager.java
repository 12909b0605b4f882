/*
 * Encodes caller file names through Encoder and passes them to one ByteStore, chosen when the
 * singleton is first built. PrefsStore's constructor must have run before then, because the choice
 * reads its writeexternalstorage flag through the stored context. The store stays fixed for the
 * singleton's lifetime, even if storage state or the preference changes later.
 */
package com.doodlemobile.gamecenter.storage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.doodlemobile.codec.Encoder;

/**
 * StorageManager
 * Keeps files on external storage when it is mounted and allowed, otherwise in the app's private files,
 * under encoded file names.
 */
public final class StorageManager extends StorageBase{
	private static StorageManager instance = null;
	
	ByteStore store = null;
	
	private StorageManager(Context context){
		
		if(Environment.getExternalStorageState().equals(
	            Environment.MEDIA_MOUNTED) && PrefsStore.isWriteExternalStorage())
			store = new ExternalByteStore();
		else
			store = new InternalByteStore(context);
	}
	
	/**
	 * The first call's context picks the store; contexts passed later are ignored.
	 */
	public static StorageManager getInstance(Context context){
		if(instance == null){
			instance = new StorageManager(context);
		}
		
		return instance;
	}
	
	public void writeBytes(String fileName, byte[] bytes){
		fileName = new String(Encoder.encode(fileName.getBytes()));
	
		store.writeBytes(fileName, bytes);
	}
	
	public boolean exists(String fileName){
		boolean flag = false;
		fileName = new String(Encoder.encode(fileName.getBytes()));
	
		flag = store.exists(fileName);
		
		return flag;
	}
	
	public Bitmap readBitmap(String fileName){
		Bitmap bitmap = null;
		try{
			fileName = new String(Encoder.encode(fileName.getBytes()));
		
			byte[] bs = store.readBytes(fileName);
		
			// If the file is missing, readBytes returns null, so bs.length throws
			// NullPointerException, which is caught and gives null; bytes that cannot be decoded
			// also give null from decodeByteArray.
			bitmap = BitmapFactory.decodeByteArray(bs, 0, bs.length);
		}catch(Exception e){
			e.printStackTrace();
			bitmap = null;
		}
		
		return bitmap;
	}
	

}
