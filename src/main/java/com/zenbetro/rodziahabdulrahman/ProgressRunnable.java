/*
 * One tick: updates the seek bar only while the service is bound and playing, so a paused or
 * unbound screen leaves the bar as it is.
 */
package com.zenbetro.rodziahabdulrahman;

/**
 * Moves the episode screen's seek bar along while the service plays; updateSeekBar posts it again
 * a second later.
 */
public class ProgressRunnable implements Runnable {
	final Podcast20212_Episode episode;

	public ProgressRunnable(Podcast20212_Episode episode) {
		this.episode = episode;
	}

	@Override
	public void run() {
		if (episode.audioService != null && episode.audioService.isPlaying()) {
			episode.updateSeekBar();
		}
	}
}
