/*
 * Stores blobs as files in a hidden folder on external storage, chosen by platform type and
 * created during construction. Each path is appended directly to the folder path, which already
 * ends in a separator, so callers pass bare file names.
 */
package com.doodlemobile.gamecenter.storage;

import android.os.Environment;

import com.doodlemobile.gamecenter.GameCenter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public final class ExternalByteStore implements ByteStore {

	private String dirPath = "";
	
	public ExternalByteStore(){
		String basePath = Environment.getExternalStorageDirectory().getPath();
		// Platform type 1 uses the .dmapps folder, and any other value uses .dmgames.
		if(GameCenter.platformType == 1)
			dirPath = basePath + File.separator + ".dmplatform/.dmapps" + File.separator;
		else 
			dirPath = basePath + File.separator + ".dmplatform/.dmgames" + File.separator;

		
		File dir = new File(dirPath);
		if(!dir.exists()){
			dir.mkdirs();
		}
	}

	@Override
	public void writeBytes(String path, byte[] bytes) {
		try(OutputStream os = new FileOutputStream(dirPath + path)){
			// Write failures are logged and swallowed, and the caller gets no signal. A partial
			// file is deleted, so exists won't report it.
			os.write(bytes);
		}catch(Exception e){
			new File(dirPath + path).delete();
			e.printStackTrace();
		}
	}

	@Override
	public boolean exists(String path) {
		File file = new File(dirPath + path);
		return file.exists();
	}

	@Override
	public byte[] readBytes(String path) {
		byte[] bs = null;
		try{
			InputStream is = new FileInputStream(dirPath + path);
			// The buffer is sized by available() and filled by one read; a missing file or any
			// other failure returns null.
			bs = new byte[is.available()];
			is.read(bs);
			is.close();
		}catch(Exception e){
			e.printStackTrace();
			bs = null;
		}
		
		return bs;
	}

}
