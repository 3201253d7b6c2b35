/*
 * Two constants, with NoFocus declared first, so its ordinal is 0.
 */
package com.zenbetro.rodziahabdulrahman;

/**
 * Whether the audio service holds the audio focus.
 */
public enum FocusState {
	NoFocus, Focused
}
