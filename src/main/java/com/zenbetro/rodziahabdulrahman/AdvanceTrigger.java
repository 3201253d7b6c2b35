/*
 * Passed by AudioService to Playlist.moveNext: skip sends MANUAL, the end of a track sends
 * AUTOMATIC.
 */
package com.zenbetro.rodziahabdulrahman;

/**
 * What moves a playlist to its next track: the user, or the end of the track playing. Only an
 * automatic advance repeats a single track.
 */
public enum AdvanceTrigger {
	MANUAL, AUTOMATIC
}
