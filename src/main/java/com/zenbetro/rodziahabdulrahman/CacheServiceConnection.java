/*
 * Serves either the list or the episode screen, whichever constructor set a non-null field. On
 * connecting it stores the cache service on that screen and refreshes it; on disconnecting it
 * clears the screen's reference.
 */
package com.zenbetro.rodziahabdulrahman;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connection of either screen to the cache service. On connecting it selects this podcast's
 * cache file, so the cache the episode screen saves is loaded back.
 */
public class CacheServiceConnection implements ServiceConnection {
	final Podcast20212 podcast;
	final Podcast20212_Episode episode;

	public CacheServiceConnection(Podcast20212 podcast) {
		this.podcast = podcast;
		this.episode = null;
	}

	public CacheServiceConnection(Podcast20212_Episode episode) {
		this.podcast = null;
		this.episode = episode;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		AudioCacheService service = (AudioCacheService) ((ServiceBinder) binder).getService();
		// Selected before any screen reads from the service, so the refreshes below see this
		// podcast's entries.
		service.selectFile("Podcast20212_cache.dat");
		if (podcast != null) {
			podcast.audioCacheService = service;
			podcast.isAudioCacheBound = true;
			podcast.updateListAdapter(podcast.getListView());
		} else {
			episode.audioCache = service;
			episode.cacheBound = true;
			episode.cacheServiceBound = true;
			// Status and progress are refreshed only when the current track index is valid for the
			// playlist; the menu is updated either way.
			if (episode.playlist != null && episode.playlist.isValidIndex(episode.currentTrack)) {
				episode.refreshStatus(episode.getCurrentFileUri());
				episode.refreshProgress(episode.getCurrentFileUri());
			}
			episode.updateMenuItems();
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		if (podcast != null) {
			podcast.audioCacheService = null;
			podcast.isAudioCacheBound = false;
		} else {
			episode.audioCache = null;
			episode.cacheBound = false;
		}
	}
}
