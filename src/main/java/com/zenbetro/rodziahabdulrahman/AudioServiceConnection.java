/*
 * Hands the bound audio service to the episode screen and brings the screen in line with it; on
 * disconnect the screen drops its reference and its bound flag.
 */
package com.zenbetro.rodziahabdulrahman;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * The episode screen's connection to the audio service: once bound, the seek bar, the buttons,
 * the status line and the go-to item follow the service.
 */
public class AudioServiceConnection implements ServiceConnection {
	final Podcast20212_Episode episode;

	public AudioServiceConnection(Podcast20212_Episode episode) {
		this.episode = episode;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		AudioService service = (AudioService) ((ServiceBinder) binder).getService();
		episode.audioService = service;
		episode.serviceBound = true;
		episode.updateSeekBar();
		// The player state is copied only when the service is on this screen's playlist and track;
		// otherwise the screen keeps its own buttons, since the service is playing something else.
		if (episode.playlist != null && episode.currentTrack != -1
				&& episode.playlist.contains(service.getCurrentFile())
				&& service.getCurrentTrackIndex() == episode.currentTrack) {
			Podcast20212_Episode.updatePlayerState(episode, service.getState());
		}
		episode.updateGotoItem();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		episode.audioService = null;
		episode.serviceBound = false;
	}
}
