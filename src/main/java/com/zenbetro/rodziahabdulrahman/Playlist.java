/*
 * Holds one playlist's descriptive fields, its own copy of the track list and a mutable cursor:
 * current index, repeat and shuffle mode and player state. movePrevious and moveNext read
 * repeatMode to decide wrapping and repeats. Comparison has two levels, isSamePlaylist by id and
 * matches by id, tracks and index. Index -1 means no current track, and the lookups turn
 * out-of-range indices into null or -1 instead of throwing.
 */
package com.zenbetro.rodziahabdulrahman;

import android.content.Context;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * An ordered list of tracks with a current index. The screens and the audio service share one
 * instance, so the current index and player state follow the service.
 */
public class Playlist {
	private final String id;
	private final String name;
	private final String description;
	private final String author;
	private final String category;
	private final String imageUrl;
	private final String folder;
	private final String episodeActivity;
	private final List<AudioItem> items;
	/**
	 * -1 means no current track.
	 */
	private int currentIndex = -1;
	private RepeatMode repeatMode = RepeatMode.OFF;
	private ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
	private PlayerState playerState = PlayerState.Stopped;

	Playlist(String id, String name, String description, String author, String category,
			String imageUrl, String folder, String episodeActivity, List<AudioItem> items) {
		this.id = id;
		this.name = name;
		this.description = description;
		this.author = author;
		this.category = category;
		this.imageUrl = imageUrl;
		this.folder = folder;
		this.episodeActivity = episodeActivity;
		// The list is copied, so later changes to the caller's list do not reach this playlist.
		this.items = new ArrayList<AudioItem>(items);
	}

	/**
	 * The playlist a cache has loaded, with its saved current index.
	 */
	Playlist(PlaylistCache cache, Context context) {
		this(cache.playlist.id, cache.playlist.name, cache.playlist.description, cache.playlist.author,
				cache.playlist.category, cache.playlist.imageUrl, cache.playlist.folder,
				cache.playlist.episodeActivity, cache.playlist.items);
		this.currentIndex = cache.playlist.currentIndex;
	}

	/**
	 * A playlist is expandable when the app holds track arrays to expand it from.
	 */
	public static boolean isExpandable(Context context) {
		// True when the track_files array has at least one entry; the other track arrays are not
		// looked at.
		return context.getResources().getStringArray(R.array.Podcast20212_track_files).length > 0;
	}

	/**
	 * Playlists are shared by the screens and the services without locks, so they are only
	 * compared and changed on the main thread.
	 */
	public static void checkState() {
		// Compares loopers so a call from any worker thread fails at once with
		// IllegalStateException instead of racing.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			throw new IllegalStateException("Playlists are used on the main thread only");
		}
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getAuthor() {
		return author;
	}

