/*
 * Cancel hook for the track-info progress dialog: it stops the running load and clears the list
 * screen's pending task and the item being loaded.
 */
package com.zenbetro.rodziahabdulrahman;

import android.content.DialogInterface;

/**
 * Cancelling the progress dialog cancels the track-info load.
 */
public class GettingInfoCancelListener implements DialogInterface.OnCancelListener {
	final Podcast20212 podcast;

	public GettingInfoCancelListener(Podcast20212 podcast) {
		this.podcast = podcast;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// The fields are cleared even when no task was pending; cancel(true) may interrupt a
		// running worker, and LoadTask then drops its result.
		if (podcast.pendingTask != null) {
			podcast.pendingTask.cancel(true);
		}
		podcast.pendingTask = null;
		podcast.trackInfoItem = null;
	}
}
