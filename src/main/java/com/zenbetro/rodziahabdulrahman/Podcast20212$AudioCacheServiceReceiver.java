/*
 * Reacts to audio-cache broadcasts for the list activity it is built with, reading and writing
 * that activity's package-visible fields directly. A status change redraws the list. A finished or
 * already-cached download of a URI in the current playlist starts playback when the broadcast asks
 * for autoplay. A deletion of such a URI shows a toast, and loading this screen's cache file
 * restarts the cache-load task. Errors that carry a message are toasted. The activity registers it
 * in onStart and unregisters it in onStop, so it acts only while the activity is started.
 */
package com.zenbetro.rodziahabdulrahman;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast20212$AudioCacheServiceReceiver extends BroadcastReceiver
{
    /**
     * Set once from the constructor. Every branch below dereferences it without a null check.
     */
    final Podcast20212 activity;

    public Podcast20212$AudioCacheServiceReceiver(final Podcast20212 podcast) {
        this.activity = podcast;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if ("com.zenbetro.rodziahabdulrahman.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            // The cast needs the list adapter to be a BaseAdapter. It is null until
            // updateListAdapter has installed one, hence the check; notifyDataSetChanged makes the
            // list rebuild its rows so they show the new cache status.
            final BaseAdapter baseAdapter = (BaseAdapter)this.activity.getListAdapter();
            if (baseAdapter != null) {
                baseAdapter.notifyDataSetChanged();
            }
        }
        else if ("com.zenbetro.rodziahabdulrahman.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.zenbetro.rodziahabdulrahman.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
            final String uri = intent.getStringExtra("com.zenbetro.rodziahabdulrahman.extra.FROM_URI");
            if (uri != null && uri.length() > 0) {
                // -1 is the not-found value compared against below. It is also the default when no
                // playlist exists yet, and both cases skip autoplay.
                int index = -1;
                if (this.activity.playlist != null) {
                    index = this.activity.playlist.indexOfUri(uri);
                }
                // AUTOPLAY defaults to false, so a download requested without the extra never
                // starts playback. The context menu's download-and-play intent sets it to true.
                if (index != -1 && intent.getBooleanExtra("com.zenbetro.rodziahabdulrahman.extra.AUTOPLAY", false)) {
                    // A bound service gets this playlist and a sync first, so the TRACK_INDEX in
                    // the PLAY intent refers to the same list. When unbound, the PLAY intent alone
                    // starts the service and bindAudioService connects to it afterwards.
                    if (this.activity.audioService != null) {
                        this.activity.audioService.setPlaylist(this.activity.playlist);
                        this.activity.audioService.syncPlaylist();
                        this.activity.audioService.setUserAction(true);
                    }
                    final Intent playIntent = new Intent("com.zenbetro.rodziahabdulrahman.audio.action.PLAY", null, this.activity, AudioService.class);
                    playIntent.putExtra("com.zenbetro.rodziahabdulrahman.extra.TRACK_INDEX", index);
                    // Player type 2 is the same value that onClick and bindAudioService send.
                    playIntent.putExtra("com.zenbetro.rodziahabdulrahman.extra.PLAYER_TYPE", 2);
                    this.activity.startService(playIntent);
                    // bindAudioService returns at once when already bound or binding, so calling
                    // it on every autoplay download adds no second bind.
                    this.activity.bindAudioService();
                }
            }
        }
        else if ("com.zenbetro.rodziahabdulrahman.AudioCache.broadcast.DELETED".equals(action)) {
            final String uri = intent.getStringExtra("com.zenbetro.rodziahabdulrahman.extra.FROM_URI");
            // Only deletions of a URI present in the current playlist are reported; other URIs
            // pass silently, as does any deletion while no playlist exists.
            if (uri != null && uri.length() > 0 && this.activity.playlist != null && this.activity.playlist.indexOfUri(uri) != -1) {
                Toast.makeText(this.activity, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
            }
        }
        else if ("com.zenbetro.rodziahabdulrahman.AudioCache.broadcast.LOADED".equals(action)) {
            final String filename = intent.getStringExtra("com.zenbetro.rodziahabdulrahman.extra.FILENAME");
            // LOADED may refer to a different cache file. Only an exact, case-sensitive match on
            // this screen's file name continues; a missing name returns too.
            if (filename == null || !filename.equals("Podcast20212_cache.dat")) {
                return;
            }
            // Starts a fresh CacheLoadTask, which replaces the activity's reference to any earlier
            // one. The redraw then follows.
            Podcast20212.startCacheLoadTask(this.activity);
            final BaseAdapter baseAdapter = (BaseAdapter)this.activity.getListAdapter();
            if (baseAdapter != null) {
                baseAdapter.notifyDataSetChanged();
            }
        }
        else if (!"com.zenbetro.rodziahabdulrahman.AudioCache.broadcast.CANCELLED".equals(action) && "com.zenbetro.rodziahabdulrahman.AudioCache.broadcast.ERROR".equals(action)) {
            final String message = intent.getStringExtra("com.zenbetro.rodziahabdulrahman.extra.ERROR_MESSAGE");
            // A missing or empty message is dropped rather than shown as a blank toast.
            if (message != null && message.length() > 0) {
                Toast.makeText(this.activity, message, Toast.LENGTH_LONG).show();
            }
        }
    }
}
