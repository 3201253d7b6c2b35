/*
 * Worker for the saving half of the cache round trip: handle takes the map from the intent's
 * AUDIO_CACHE extra, writes it with AudioCacheMap.write into the app's private file, and
 * broadcasts SAVED or ERROR with the file name.
 */
package com.zenbetro.rodziahabdulrahman;

import android.content.Intent;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Saves the audio cache map to a file in the app's private files, off the main thread.
 * 
 * @see AudioCacheLoader
 */
public class AudioCacheSaver extends CacheFileService {

	public AudioCacheSaver() {
		super("AudioCacheSaver", "com.zenbetro.rodziahabdulrahman.AudioCacheSaver.broadcast.CANCELLED");
	}

	@Override
	void handle(Intent intent, String filename) {
		AudioCacheMap cache = intent.getParcelableExtra("com.zenbetro.rodziahabdulrahman.extra.AUDIO_CACHE");
		try {
			// MODE_PRIVATE replaces whatever the file held before.
			DataOutputStream out = new DataOutputStream(new BufferedOutputStream(openFileOutput(filename,
					MODE_PRIVATE)));
			try {
				cache.write(out);
			} finally {
				// Close flushes the buffered bytes and can throw, so SAVED goes out only after it
				// returns; the finally block closes the file even when a write fails.
				out.close();
			}
			broadcast("com.zenbetro.rodziahabdulrahman.AudioCacheSaver.broadcast.SAVED", filename);
		} catch (IOException e) {
			e.printStackTrace();
			broadcast("com.zenbetro.rodziahabdulrahman.AudioCacheSaver.broadcast.ERROR", filename);
		}
	}
}
