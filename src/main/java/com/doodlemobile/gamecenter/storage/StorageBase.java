/*
 * Empty abstract base with no members; StorageManager extends it.
 */
package com.doodlemobile.gamecenter.storage;

public abstract class StorageBase {
	
}
