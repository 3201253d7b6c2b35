/*
 * Mirrors player-service broadcasts into the list activity, but only while the activity's playlist
 * is the one the service is playing; broadcasts for any other playlist are ignored. State changes
 * redraw the list, position updates move the seek bar and the current-time label, and errors with
 * a message replace the status text. TRACK_CHANGED and NOW_PLAYING_TEXT_CHANGED are received but
 * change nothing.
 */
package com.zenbetro.rodziahabdulrahman;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Podcast20212$AudioServiceReceiver extends BroadcastReceiver
{
    final Podcast20212 activity;

    public Podcast20212$AudioServiceReceiver(final Podcast20212 podcast) {
        this.activity = podcast;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        // isPlayingThisPlaylist is false while the service is unbound or no playlist exists, so
        // nothing here runs before binding has completed.
        if (this.activity.isPlayingThisPlaylist()) {
            if ("com.zenbetro.rodziahabdulrahman.broadcast.STATE_CHANGED".equals(action)) {
                final BaseAdapter baseAdapter = (BaseAdapter)this.activity.getListAdapter();
                if (baseAdapter != null) {
                    baseAdapter.notifyDataSetChanged();
                }
            }
            else if ("com.zenbetro.rodziahabdulrahman.broadcast.POSITION_CHANGED".equals(action)) {
                // seekBar is cleared in onStop. A null bar also skips the time label, so both
                // always move together.
                if (this.activity.seekBar != null) {
                    // A missing extra reads as 0, which puts the bar and the label at the start.
                    final int position = intent.getIntExtra("com.zenbetro.rodziahabdulrahman.extra.SEEK_POSITION", 0);
                    this.activity.seekBar.setProgress(position);
                    Podcast20212.setCurrentTime(this.activity, TimeFormat.formatPosition(position));
                }
            }
            else if ("com.zenbetro.rodziahabdulrahman.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // Nothing to do
            }
            else if (!"com.zenbetro.rodziahabdulrahman.broadcast.TRACK_CHANGED".equals(action) && "com.zenbetro.rodziahabdulrahman.broadcast.ERROR".equals(action)) {
                final String message = intent.getStringExtra("com.zenbetro.rodziahabdulrahman.extra.ERROR_MESSAGE");
                if (message != null) {
                    this.activity.setStatusText(message);
                }
            }
        }
    }
}
