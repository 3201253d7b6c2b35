/*
 * Three constants, with ordinals 0 to 2 in declaration order.
 */
package com.zenbetro.rodziahabdulrahman;

/**
 * Commands that an {@link AudioPlayer} can only carry out in some of its states.
 */
public enum PlayerCommand {
	START, PAUSE, SEEK_TO
}
