/*
 * Two constants; since the preference holds their names, renaming one changes the value the
 * preference must contain.
 */
package com.zenbetro.rodziahabdulrahman;

/**
 * How a downloadable episode that is not cached yet is played: streamed from its URL, or
 * downloaded first and played when the download is complete. The names are the values of the
 * DEFAULT_PLAY_MODE preference.
 */
public enum PlayMode {
	STREAM, DOWNLOAD_AND_PLAY
}
