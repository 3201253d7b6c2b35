/*
 * Calls hideRefreshProgress on the list screen when run, so hiding the spinner can be handed
 * around as a Runnable.
 */
package com.zenbetro.rodziahabdulrahman;

/**
 * Hides the refresh spinner of the list screen.
 */
public class HideProgressRunnable implements Runnable {
	final Podcast20212 podcast;

	public HideProgressRunnable(Podcast20212 podcast) {
		this.podcast = podcast;
	}

	@Override
	public void run() {
		podcast.hideRefreshProgress();
	}
}
