/*
 * Each run flips the current-time view between visible and invisible, so repeated runs make it
 * blink.
 */
package com.zenbetro.rodziahabdulrahman;

import android.view.View;
import android.widget.TextView;

/**
 * Blinks the episode screen's current time while playback is paused.
 */
public class PeriodicTick implements Runnable {
	final Podcast20212_Episode episode;

	public PeriodicTick(Podcast20212_Episode episode) {
		this.episode = episode;
	}

	@Override
	public void run() {
		// The view is looked up once and cached in the screen's field; if the layout has no such
		// view, every run does nothing.
		if (episode.currentTimeText == null) {
			episode.currentTimeText = (TextView) episode.findViewById(R.id.time_current);
		}
		if (episode.currentTimeText != null) {
			episode.currentTimeText.setVisibility(
					episode.currentTimeText.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
		}
	}
}
