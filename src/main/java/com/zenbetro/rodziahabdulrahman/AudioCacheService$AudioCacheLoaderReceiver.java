/*
 * Applies the cache loader's result broadcasts to the owning AudioCacheService's shared fields. A
 * result counts only when its filename equals the service's loadingFile, so stale or unrelated
 * results are dropped. On success the received cache becomes the service's cache, currentFile is
 * set and a matching pendingFile is cleared. Every accepted outcome is rebroadcast, and isLoading
 * and loadingFile are then cleared, so loadCache no longer skips that filename.
 */
package com.zenbetro.rodziahabdulrahman;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver {
	final AudioCacheService service;

	public AudioCacheService$AudioCacheLoaderReceiver(AudioCacheService service) {
		super();
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.zenbetro.rodziahabdulrahman.AudioCacheLoader.broadcast.LOADED".equals(action)) {
			String filename = intent.getStringExtra("com.zenbetro.rodziahabdulrahman.extra.FILENAME");
			// A missing filename is ignored. So is one that differs from loadingFile, for instance
			// after a newer loadCache call replaced it.
			if (filename != null && filename.equals(this.service.loadingFile)) {
				this.service.currentFile = filename;
				this.service.cache = (AudioCacheMap) intent
						.getParcelableExtra("com.zenbetro.rodziahabdulrahman.extra.AUDIO_CACHE");

				if (filename.equals(this.service.pendingFile)) {
					this.service.pendingFile = "";
				}

				// The listener is attached to the newly received cache object, because the object
				// it replaces is no longer referenced by the service.
				this.service.cache.setListener(new LoaderReceiverCacheListener(this));
				this.service.broadcastLoaded(filename);

				this.service.isLoading = false;
				this.service.loadingFile = "";
			}
		} else if ("com.zenbetro.rodziahabdulrahman.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
			String filename = intent.getStringExtra("com.zenbetro.rodziahabdulrahman.extra.FILENAME");
			if (filename != null && filename.equals(this.service.loadingFile)) {
				this.service.broadcastCancelled(filename);

				this.service.isLoading = false;
				this.service.loadingFile = "";
			}
		} else if ("com.zenbetro.rodziahabdulrahman.AudioCacheLoader.broadcast.ERROR".equals(action)) {
			String filename = intent.getStringExtra("com.zenbetro.rodziahabdulrahman.extra.FILENAME");
			if (filename != null && filename.equals(this.service.loadingFile)) {
				this.service.broadcastError();

				this.service.isLoading = false;
				this.service.loadingFile = "";
			}
		}
	}
}
