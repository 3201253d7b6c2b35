/*
 * Result handler for reading a local file's tags. On success it copies them into the list screen's
 * track-info fields and calls applyTrackMetadata with null stream metadata; on failure it clears
 * the pending load and runs the track error.
 */
package com.zenbetro.rodziahabdulrahman;

/**
 * Fills the list screen's track-info fields from a file's tags, or reports that they could not
 * be read.
 */
public class LocalCallback {
	final Podcast20212 podcast;
	final AudioItem item;

	public LocalCallback(Podcast20212 podcast, AudioItem item) {
		this.podcast = podcast;
		this.item = item;
	}

	/**
	 * @param tags title, artist, album and year; null when the file could not be read
	 */
	void onMetadata(String[] tags) {
		if (tags == null) {
			podcast.pendingTask = null;
			podcast.trackInfoItem = null;
			new TrackErrorRunnable(podcast, item).run();
			return;
		}
		// An empty title tag falls back to the item's title; e.g. tags {"", "A", "", ""} keep the
		// item title and set artist A.
		podcast.trackInfoTitle = tags[0].length() > 0 ? tags[0] : item.getTitle();
		podcast.trackInfoArtist = tags[1];
		podcast.trackInfoAlbum = tags[2];
		podcast.trackInfoYear = tags[3];
		podcast.trackInfoShoutcast = "";
		podcast.trackInfoDescription = item.getDescription();
		podcast.applyTrackMetadata(item, null);
	}
}
