/*
 * Handles broadcasts from the playlist manager service for the list activity. A loaded or expanded
 * playlist is taken from the manager's static slot, given repeat OFF and the activity's shuffle
 * mode, reconciled with what the player service holds, and shown in the list; it is pushed back to
 * the service when the service was already on this playlist. A not-loaded result starts an
 * expansion from bundled resources, and an expansion error hides the refresh spinner. Only the
 * loaded branch requests a save, while the expand request that produces PLAYLIST_EXPANDED already
 * asks the manager to save afterwards.
 */
package com.zenbetro.rodziahabdulrahman;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast20212$PlaylistManagerReceiver extends BroadcastReceiver
{
    final Podcast20212 activity;

    public Podcast20212$PlaylistManagerReceiver(final Podcast20212 podcast) {
        this.activity = podcast;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Starts true and is cleared only when the service is unbound or holds a different
        // playlist. A bound service with no playlist still counts as playing this one.
        boolean playingThisPlaylist = true;
        final String action = intent.getAction();
        if ("com.zenbetro.rodziahabdulrahman.Podcast20212.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Evaluated before activity.playlist is replaced, so it compares the service against
            // the old playlist. The grouping by precedence is: null service, or (the service has a
            // playlist and it is not the same one).
            if (this.activity.audioService == null || this.activity.audioService.getPlaylist() != null && !this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist)) {
                playingThisPlaylist = false;
            }
            // Repeat is forced to OFF, whatever mode the loaded playlist had.
            final RepeatMode repeatMode = RepeatMode.OFF;
            // Read before the swap, so the mode comes from the old playlist, else from the
            // service, else SEQUENTIAL.
            final ShuffleMode shuffleMode = this.activity.getShuffleMode();
            final Playlist playlist = Podcast20212_PlaylistManager.getPlaylist();
            if (playlist != null) {
                this.activity.playlist = playlist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setShuffleMode(shuffleMode);
                // Carries the service's current track and player state into the new object when
                // both describe the same playlist, then hands it to the service.
                Podcast20212.reconcilePlaylist(this.activity, this.activity.playlist);
                this.activity.updateListAdapter(this.activity.getListView());
                // Writes the just-loaded playlist back through the manager service. The
                // PLAYLIST_SAVED reply is ignored below.
                this.activity.savePlaylist();
                // A true flag implies audioService was non-null when it was checked, because a
                // null service clears the flag above.
                if (playingThisPlaylist) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.syncPlaylist();
                }
                this.activity.invalidateOptionsMenu();
            }
        }
        else if ("com.zenbetro.rodziahabdulrahman.Podcast20212.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // Nothing was loaded, so the playlist is rebuilt from bundled resources. The EXPANDED
            // broadcast then comes back to this receiver.
            this.activity.expandPlaylist();
        }
        else if ("com.zenbetro.rodziahabdulrahman.Podcast20212.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Same test as in the loaded branch, made before the playlist is swapped.
            if (this.activity.audioService == null || this.activity.audioService.getPlaylist() != null && !this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist)) {
                playingThisPlaylist = false;
            }
            final RepeatMode repeatMode = RepeatMode.OFF;
            final ShuffleMode shuffleMode = this.activity.getShuffleMode();
            final Playlist playlist = Podcast20212_PlaylistManager.getPlaylist();
            if (playlist != null) {
                this.activity.playlist = playlist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setShuffleMode(shuffleMode);
                Podcast20212.reconcilePlaylist(this.activity, this.activity.playlist);
                this.activity.updateListAdapter(this.activity.getListView());
                if (playingThisPlaylist) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.syncPlaylist();
                }
                this.activity.invalidateOptionsMenu();
            }
            // Runs even when the manager's slot is empty, so the spinner stops whatever the
            // result.
            this.activity.hideRefreshProgress();
        }
        else if (!"com.zenbetro.rodziahabdulrahman.Podcast20212.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action) && "com.zenbetro.rodziahabdulrahman.Podcast20212.PlaylistManager.broadcast.ERROR".equals(action)) {
            final String status = intent.getStringExtra("com.zenbetro.rodziahabdulrahman.PlaylistManager.extra.STATUS");
            if (status != null) {
                // valueOf throws IllegalArgumentException for a string that is not a
                // PlaylistStatus constant name.
                switch (PlaylistStatus.valueOf(status)) {
                    // Only an expansion failure clears the spinner; other error statuses are
                    // ignored here.
                    case ERROR_EXPANDING: {
                        this.activity.hideRefreshProgress();
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        }
    }
}
