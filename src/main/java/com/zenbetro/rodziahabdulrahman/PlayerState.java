/*
 * Four states; since they are broadcast by name, renaming one changes the broadcast value.
 */
package com.zenbetro.rodziahabdulrahman;

/**
 * State of the audio player, broadcast by name in STATE_CHANGED.
 */
public enum PlayerState {
	Stopped, Preparing, Playing, Paused
}
