/*
 * Passes a stream's metadata and its item straight to applyTrackMetadata; the local-file path
 * calls the same method with null metadata.
 */
package com.zenbetro.rodziahabdulrahman;

/**
 * Hands a stream's metadata to the list screen for the track-info dialog.
 */
public class MetadataCallback {
	final Podcast20212 podcast;
	final AudioItem item;

	public MetadataCallback(Podcast20212 podcast, AudioItem item) {
		this.podcast = podcast;
		this.item = item;
	}

	void onMetadata(StreamMetadata metadata) {
		podcast.applyTrackMetadata(item, metadata);
	}
}
