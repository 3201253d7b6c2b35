/*
 * Keeps one CacheItem per URI in a HashMap that is guarded by the map's own monitor, so callers on
 * different threads always see whole entries. Setters create an entry on first use through obtain;
 * getters never create one and give fixed defaults for an unknown URI. The parcel and the stream
 * carry the same fields in the same order, so the map can move between the service, the loader and
 * the saver. Only status changes are reported, and only to the one CacheListener that is set.
 */
package com.zenbetro.rodziahabdulrahman;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The in-memory audio cache, keyed by URI. It travels to the saver and back from the loader, so
 * it is Parcelable, and it is written to and read from the cache file.
 */
public class AudioCacheMap implements CacheStore, Parcelable {
	/** Stands for no cache at all; the service replaces it with a new map */
	public static final AudioCacheMap EMPTY = new AudioCacheMap();

	/**
	 * Reads in the order writeToParcel writes: the count, then for each entry the URI, the status
	 * name, the progress, the path and the downloaded flag as 0 or 1. A status name that
	 * CacheStatus does not know makes valueOf throw IllegalArgumentException.
	 */
	public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
		@Override
		public AudioCacheMap createFromParcel(Parcel parcel) {
			AudioCacheMap map = new AudioCacheMap();
			int size = parcel.readInt();
			for (int i = 0; i < size; i++) {
				CacheItem item = new CacheItem();
				String uri = parcel.readString();
				item.status = CacheStatus.valueOf(parcel.readString());
				item.progress = parcel.readInt();
				item.path = parcel.readString();
				item.downloaded = parcel.readInt() != 0;
				map.items.put(uri, item);
			}
			return map;
		}

