/*
 * Click listener that only forwards to the episode screen's pausePlayback; the clicked view is
 * ignored.
 */
package com.zenbetro.rodziahabdulrahman;

import android.view.View;

/**
 * The episode screen's pause button.
 */
public class PauseClickListener implements View.OnClickListener {
	final Podcast20212_Episode episode;

	PauseClickListener(Podcast20212_Episode episode) {
		this.episode = episode;
	}

	@Override
	public void onClick(View view) {
		episode.pausePlayback();
	}
}
