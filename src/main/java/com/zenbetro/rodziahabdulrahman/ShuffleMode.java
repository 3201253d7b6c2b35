/*
 * Two plain values with no behaviour of their own: SEQUENTIAL and SHUFFLE.
 */
package com.zenbetro.rodziahabdulrahman;

/**
 * Order in which a playlist is played.
 */
public enum ShuffleMode {
	SEQUENTIAL, SHUFFLE
}
