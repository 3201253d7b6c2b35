/*
 * Holds the episode screen's cache receiver and, when run, empties that receiver's episode status
 * text.
 */
package com.zenbetro.rodziahabdulrahman;

/**
 * Clears the episode screen's status line after the delete message.
 */
public class ClearStatusRunnable implements Runnable {
	final Podcast20212_Episode$AudioCacheServiceReceiver receiver;

	public ClearStatusRunnable(Podcast20212_Episode$AudioCacheServiceReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public void run() {
		receiver.episode.setStatusText("");
	}
}
