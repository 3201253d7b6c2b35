/*
 * Four fixed kinds with one query: isLiveStream is true for STREAM and false for the other three.
 */
package com.zenbetro.rodziahabdulrahman;

/**
 * Kind of a track, as named in the Podcast20212_track_types array: a downloadable podcast
 * episode, a live stream, an asset of the app or a file on the device.
 */
public enum TrackType {
	PODCAST, STREAM, ASSET, FILE;

	public boolean isLiveStream() {
		return this == STREAM;
	}
}
