/*
 * Runs File.delete on the given path in the background and passes its result to the callback.
 */
package com.zenbetro.rodziahabdulrahman;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes a file off the main thread, then hands the result to its {@link DeleteCallback} on the
 * main thread.
 */
public class DeleteFileTask extends AsyncTask<String, Void, Boolean> {
	private final DeleteCallback callback;

	public DeleteFileTask(DeleteCallback callback) {
		this.callback = callback;
	}

	@Override
	protected Boolean doInBackground(String... filepaths) {
		// Only the first path is used; false comes back both when the file is missing and when it
		// cannot be removed.
		return new File(filepaths[0]).delete();
	}

	@Override
	protected void onPostExecute(Boolean deleted) {
		callback.onDeleted(deleted);
	}
}
