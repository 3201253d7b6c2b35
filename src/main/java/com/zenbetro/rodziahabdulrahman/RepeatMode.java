/*
 * Read by Playlist's moveNext and movePrevious to decide repeats and wrapping.
 */
package com.zenbetro.rodziahabdulrahman;

/**
 * What happens at the end of a track: nothing more, the same track again, or the whole playlist
 * again from its first track.
 */
public enum RepeatMode {
	OFF, ONE_TRACK, ALL_TRACKS
}
