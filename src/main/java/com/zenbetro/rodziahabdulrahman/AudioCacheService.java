/*
 * Keeps a per-URI audio cache in memory and coordinates the helper services that download files
 * and that save the cache to a file and load it back. It talks to those helpers through intents
 * and hears their results through three registered receivers. Saving and loading are asynchronous:
 * saveCache and loadCache record savingFile or loadingFile and start the helper, and the matching
 * receiver clears those fields when the result arrives. selectFile switches files by saving the
 * current cache first and parking the new name in pendingFile, which the saver receiver loads
 * afterwards. The CacheStore methods forward to the current cache, or return fixed defaults once
 * onDestroy has set it to null.
 */
package com.zenbetro.rodziahabdulrahman;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService extends Service implements CacheStore {

	CacheListener listener;
	private AudioCacheService$AudioCacheSaverReceiver saverReceiver;
	private AudioCacheService$AudioCacheLoaderReceiver loaderReceiver;
	private AudioCacheService$FileDownloaderReceiver downloaderReceiver;

	/**
	 * Filename whose cache is in memory; it is set only by the loader receiver. Empty means
	 * nothing has been loaded, which makes selectFile load directly instead of saving first.
	 */
	String currentFile = "";
	/**
	 * Filename waiting to be loaded once the current save finishes; empty when nothing is waiting.
	 */
	String pendingFile = "";
	/**
	 * savingFile and loadingFile name the save or load in progress and are empty when idle.
	 * saveCache and loadCache skip a request equal to them, so each stays set until its receiver
	 * handles the result.
	 */
	String savingFile;
	String loadingFile;
	boolean isSaving;
	boolean isLoading;

	/**
	 * The loader receiver replaces this object wholesale, and onDestroy sets it to null, which is
	 * why every accessor below checks for null.
	 */
	CacheStore cache = new AudioCacheMap();

	private final Handler handler = new Handler();

	@Override
	public IBinder onBind(Intent intent) {
		return new ServiceBinder(this);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return true;
	}

	/**
	 * Switches the in-memory cache to filename. Example: with currentFile "a.dat", selecting
	 * "b.dat" stores it in pendingFile and saves "a.dat", and the saver receiver then loads
	 * "b.dat". Reselecting "a.dat" only clears pendingFile, dropping a switch that had not yet
	 * started loading. A null or empty filename is ignored.
	 */
	public final void selectFile(final String filename) {
		if (filename != null && filename.length() > 0) {
			// Because currentFile is set only when a load result arrives, selecting another file
			// while the first load is running starts a new load directly. That replaces
			// loadingFile, so the first load's result is ignored.
			if (currentFile == null || currentFile.length() == 0) {
				loadCache(filename);
			} else {
				// There is a previously selected file.
				// It is loaded in memory. Replace its cache with the one for the current file after
				// saving the previous one.
				if (!filename.equals(currentFile)) {
					pendingFile = filename;
					saveCache(currentFile);
				} else {
					pendingFile = "";
				}
			}
		}
	}

	@Override
	public void onCreate() {
		// The field initializer already created a map, so this only matters when cache is null or
		// the EMPTY instance.
		if (this.cache == null || this.cache == AudioCacheMap.EMPTY) {
			this.cache = new AudioCacheMap();
		}
		this.cache.setListener(new ServiceCacheListener(this));

		// Create a Downloader receiver.
		if (this.downloaderReceiver == null) {
			IntentFilter filter = new IntentFilter("com.zenbetro.rodziahabdulrahman.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.zenbetro.rodziahabdulrahman.FileDownloader.broadcast.DOWNLOADING");
			filter.addAction("com.zenbetro.rodziahabdulrahman.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.zenbetro.rodziahabdulrahman.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			this.downloaderReceiver = new AudioCacheService$FileDownloaderReceiver(this);
			if (this.downloaderReceiver != null) {
				registerAppReceiver(this.downloaderReceiver, filter);
			}
		}

		// Create a Saver receiver.
		if (this.saverReceiver == null) {
			IntentFilter filter = new IntentFilter("com.zenbetro.rodziahabdulrahman.AudioCacheSaver.broadcast.SAVED");
			filter.addAction("com.zenbetro.rodziahabdulrahman.AudioCacheSaver.broadcast.CANCELLED");
			filter.addAction("com.zenbetro.rodziahabdulrahman.AudioCacheSaver.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			this.saverReceiver = new AudioCacheService$AudioCacheSaverReceiver(this);
			if (this.saverReceiver != null) {
				registerAppReceiver(this.saverReceiver, filter);
				// Resetting the in-progress state at registration means no save is considered
				// running when the receiver starts listening.
				this.isSaving = false;
				this.savingFile = "";
			}
		}

		// Create a Loader receiver.
		if (this.loaderReceiver == null) {
			IntentFilter filter = new IntentFilter("com.zenbetro.rodziahabdulrahman.AudioCacheLoader.broadcast.LOADED");
			filter.addAction("com.zenbetro.rodziahabdulrahman.AudioCacheLoader.broadcast.CANCELLED");
			filter.addAction("com.zenbetro.rodziahabdulrahman.AudioCacheLoader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			this.loaderReceiver = new AudioCacheService$AudioCacheLoaderReceiver(this);
			if (this.loaderReceiver != null) {
				registerAppReceiver(this.loaderReceiver, filter);
				this.isLoading = false;
				this.loadingFile = "";
			}
		}
	}

	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		// On Android 13 (TIRAMISU) and later, RECEIVER_NOT_EXPORTED keeps the receiver from
		// getting broadcasts sent by other apps. Earlier versions have no such flag.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	@Override
	public void onDestroy() {
		// Receivers are unregistered first, so no result of the final save started below ever
		// reaches this service.
		if (this.downloaderReceiver != null) {
			unregisterReceiver(this.downloaderReceiver);
			this.downloaderReceiver = null;
		}
		if (this.saverReceiver != null) {
			unregisterReceiver(this.saverReceiver);
			this.saverReceiver = null;
			this.isSaving = false;
			// Clearing savingFile lets the final saveCache below proceed even if a save of
			// currentFile was still in flight.
			this.savingFile = "";
		}
		if (this.loaderReceiver != null) {
			unregisterReceiver(this.loaderReceiver);
			this.loaderReceiver = null;
			this.isLoading = false;
			this.loadingFile = "";
		}

		// This must run before cache is set to null. saveCache sends the cache object in its
		// intent and skips the save when cache is null.
		saveCache(currentFile);

		if (this.cache != null) {
			this.cache.setListener(null);
		}
		this.cache = null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START returns early without doing anything. Other actions map to cache operations, and a
		// missing or empty FILENAME falls back to a fixed default cache file name. Every path
		// returns START_NOT_STICKY, so the system does not recreate the service after killing it.
		String action = intent.getAction();
		if (action.equals("com.zenbetro.rodziahabdulrahman.AudioCache.action.START")) {
			// If this is the START action, then just return START_NOT_STICKY.
			return START_NOT_STICKY;
		}

		if (action.equals("com.zenbetro.rodziahabdulrahman.AudioCache.action.SAVE_CACHE")) {
			String filename = intent.getStringExtra("com.zenbetro.rodziahabdulrahman.extra.FILENAME");
			if (filename == null || filename.length() == 0) {
				filename = "com.zenbetro.rodziahabdulrahman_cache.dat";
			}
			saveCache(filename);

		} else if (action.equals("com.zenbetro.rodziahabdulrahman.AudioCache.action.LOAD_CACHE")) {
			String filename = intent.getStringExtra("com.zenbetro.rodziahabdulrahman.extra.FILENAME");
			if (filename == null || filename.length() == 0) {
				filename = "com.zenbetro.rodziahabdulrahman_cache.dat";
			}
			loadCache(filename);

		} else if (action.equals("com.zenbetro.rodziahabdulrahman.AudioCache.action.SET_ITEM")) {
			// Nothing to do for this action.
		} else if (action.equals("com.zenbetro.rodziahabdulrahman.AudioCache.action.DOWNLOAD")) {
			String fromUri = intent.getStringExtra("com.zenbetro.rodziahabdulrahman.extra.FROM_URI");
			boolean overwrite = intent.getBooleanExtra("com.zenbetro.rodziahabdulrahman.extra.OVERWRITE", false);
			boolean autoplay = intent.getBooleanExtra("com.zenbetro.rodziahabdulrahman.extra.AUTOPLAY", false);
			enqueueDownload(fromUri, overwrite, autoplay);

		} else if (action.equals("com.zenbetro.rodziahabdulrahman.AudioCache.action.DELETE")) {
			String fromUri = intent.getStringExtra("com.zenbetro.rodziahabdulrahman.extra.FROM_URI");
			deleteCachedFile(fromUri);
		}

		return Service.START_NOT_STICKY;
	}

	/**
	 * Returns false when the cache is gone, fromUri is empty or storage is unavailable. Otherwise
	 * it either announces an existing file or hands the download to FileDownloader. A download
	 * starts when overwrite is set or the URI is not cached, and also when the cache lists the URI
	 * but its file is missing. The result only says whether the request was accepted, not whether
	 * the download later succeeds.
	 */
	public final boolean enqueueDownload(String fromUri, boolean overwrite, boolean autoplay) {

		boolean goodLink = true;

		if (this.cache != null && fromUri != null && fromUri.length() > 0) {
			if (overwrite || !this.cache.isCached(fromUri)) {
				// File is not cached or is to be overwritten ... ask FileDownloader to get it.
				if (StorageChecker.isAvailable()) {

					// QUEUED is set before the downloader starts, so cancelDownload can cancel the
					// request at once.
					this.cache.setStatus(fromUri, CacheStatus.QUEUED);

					// Make sure the cache dir exists.
					File mediaDir = new File(this.cache.getCacheDirectory());
					mediaDir.mkdirs();

					// The created path is stored in the entry and then read back as TO_PATH, so
					// the entry and the downloader agree on the file location.
					String path = this.cache.createPath(fromUri);
					this.cache.setPath(fromUri, path);

					Intent downloadIntent = new Intent(AudioCacheService.this,
							FileDownloader.class);
					downloadIntent.putExtra("com.zenbetro.rodziahabdulrahman.extra.FROM_URI", fromUri);
					downloadIntent.putExtra("com.zenbetro.rodziahabdulrahman.extra.TO_PATH",
							this.cache.getPath(fromUri));
					downloadIntent.putExtra("com.zenbetro.rodziahabdulrahman.extra.ACCEPT_HEADER", "audio/*");
					downloadIntent.putExtra("com.zenbetro.rodziahabdulrahman.extra.AUTOPLAY", autoplay);
					downloadIntent.putExtra("com.zenbetro.rodziahabdulrahman.extra.OVERWRITE", false);
					ArrayList<String> unacceptableMimeTypes = new ArrayList<String>();
					unacceptableMimeTypes.add("text/html");
					downloadIntent.putStringArrayListExtra(
							"com.zenbetro.rodziahabdulrahman.extra.UNACCEPTABLE_MIME_TYPES", unacceptableMimeTypes);
					startService(downloadIntent);
				} else {
					goodLink = false;
				}
			} else {
				// The URI is cached, but its file is checked on disk. An existing file is
				// announced with ALREADY_IN_CACHE and the AUTOPLAY flag instead of being
				// downloaded again.
				String filepath = this.cache.getPath(fromUri);
				File fp = new File(filepath);
				if (fp.exists()) {
					// File already downloaded.
					this.cache.setStatus(fromUri, CacheStatus.READY);

					Intent intent = new Intent();
					intent.setAction("com.zenbetro.rodziahabdulrahman.AudioCache.broadcast.ALREADY_IN_CACHE");
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.putExtra("com.zenbetro.rodziahabdulrahman.extra.FROM_URI", fromUri);
					intent.putExtra("com.zenbetro.rodziahabdulrahman.extra.TO_PATH", filepath);
					intent.putExtra("com.zenbetro.rodziahabdulrahman.extra.AUTOPLAY", autoplay);

					sendBroadcast(intent);
				} else if (StorageChecker.isAvailable()) {
					// File not downloaded yet.

					this.cache.setStatus(fromUri, CacheStatus.QUEUED);

					// Make sure the cache dir exists.
					File mediaDir = new File(this.cache.getCacheDirectory());
					mediaDir.mkdirs();

					String path = this.cache.createPath(fromUri);
					this.cache.setPath(fromUri, path);

					Intent downloadIntent = new Intent(AudioCacheService.this,
							FileDownloader.class);
					downloadIntent.putExtra("com.zenbetro.rodziahabdulrahman.extra.FROM_URI", fromUri);
					downloadIntent.putExtra("com.zenbetro.rodziahabdulrahman.extra.TO_PATH",
							this.cache.getPath(fromUri));
					downloadIntent.putExtra("com.zenbetro.rodziahabdulrahman.extra.ACCEPT_HEADER", "audio/*");
					downloadIntent.putExtra("com.zenbetro.rodziahabdulrahman.extra.AUTOPLAY", autoplay);
					downloadIntent.putExtra("com.zenbetro.rodziahabdulrahman.extra.OVERWRITE", false);
					ArrayList<String> unacceptableMimeTypes = new ArrayList<String>();
					unacceptableMimeTypes.add("text/html");
					downloadIntent.putStringArrayListExtra(
							"com.zenbetro.rodziahabdulrahman.extra.UNACCEPTABLE_MIME_TYPES", unacceptableMimeTypes);
					startService(downloadIntent);
				} else {
					goodLink = false;
				}
			}
		} else {
			goodLink = false;
		}

		return goodLink;
	}

	/**
	 * Acts only on queued or downloading entries. Any status change comes later through the
	 * downloader receiver's CANCELLED branch, not from this method.
	 */
	public final void cancelDownload(final String fromUri) {

		if (this.cache != null && fromUri != null && fromUri.length() > 0) {
			CacheStatus status = this.cache.getStatus(fromUri);
			if (status == CacheStatus.QUEUED || status == CacheStatus.DOWNLOADING) {
				// Ask FileDownloader to cancel the download, queued or running.
				Intent intent = new Intent("com.zenbetro.rodziahabdulrahman.FileDownloader.action.CANCEL", null,
						getApplicationContext(), FileDownloader.class);
				intent.putExtra("com.zenbetro.rodziahabdulrahman.extra.FROM_URI", fromUri);
				startService(intent);
			}
		}
	}

	/**
	 * Returns true whenever storage is available and the URI is cached, even if the path is empty
	 * or the deletion is still running in DeleteFileTask; otherwise false. When the file is
	 * already gone, it only marks the entry as not downloaded and READY.
	 */
	public final boolean deleteCachedFile(final String fromUri) {

		boolean result = true;

		if (this.cache != null && fromUri != null && fromUri.length() > 0 && StorageChecker.isAvailable()) {
			if (this.cache.isCached(fromUri)) {
				// Okay, this file is cached.

				final String filepath = this.cache.getPath(fromUri);
				if (filepath != null && filepath.length() > 0) {

					File file = new File(filepath);
					if (file.exists()) {
						// The file exists on disk. Delete it.
						DeleteFileTask deleteTask = new DeleteFileTask(new DeleteCallback(this,
								fromUri, filepath));
						deleteTask.execute(filepath);

					} else {
						// The file does not exist on disk. Mark it as not downloaded.
						this.cache.setDownloaded(fromUri, false);
						this.cache.setStatus(fromUri, CacheStatus.READY);
					}
				}

			} else {
				// This file is not in the cache.
				result = false;
			}
		} else {
			result = false;
		}

		return result;
	}

	/**
	 * Sends the whole current cache to AudioCacheSaver with the target filename, so cache must be
	 * an AudioCacheMap or the cast throws. A request for the file already being saved is skipped,
	 * so repeated calls start only one save. A save of a different file replaces savingFile, and
	 * the saver receiver then ignores the earlier save's result.
	 */
	final void saveCache(String filename) {
		if (filename != null && filename.length() > 0 && this.cache != null
				&& !filename.equals(this.savingFile)) {
			// Start service to save the cache
			Intent intent = new Intent(this, AudioCacheSaver.class);
			intent.putExtra("com.zenbetro.rodziahabdulrahman.extra.AUDIO_CACHE", (AudioCacheMap) this.cache);
			intent.putExtra("com.zenbetro.rodziahabdulrahman.extra.FILENAME", filename);
			this.isSaving = true;
			this.savingFile = filename;
			startService(intent);
		}
	}

	/**
	 * Sends only the filename. The loaded cache comes back in the loader receiver's LOADED result,
	 * which replaces cache and sets currentFile. Starting a load for the pending file consumes
	 * pendingFile, so the saver receiver does not load it a second time.
	 */
	final void loadCache(String filename) {
		if (filename != null && filename.length() > 0 && this.cache != null
				&& !filename.equals(this.loadingFile)) {
			// Start service to load the cache
			Intent intent = new Intent(this, AudioCacheLoader.class);
			intent.putExtra("com.zenbetro.rodziahabdulrahman.extra.FILENAME", filename);
			this.isLoading = true;
			this.loadingFile = filename;
			startService(intent);

			if (filename.equals(this.pendingFile)) {
				this.pendingFile = "";
			}
		}
	}

	final void broadcastDownloading(final String key, final String filePath) {
		Intent intent = new Intent();
		intent.setAction("com.zenbetro.rodziahabdulrahman.AudioCache.broadcast.DOWNLOADING");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.zenbetro.rodziahabdulrahman.extra.FROM_URI", key);
		intent.putExtra("com.zenbetro.rodziahabdulrahman.extra.TO_PATH", filePath);
		this.sendBroadcast(intent);
	}

	final void broadcastDownloaded(final String key, final String filePath, boolean autoplay) {
		Intent intent = new Intent();
		intent.setAction("com.zenbetro.rodziahabdulrahman.AudioCache.broadcast.DOWNLOADED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.zenbetro.rodziahabdulrahman.extra.FROM_URI", key);
		intent.putExtra("com.zenbetro.rodziahabdulrahman.extra.TO_PATH", filePath);
		intent.putExtra("com.zenbetro.rodziahabdulrahman.extra.AUTOPLAY", autoplay);
		this.sendBroadcast(intent);
	}

	final void broadcastDeleted(final String key, final String filePath) {
		Intent intent = new Intent();
		intent.setAction("com.zenbetro.rodziahabdulrahman.AudioCache.broadcast.DELETED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.zenbetro.rodziahabdulrahman.extra.FROM_URI", key);
		intent.putExtra("com.zenbetro.rodziahabdulrahman.extra.TO_PATH", filePath);
		this.sendBroadcast(intent);
	}

	/**
	 * Shares the ERROR action with broadcastError and broadcastFileError. Receivers tell them
	 * apart by their extras: FROM_URI and ERROR_MESSAGE here, and FILE in the others, which
	 * broadcastError leaves empty.
	 */
	final void broadcastErrorMessage(final String key, final String errorMessage) {
		Intent intent = new Intent();
		intent.setAction("com.zenbetro.rodziahabdulrahman.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.zenbetro.rodziahabdulrahman.extra.ERROR_MESSAGE", errorMessage);
		intent.putExtra("com.zenbetro.rodziahabdulrahman.extra.FROM_URI", key);
		this.sendBroadcast(intent);
	}

	final void broadcastError() {
		Intent intent = new Intent();
		intent.setAction("com.zenbetro.rodziahabdulrahman.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.zenbetro.rodziahabdulrahman.extra.FILE", "");
		this.sendBroadcast(intent);
	}

	/**
	 * The status is sent as its enum name, and the URI goes under the FILE extra rather than
	 * FROM_URI.
	 */
	final void broadcastStatusChange(final String uri, final CacheStatus status) {
		Intent intent = new Intent();
		intent.setAction("com.zenbetro.rodziahabdulrahman.AudioCache.broadcast.STATUS_CHANGE");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.zenbetro.rodziahabdulrahman.extra.STATUS", status.name());
		intent.putExtra("com.zenbetro.rodziahabdulrahman.extra.FILE", uri);
		this.sendBroadcast(intent);
	}

	final void broadcastSaved(String file) {
		Intent intent = new Intent();
		intent.setAction("com.zenbetro.rodziahabdulrahman.AudioCache.broadcast.SAVED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.zenbetro.rodziahabdulrahman.extra.FILENAME", file);
		this.sendBroadcast(intent);
	}

	final void broadcastLoaded(String file) {
		Intent intent = new Intent();
		intent.setAction("com.zenbetro.rodziahabdulrahman.AudioCache.broadcast.LOADED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.zenbetro.rodziahabdulrahman.extra.FILENAME", file);
		this.sendBroadcast(intent);
	}

	/**
	 * Used for cancelled loads and cancelled saves alike, so the filename alone does not say which
	 * one was cancelled.
	 */
	final void broadcastCancelled(String file) {
		Intent intent = new Intent();
		intent.setAction("com.zenbetro.rodziahabdulrahman.AudioCache.broadcast.CANCELLED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.zenbetro.rodziahabdulrahman.extra.FILENAME", file);
		this.sendBroadcast(intent);
	}

	final void broadcastFileError(String file) {
		Intent intent = new Intent();
		intent.setAction("com.zenbetro.rodziahabdulrahman.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.zenbetro.rodziahabdulrahman.extra.FILE", file);
		this.sendBroadcast(intent);
	}

	/**
	 * The CacheStore methods below forward to the current cache. After onDestroy sets it to null,
	 * readers get fixed defaults (an empty item, empty strings, -1 progress, NONE, false) and
	 * writes are dropped.
	 */
	@Override
	public final CacheItem getItem(String uri) {
		if (this.cache != null) {
			return this.cache.getItem(uri);
		} else {
			return CacheItem.empty();
		}
	}

	@Override
	public final String getCacheDirectory() {
		if (this.cache != null) {
			return this.cache.getCacheDirectory();
		} else {
			return "";
		}
	}

	@Override
	public final int getProgress(String uri) {
		if (this.cache != null) {
			return this.cache.getProgress(uri);
		} else {
			return -1;
		}
	}

	@Override
	public final CacheStatus getStatus(String uri) {
		if (this.cache != null) {
			return this.cache.getStatus(uri);
		} else {
			return CacheStatus.NONE;
		}
	}

	@Override
	public final boolean contains(String uri) {
		if (this.cache != null) {
			return this.cache.contains(uri);
		} else {
			return false;
		}
	}

	@Override
	public final boolean isCached(String uri) {
		if (this.cache != null) {
			return this.cache.isCached(uri);
		} else {
			return false;
		}
	}

	@Override
	public final String getPath(String uri) {
		if (this.cache != null) {
			return this.cache.getPath(uri);
		} else {
			return "";
		}
	}

	@Override
	public final String getFileName(String uri) {
		if (this.cache != null) {
			return this.cache.getFileName(uri);
		} else {
			return "";
		}
	}

	@Override
	public final String createPath(String uri) {
		if (this.cache != null) {
			return this.cache.createPath(uri);
		} else {
			return "";
		}
	}

	@Override
	public final void setStatus(String uri, CacheStatus status) {
		if (this.cache != null) {
			this.cache.setStatus(uri, status);
		}
	}

	@Override
	public final void setProgress(String uri, int progress) {
		if (this.cache != null) {
			this.cache.setProgress(uri, progress);
		}
	}

	@Override
	public final void setProgressAndStatus(String uri, int progress, CacheStatus status) {
		if (this.cache != null) {
			this.cache.setProgressAndStatus(uri, progress, status);
		}
	}

	@Override
	public final void setDownloaded(String uri, boolean downloaded) {
		if (this.cache != null) {
			this.cache.setDownloaded(uri, downloaded);
		}
	}

	@Override
	public final void setPath(String uri, String path) {
		if (this.cache != null) {
			this.cache.setPath(uri, path);
		}
	}

	/**
	 * Unlike the other CacheStore methods, this does not forward. It stores the listener on the
	 * service and leaves the cache's own listener unchanged.
	 */
	@Override
	public final void setListener(CacheListener listener) {
		this.listener = listener;
	}
}
