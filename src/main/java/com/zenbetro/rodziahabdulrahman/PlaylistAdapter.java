/*
 * ListView adapter over a Playlist that may be swapped or null; each setter calls
 * notifyDataSetChanged so the list redraws. Rows are recycled through convertView and filled with
 * the item title and a status line chosen in getStatusText from the player state or the cache
 * store.
 */
package com.zenbetro.rodziahabdulrahman;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Rows of the list screen: each episode's title, and the player's state on the current episode
 * or else the episode's cache status.
 */
public class PlaylistAdapter extends BaseAdapter {
	private final Context context;
	private Playlist playlist;
	private CacheStore cacheStore;

	public PlaylistAdapter(Context context, Playlist playlist, AudioCacheService cacheService) {
		this.context = context;
		this.playlist = playlist;
		// The service is kept as a CacheStore, so status lookups go through that interface and
		// setCacheStore can supply any other store.
		this.cacheStore = cacheService;
	}

	public void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
		notifyDataSetChanged();
	}

	public void setCacheService(AudioCacheService cacheService) {
		setCacheStore(cacheService);
	}

	public void setCacheStore(CacheStore cacheStore) {
		this.cacheStore = cacheStore;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null playlist shows an empty list rather than failing.
		return playlist != null ? playlist.size() : 0;
	}

	@Override
	public AudioItem getItem(int position) {
		return playlist != null ? playlist.getItem(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Row ids are positions, so they do not follow an item when the playlist changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		// Only a null convertView inflates a new row; a recycled row has both texts overwritten,
		// so no old values remain.
		if (row == null) {
			row = LayoutInflater.from(context).inflate(R.layout.podcast_list_item, parent, false);
		}
		AudioItem item = getItem(position);
		((TextView) row.findViewById(R.id.title_text)).setText(item != null ? item.getTitle() : "");
		((TextView) row.findViewById(R.id.status_text)).setText(getStatusText(position, item));
		return row;
	}

	private String getStatusText(int position, AudioItem item) {
		if (item == null) {
			return "";
		}
		// On the current row Playing, Paused and Preparing get their own labels, while Stopped
		// falls through to the cache status like any other row.
		if (playlist.isCurrentIndex(position)) {
			PlayerState state = playlist.getPlayerState();
			if (state == PlayerState.Playing) {
				return context.getString(R.string.status_playing);
			} else if (state == PlayerState.Paused) {
				return context.getString(R.string.status_paused);
			} else if (state == PlayerState.Preparing) {
				return context.getString(R.string.buffering);
			}
		}
		return cacheStore != null ? cacheStore.getStatus(item.getUri()).getLabel(context) : "";
	}
}
