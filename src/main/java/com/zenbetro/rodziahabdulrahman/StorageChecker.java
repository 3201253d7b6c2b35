/*
 * A stateless static check that is true only while external storage reports the mounted state, so
 * a read-only mount counts as unavailable.
 */
package com.zenbetro.rodziahabdulrahman;

import android.os.Environment;

/**
 * Tells whether downloads can be made: the external storage that holds the audio cache must be
 * mounted.
 */
public final class StorageChecker {
	private StorageChecker() {
	}

	public static boolean isAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
