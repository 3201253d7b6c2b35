/*
 * Each run tells the list adapter its data changed, so the rows are rebuilt from the playlist;
 * nothing happens before an adapter is set.
 */
package com.zenbetro.rodziahabdulrahman;

import android.widget.BaseAdapter;

/**
 * Redraws the list screen's rows.
 */
public class PeriodicUpdateCallback implements Runnable {
	final Podcast20212 podcast;

	public PeriodicUpdateCallback(Podcast20212 podcast) {
		this.podcast = podcast;
	}

	@Override
	public void run() {
		BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
}
