/*
 * Turns cache-service broadcasts into screen updates for one episode activity. The branch is
 * chosen by the intent action. Every branch except LOADED first checks that the broadcast's URI
 * equals episode.getCurrentFileUri(), so events for other tracks are ignored. When a download
 * finishes or the file is already cached, it hides the progress bar and refreshes the menu. It
 * then either records DOWNLOADED or marks the file PLAYING and asks the audio service to play the
 * shown track. Status, cancel, delete and error broadcasts only change the status text and the
 * menu items.
 */
package com.zenbetro.rodziahabdulrahman;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

/**
 * AudioCacheService messages receiver.
 */
public class Podcast20212_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {
	/**
	 * The activity whose views, fields and static helpers each branch updates; it is fixed for the
	 * receiver's lifetime.
	 */
	final Podcast20212_Episode episode;
	
	public Podcast20212_Episode$AudioCacheServiceReceiver(Podcast20212_Episode episode)
	{
		super();
		this.episode = episode;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction(); 

		if ("com.zenbetro.rodziahabdulrahman.AudioCache.broadcast.LOADED".equals(action)) {
			String filename = intent.getStringExtra("com.zenbetro.rodziahabdulrahman.extra.FILENAME");
			// LOADED is matched by cache file name, not by URI; this is the same name that the
			// activity's onStop saves the cache under.
			if (filename != null && filename.equals("Podcast20212_cache.dat")) {
				episode.updateMenuItems();
			}
		} else if ("com.zenbetro.rodziahabdulrahman.AudioCache.broadcast.DOWNLOADING".equals(action)) {
			// Download started
			final String fromUri = intent.getStringExtra("com.zenbetro.rodziahabdulrahman.extra.FROM_URI");
			// getCurrentFileUri() returns an empty string when no track is shown. The length check
			// stops an empty or missing extra from ever counting as a match.
			if (fromUri != null && fromUri.length()>0 && fromUri.equals(episode.getCurrentFileUri())) {
				episode.updateMenuItems();
			}
		} else if ("com.zenbetro.rodziahabdulrahman.AudioCache.broadcast.DOWNLOADED".equals(action) ||
				"com.zenbetro.rodziahabdulrahman.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
			// Download complete
			final String fromUri = intent.getStringExtra("com.zenbetro.rodziahabdulrahman.extra.FROM_URI");
			if (fromUri != null && fromUri.length()>0 && fromUri.equals(episode.getCurrentFileUri())) {
				// The bar is hidden before the menu refresh, so the download and cancel items are
				// re-evaluated against the new cached state.
				Podcast20212_Episode.hideDownloadProgress(episode);

				episode.updateMenuItems();			

				// A missing AUTOPLAY extra defaults to false, so only downloads that were
				// requested with autoplay start playback here.
				boolean playNow = intent.getBooleanExtra("com.zenbetro.rodziahabdulrahman.extra.AUTOPLAY", false);
				if (playNow) {
					// Play
					Intent playService = new Intent("com.zenbetro.rodziahabdulrahman.audio.action.PLAY", null, episode.getApplicationContext(), AudioService.class);							

					// The PLAYING status is shown on screen and stored in the cache before the
					// service is started. updateCacheStatus also stores the player position when
					// the audio service is bound.
					Podcast20212_Episode.showCacheStatus(episode, CacheStatus.PLAYING);
					Podcast20212_Episode.updateCacheStatus(episode, fromUri, CacheStatus.PLAYING);
					// The track index is read from episode.currentTrack at delivery time. Player
					// type 2 is also the type that the audio receiver checks before treating a
					// state change as belonging to this screen.
					playService.putExtra("com.zenbetro.rodziahabdulrahman.extra.TRACK_INDEX", episode.currentTrack);
					playService.putExtra("com.zenbetro.rodziahabdulrahman.extra.PLAYER_TYPE", 2);
					Podcast20212_Episode.startAudioService(episode, playService);								
				} else {
					// Without autoplay the file is only marked DOWNLOADED, both in the status text
					// and in the cache.
					Podcast20212_Episode.showCacheStatus(episode, CacheStatus.DOWNLOADED);
					Podcast20212_Episode.updateCacheStatus(episode, fromUri, CacheStatus.DOWNLOADED);
				}
			}
		} else if ("com.zenbetro.rodziahabdulrahman.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
			// Service status changed
			final String fromUri = intent.getStringExtra("com.zenbetro.rodziahabdulrahman.extra.FILE");
			// This action carries its URI in the FILE extra rather than FROM_URI, but uses the
			// same current-track check.
			if (fromUri != null && fromUri.length()>0 && fromUri.equals(episode.getCurrentFileUri())) {
				String statusName = intent.getStringExtra("com.zenbetro.rodziahabdulrahman.extra.STATUS");
				if (statusName != null) {
					// The extra must be the exact name of a CacheStatus constant, because valueOf
					// throws IllegalArgumentException for any other string.
					CacheStatus status = CacheStatus.valueOf(statusName);
					Podcast20212_Episode.showCacheStatus(episode, status);
					episode.updateMenuItems();
				}
			}
		} else if ("com.zenbetro.rodziahabdulrahman.AudioCache.broadcast.CANCELLED".equals(action)) {
			// Current file cancelled
			final String fromUri = intent.getStringExtra("com.zenbetro.rodziahabdulrahman.extra.FROM_URI");
			if (fromUri != null && fromUri.length()>0 && fromUri.equals(episode.getCurrentFileUri())) {
				// A cancel from the cache service shows CANCELLED but leaves the download progress
				// bar as it is.
				Podcast20212_Episode.showCacheStatus(episode, CacheStatus.CANCELLED);
				episode.updateMenuItems();
			}
		} else if ("com.zenbetro.rodziahabdulrahman.AudioCache.broadcast.DELETED".equals(action)) {
			// File deleted
			final String fromUri = intent.getStringExtra("com.zenbetro.rodziahabdulrahman.extra.FROM_URI");
			if (fromUri != null && fromUri.length()>0 && fromUri.equals(episode.getCurrentFileUri())) {
				// The deleted message is set at once, and a ClearStatusRunnable is posted 4500 ms
				// later only if the activity's handler exists.
				episode.setStatusText(context.getString(R.string.status_deleted));
				if (episode.handler != null)
					episode.handler.postDelayed( new ClearStatusRunnable(this), 4500L );
				Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
			}
		} else if ("com.zenbetro.rodziahabdulrahman.AudioCache.broadcast.ERROR".equals(action)) {
			// Error
			final String fromUri = intent.getStringExtra("com.zenbetro.rodziahabdulrahman.extra.FROM_URI");
			if (fromUri != null && fromUri.length()>0 && fromUri.equals(episode.getCurrentFileUri())) {
				String errorMessage = intent.getStringExtra("com.zenbetro.rodziahabdulrahman.extra.ERROR_MESSAGE");
				// An empty or missing message falls back to the generic ERROR label instead of an
				// empty formatted string.
				if (errorMessage != null && errorMessage.length() > 0)
					episode.setStatusText(context.getString(R.string.error_message, errorMessage));
				else
					Podcast20212_Episode.showCacheStatus(episode, CacheStatus.ERROR);
				episode.updateMenuItems();			
			}
		}

	}

}
