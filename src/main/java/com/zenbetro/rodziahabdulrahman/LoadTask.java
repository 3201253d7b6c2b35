/*
 * Base of the background track-info loads. Subclasses do the work in doInBackground and receive
 * the result through deliver, which the final onPostExecute calls on the main thread only for a
 * task that was not cancelled. readTags is a shared helper that turns a retriever's tags into a
 * fixed four-element array.
 */
package com.zenbetro.rodziahabdulrahman;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

/**
 * Common base of the track-info tasks: the result goes to the task's callback on the main thread
 * unless the task was cancelled.
 */
public abstract class LoadTask<Params, Result> extends AsyncTask<Params, Void, Result> {
	@Override
	protected final void onPostExecute(Result result) {
		if (!isCancelled()) {
			deliver(result);
		}
	}

	abstract void deliver(Result result);

	/**
	 * @return title, artist, album and year, each empty when the file has none
	 */
	static String[] readTags(MediaMetadataRetriever retriever) {
		int[] keys = { MediaMetadataRetriever.METADATA_KEY_TITLE, MediaMetadataRetriever.METADATA_KEY_ARTIST,
				MediaMetadataRetriever.METADATA_KEY_ALBUM, MediaMetadataRetriever.METADATA_KEY_YEAR };
		String[] tags = new String[keys.length];
		for (int i = 0; i < keys.length; i++) {
			String value = retriever.extractMetadata(keys[i]);
			// Absent tags become empty strings, so callers can test length without a null check;
			// the order is title, artist, album, year.
			tags[i] = value != null ? value : "";
		}
		return tags;
	}
}
