/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each result by broadcast, with the filename, playlist id or status name as extras.
 * The loaded or expanded playlist lives in a static field that other components read through
 * getPlaylist and can replace through setPlaylist. Expand and save both work on that field, so a
 * load or setPlaylist must come first. Every status change is also committed to private
 * SharedPreferences, so other components can query progress through getStoredStatus. Cancel
 * requests are handled on the main thread in onStartCommand through volatile fields that the
 * worker checks after each step.
 */
package com.zenbetro.rodziahabdulrahman;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Loads/expands/saves playlists asynchronously.
 * 
 * @see IntentService
 */
public class Podcast20212_PlaylistManager extends IntentService {
	/**
	 * SharedPreferences file where setStatus writes the status under the key "STATUS" and
	 * getStoredStatus reads it back.
	 */
	private static final String SHARED_PREFS_NAME = "com.zenbetro.rodziahabdulrahman.Podcast20212.PlaylistManager";

	/**
	 * LOAD, EXPAND and SAVE are handled in order by onHandleIntent; CANCEL acts in onStartCommand,
	 * so it takes effect while an earlier intent is still running.
	 */
	public static final String ACTION_LOAD = "com.zenbetro.rodziahabdulrahman.Podcast20212.PlaylistManager.action.LOAD";
	public static final String ACTION_EXPAND = "com.zenbetro.rodziahabdulrahman.Podcast20212.PlaylistManager.action.EXPAND";
	public static final String ACTION_SAVE = "com.zenbetro.rodziahabdulrahman.Podcast20212.PlaylistManager.action.SAVE";
	public static final String ACTION_CANCEL = "com.zenbetro.rodziahabdulrahman.Podcast20212.PlaylistManager.action.CANCEL";

	// Additional Intent extras sent to the service
	public static final String EXTRA_FILES_RES_ID = "com.zenbetro.rodziahabdulrahman.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.zenbetro.rodziahabdulrahman.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.zenbetro.rodziahabdulrahman.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.zenbetro.rodziahabdulrahman.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_FILENAME = "com.zenbetro.rodziahabdulrahman.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.zenbetro.rodziahabdulrahman.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	/**
	 * Age limit in milliseconds; it defaults to one day when absent, and 0 or less turns the age
	 * check off.
	 */
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.zenbetro.rodziahabdulrahman.PlaylistManager.extra.MAX_AGE_MILLISECS";

	// Additional Intent extras broadcast from the service
	public static final String EXTRA_PLAYLIST_ID = "com.zenbetro.rodziahabdulrahman.PlaylistManager.extra.PLAYLIST_ID";
	/**
	 * Carries status.name() in error and not-loaded broadcasts.
	 */
	public static final String EXTRA_STATUS = "com.zenbetro.rodziahabdulrahman.PlaylistManager.extra.STATUS";

	// The currently loaded playlist
	private static Playlist currentPlaylist;

	// The current status of the service
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	// The loader/expander/cache instances used by the service
	private volatile PlaylistCache cache;
	/**
	 * Replaced on each expand and kept in a field so onStartCommand and onDestroy can cancel a
	 * build in progress.
	 */
	private volatile PlaylistExpander expander;

	/**
	 * Set only by ACTION_CANCEL; a load checks it after loading, and an expand checks it before
	 * building.
	 */
	private volatile boolean cancelled;

