/*
 * Reads, writes and checks for byte blobs by relative path name.
 */
package com.doodlemobile.gamecenter.storage;

public interface ByteStore {
	void writeBytes(String path, byte[] bytes);
	boolean exists(String path);
	byte[] readBytes(String path);
}
