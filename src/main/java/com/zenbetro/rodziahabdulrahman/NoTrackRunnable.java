/*
 * Removes dialog 3 from the list screen and shows the no-track toast for the long duration; it
 * touches views, so it must run on the main thread.
 */
package com.zenbetro.rodziahabdulrahman;

import android.widget.Toast;

/**
 * Closes the progress dialog when there is no track to show the info of.
 */
public class NoTrackRunnable implements Runnable {
	final Podcast20212 podcast;

	public NoTrackRunnable(Podcast20212 podcast) {
		this.podcast = podcast;
	}

	@Override
	public void run() {
		podcast.removeDialog(3);
		Toast.makeText(podcast, R.string.no_track, Toast.LENGTH_LONG).show();
	}
}