	/**
	 * Null until a successful load, a successful expand or setPlaylist.
	 */
	static Playlist getPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Returns UNKNOWN when nothing is stored yet; a stored name that matches no PlaylistStatus
	 * constant makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus getStoredStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		SharedPreferences prefs = contextWrapper.getSharedPreferences(
				SHARED_PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains("STATUS")) {
				String statusName = prefs.getString("STATUS",
						status.name());
				status = PlaylistStatus.valueOf(statusName);
			}
		}

		return status;
	}

	static boolean isExpanding(ContextWrapper contextWrapper) {
		return getStoredStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}

	/**
	 * Reads the persisted value, not the instance field, so it works from any component without a
	 * service reference.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStoredStatus(contextWrapper);
		return status == PlaylistStatus.LOADING
				|| status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStoredStatus(contextWrapper);
		return status == PlaylistStatus.SAVING
				|| status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Lets a caller provide the playlist that later EXPAND and SAVE intents will use.
	 */
	static void setPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	public Podcast20212_PlaylistManager() {
		super("Podcast20212_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;

				if (cache != null) {
					cache.state = TaskState.CANCELLED;
				}

				if (expander != null) {
					expander.cancel();
				}

				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		// A save in progress is left to finish so the file is not cut short; a load in progress is
		// marked cancelled.
		if (status != PlaylistStatus.SAVING) {
			if (cache != null) {
				if (cache.state == TaskState.PENDING
						|| cache.state == TaskState.RUNNING) {
					cache.state = TaskState.CANCELLED;
				}
			}
		}

		if (expander != null) {
			if (expander.isPending() || expander.isRunning()) {
				expander.cancel();
			}
		}

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// Persisted before the work starts, so isLoadingOrExpanding reports true while the
				// load runs.
				setStatus(PlaylistStatus.LOADING);

				final String filename = intent
						.getStringExtra(Podcast20212_PlaylistManager.EXTRA_FILENAME);

				// The default maximum age is 24 hours.
				final long maxAgeMillis = intent.getLongExtra(
						Podcast20212_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);

				// A null or empty filename gives ERROR_LOADING; a null filename is left out of the
				// error broadcast.
				if (filename != null && !"".equals(filename)) {
					Playlist playlist = loadPlaylist(filename, maxAgeMillis);

					// Each of the three sources counts as a cancel, including an expander left
					// from an earlier expand; && binds tighter than ||, so each null check guards
					// only its own test.
					if (cancelled || cache != null && cache.isCancelled() || expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist != null) {

						if (playlist != null) {
							Intent messageIntent = new Intent();
							messageIntent
									.setAction("com.zenbetro.rodziahabdulrahman.Podcast20212.PlaylistManager.broadcast.PLAYLIST_LOADED");
							messageIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// currentPlaylist is set before the broadcast goes out, so receivers
							// calling getPlaylist get the new playlist.
							currentPlaylist = playlist;
							messageIntent.putExtra(
									Podcast20212_PlaylistManager.EXTRA_FILENAME,
									filename);
							sendBroadcast(messageIntent);
						}
					} else {
						// EXTRA_STATUS here is whatever loadPlaylist left: STALE, NOT_FOUND or
						// ERROR_LOADING.
						Intent messageIntent = new Intent();
						messageIntent
								.setAction("com.zenbetro.rodziahabdulrahman.Podcast20212.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						messageIntent.addCategory(Intent.CATEGORY_DEFAULT);
						messageIntent.putExtra(
								Podcast20212_PlaylistManager.EXTRA_STATUS,
								status.name());
						messageIntent.putExtra(
								Podcast20212_PlaylistManager.EXTRA_FILENAME,
								filename);
						sendBroadcast(messageIntent);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				// Persisted first, so isExpanding and isSavingOrExpanding see it during the build.
				setStatus(PlaylistStatus.EXPANDING);

				// Expansion uses the playlist left by the last successful load, expand or
				// setPlaylist.
				Playlist playlist = currentPlaylist;
				
				if (playlist != null) {

					// Captured before the playlist variable is replaced, so failure broadcasts
					// still name the playlist that was loaded.
					final String loadedPlaylistId = playlist.getId();

					// All four resource ids must be supplied: a missing extra yields 0, which is
					// not a valid resource id, and getStringArray would throw
					// Resources.NotFoundException.
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// Saving needs the flag set and a non-empty filename; a null filename passes
					// this test, but savePlaylist then rejects it and broadcasts ERROR_SAVING.
					final boolean saveExpandedPlaylist = !"".equals(filename) && intent.getBooleanExtra(
							Podcast20212_PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING, false);

					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());
						playlist = null;
					} else {
						Resources resources;
						if (playlist != null
								&& (resources = getResources()) != null) {
							// Assigned to the field before the build so a cancel arriving during
							// addTracks or build can reach it.
							expander = new PlaylistExpander(playlist.getId(), playlist.getName());
							if (expander != null) {
								final String[] files = resources.getStringArray(filesResId);
								final String[] titles = resources.getStringArray(titlesResId);
								final String[] descriptions = resources.getStringArray(descriptionsResId);
								final String[] trackTypes = resources.getStringArray(trackTypesResId);
								
								// Copies the description, author, category and image URL into the
								// new playlist, then adds tracks from the four resource arrays.
								playlist = expander.setDescription(playlist.getDescription()).setAuthor(playlist.getAuthor()).setCategory(playlist.getCategory()).setImageUrl(playlist.getImageUrl()).addTracks(files, titles, descriptions, trackTypes).build();
							} else {
								playlist = null;
							}
						} else {
							playlist = null;
						}
					}

					// Expander cancellation is tested first, so a cancelled build reports
					// CANCELLED_EXPANDING even when build returned a playlist.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, loadedPlaylistId);
					} else if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);

						if (playlist != null) {
							Intent messageIntent = new Intent();
							messageIntent
									.setAction("com.zenbetro.rodziahabdulrahman.Podcast20212.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							messageIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Replaced before the broadcast so receivers calling getPlaylist get
							// the expanded playlist.
							currentPlaylist = playlist;
							messageIntent.putExtra(
									Podcast20212_PlaylistManager.EXTRA_PLAYLIST_ID,
									playlist.getId());
							sendBroadcast(messageIntent);
						}

						// Runs on this same worker call after the broadcast, moving the status to
						// SAVING and then to SAVED or ERROR_SAVING.
						if (saveExpandedPlaylist) {
							savePlaylist(playlist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, loadedPlaylistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					// With no playlist loaded, the error broadcast carries neither a filename nor
					// a playlist id.
					broadcastError(null, null);
				}

			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);

				// Saves whatever currentPlaylist holds; a null playlist or filename ends in
				// ERROR_SAVING.
				savePlaylist(currentPlaylist, intent.getStringExtra(
						Podcast20212_PlaylistManager.EXTRA_FILENAME));
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancellation is handled in onStartCommand
			}
		}
	}

	/**
	 * Returns a playlist only if the cache loaded without error or cancellation and is fresh. It
	 * sets status to FRESH, STALE, NOT_FOUND or ERROR_LOADING, or leaves it unchanged on
	 * cancellation. A maxAgeMs of 0 or less turns off the age check. A negative age,
	 * meaning a timestamp in the future, counts as stale. For example, with a max of 86,400,000
	 * and an age of 90,000,000, the result is STALE and null.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMs) {
		Playlist playlist = null;

		cache = new PlaylistCache();
		if (cache != null) {
			try {
				// Read before the load, so the time spent loading does not add to the computed
				// age.
				long now = System.currentTimeMillis();
				cache.load(this, filename);
				if (!cache.isCancelled()) {
					if (cache.state == TaskState.ERROR) {
						// Loading failed; no playlist is returned
						setStatus(PlaylistStatus.ERROR_LOADING);
					} else {
						long age = now - cache.timestamp;
						if (maxAgeMs > 0 && (age < 0 || age > maxAgeMs)) {
							setStatus(PlaylistStatus.STALE);
						} else {
							// Only a fresh, error-free load reaches here.
							playlist = new Playlist(cache, this);
							setStatus(PlaylistStatus.FRESH);
						}
					}
				}
			} catch (FileNotFoundException e) {
				// The FileNotFoundException catch must stay before the IOException catch because
				// it is a subclass of IOException.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * Writes the playlist through a new PlaylistCache to an app-private file. Invalid input or any
	 * IOException ends in ERROR_SAVING with an error broadcast; success ends in SAVED with a
	 * PLAYLIST_SAVED broadcast. The cache field is replaced, but the SAVING status keeps onDestroy
	 * from cancelling it.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			cache = new PlaylistCache(playlist);
			try {
				if (cache != null) {
					PlaylistCache savingCache = cache;
					savingCache.state = TaskState.RUNNING;
					DataOutputStream dos = null;
					try {
						// MODE_PRIVATE replaces any existing file with the same name.
						dos = new DataOutputStream(new BufferedOutputStream(
								openFileOutput(filename, MODE_PRIVATE)));
						savingCache.write(dos);
						savingCache.state = TaskState.DONE;
					} catch (IOException e) {
						savingCache.state = TaskState.ERROR;
						// Rethrown after marking the cache so the outer catch falls through to the
						// ERROR_SAVING broadcast.
						throw e;
					} finally {
						if (dos != null) {
							// The nested finally closes the stream even when flush throws; an
							// exception from either step reaches the outer catch.
							try {
								dos.flush();
							} finally {
								dos.close();
							}
						}
					}

					setStatus(PlaylistStatus.SAVED);

					Intent messageIntent = new Intent();
					messageIntent
							.setAction("com.zenbetro.rodziahabdulrahman.Podcast20212.PlaylistManager.broadcast.PLAYLIST_SAVED");
					messageIntent.addCategory(Intent.CATEGORY_DEFAULT);
					messageIntent.putExtra(
							Podcast20212_PlaylistManager.EXTRA_FILENAME, filename);
					sendBroadcast(messageIntent);
				}
				// Returning here skips the error status and broadcast below.
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * commit writes synchronously, so the stored status is current before any broadcast that
	 * follows.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;

		SharedPreferences prefs = getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
				edit.putString("STATUS", status.name());
				edit.commit();
			}
		}
	}

	/**
	 * Reads the status from the field, so callers set it before calling; the filename and playlist
	 * id are added only when not null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent messageIntent = new Intent();
		messageIntent
				.setAction("com.zenbetro.rodziahabdulrahman.Podcast20212.PlaylistManager.broadcast.ERROR");
		messageIntent.addCategory(Intent.CATEGORY_DEFAULT);
		messageIntent.putExtra(Podcast20212_PlaylistManager.EXTRA_STATUS,
				status.name());
		if (filename != null) {
			messageIntent.putExtra(
					Podcast20212_PlaylistManager.EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			messageIntent
					.putExtra(
							Podcast20212_PlaylistManager.EXTRA_PLAYLIST_ID,
							playlistId);
		}
		sendBroadcast(messageIntent);
	}
}
