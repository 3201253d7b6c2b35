/*
 * Reacts only to user drags: each change either seeks the service or stores the progress in the
 * episode's audio cache, then shows the new time.
 */
package com.zenbetro.rodziahabdulrahman;

import android.widget.SeekBar;

/**
 * A seek by the user moves the player when the shown episode is the one playing, and is stored as
 * the episode's resume position otherwise.
 */
public class SeekChangeListener implements SeekBar.OnSeekBarChangeListener {
	final Podcast20212_Episode episode;

	public SeekChangeListener(Podcast20212_Episode episode) {
		this.episode = episode;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Progress set by code, such as the seek-bar updates, is ignored, so it never triggers a
		// seek.
		if (!fromUser) {
			return;
		}
		AudioService service = episode.audioService;
		// The player is moved only when it is prepared, plays a file of this playlist and is on
		// this screen's track; the index test alone could match another playlist's track at the
		// same position.
		if (service != null && episode.playlist != null && service.isPrepared()
				&& episode.playlist.contains(service.getCurrentFile())
				&& service.getCurrentTrackIndex() == episode.currentTrack) {
			service.seekTo(progress);
		} else if (episode.audioCache != null && episode.playlist != null) {
			episode.audioCache.setProgress(episode.getCurrentFileUri(), progress);
		}
		// The time label follows the drag in both cases.
		episode.setCurrentTime(TimeFormat.formatPosition(progress));
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
