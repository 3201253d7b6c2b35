/*
 * Holds an intent built ahead of time and starts it from the list screen only when run, so the
 * launch can be deferred.
 */
package com.zenbetro.rodziahabdulrahman;

import android.content.Intent;

/**
 * Opens the episode screen with the intent the list screen built.
 */
public class LaunchEpisodeRunnable implements Runnable {
	final Podcast20212 podcast;
	final Intent intent;

	public LaunchEpisodeRunnable(Podcast20212 podcast, Intent intent) {
		this.podcast = podcast;
		this.intent = intent;
	}

	@Override
	public void run() {
		podcast.startActivity(intent);
	}
}
