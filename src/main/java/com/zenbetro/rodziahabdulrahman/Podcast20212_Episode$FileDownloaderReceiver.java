/*
 * Relays file-downloader broadcasts for the episode currently on screen. A progress broadcast
 * updates the status text, the progress bar and the menu. A cancel or error broadcast resets the
 * status, hides the bar and refreshes the menu. Each handled branch ignores broadcasts whose
 * FROM_URI is null, empty or not the shown track's URI.
 */
package com.zenbetro.rodziahabdulrahman;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for file downloader service.
 */
public class Podcast20212_Episode$FileDownloaderReceiver extends BroadcastReceiver {

	/**
	 * The activity to update; every handled branch reads its current file URI and calls its
	 * helpers.
	 */
	final Podcast20212_Episode episode;
	
	public Podcast20212_Episode$FileDownloaderReceiver(Podcast20212_Episode episode)
	{
		super();
		this.episode = episode;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.zenbetro.rodziahabdulrahman.FileDownloader.broadcast.PROGRESS".equals(action)) {
			// Progress for current file
			final String fromUri = intent.getStringExtra("com.zenbetro.rodziahabdulrahman.extra.FROM_URI"); 
			// The non-empty check matters because getCurrentFileUri() returns an empty string when
			// no track is shown.
			if (fromUri != null && fromUri.length()>0 && fromUri.equals(episode.getCurrentFileUri())) {
				long progressBytes = intent.getLongExtra("com.zenbetro.rodziahabdulrahman.extra.PROGRESS_BYTES", 0L);
				long totalBytes = intent.getLongExtra("com.zenbetro.rodziahabdulrahman.extra.TOTAL_BYTES", 0L);
				// A total of 0 (the default when the extra is missing) means the size is unknown.
				// In that case only the downloaded amount is shown, with a different string, and
				// the progress bar is not touched.
				if (totalBytes > 0L) {
					// With a known size, for example 1048576 of 4194304 bytes, the "x of y" format
					// receives both byte counts.
					String txtProgress = TimeFormat.formatProgress(context, progressBytes, totalBytes, context.getString(R.string.downloading_x_of_y_bytesize));
					episode.setStatusText(txtProgress);
					// Update progress bar
					Podcast20212_Episode.updateDownloadProgress(episode, TimeFormat.formatBytes(progressBytes), TimeFormat.formatBytes(totalBytes));
				} else {
					String txtProgress = TimeFormat.formatProgress(context, progressBytes, context.getString(R.string.downloading_x_bytesize));
					episode.setStatusText(txtProgress);
				}
				// This runs on every progress broadcast. updateMenuItems only invalidates the
				// options menu when an item's visibility actually changes.
				episode.updateMenuItems();
			}
		} else if ("com.zenbetro.rodziahabdulrahman.FileDownloader.broadcast.CANCELLED".equals(action)) {
			// Current file cancelled
			final String fromUri = intent.getStringExtra("com.zenbetro.rodziahabdulrahman.extra.FROM_URI"); 
			if (fromUri != null && fromUri.length()>0 && fromUri.equals(episode.getCurrentFileUri())) {
				// Unlike the cache-service cancel, this one also hides the progress bar.
				Podcast20212_Episode.showCacheStatus(episode, CacheStatus.CANCELLED);
				Podcast20212_Episode.hideDownloadProgress(episode);
				episode.updateMenuItems();
			}
		} else if ("com.zenbetro.rodziahabdulrahman.FileDownloader.broadcast.ERROR".equals(action)) {
			// Error
			final String fromUri = intent.getStringExtra("com.zenbetro.rodziahabdulrahman.extra.FROM_URI"); 
			if (fromUri != null && fromUri.length()>0 && fromUri.equals(episode.getCurrentFileUri())) {
				String errorMessage = intent.getStringExtra("com.zenbetro.rodziahabdulrahman.extra.ERROR_MESSAGE");
				// An empty or missing message falls back to the generic ERROR label.
				if (errorMessage != null && errorMessage.length() > 0)
					episode.setStatusText(context.getString(R.string.error_message, errorMessage));
				else
					Podcast20212_Episode.showCacheStatus(episode, CacheStatus.ERROR);
				// The bar is hidden after the status text is set, so the error text stays visible
				// once the download view is gone.
				Podcast20212_Episode.hideDownloadProgress(episode);
				episode.updateMenuItems();
			}
		}
	}
}
