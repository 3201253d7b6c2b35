/*
 * Holds the cache service, the URI and the file path for one delete, so the main-thread result can
 * update that entry and name the path.
 */
package com.zenbetro.rodziahabdulrahman;

/**
 * Updates the audio cache once a {@link DeleteFileTask} has tried to delete a cached file.
 */
public class DeleteCallback {
	final AudioCacheService service;
	final String uri;
	final String path;

	public DeleteCallback(AudioCacheService service, String uri, String path) {
		this.service = service;
		this.uri = uri;
		this.path = path;
	}

	/**
	 * A deleted file leaves the item not downloaded and READY; a file that could not be deleted
	 * is reported as an error.
	 */
	void onDeleted(boolean deleted) {
		if (deleted) {
			service.setDownloaded(uri, false);
			service.setStatus(uri, CacheStatus.READY);
			service.broadcastDeleted(uri, path);
		} else {
			// The entry is left as it was; only an error message naming the path is broadcast.
			service.broadcastErrorMessage(uri, service.getString(R.string.error_storage, path));
		}
	}
}
