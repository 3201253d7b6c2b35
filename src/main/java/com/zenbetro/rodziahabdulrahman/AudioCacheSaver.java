package com.zenbetro.rodziahabdulrahman;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Saves the audio cache map to a file in the app's private files, off the main thread.
 * 
 * @see AudioCacheLoader
 */
public class AudioCacheSaver extends IntentService {

	/** Intents started and not yet handled; those left when the service is destroyed are cancelled. */
	private final List<Intent> waiting = new ArrayList<Intent>();

	public AudioCacheSaver() {
		super("AudioCacheSaver");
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
			broadcast("com.zenbetro.rodziahabdulrahman.AudioCacheSaver.broadcast.CANCELLED",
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
		AudioCacheMap cache = intent.getParcelableExtra("com.zenbetro.rodziahabdulrahman.extra.AUDIO_CACHE");
		try {
			DataOutputStream out = new DataOutputStream(new BufferedOutputStream(openFileOutput(filename,
					MODE_PRIVATE)));
			try {
				cache.write(out);
			} finally {
				out.close();
			}
			broadcast("com.zenbetro.rodziahabdulrahman.AudioCacheSaver.broadcast.SAVED", filename);
		} catch (IOException e) {
			e.printStackTrace();
			broadcast("com.zenbetro.rodziahabdulrahman.AudioCacheSaver.broadcast.ERROR", filename);
		}
	}

	private void broadcast(String action, String filename) {
		Intent intent = new Intent(action);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.zenbetro.rodziahabdulrahman.extra.FILENAME", filename);
		sendBroadcast(intent);
	}
}
