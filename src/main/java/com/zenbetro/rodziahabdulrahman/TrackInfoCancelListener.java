/*
 * Resets the screen's two track-info fields exactly as TrackInfoOkListener does; cancelling
 * already closes the dialog, so nothing is dismissed here.
 */
package com.zenbetro.rodziahabdulrahman;

import android.content.DialogInterface;

/**
 * Back closes the track-info dialog; the next one opens scrolled to its top.
 */
public class TrackInfoCancelListener implements DialogInterface.OnCancelListener {
	final Podcast20212 podcast;

	public TrackInfoCancelListener(Podcast20212 podcast) {
		this.podcast = podcast;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		podcast.isShowingTrackInfo = false;
		podcast.trackInfoScrollY = 0;
	}
}
