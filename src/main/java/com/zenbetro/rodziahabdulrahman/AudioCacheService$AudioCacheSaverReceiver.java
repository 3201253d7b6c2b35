/*
 * Applies the cache saver's result broadcasts to the owning AudioCacheService. A result is
 * accepted only when its filename equals the service's savingFile. The service then rebroadcasts
 * the outcome, clears isSaving and savingFile, and loads any pendingFile queued by selectFile.
 * Saved, cancelled and error results all start that load, so a file switch still goes ahead when
 * the previous cache could not be written.
 */
package com.zenbetro.rodziahabdulrahman;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver {
	final AudioCacheService service;

	public AudioCacheService$AudioCacheSaverReceiver(AudioCacheService service) {
		super();
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.zenbetro.rodziahabdulrahman.AudioCacheSaver.broadcast.SAVED".equals(action)) {
			String file = intent.getStringExtra("com.zenbetro.rodziahabdulrahman.extra.FILENAME");
			if (file != null && file.equals(this.service.savingFile)) {
				this.service.broadcastSaved(file);

				this.service.isSaving = false;
				// Clearing savingFile lets saveCache run again for this filename, which it
				// otherwise skips as already in progress.
				this.service.savingFile = "";

				// Load the pending cache after cache saving is complete.
				if (this.service.pendingFile != null && this.service.pendingFile.length() > 0) {
					this.service.loadCache(this.service.pendingFile);
					// loadCache already empties pendingFile when it starts a load for it. This
					// reset also covers the case where loadCache declined, for example because
					// that same file is already loading.
					this.service.pendingFile = "";
				}
			}
		} else if ("com.zenbetro.rodziahabdulrahman.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
			String file = intent.getStringExtra("com.zenbetro.rodziahabdulrahman.extra.FILENAME");
			if (file != null && file.equals(this.service.savingFile)) {
				this.service.broadcastCancelled(file);

				this.service.isSaving = false;
				this.service.savingFile = "";

				// Load the pending cache even after cache saving is cancelled.
				if (this.service.pendingFile != null && this.service.pendingFile.length() > 0) {
					this.service.loadCache(this.service.pendingFile);
					this.service.pendingFile = "";
				}
			}
		} else if ("com.zenbetro.rodziahabdulrahman.AudioCacheSaver.broadcast.ERROR".equals(action)) {
			String file = intent.getStringExtra("com.zenbetro.rodziahabdulrahman.extra.FILENAME");
			if (file != null && file.equals(this.service.savingFile)) {
				this.service.broadcastError();

				this.service.isSaving = false;
				this.service.savingFile = "";

				// Load the pending cache on error while saving.
				if (this.service.pendingFile != null && this.service.pendingFile.length() > 0) {
					this.service.loadCache(this.service.pendingFile);
					this.service.pendingFile = "";
				}
			}
		}
	}
}
