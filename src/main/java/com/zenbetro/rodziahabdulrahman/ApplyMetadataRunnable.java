/*
 * Holds the Podcast20212 screen, the item and its metadata, and does the whole dialog swap in one
 * run on that screen; for an item that is not a live stream the metadata goes unused.
 */
package com.zenbetro.rodziahabdulrahman;

/**
 * Replaces the progress dialog with the track-info dialog; a live stream's fields are filled from
 * its metadata first.
 */
public class ApplyMetadataRunnable implements Runnable {
	final Podcast20212 podcast;
	final AudioItem item;
	final StreamMetadata metadata;

	public ApplyMetadataRunnable(Podcast20212 podcast, AudioItem item, StreamMetadata metadata) {
		this.podcast = podcast;
		this.item = item;
		this.metadata = metadata;
	}

	@Override
	public void run() {
		if (item.getType().isLiveStream()) {
			Podcast20212.setStreamTrackInfo(podcast, item, metadata);
		}
		// removeDialog also drops the stored dialog, so the next showDialog builds it again;
		// setting the flag before showDialog(2) lets that dialog's set-up see it.
		podcast.removeDialog(3);
		podcast.isShowingTrackInfo = true;
		podcast.showDialog(2);
	}
}
