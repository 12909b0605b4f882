/*
 * Keeps blobs as private files in the app's internal files directory through the Context file API,
 * where paths are plain file names. Reads check existence first, so a missing file returns null
 * without printing an exception.
 */
package com.doodlemobile.gamecenter.storage;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public final class InternalByteStore implements ByteStore {

	private Context context = null;
	
	public InternalByteStore(Context context){
		this.context = context;
	}

	@Override
	public void writeBytes(String path, byte[] bytes) {
		// MODE_PRIVATE replaces any existing file with the same name and keeps it private to this
		// app.
		try(FileOutputStream fos = context.openFileOutput(path, Context.MODE_PRIVATE)){
			fos.write(bytes);
			fos.flush();
		}catch(Exception e){
			// A failed write deletes any partial file, so exists won't report a truncated one.
			try{
				if(exists(path)){
					context.deleteFile(path);
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}
			
			e.printStackTrace();
		}
		
	}

	@Override
	public boolean exists(String path) {
		File file = context.getFileStreamPath(path);
		return file.exists();
	}

	@Override
	public byte[] readBytes(String path) {
		byte[] bs = null;
		if(exists(path)){
			try{
				FileInputStream fis = context.openFileInput(path);
				// Reads the same way as the external store: the buffer is sized by available(),
				// and any failure returns null.
				bs = new byte[fis.available()];
				fis.read(bs);
				fis.close();
			}catch(Exception e){
				e.printStackTrace();
				bs = null;
			}
		}
		
		return bs;
	}

}