		@Override
		public AudioCacheMap[] newArray(int size) {
			return new AudioCacheMap[size];
		}
	};

	private final Map<String, CacheItem> items = new HashMap<String, CacheItem>();
	/**
	 * Only one listener at a time; a new setListener call replaces it, and null stops the reports.
	 */
	private CacheListener listener;

	/**
	 * Reads a map written by {@link #write(DataOutputStream)}.
	 */
	static AudioCacheMap read(DataInputStream in) throws IOException {
		AudioCacheMap map = new AudioCacheMap();
		// The stream format mirrors write: an int count, then per entry the URI, status name,
		// progress, path and downloaded flag.
		int size = in.readInt();
		for (int i = 0; i < size; i++) {
			CacheItem item = new CacheItem();
			String uri = in.readUTF();
			item.status = CacheStatus.valueOf(in.readUTF());
			item.progress = in.readInt();
			item.path = in.readUTF();
			item.downloaded = in.readBoolean();
			map.items.put(uri, item);
		}
		return map;
	}

	/**
	 * Synchronized so that no entry can be added between writing the count and writing the
	 * entries; otherwise read would pick up a count that does not match.
	 */
	synchronized void write(DataOutputStream out) throws IOException {
		out.writeInt(items.size());
		for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
			CacheItem item = entry.getValue();
			out.writeUTF(entry.getKey());
			out.writeUTF(item.status.name());
			out.writeInt(item.progress);
			out.writeUTF(item.path);
			out.writeBoolean(item.downloaded);
		}
	}

	/**
	 * Callers must hold the monitor; every caller is synchronized or runs inside a synchronized
	 * block.
	 */
	private CacheItem obtain(String uri) {
		CacheItem item = items.get(uri);
		if (item == null) {
			item = new CacheItem();
			items.put(uri, item);
		}
		return item;
	}

	@Override
	public synchronized CacheItem getItem(String uri) {
		CacheItem item = items.get(uri);
		// An unknown URI gets CacheItem.empty() rather than null, and nothing is added to the map.
		return item != null ? item : CacheItem.empty();
	}

	/**
	 * Downloads land in the app's folder on the external storage.
	 */
	@Override
	public String getCacheDirectory() {
		// Not synchronized because it reads no map state; it gives the external storage root
		// followed by Android/data/com.zenbetro.rodziahabdulrahman/files/audio.
		return new File(Environment.getExternalStorageDirectory(), "Android/data/"
				+ AudioCacheMap.class.getPackage().getName() + "/files/audio").getAbsolutePath();
	}

	@Override
	public synchronized int getProgress(String uri) {
		CacheItem item = items.get(uri);
		// -1 marks an unknown URI, so it can be told apart from a known item at progress 0.
		return item != null ? item.progress : -1;
	}

	@Override
	public synchronized CacheStatus getStatus(String uri) {
		CacheItem item = items.get(uri);
		return item != null ? item.status : CacheStatus.NONE;
	}

	@Override
	public synchronized boolean contains(String uri) {
		return items.containsKey(uri);
	}

	@Override
	public synchronized boolean isCached(String uri) {
		CacheItem item = items.get(uri);
		return item != null && item.downloaded;
	}

	@Override
	public synchronized String getPath(String uri) {
		CacheItem item = items.get(uri);
		return item != null ? item.path : "";
	}

	/**
	 * The last segment of the URI's path, behind the hash of the whole URI so that two URIs
	 * ending alike get two files.
	 */
	@Override
	public String getFileName(String uri) {
		// Example: a URI whose path ends in "/shows/ep 1.mp3" followed by "?x=1" is cut at the
		// '?', its last segment "ep 1.mp3" becomes "ep_1.mp3", and the name is the hex hash of the
		// full URI, query included, then "_ep_1.mp3".
		String path = uri;
		int query = path.indexOf('?');
		if (query >= 0) {
			path = path.substring(0, query);
		}
		// With no '/' in the path, lastIndexOf gives -1 and the whole path becomes the segment.
		String last = path.substring(path.lastIndexOf('/') + 1).replaceAll("[^A-Za-z0-9._-]", "_");
		return Integer.toHexString(uri.hashCode()) + "_" + last;
	}

	@Override
	public String createPath(String uri) {
		// Depends only on the URI and the storage directory, never on the entries, so any instance
		// gives the same path.
		return new File(getCacheDirectory(), getFileName(uri)).getAbsolutePath();
	}

	@Override
	public void setStatus(String uri, CacheStatus status) {
		CacheListener hearer;
		// The listener is read under the lock but called after the lock is released, so a listener
		// that calls back into the map does not run while the monitor is held.
		synchronized (this) {
			CacheItem item = obtain(uri);
			// Setting the status an item already has sends no report, though an unknown URI still
			// gets an entry through obtain.
			if (item.status == status) {
				return;
			}
			item.status = status;
			hearer = listener;
		}
		if (hearer != null) {
			hearer.onStatusChanged(uri, status);
		}
	}

	@Override
	public synchronized void setProgress(String uri, int progress) {
		obtain(uri).progress = progress;
	}

	@Override
	public void setProgressAndStatus(String uri, int progress, CacheStatus status) {
		// Progress is stored first, so a listener that hears of the new status reads the new
		// progress. The two steps take the lock separately, so together they are not atomic.
		setProgress(uri, progress);
		setStatus(uri, status);
	}

	@Override
	public synchronized void setDownloaded(String uri, boolean downloaded) {
		obtain(uri).downloaded = downloaded;
	}

	@Override
	public synchronized void setPath(String uri, String path) {
		obtain(uri).path = path;
	}

	@Override
	public synchronized void setListener(CacheListener listener) {
		this.listener = listener;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public synchronized void writeToParcel(Parcel parcel, int flags) {
		parcel.writeInt(items.size());
		for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
			CacheItem item = entry.getValue();
			parcel.writeString(entry.getKey());
			parcel.writeString(item.status.name());
			parcel.writeInt(item.progress);
			parcel.writeString(item.path);
			parcel.writeInt(item.downloaded ? 1 : 0);
		}
	}
}
