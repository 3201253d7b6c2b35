/*
 * Single-value enum naming a manual request as the cause of an expansion.
 */
package com.zenbetro.rodziahabdulrahman;

/**
 * What asked for a playlist to be expanded.
 */
public enum ExpandTrigger {
	MANUAL
}
