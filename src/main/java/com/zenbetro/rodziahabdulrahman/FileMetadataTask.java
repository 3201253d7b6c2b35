/*
 * Reads the tags of a local path or an http(s) URI with MediaMetadataRetriever in the background
 * and passes them to the callback, or null when the source cannot be read.
 */
package com.zenbetro.rodziahabdulrahman;

import android.media.MediaMetadataRetriever;

import java.io.IOException;
import java.util.HashMap;

/**
 * Reads title, artist, album and year of a file or of a remote episode.
 */
public class FileMetadataTask extends LoadTask<String, String[]> {
	final LocalCallback callback;

	public FileMetadataTask(LocalCallback callback) {
		this.callback = callback;
	}

	@Override
	protected String[] doInBackground(String... uris) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			// Remote URIs go through the overload that takes request headers, here an empty map;
			// anything else is treated as a local path.
			if (uris[0].startsWith("http://") || uris[0].startsWith("https://")) {
				retriever.setDataSource(uris[0], new HashMap<String, String>());
			} else {
				retriever.setDataSource(uris[0]);
			}
			return readTags(retriever);
		} catch (RuntimeException e) {
			return null;
		} finally {
			try {
				retriever.release();
			} catch (IOException e) {
				// Nothing more to free.
			}
		}
	}

	@Override
	void deliver(String[] tags) {
		callback.onMetadata(tags);
	}
}
