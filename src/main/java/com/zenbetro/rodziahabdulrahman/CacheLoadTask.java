/*
 * Checks the loaded cache against the disk. onPreExecute snapshots the cache service and the
 * playlist URIs on the main thread, doInBackground finds downloaded entries whose file is missing,
 * and onPostExecute resets them and refreshes the list.
 */
package com.zenbetro.rodziahabdulrahman;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs after the list screen's cache file is loaded: episodes the loaded cache calls downloaded
 * whose file is gone from the disk are marked not downloaded, then the rows are redrawn.
 */
public class CacheLoadTask extends AsyncTask<Void, Void, List<String>> {
	final Podcast20212 podcast;
	private final List<String> uris = new ArrayList<String>();

	public CacheLoadTask(Podcast20212 podcast) {
		this.podcast = podcast;
	}

	@Override
	protected void onPreExecute() {
		// Kept on the screen so every later step uses the store seen at start; if the field is
		// null by onPostExecute, no entries are changed.
		podcast.cacheLoadStore = podcast.audioCacheService;
		if (podcast.playlist != null) {
			for (int i = 0; i < podcast.playlist.size(); i++) {
				uris.add(podcast.playlist.getUriAt(i));
			}
		}
	}

	@Override
	protected List<String> doInBackground(Void... params) {
		List<String> missing = new ArrayList<String>();
		CacheStore store = podcast.cacheLoadStore;
		for (String uri : uris) {
			if (store != null && store.isCached(uri) && !Podcast20212.hasCachedFile(podcast, uri)) {
				missing.add(uri);
			}
		}
		return missing;
	}

	@Override
	protected void onPostExecute(List<String> missing) {
		CacheStore store = podcast.cacheLoadStore;
		if (store != null) {
			for (String uri : missing) {
				// Same end state as a deleted file in DeleteCallback: not downloaded and READY.
				store.setDownloaded(uri, false);
				store.setStatus(uri, CacheStatus.READY);
			}
		}
		podcast.cacheLoadStore = null;
		if (podcast.needsListRefresh) {
			podcast.needsListRefresh = false;
			podcast.playTrack(0);
		}
		BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onCancelled() {
		podcast.cacheLoadStore = null;
	}
}
