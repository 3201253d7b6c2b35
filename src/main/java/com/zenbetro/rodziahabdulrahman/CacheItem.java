/*
 * Mutable record kept per URI; empty() gives a fresh one with status NONE, no progress and not
 * downloaded.
 */
package com.zenbetro.rodziahabdulrahman;

/**
 * What the audio cache knows of one URI: its status, the saved play position in milliseconds,
 * where its file lands and whether the file has been downloaded.
 */
public class CacheItem {
	CacheStatus status = CacheStatus.NONE;
	int progress;
	String path = "";
	boolean downloaded;

	public static CacheItem empty() {
		return new CacheItem();
	}
}
