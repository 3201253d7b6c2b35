/*
 * Reads the tags of one asset in the background and hands them to a LocalCallback through deliver,
 * with null standing for a failed read.
 */
package com.zenbetro.rodziahabdulrahman;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;

import java.io.IOException;

/**
 * Reads title, artist, album and year of an asset of the app.
 */
public class AssetMetadataTask extends LoadTask<AssetFileDescriptor, String[]> {
	final LocalCallback callback;

	public AssetMetadataTask(LocalCallback callback) {
		this.callback = callback;
	}

	@Override
	protected String[] doInBackground(AssetFileDescriptor... descriptors) {
		// Only the first descriptor is used. The task takes it over and closes it whether the read
		// succeeds or fails.
		AssetFileDescriptor descriptor = descriptors[0];
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
			return readTags(retriever);
		} catch (RuntimeException e) {
			return null;
		} finally {
			try {
				// The retriever is released before the descriptor is closed, so it never reads
				// from a closed file.
				retriever.release();
				descriptor.close();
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
