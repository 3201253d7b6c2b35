package com.zenbetro.rodziahabdulrahman;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Receiver for audio service 
public class Podcast20212_Episode$AudioServiceReceiver extends BroadcastReceiver {
	final Podcast20212_Episode episode;

	public Podcast20212_Episode$AudioServiceReceiver(Podcast20212_Episode episode)
	{
		super();
		this.episode = episode;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();

		if ("com.zenbetro.rodziahabdulrahman.broadcast.STATE_CHANGED".equals(action)) {
			// AudioService state changed
			String playerStateName = intent.getStringExtra("com.zenbetro.rodziahabdulrahman.extra.STATE");
			int playerType = intent.getIntExtra("com.zenbetro.rodziahabdulrahman.extra.PLAYER_TYPE", 0);
			AudioItem item = intent.getParcelableExtra("com.zenbetro.rodziahabdulrahman.extra.CURRENT_ITEM");

			// State is applied only when it comes from player type 2 and this playlist's current
			// item is the track shown here. Any other state resets the bar and buttons and stops
			// the timer.
			if (playerType == 2 && 
					episode.playlist != null && item != null && 
					episode.playlist.getCurrentIndex() == episode.currentTrack && 
					item.matches(episode.playlist.getCurrentItem())) {

				// The STATE extra must name a PlayerState constant; valueOf throws otherwise.
				PlayerState playerState = PlayerState.valueOf(playerStateName);
				Podcast20212_Episode.updatePlayerState(episode, playerState);

				// Update goto-current item
				if (playerState == PlayerState.Playing) {
					// Playing may mean the playlist moved to another track, so the go-to item is
					// re-evaluated.
					episode.updateGotoItem();
				}
			} else {
				// The current playlist is not the same as this one, stop the ticker
				episode.resetProgress();
				Podcast20212_Episode.showPlayButton(episode);
				episode.stopTimer();
			}
		} else if ("com.zenbetro.rodziahabdulrahman.broadcast.POSITION_CHANGED".equals(action)) {

			String changedFile = intent.getStringExtra("com.zenbetro.rodziahabdulrahman.extra.FILE");
			if (episode.isCurrentFile(changedFile)) {
				// Set the new position
				int newPosition = intent.getIntExtra("com.zenbetro.rodziahabdulrahman.extra.SEEK_POSITION", 0);
				if (episode.getSeekBar() != null) {
					// The new position is written to both the seek bar and the cache, so the
					// resume point follows external seeks.
					episode.seekBar.setProgress(newPosition);
					episode.setCurrentTime(TimeFormat.formatPosition(newPosition));
				}
				if (episode.audioCache != null)
					episode.audioCache.setProgress(changedFile, newPosition);
			}

		} else if ("com.zenbetro.rodziahabdulrahman.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			// Nothing to do
		} else if ("com.zenbetro.rodziahabdulrahman.broadcast.TRACK_CHANGED".equals(action)) {
			// Current track changed, check if track index differs from the current track. If so,
			// change the view to the new track information
			int newIndex = intent.getIntExtra("com.zenbetro.rodziahabdulrahman.extra.TRACK_INDEX", -1);
			if (newIndex != episode.currentTrack) {
				Podcast20212_Episode.changeTrack(episode, newIndex);
			}

		} else if ("com.zenbetro.rodziahabdulrahman.broadcast.ERROR".equals(action)) {
			// An error occurred
			if (episode.audioService != null) {
				// The error label is shown only while the audio service is bound.
				Podcast20212_Episode.showCacheStatus(episode, CacheStatus.ERROR);
			}
		}
	}
}
