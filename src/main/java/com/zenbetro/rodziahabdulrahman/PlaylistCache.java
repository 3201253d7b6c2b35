/*
 * Turns a Playlist into JSON and back, tracking progress in a volatile TaskState so a CANCELLED
 * set on another thread is seen by load's checks. load sets playlist and timestamp only on
 * success, ending in DONE; write stamps the current time and writes UTF-8 JSON through the given
 * stream. The keys write stores are the ones load reads.
 */
package com.zenbetro.rodziahabdulrahman;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A playlist saved as JSON in the app's files, with the time it was saved.
 */
public class PlaylistCache {
	volatile TaskState state = TaskState.PENDING;
	/** When the playlist was saved, in milliseconds since the epoch */
	long timestamp;
	Playlist playlist;

	public PlaylistCache() {
	}

	public PlaylistCache(Playlist playlist) {
		this.playlist = playlist;
	}

	public boolean isCancelled() {
		return state == TaskState.CANCELLED;
	}

	/**
	 * Reads the playlist saved in filename. A file that is not JSON of a saved playlist leaves the
	 * state ERROR.
	 * 
	 * @throws java.io.FileNotFoundException when there is no such file
	 */
	public void load(Context context, String filename) throws IOException {
		// A cancel before the start keeps the state CANCELLED and opens nothing.
		if (isCancelled()) {
			return;
		}
		state = TaskState.RUNNING;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		InputStream in = context.openFileInput(filename);
		try {
			byte[] buffer = new byte[8192];
			int count;
			// Cancellation is polled between 8 KB chunks, so a cancelled read stops within one
			// chunk.
			while ((count = in.read(buffer)) != -1 && !isCancelled()) {
				bytes.write(buffer, 0, count);
			}
		} finally {
			// The stream is closed even when a read throws; that IOException then reaches the
			// caller with the state still RUNNING.
			in.close();
		}
		if (isCancelled()) {
			return;
		}
		try {
			// uri, type, items, id and timestamp are required, since getX throws JSONException;
			// other keys default through optX, e.g. a missing title becomes empty and a missing
			// duration 0.
			JSONObject json = new JSONObject(bytes.toString("UTF-8"));
			JSONArray tracks = json.getJSONArray("items");
			List<AudioItem> items = new ArrayList<AudioItem>();
			for (int i = 0; i < tracks.length(); i++) {
				JSONObject track = tracks.getJSONObject(i);
				// JSONObject.put with a null value removes the key, so a null description written
				// by write is absent here and comes back as null.
				items.add(new AudioItem(track.getString("uri"), track.optString("title"),
						track.has("description") ? track.getString("description") : null,
						TrackType.valueOf(track.getString("type")), track.optString("artist"),
						track.optString("album"), track.optString("date"), track.optInt("duration")));
			}
			playlist = new Playlist(json.getString("id"), json.optString("name"), json.optString("description"),
					json.optString("author"), json.optString("category"), json.optString("imageUrl"),
					json.optString("folder"), json.optString("episodeActivity"), items);
			// A saved index outside the track list becomes -1 through setCurrentIndex; a missing
			// one is -1 too.
			playlist.setCurrentIndex(json.optInt("currentIndex", -1));
			timestamp = json.getLong("timestamp");
			state = TaskState.DONE;
		} catch (JSONException e) {
			state = TaskState.ERROR;
		} catch (IllegalArgumentException e) {
			state = TaskState.ERROR;
		}
	}

	/**
	 * Writes the playlist with the current time as its save time.
	 */
	public void write(DataOutputStream dos) throws IOException {
		try {
			// The field is set before writing, so after write it holds the save time just stored.
			timestamp = System.currentTimeMillis();
			JSONObject json = new JSONObject();
			json.put("timestamp", timestamp);
			json.put("id", playlist.getId());
			json.put("name", playlist.getName());
			json.put("description", playlist.getDescription());
			json.put("author", playlist.getAuthor());
			json.put("category", playlist.getCategory());
			json.put("imageUrl", playlist.getImageUrl());
			json.put("folder", playlist.getFolder());
			json.put("episodeActivity", playlist.getEpisodeActivity());
			json.put("currentIndex", playlist.getCurrentIndex());
			JSONArray tracks = new JSONArray();
			for (int i = 0; i < playlist.size(); i++) {
				AudioItem item = playlist.getItem(i);
				JSONObject track = new JSONObject();
				track.put("uri", item.getUri());
				track.put("title", item.getTitle());
				track.put("description", item.getDescription());
				track.put("type", item.getType().name());
				track.put("artist", item.getArtist());
				track.put("album", item.getAlbum());
				track.put("date", item.getDate());
				track.put("duration", item.getDuration());
				tracks.put(track);
			}
			json.put("items", tracks);
			// Only the JSON bytes are written, with no length prefix; load reads to end of file,
			// so the file must hold this one playlist.
			dos.write(json.toString().getBytes("UTF-8"));
		} catch (JSONException e) {
			// Wrapped so callers only deal with IOException.
			throw new IOException(e);
		}
	}
}
