/*
 * Forwards clicks to the static play method with the screen and its playbackMode, read at click
 * time so a changed mode is used.
 */
package com.zenbetro.rodziahabdulrahman;

import android.view.View;

/**
 * The episode screen's play button: plays the shown episode in the stored play mode.
 */
public class PlayClickListener implements View.OnClickListener {
	final Podcast20212_Episode episode;

	PlayClickListener(Podcast20212_Episode episode) {
		this.episode = episode;
	}

	@Override
	public void onClick(View view) {
		Podcast20212_Episode.play(episode, episode.playbackMode);
	}
}
