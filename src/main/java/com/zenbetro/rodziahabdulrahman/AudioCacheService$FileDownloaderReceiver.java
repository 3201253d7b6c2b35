/*
 * Mirrors download events from the file downloader into the owning AudioCacheService's cache and
 * rebroadcasts them under the service's own action names. Every branch first requires a non-empty
 * FROM_URI that the cache already contains, so downloads the cache never queued are ignored.
 * Downloading and downloaded events update the entry's status, plus the downloaded flag for a
 * finished download, and are relayed with the target path. Cancellation only changes the status
 * and sends nothing. Errors set the status and relay the downloader's message when one is present.
 */
package com.zenbetro.rodziahabdulrahman;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver {
	final AudioCacheService service;

	public AudioCacheService$FileDownloaderReceiver(AudioCacheService service) {
		super();
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		// Download progress.
		if ("com.zenbetro.rodziahabdulrahman.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
			final String fromUri = intent.getStringExtra("com.zenbetro.rodziahabdulrahman.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0) {
				if (this.service.cache.contains(fromUri)) {
					final String filePath = intent.getStringExtra("com.zenbetro.rodziahabdulrahman.extra.TO_PATH");

					this.service.cache.setStatus(fromUri, CacheStatus.DOWNLOADING);

					this.service.broadcastDownloading(fromUri, filePath);
				}
			}
		}

		// File downloaded successfully. Save it into the map.
		if ("com.zenbetro.rodziahabdulrahman.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
			final String fromUri = intent.getStringExtra("com.zenbetro.rodziahabdulrahman.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0) {
				// Is this something we've queued?
				// Check fromUri against our map.
				if (this.service.cache.contains(fromUri)) {
					final String filePath = intent.getStringExtra("com.zenbetro.rodziahabdulrahman.extra.TO_PATH");
					this.service.cache.setDownloaded(fromUri, true);
					this.service.cache.setStatus(fromUri, CacheStatus.DOWNLOADED);
					// File downloaded successfully. Call broadcastDownloaded
					boolean autoplay = intent.getBooleanExtra("com.zenbetro.rodziahabdulrahman.extra.AUTOPLAY",
							false);
					this.service.broadcastDownloaded(fromUri, filePath, autoplay);
				}
			}
		} else if ("com.zenbetro.rodziahabdulrahman.FileDownloader.broadcast.CANCELLED".equals(action)) {
			final String fromUri = intent.getStringExtra("com.zenbetro.rodziahabdulrahman.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0 && this.service.cache.contains(fromUri)) {
				this.service.cache.setStatus(fromUri, CacheStatus.CANCELLED);
			}
		} else if ("com.zenbetro.rodziahabdulrahman.FileDownloader.broadcast.ERROR".equals(action)) {
			final String fromUri = intent.getStringExtra("com.zenbetro.rodziahabdulrahman.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0 && this.service.cache.contains(fromUri)) {
				this.service.cache.setStatus(fromUri, CacheStatus.ERROR);

				final String errorMessage = intent
						.getStringExtra("com.zenbetro.rodziahabdulrahman.extra.ERROR_MESSAGE");
				// A missing or empty message falls back to the generic error broadcast, which
				// carries no URI.
				if (errorMessage != null && errorMessage.length() > 0) {
					this.service.broadcastErrorMessage(fromUri, errorMessage);
				} else {
					this.service.broadcastError();
				}
			}
		}
	}
}
