/*
 * Connection callbacks write the bound service and bound flag into the list screen. On connect the
 * screen's playlist is reconciled with the service and the list redrawn, and the options menu is
 * rebuilt in every case.
 */
package com.zenbetro.rodziahabdulrahman;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * The list screen's connection to the audio service: once bound, the screen's playlist is
 * reconciled with what the service plays and the rows are redrawn.
 */
public class PlayerServiceConnection implements ServiceConnection {
	final Podcast20212 podcast;

	public PlayerServiceConnection(Podcast20212 podcast) {
		this.podcast = podcast;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		// The cast assumes the binder is this app's ServiceBinder wrapping an AudioService; any
		// other binder throws ClassCastException.
		podcast.audioService = (AudioService) ((ServiceBinder) binder).getService();
		podcast.isServiceBound = true;
		// Without a playlist there is nothing to reconcile or redraw.
		if (podcast.playlist != null) {
			Podcast20212.reconcilePlaylist(podcast, podcast.playlist);
			podcast.updateListAdapter(podcast.getListView());
		}
		podcast.invalidateOptionsMenu();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// Called when the service's process is lost, not on unbind; clearing the reference stops
		// the screen calling a dead service.
		podcast.audioService = null;
		podcast.isServiceBound = false;
	}
}
