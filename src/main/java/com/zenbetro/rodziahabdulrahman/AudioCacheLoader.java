package com.zenbetro.rodziahabdulrahman;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads the audio cache map from a file in the app's private files, off the main thread. A file
 * that is not there yet is the first start and loads as a new empty map.
 * 
 * @see AudioCacheSaver
 */
public class AudioCacheLoader extends IntentService {

	/** Intents started and not yet handled; those left when the service is destroyed are cancelled. */
	private final List<Intent> waiting = new ArrayList<Intent>();

	public AudioCacheLoader() {
		super("AudioCacheLoader");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		synchronized (waiting) {
			waiting.add(intent);
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		List<Intent> dropped;
		synchronized (waiting) {
			dropped = new ArrayList<Intent>(waiting);
			waiting.clear();
		}
		for (Intent intent : dropped) {
			broadcast("com.zenbetro.rodziahabdulrahman.AudioCacheLoader.broadcast.CANCELLED",
					intent.getStringExtra("com.zenbetro.rodziahabdulrahman.extra.FILENAME"));
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		synchronized (waiting) {
			if (!waiting.remove(intent)) {
				// Already reported as cancelled by onDestroy.
				return;
			}
		}

		String filename = intent.getStringExtra("com.zenbetro.rodziahabdulrahman.extra.FILENAME");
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
		loaded.putExtra("com.zenbetro.rodziahabdulrahman.extra.AUDIO_CACHE", cache);
		sendBroadcast(loaded);
	}

	/**
	 * Reads the map from the file; a missing file gives a new empty map.
	 */
	private AudioCacheMap read(String filename) throws IOException {
		FileInputStream file;
		try {
			file = openFileInput(filename);
		} catch (FileNotFoundException e) {
			return new AudioCacheMap();
		}
		DataInputStream in = new DataInputStream(new BufferedInputStream(file));
		try {
			return AudioCacheMap.read(in);
		} finally {
			in.close();
		}
	}

	private void broadcast(String action, String filename) {
		Intent intent = new Intent(action);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.zenbetro.rodziahabdulrahman.extra.FILENAME", filename);
		sendBroadcast(intent);
	}
}
