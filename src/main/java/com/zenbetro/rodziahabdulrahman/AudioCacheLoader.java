/*
 * Worker for the loading half of the cache round trip: handle turns the file name into a map
 * through read, then answers with a LOADED broadcast that carries the file name and the map, or
 * with an ERROR broadcast that carries the file name. A missing file counts as success, so only
 * unreadable or malformed content gives ERROR. The cancel action handed to the base class is this
 * worker's own.
 */
package com.zenbetro.rodziahabdulrahman;

import android.content.Intent;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Loads the audio cache map from a file in the app's private files, off the main thread. A file
 * that is not there yet is the first start and loads as a new empty map.
 * 
 * @see AudioCacheSaver
 */
public class AudioCacheLoader extends CacheFileService {

	public AudioCacheLoader() {
		super("AudioCacheLoader", "com.zenbetro.rodziahabdulrahman.AudioCacheLoader.broadcast.CANCELLED");
	}

	@Override
	void handle(Intent intent, String filename) {
		AudioCacheMap cache;
		try {
			cache = read(filename);
		} catch (IOException | IllegalArgumentException e) {
			// The file can't be read, or it holds no cache map (e.g. an unknown status name).
			e.printStackTrace();
			broadcast("com.zenbetro.rodziahabdulrahman.AudioCacheLoader.broadcast.ERROR", filename);
			return;
		}

		Intent loaded = new Intent("com.zenbetro.rodziahabdulrahman.AudioCacheLoader.broadcast.LOADED");
		loaded.addCategory(Intent.CATEGORY_DEFAULT);
		loaded.putExtra("com.zenbetro.rodziahabdulrahman.extra.FILENAME", filename);
		// The map travels as a Parcelable extra: writeToParcel writes it and AudioCacheMap.CREATOR
		// rebuilds it for the receiver.
		loaded.putExtra("com.zenbetro.rodziahabdulrahman.extra.AUDIO_CACHE", cache);
		sendBroadcast(loaded);
	}

	/**
	 * Reads the map from the file; a missing file gives a new empty map.
	 */
	private AudioCacheMap read(String filename) throws IOException {
		FileInputStream file;
		try {
			// openFileInput throws FileNotFoundException only when the file is absent; any other
			// failure goes to the caller as an IOException.
			file = openFileInput(filename);
		} catch (FileNotFoundException e) {
			return new AudioCacheMap();
		}
		// Buffered because AudioCacheMap.read makes many small reads. A file cut short ends in an
		// EOFException, which handle reports as ERROR.
		DataInputStream in = new DataInputStream(new BufferedInputStream(file));
		try {
			return AudioCacheMap.read(in);
		} finally {
			// Closing the data stream also closes the file under it, and this runs even when
			// parsing throws.
			in.close();
		}
	}
}