	public String getCategory() {
		return category;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getFolder() {
		return folder;
	}

	public String getEpisodeActivity() {
		return episodeActivity;
	}


	public int size() {
		return items.size();
	}

	public boolean isValidIndex(int index) {
		return index >= 0 && index < items.size();
	}

	public boolean isValid(int index) {
		// Unlike isValidIndex, also rejects an index whose slot holds null.
		return isValidIndex(index) && items.get(index) != null;
	}

	public boolean isCurrentIndex(int index) {
		// The -1 guard keeps -1 from ever counting as current, even while no track is current.
		return index != -1 && index == currentIndex;
	}

	public AudioItem getItem(int index) {
		return isValidIndex(index) ? items.get(index) : null;
	}

	public AudioItem getCurrentItem() {
		return getItem(currentIndex);
	}

	public String getUriAt(int index) {
		AudioItem item = getItem(index);
		return item != null ? item.getUri() : null;
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	/**
	 * An index outside the playlist clears the current index to -1.
	 */
	public void setCurrentIndex(int index) {
		// E.g. with 3 tracks, 2 stays 2 while 3 or -5 become -1.
		currentIndex = isValidIndex(index) ? index : -1;
	}

	public int indexOf(AudioItem item) {
		for (int i = 0; i < items.size(); i++) {
			// The first match wins, so a track listed twice gives its lowest index; matching uses
			// AudioItem.matches, not equals.
			if (items.get(i).matches(item)) {
				return i;
			}
		}
		return -1;
	}

	public int indexOfUri(String uri) {
		for (int i = 0; i < items.size(); i++) {
			// Compares by URI only; a null uri never matches, since equals(null) is false.
			if (items.get(i).getUri().equals(uri)) {
				return i;
			}
		}
		return -1;
	}

	public boolean contains(String file) {
		// The null check short-circuits, so contains(null) is false without a scan.
		return file != null && indexOfUri(file) != -1;
	}

	/**
	 * Moves to the previous track. Before the first track it wraps to the last with ALL_TRACKS and
	 * stays on the first otherwise.
	 * 
	 * @return the new current index, -1 for an empty playlist
	 */
	public int movePrevious() {
		if (items.isEmpty()) {
			return -1;
		}
		// E.g. 3 tracks: index 2 gives 1; index 0 gives 2 with ALL_TRACKS and 0 otherwise; index
		// -1 also lands on 0.
		if (currentIndex > 0) {
			currentIndex--;
		} else if (currentIndex == 0 && repeatMode == RepeatMode.ALL_TRACKS) {
			currentIndex = items.size() - 1;
		} else {
			currentIndex = 0;
		}
		return currentIndex;
	}

	/**
	 * Moves to the next track. At the end of a track (AUTOMATIC) ONE_TRACK keeps the same track.
	 * After the last track ALL_TRACKS wraps to the first; otherwise the index stays and -1 says
	 * there is no next track.
	 * 
	 * @return the new current index, or -1 when there is no next track
	 */
	public int moveNext(AdvanceTrigger trigger) {
		if (items.isEmpty()) {
			return -1;
		}
		// Holding one track applies only to AUTOMATIC advances with a current track; any other
		// trigger moves on as usual.
		if (trigger == AdvanceTrigger.AUTOMATIC && repeatMode == RepeatMode.ONE_TRACK && currentIndex != -1) {
			return currentIndex;
		}
		// E.g. 3 tracks: index 1 gives 2; index 2 gives 0 with ALL_TRACKS, else -1 with the index
		// left at 2; index -1 gives 0.
		if (currentIndex + 1 < items.size()) {
			currentIndex++;
		} else if (repeatMode == RepeatMode.ALL_TRACKS) {
			currentIndex = 0;
		} else {
			return -1;
		}
		return currentIndex;
	}

	/**
	 * Same playlist: the same id, whatever its tracks and current index.
	 */
	public boolean isSamePlaylist(Playlist other) {
		// A null id never matches, so a playlist without an id is not the same as any other,
		// itself included.
		return other != null && id != null && id.equals(other.id);
	}

	/**
	 * Matches: the same playlist with the same tracks in the same order and the same current index.
	 */
	public boolean matches(Playlist other) {
		// Size and index are compared before the per-track loop; repeat mode, shuffle mode and
		// player state are not compared at all.
		if (!isSamePlaylist(other) || other.items.size() != items.size()
				|| other.currentIndex != currentIndex) {
			return false;
		}
		for (int i = 0; i < items.size(); i++) {
			if (!items.get(i).matches(other.items.get(i))) {
				return false;
			}
		}
		return true;
	}

	public RepeatMode getRepeatMode() {
		return repeatMode;
	}

	public void setRepeatMode(RepeatMode repeatMode) {
		this.repeatMode = repeatMode;
	}

	public ShuffleMode getShuffleMode() {
		return shuffleMode;
	}

	public void setShuffleMode(ShuffleMode shuffleMode) {
		this.shuffleMode = shuffleMode;
	}

	public PlayerState getPlayerState() {
		return playerState;
	}

	public void setPlayerState(PlayerState playerState) {
		this.playerState = playerState;
	}
}
