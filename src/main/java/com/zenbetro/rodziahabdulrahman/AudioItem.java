/*
 * An immutable value for one track. The constructor swaps a null uri, title, artist, album or date
 * for "" and a null type for PODCAST; only description may stay null. The is-methods classify the
 * item by its type and URI scheme. matches and areSame decide whether two items are the same
 * track, and AudioService uses them so that it does not restart a track that is already playing.
 */
package com.zenbetro.rodziahabdulrahman;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist. It travels in intents and bundles, so it is Parcelable. Artist, album
 * and date are empty when the track arrays give none; the duration is in seconds, 0 when unknown.
 */
public class AudioItem implements Parcelable {
	public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
		@Override
		public AudioItem createFromParcel(Parcel parcel) {
			// Arguments are read in the order writeToParcel writes them; a type name that
			// TrackType does not know makes valueOf throw.
			return new AudioItem(parcel.readString(), parcel.readString(), parcel.readString(),
					TrackType.valueOf(parcel.readString()), parcel.readString(), parcel.readString(),
					parcel.readString(), parcel.readInt());
		}

		@Override
		public AudioItem[] newArray(int size) {
			return new AudioItem[size];
		}
	};

	private final String uri;
	private final String title;
	private final String description;
	private final TrackType type;
	private final String artist;
	private final String album;
	private final String date;
	private final int duration;

	public AudioItem(String uri, String title, String description, TrackType type, String artist,
			String album, String date, int duration) {
		// Because uri is never null, isRemote and matches can call its methods without a null
		// check.
		this.uri = uri != null ? uri : "";
		this.title = title != null ? title : "";
		this.description = description;
		this.type = type != null ? type : TrackType.PODCAST;
		this.artist = artist != null ? artist : "";
		this.album = album != null ? album : "";
		this.date = date != null ? date : "";
		this.duration = duration;
	}

	public String getUri() {
		return uri;
	}

	/**
	 * The same as {@link #getUri()}.
	 */
	public String getUrl() {
		return uri;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public TrackType getType() {
		return type;
	}

	public String getArtist() {
		return artist;
	}

	public String getAlbum() {
		return album;
	}

	public String getDate() {
		return date;
	}

	public int getDuration() {
		return duration;
	}

	public boolean isRemote() {
		return uri.startsWith("http://") || uri.startsWith("https://");
	}

	public boolean isAsset() {
		return type == TrackType.ASSET;
	}

	/**
	 * A file on the device's storage, played where it is.
	 */
	public boolean isExternal() {
		return type == TrackType.FILE;
	}

	public boolean isLocal() {
		return isAsset() || isExternal();
	}

	/**
	 * Only a remote podcast episode can be downloaded into the cache.
	 */
	public boolean isDownloadable() {
		return type == TrackType.PODCAST && isRemote();
	}

	public boolean isStreamOnly() {
		return type.isLiveStream();
	}

	/**
	 * Two items match when they play the same URI as the same kind of track.
	 */
	public boolean matches(AudioItem other) {
		// Title, description and the other tag fields are ignored, so the same URI under two
		// titles still matches.
		return other != null && uri.equals(other.uri) && type == other.type;
	}

	public static boolean areSame(AudioItem first, AudioItem second) {
		// Two nulls count as the same; a null and an item do not, whichever side the null is on.
		return first == second || (first != null && first.matches(second));
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(uri);
		parcel.writeString(title);
		parcel.writeString(description);
		parcel.writeString(type.name());
		parcel.writeString(artist);
		parcel.writeString(album);
		parcel.writeString(date);
		parcel.writeInt(duration);
	}
}
