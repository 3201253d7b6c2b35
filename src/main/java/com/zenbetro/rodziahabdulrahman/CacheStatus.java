/*
 * Enumerates cache and playback states, each tied to a string resource; getLabel resolves it
 * through the given Context, so the label follows that context's resources and language.
 */
package com.zenbetro.rodziahabdulrahman;

import android.content.Context;

/**
 * Status of one file in the audio cache, with the label shown in the status line. STOPPED and
 * READY show nothing.
 */
public enum CacheStatus {
	NONE(R.string.status_none),
	QUEUED(R.string.status_queued),
	DOWNLOADING(R.string.status_downloading),
	DOWNLOADED(R.string.status_downloaded),
	CANCELLED(R.string.status_cancelled),
	ERROR(R.string.status_error),
	READY(R.string.status_ready),
	STREAMING(R.string.status_streaming),
	PLAYING(R.string.status_playing),
	PAUSED(R.string.status_paused),
	STOPPED(R.string.status_stopped);

	private final int labelResId;

	CacheStatus(int labelResId) {
		this.labelResId = labelResId;
	}

	public String getLabel(Context context) {
		return context.getString(labelResId);
	}
}
