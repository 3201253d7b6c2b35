/*
 * Per-URI view of the audio cache shared by the screens, the tasks and the delete callback:
 * getters read one entry's status, progress, path and download flag, setters change them, and the
 * listener hears each status change.
 */
package com.zenbetro.rodziahabdulrahman;

/**
 * The audio cache, keyed by URI.
 */
public interface CacheStore {
	CacheItem getItem(String uri);

	String getCacheDirectory();

	/**
	 * @return the saved play position in milliseconds, -1 when the URI is not in the cache
	 */
	int getProgress(String uri);

	CacheStatus getStatus(String uri);

	boolean contains(String uri);

	/**
	 * @return whether the URI's file has been downloaded
	 */
	boolean isCached(String uri);

	String getPath(String uri);

	String getFileName(String uri);

	String createPath(String uri);

	void setStatus(String uri, CacheStatus status);

	void setProgress(String uri, int progress);

	void setProgressAndStatus(String uri, int progress, CacheStatus status);

	void setDownloaded(String uri, boolean downloaded);

	void setPath(String uri, String path);

	void setListener(CacheListener listener);
}
