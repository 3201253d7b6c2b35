/*
 * When run, it removes the podcast screen's dialog with id 3 and then shows a long toast of the
 * error_message text, filled in with the item's title.
 */
package com.zenbetro.rodziahabdulrahman;

import android.widget.Toast;

/**
 * Closes the progress dialog when a track's info could not be read.
 */
public class TrackErrorRunnable implements Runnable {
	final Podcast20212 podcast;
	final AudioItem item;

	public TrackErrorRunnable(Podcast20212 podcast, AudioItem item) {
		this.podcast = podcast;
		this.item = item;
	}

	@Override
	public void run() {
		podcast.removeDialog(3);
		Toast.makeText(podcast, podcast.getString(R.string.error_message, item.getTitle()), Toast.LENGTH_LONG).show();
	}
}
