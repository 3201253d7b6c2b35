/*
 * Base for services that queue intents naming a cache file. onStartCommand records each intent
 * before IntentService queues it, onHandleIntent takes it off the record before passing it to the
 * subclass's handle, and onDestroy cancels whatever is still recorded. The shared list is locked
 * because onStartCommand and onDestroy run on the main thread while onHandleIntent runs on the
 * worker.
 */
package com.zenbetro.rodziahabdulrahman;

import android.app.IntentService;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Common part of the cache saver and loader: each intent names a file in the app's private files
 * and is handled off the main thread, one after another. An intent still waiting when the service
 * is destroyed is dropped with a CANCELLED broadcast.
 */
public abstract class CacheFileService extends IntentService {
	private final String cancelledAction;

	/** Intents started and not yet handled */
	private final List<Intent> waiting = new ArrayList<Intent>();

	CacheFileService(String name, String cancelledAction) {
		super(name);
		this.cancelledAction = cancelledAction;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		synchronized (waiting) {
			waiting.add(intent);
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		List<Intent> dropped;
		synchronized (waiting) {
			dropped = new ArrayList<Intent>(waiting);
			waiting.clear();
		}
		for (Intent intent : dropped) {
			broadcast(cancelledAction, intent.getStringExtra("com.zenbetro.rodziahabdulrahman.extra.FILENAME"));
		}
		super.onDestroy();
	}

	@Override
	protected final void onHandleIntent(Intent intent) {
		synchronized (waiting) {
			// Intent does not override equals, so this matches the very object recorded in
			// onStartCommand.
			if (!waiting.remove(intent)) {
				// Already reported as cancelled by onDestroy.
				return;
			}
		}
		handle(intent, intent.getStringExtra("com.zenbetro.rodziahabdulrahman.extra.FILENAME"));
	}

	/**
	 * Handles one intent on the worker thread.
	 */
	abstract void handle(Intent intent, String filename);

	/**
	 * Carries the filename under the same extra key the intents use, so receivers can tell which
	 * file the broadcast is about.
	 */
	final void broadcast(String action, String filename) {
		Intent intent = new Intent(action);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.zenbetro.rodziahabdulrahman.extra.FILENAME", filename);
		sendBroadcast(intent);
	}
}
