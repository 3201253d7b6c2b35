/*
 * Resets the same two Podcast20212 fields as TrackInfoCancelListener and then dismisses the dialog
 * itself; the two listeners' resets should stay alike.
 */
package com.zenbetro.rodziahabdulrahman;

import android.content.DialogInterface;

/**
 * OK closes the track-info dialog; the next one opens scrolled to its top.
 */
public class TrackInfoOkListener implements DialogInterface.OnClickListener {
	final Podcast20212 podcast;

	public TrackInfoOkListener(Podcast20212 podcast) {
		this.podcast = podcast;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		podcast.isShowingTrackInfo = false;
		podcast.trackInfoScrollY = 0;
		dialog.dismiss();
	}
}
