/*
 * Callback a CacheStore calls with the URI and its new status.
 */
package com.zenbetro.rodziahabdulrahman;

/**
 * Hears each status change of a cache store.
 */
public interface CacheListener {
	void onStatusChanged(String uri, CacheStatus status);
}
