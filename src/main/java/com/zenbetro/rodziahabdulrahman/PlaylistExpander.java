/*
 * Builder for Playlist: setters return this for chaining, addTracks appends parsed tracks, and
 * build assembles the playlist and applies the repeat and shuffle modes. A volatile TaskState lets
 * cancel make build return null; it is checked before any work and again before the playlist is
 * handed out.
 */
package com.zenbetro.rodziahabdulrahman;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a playlist from its settings and from the track arrays. With a context set by
 * {@link #setContext(Context)}, {@link #build()} reads the Podcast20212_track_* arrays itself, so
 * the direct path gives the same tracks as the playlist manager's expansion.
 */
public class PlaylistExpander {
	/**
	 * Volatile so a cancel made on another thread is seen by build's checks.
	 */
	private volatile TaskState state = TaskState.PENDING;
	private String id;
	private String packageName;
	private String name;
	private String description;
	private String author;
	private String category;
	private String imageUrl;
	private String episodeActivity;
	private Context context;
	private ExpandTrigger trigger = ExpandTrigger.MANUAL;
	private ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
	private RepeatMode repeatMode = RepeatMode.OFF;
	private final List<AudioItem> items = new ArrayList<AudioItem>();

	/**
	 * A new playlist of this app: its id is the package name and the playlist name.
	 */
	public PlaylistExpander(Context owner) {
		// Only packageName is set here; build then forms the id from it and the name.
		this.packageName = owner.getPackageName();
	}

	/**
	 * Expands an existing playlist again, keeping its id and name.
	 */
	public PlaylistExpander(String id, String name) {
		// build uses this id as given, so packageName stays null.
		this.id = id;
		this.name = name;
	}

	public PlaylistExpander setName(String name) {
		this.name = name;
		return this;
	}

	public PlaylistExpander setContext(Context context) {
		this.context = context;
		return this;
	}

	public PlaylistExpander setTrigger(ExpandTrigger trigger) {
		this.trigger = trigger;
		return this;
	}

	public PlaylistExpander setShuffleMode(ShuffleMode shuffleMode) {
		this.shuffleMode = shuffleMode;
		return this;
	}

	public PlaylistExpander setRepeatMode(RepeatMode repeatMode) {
		this.repeatMode = repeatMode;
		return this;
	}

	public PlaylistExpander setEpisodeActivity(String episodeActivity) {
		this.episodeActivity = episodeActivity;
		return this;
	}

	public PlaylistExpander setDescription(String description) {
		this.description = description;
		return this;
	}

	public PlaylistExpander setAuthor(String author) {
		this.author = author;
		return this;
	}

	public PlaylistExpander setCategory(String category) {
		this.category = category;
		return this;
	}

	public PlaylistExpander setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
		return this;
	}

	/**
	 * Adds one track per file. Missing titles, descriptions and types are empty, null and
	 * PODCAST.
	 */
	public PlaylistExpander addTracks(String[] files, String[] titles, String[] descriptions, String[] types) {
		for (int i = 0; i < files.length; i++) {
			// Only files sets the track count; shorter parallel arrays fill the rest with
			// defaults, e.g. 3 files and 2 titles give the third track an empty title.
			String title = i < titles.length ? titles[i] : "";
			String description = i < descriptions.length ? descriptions[i] : null;
			// An empty type string also means PODCAST; an unknown name makes TrackType.valueOf
			// throw IllegalArgumentException.
			TrackType type = i < types.length && types[i].length() > 0 ? TrackType.valueOf(types[i])
					: TrackType.PODCAST;
			// Artist, album and date start empty and duration 0.
			items.add(new AudioItem(files[i], title, description, type, "", "", "", 0));
		}
		return this;
	}

	/**
	 * @return the playlist, or null when the expansion was cancelled
	 */
	public Playlist build() {
		// A cancel before build returns null without reading resources or changing the state.
		if (state == TaskState.CANCELLED) {
			return null;
		}
		state = TaskState.RUNNING;
		// Without a context only tracks added through addTracks are used.
		if (context != null) {
			Resources resources = context.getResources();
			addTracks(resources.getStringArray(R.array.Podcast20212_track_files),
					resources.getStringArray(R.array.Podcast20212_track_titles),
					resources.getStringArray(R.array.Podcast20212_track_descriptions),
					resources.getStringArray(R.array.Podcast20212_track_types));
		}
		// The folder is the part of the name before its first slash.
		String folder = name != null && name.indexOf('/') > 0 ? name.substring(0, name.indexOf('/')) : "";
		// E.g. package pkg and name News/Daily give id pkg:News/Daily when no id was given.
		Playlist playlist = new Playlist(id != null ? id : packageName + ":" + name, name, description,
				author, category, imageUrl, folder,
				episodeActivity, items);
		playlist.setRepeatMode(repeatMode);
		playlist.setShuffleMode(shuffleMode);
		// A cancel that arrives while building still discards the finished playlist, and the state
		// stays CANCELLED.
		if (state == TaskState.CANCELLED) {
			return null;
		}
		state = TaskState.DONE;
		return playlist;
	}

	public void cancel() {
		state = TaskState.CANCELLED;
	}

	public boolean isPending() {
		return state == TaskState.PENDING;
	}

	public boolean isRunning() {
		return state == TaskState.RUNNING;
	}

	public boolean isCancelled() {
		return state == TaskState.CANCELLED;
	}
}
