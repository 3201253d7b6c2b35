/*
 * Shows one podcast episode from the shared playlist and drives its playback and download. onStart
 * fetches the playlist, shows the track, binds the audio and cache services and registers three
 * broadcast receivers. onStop saves the cache, unbinds the services and unregisters the receivers,
 * so audioService and audioCache are non-null at most between those calls. User actions from the
 * play/pause controls, context menu and options menu call the bound services directly; several of
 * them send an intent to the service instead when the field is null. The receivers report back
 * through the package-private and static helpers, which refresh the seek bar, status text, buttons
 * and menu items for the track at currentTrack.
 */
package com.zenbetro.rodziahabdulrahman;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.util.Date;

/**
 * Episode details activity for Podcast20212
 */
public class Podcast20212_Episode extends SherlockActivity {
	/* Context menu item ids */
	private static final int CONTEXT_MENU_DOWNLOAD = 11;
	/**
	 * These ids are used only by addMenuItem when the context menu is built and by the switch in
	 * onContextItemSelected.
	 */
	private static final int CONTEXT_MENU_SAVE = 12;
	private static final int CONTEXT_MENU_CANCEL_DOWNLOAD = 13;
	private static final int CONTEXT_MENU_STREAM = 14;
	private static final int CONTEXT_MENU_PLAY = 15;
	private static final int CONTEXT_MENU_PAUSE = 16;
	private static final int CONTEXT_MENU_STOP = 17;
	private static final int CONTEXT_MENU_REWIND = 18;
	private static final int CONTEXT_MENU_DELETE = 19;

	/** Playlist used for this podcast */
	Playlist playlist;
	/** Title id of the podcast, -1 if not resolved yet */
	int titleResId = -1;
	/** Index of the current track */
	int currentTrack = -1;
	/** Whether the share item is shown */
	private boolean shareEnabled = false;
	/** Whether downloads are allowed */
	private static boolean downloadsEnabled = true;
	/** Default play mode for this podcast */
	PlayMode playbackMode = PlayMode.STREAM;
	/** Theme helper */
	private static ThemeHelper themeHelper = new ThemeHelper();

	/**
	 * Created with the activity; the cache receiver posts its delayed status runnable to this
	 * handler after a file is deleted.
	 */
	final Handler handler = new Handler();
	private ImageView backgroundImage;
	/**
	 * One listener instance of each kind is shared by the buttons and the buttons row;
	 * updatePlayPauseButtons switches which one the row uses.
	 */
	private PlayClickListener playAction = new PlayClickListener(this);
	private PauseClickListener pauseAction = new PauseClickListener(this);
	private ImageButton playButton;
	private ImageButton pauseButton;
	private View buttonsLayout;
	/**
	 * Looked up lazily by setCurrentTime; stopTimer does nothing while this is still null.
	 */
	TextView currentTimeText;
	private TextView totalTimeText;
	private TextView statusText;
	/**
	 * Looked up lazily by the static progress helpers, which keep the result here.
	 */
	ProgressBar downloadProgress;

	/* Options menu items */
	private MenuItem goToCurrentItem;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;

	/** Audio service receiver */
	private Podcast20212_Episode$AudioServiceReceiver audioServiceReceiver;
	/** File downloader service receiver */
	private Podcast20212_Episode$FileDownloaderReceiver fileDownloaderReceiver;
	/** AudioCacheService broadcast receiver */
	private Podcast20212_Episode$AudioCacheServiceReceiver audioCacheReceiver;

	/**
	 * onStop clears both bound flags together with their binding flags. The binding flags stop
	 * onStart from issuing a second bindService while one is still pending.
	 */
	boolean serviceBound;
	boolean cacheBound;
	private boolean serviceBinding;
	private boolean cacheBinding;
	boolean cacheServiceBound;

	// Service connections
	private ServiceConnection audioServiceConnection = new AudioServiceConnection(this);
	private ServiceConnection cacheServiceConnection = new CacheServiceConnection(this);

	// Updates the seek bar
	Runnable progressUpdater = new ProgressRunnable(this);
	/**
	 * startTimer and stopTimer read and write this timer's running flag, handler, runnable and
	 * interval directly.
	 */
	private PeriodicUpdater progressTimer = new PeriodicUpdater(new PeriodicTick(this));
	// Audio service
	AudioService audioService;
	// Cache service
	AudioCacheService audioCache;
	// Seek bar
	SeekBar seekBar;
	/**
	 * Lazy lookup. onStop clears seekBar, so the first call after a restart finds the view again.
	 */
	final SeekBar getSeekBar() {
		if (seekBar == null)
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		return seekBar;
	}

	@Override
	public void onBackPressed() {
		// Finishes directly after notifying the tracker rather than calling the default back
		// handling.
		Tracker.onBackPressed(this);
		finish();
	}

	/**
	 * Resolve status
	 */
	final CacheStatus resolveStatus(String fileUri, CacheStatus defaultStatus) {
		// Falls back to the caller's default when the cache is unbound or reports NONE. For
		// example, an uncached file in the Stopped state resolves to STOPPED, while a file the
		// cache reports as DOWNLOADED keeps that status.
		CacheStatus status = CacheStatus.NONE;
		if (audioCache != null)
			status = audioCache.getStatus(fileUri);
		if (status == CacheStatus.NONE)
			return defaultStatus;
		return status;
	}
	
	/**
	 * Convert a date string into a relative time span, e.g. 3 hours ago
	 * @param strDate Date
	 * @return Relative time span as String
	 */
	private static String convertDate(String strDate) {
		// A null or empty input yields "". A date that DateParser cannot parse is returned
		// unchanged.
		String strTime = "";
		if (strDate != null && strDate.length() > 0) {
			Date date = DateParser.parse(strDate);
			Date now = new java.util.Date();
			if (date != null) {			
				// The span is measured against the current time with minute resolution, and both
				// the relative wording and the month are abbreviated.
				strTime = DateUtils.getRelativeTimeSpanString(date.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
			} else {
				strTime = strDate;
			}
		}
		return strTime;
	}

	/**
	 * Show details for the track at index {trackIndex}
	 * @param trackIndex Index
	 */
	private void showTrack(int trackIndex) {

		// Both early returns leave currentTrack and every view unchanged, so an index with no
		// playlist item is ignored.
		if (playlist == null) return;
		AudioItem currentItem = playlist.getItem(trackIndex);
		if (currentItem == null) return;

		// This is set before any lookup, because getCurrentFileUri and the status helpers below
		// read currentTrack.
		currentTrack = trackIndex;
		String title = currentItem.getTitle();
		String description = currentItem.getDescription();
		String date = currentItem.getDate();
		if (date != null && date.length() > 0) {
			date = convertDate(date);
		} else {
			date = "";
		}

		TextView titleText = (TextView) findViewById(R.id.title_text);
		if (titleText != null)
			titleText.setText(title);
		
		TextView trackText = (TextView) findViewById(R.id.track_text);
		if (currentTrack != -1 && playlist != null) {
			// The index is shown counted from one: track index 0 in a playlist of 5 passes the
			// arguments 1 and 5 to the x_of_y string.
			String trackTextStr = getString(R.string.x_of_y, currentTrack + 1, playlist.size());
			if (trackText != null) {
				trackText.setText(trackTextStr);
				trackText.setVisibility(View.VISIBLE);
			}
		} else if (trackText != null) {
			trackText.setVisibility(View.GONE);
		}

		TextView dateText = (TextView) findViewById(R.id.date_text);
		if (date != null && date.length() > 0) {
			if (dateText != null) {
				dateText.setText(date);
				dateText.setVisibility(View.VISIBLE);
			}
		} else if (dateText != null) {
			dateText.setVisibility(View.GONE);
		}

		// A null description shows the no_description string; an empty one is set as it is.
		TextView descriptionText = (TextView) findViewById(R.id.description_text);
		if (descriptionText != null) {
			if (description != null) {
				descriptionText.setText(description);
			} else {
				descriptionText.setText(getString(R.string.no_description));
			}
		}

		TextView artistLabel = (TextView) findViewById(R.id.artist_heading);
		View artistLine = findViewById(R.id.artist_line);
		TextView artistText = (TextView) findViewById(R.id.artist_text);
		String artist = "";
		if (artist.length() > 0) {
			if (artistLabel != null)
				artistLabel.setVisibility(View.VISIBLE);
			if (artistLine != null)
				artistLine.setVisibility(View.VISIBLE);
			if (artistText != null) {
				artistText.setText(artist);
				artistText.setVisibility(View.VISIBLE);
			}
		} else {
			if (artistLabel != null)
				artistLabel.setVisibility(View.GONE);
			if (artistLine != null)
				artistLine.setVisibility(View.GONE);
			if (artistText != null)
				artistText.setVisibility(View.GONE);
		}

		// Update cache status and progress
		refreshStatus(currentItem.getUrl());

		// A duration of 0 or less leaves the previous total time and seek maximum in place.
		int duration = currentItem.getDuration();
		if (duration > 0) {
			String durationText = TimeFormat.formatDuration(duration);
			setTotalTime(durationText);

			if (getSeekBar() != null) {
				// The maximum is the duration times 1000. For example, a duration of 90 gives a
				// bar from 0 to 90000, the scale that the saved progress and service positions are
				// written on.
				seekBar.setMax(duration * 1000);
			}
		}
		// Restores the saved resume position onto the seek bar, after its maximum is set so the
		// position is not clamped. A stored progress of 0 leaves the bar as it is.
		refreshProgress(currentItem.getUrl());

		// The go-to-current item and the download items depend on the new currentTrack, so both
		// are re-evaluated.
		updateGotoItem();
		updateMenuItems();

		// This follows the same per-state handling as updatePlayerState, except that the buttons
		// follow audioService.isPlaying() rather than the state value.
		if (audioService != null) {
			updatePlayPauseButtons(audioService.isPlaying());
			PlayerState state = audioService.getState();
			if (state == PlayerState.Stopped) {
				resetProgress();
				stopTimer();
				updateStatusText(resolveStatus(getCurrentFileUri(), CacheStatus.STOPPED));
			} else if (state == PlayerState.Paused) {
				// While paused, the periodic timer is started; in every other state it is stopped.
				startTimer();
				updateStatusText(CacheStatus.PAUSED);
			} else if (state == PlayerState.Playing) {
				updateSeekBar();
				stopTimer();
				updateStatusText(resolveStatus(getCurrentFileUri(), CacheStatus.PLAYING));
			} else if (state == PlayerState.Preparing) {
				stopTimer();
				AudioItem podcast = null;
				if (playlist != null) {
					podcast = playlist.getItem(currentTrack);
				}
				if (podcast != null) {
					// Buffering is shown only for a downloadable item that is not already in the
					// cache, or when the cache is unbound.
					if (podcast.isDownloadable() && (audioCache == null || !audioCache.isCached(podcast.getUrl())))
						setStatusText(getString(R.string.buffering));
				}
			}
		}
	}

	/**
	 * Show details for the track at the given index.
	 */
	static void changeTrack(Podcast20212_Episode episode, int trackIndex) {
		// Static entry point that the broadcast receivers use to switch the displayed track.
		episode.showTrack(trackIndex);
	}

	/**
	 * Update the download progress bar.
	 */
	static void updateDownloadProgress(Podcast20212_Episode episode, int progress, int total) {
		// The bar finds its view on first use. It is hidden as soon as progress reaches total: for
		// example, 40 of 100 stays visible and 100 of 100 is hidden.
		if (episode.downloadProgress == null)
			episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
		if (episode.downloadProgress != null) {
			episode.downloadProgress.setMax(total);
			episode.downloadProgress.setProgress(progress);
			episode.downloadProgress.setVisibility(progress < total ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Hide the download progress bar.
	 */
	static void hideDownloadProgress(Podcast20212_Episode episode) {
		// Hides the bar when the view exists; does nothing when the layout has no
		// download_progress view.
		if (episode.downloadProgress == null)
			episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
		if (episode.downloadProgress != null) {
			episode.downloadProgress.setVisibility(View.GONE);
		}
	}

	/**
	 * Start the audio service and bind to it.
	 */
	static void startAudioService(Podcast20212_Episode episode, Intent service) {
		// Delegates to startAndBindService, which starts the service and binds it only if it is
		// not already bound.
		episode.startAndBindService(service);
	}

	/**
	 * Update buttons, seek bar, timer and status text for a new player state.
	 */
	static void updatePlayerState(Podcast20212_Episode episode, PlayerState state) {
		// The pause button is shown only for Playing; every other state shows the play button.
		episode.updatePlayPauseButtons(state == PlayerState.Playing);
		if (state == PlayerState.Playing) {
			episode.updateSeekBar();
			episode.stopTimer();
			// Playing refreshes the seek bar from the service and stops the paused-state timer
			// before updating the status text.
			episode.updateStatusText(episode.resolveStatus(episode.getCurrentFileUri(), CacheStatus.PLAYING));
		} else if (state == PlayerState.Paused) {
			episode.startTimer();
			episode.updateStatusText(CacheStatus.PAUSED);
		} else if (state == PlayerState.Stopped) {
			episode.resetProgress();
			episode.stopTimer();
			// Stopped resets the bar to 0 and "0:00" and shows the cached status, defaulting to
			// STOPPED.
			episode.updateStatusText(episode.resolveStatus(episode.getCurrentFileUri(), CacheStatus.STOPPED));
		} else if (state == PlayerState.Preparing) {
			episode.stopTimer();
			if (episode.playlist != null) {
				AudioItem podcast = episode.playlist.getItem(episode.currentTrack);
				if (podcast != null && podcast.isDownloadable()
						&& (episode.audioCache == null || !episode.audioCache.isCached(podcast.getUrl()))) {
					// Preparing shows buffering only for a downloadable item that is not cached
					// yet.
					episode.setStatusText(episode.getString(R.string.buffering));
				}
			}
		}
	}

	/**
	 * Update the status text.
	 */
	static void showCacheStatus(Podcast20212_Episode episode, CacheStatus status) {
		// Static wrapper so the receivers can set a status label; STOPPED and READY show blank
		// text.
		episode.updateStatusText(status);
	}

	/**
	 * Start playback in the given mode.
	 */
	static void play(Podcast20212_Episode episode, PlayMode playMode) {
		episode.startPlayback(playMode);
	}

	/**
	 * Store the status of a file in the cache, together with the player position if known.
	 */
	static void updateCacheStatus(Podcast20212_Episode episode, String fileUri, CacheStatus status) {
		// Nothing is stored unless the URI, cache and playlist are all present.
		if (fileUri != null && episode.audioCache != null && episode.playlist != null) {
			// -1 marks an unknown position when the audio service is unbound, and then only the
			// status is written.
			int currentPosition = (episode.audioService != null) ? episode.audioService.getPosition() : -1;
			if (currentPosition != -1)
				episode.audioCache.setProgressAndStatus(fileUri, currentPosition, status);
			else
				episode.audioCache.setStatus(fileUri, status);
		}
	}

	/**
	 * Show the play button and hide the pause button.
	 */
	static void showPlayButton(Podcast20212_Episode episode) {
		episode.updatePlayPauseButtons(false);
	}

	/**
	 * Update status text
	 * @param newStatus
	 */
	private void updateStatusText(CacheStatus newStatus) {
		// Looked up once and reused until onStop clears it.
		if (statusText == null)
			statusText = (TextView) findViewById(R.id.status_text);
		if (statusText != null) {
			// STOPPED and READY leave the status line empty; every other status shows its label.
			if (newStatus == CacheStatus.STOPPED || newStatus == CacheStatus.READY) {
				statusText.setText("");
			} else {
				statusText.setText(newStatus.getLabel(this));
			}
		}
	}

	/**
	 * Start playback
	 */
	private void startPlayback(PlayMode playMode) {
		// Nothing happens unless the playlist accepts currentTrack as valid. Before any new PLAY
		// request, the bound service receives this playlist, is stopped and has the playlist
		// marked active.
		if (playlist != null && playlist.isValid(currentTrack)) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.stop();
				audioService.setPlaylistActive(true);
			}
			AudioItem podcast = playlist.getItem(currentTrack);
			if (podcast != null) {
				// Local and stream-only items are played directly in every play mode. The seek bar
				// position is sent as SEEK_TO and also stored as the cached resume position.
				if (podcast.isStreamOnly() || podcast.isLocal()) {
					// Podcast is local or stream-only
					Intent playService = new Intent("com.zenbetro.rodziahabdulrahman.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
					playService.putExtra("com.zenbetro.rodziahabdulrahman.extra.TRACK_INDEX", currentTrack);
					playService.putExtra("com.zenbetro.rodziahabdulrahman.extra.PLAYER_TYPE", 2);
					int seekProgress = getSeekPosition();
					playService.putExtra("com.zenbetro.rodziahabdulrahman.extra.SEEK_TO", seekProgress);
					if (audioCache != null)
						audioCache.setProgress(podcast.getUrl(), seekProgress);

					updateStatusText(CacheStatus.PLAYING);
					startAndBindService(playService);
				} else if (!podcast.isExternal() && podcast.isDownloadable()) {
					// Podcast can be downloaded
					if (audioCache != null) {
						// A cached file is always played from the cache. The label is STREAMING
						// only if the service is already streaming this same file.
						if (audioCache.isCached(podcast.getUrl())) {
							Intent playService = new Intent("com.zenbetro.rodziahabdulrahman.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
							playService.putExtra("com.zenbetro.rodziahabdulrahman.extra.TRACK_INDEX", currentTrack);
							playService.putExtra("com.zenbetro.rodziahabdulrahman.extra.PLAYER_TYPE", 2);
							int seekProgress = getSeekPosition();
							playService.putExtra("com.zenbetro.rodziahabdulrahman.extra.SEEK_TO", seekProgress);
							audioCache.setProgress(podcast.getUrl(), seekProgress);

							if (audioService != null && isCurrentFile(audioService.getCurrentFile()) && audioService.isStreaming()) {
								updateStatusText(CacheStatus.STREAMING);
							} else {
								updateStatusText(CacheStatus.PLAYING);
							}
							startAndBindService(playService);
						} else if (playMode == PlayMode.STREAM) {
							Intent playService = new Intent("com.zenbetro.rodziahabdulrahman.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
							playService.putExtra("com.zenbetro.rodziahabdulrahman.extra.TRACK_INDEX", currentTrack);
							playService.putExtra("com.zenbetro.rodziahabdulrahman.extra.PLAYER_TYPE", 2);
							int seekProgress = getSeekPosition();
							playService.putExtra("com.zenbetro.rodziahabdulrahman.extra.SEEK_TO", seekProgress);
							audioCache.setProgress(podcast.getUrl(), seekProgress);

							if (audioService != null && isCurrentFile(audioService.getCurrentFile()) && audioService.isPlayingLocal()) {
								updateStatusText(CacheStatus.PLAYING);
							} else {
								updateStatusText(CacheStatus.STREAMING);
							}
							startAndBindService(playService);
						} else if (canDownload(podcast.getUrl())) {
							// Download file to the device and play
							String fromUrl = podcast.getUrl();
							// In any other mode a permitted download is queued using the same
							// enqueueDownload arguments as the download-and-play context item.
							// When canDownload rejects the status, for example QUEUED, nothing
							// happens.
							if (fromUrl != null && fromUrl.length() > 0) {
								if (StorageChecker.isAvailable()) {
									// The current seek position is saved first, so a later
									// playback of the downloaded file can resume from it.
									audioCache.setProgress(podcast.getUrl(), getSeekPosition());
									if (!audioCache.enqueueDownload(fromUrl, false, true)) {
										Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
									}
								} else {
									Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
								}
							}
						}
					} else {
						// Downloadable items need the cache service, so an unbound cache only
						// produces a toast.
						Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();	
					}
				}
			}
		}
	}

	/**
	 * Update play/pause button visibility
	 */
	private void updatePlayPauseButtons(boolean isPlaying) {
		// Views are looked up lazily. The buttons row gets the pause listener while playing and
		// the play listener otherwise, so tapping the row toggles playback.
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (buttonsLayout == null)
			buttonsLayout = findViewById(R.id.buttons);
		if (buttonsLayout != null)
			buttonsLayout.setOnClickListener(isPlaying ? pauseAction : playAction);
		if (playButton != null)
			playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
		if (pauseButton != null)
			pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
	}

	/** Returns if we can download a file given the status */
	private boolean canDownload(String fileUri) {
		// This is false while the cache is unbound. Any status other than QUEUED, DOWNLOADING,
		// DOWNLOADED or PLAYING, such as PAUSED, allows a download.
		boolean result = false;
		if (audioCache != null) {
			CacheStatus status = audioCache.getStatus(fileUri);
			if (status != CacheStatus.QUEUED && status != CacheStatus.DOWNLOADING && status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING)
				result = true;
		}
		return result;
	}

	/** Returns if the current track is playing */
	private boolean isCurrentTrackPlaying() {
		// This only checks that the service's file belongs to this playlist; the playing index may
		// be a different track.
		return (audioService != null && playlist != null && playlist.contains(audioService.getCurrentFile()));
	}

	/** Returns if the given file is already queued or downloading */
	private boolean isQueuedOrDownloading(String fileUri) {
		// Used to offer cancel in the context menu and the options menu; it is false when the
		// cache is unbound.
		boolean result = false;
		if (audioCache != null) {
			CacheStatus status = audioCache.getStatus(fileUri);
			if (status == CacheStatus.QUEUED || status == CacheStatus.DOWNLOADING)
				result = true;
		}
		return result;
	}

	/** Returns if we are playing this track */
	private boolean isPlayingThisTrack() {
		// Stricter than isCurrentTrackPlaying: the service's track index must also equal the shown
		// track.
		return (audioService != null && playlist != null && playlist.contains(audioService.getCurrentFile()) && audioService.getCurrentTrackIndex() == currentTrack); 
	}

	/**
	 * Return if this is the current file
	 * @param fileUri
	 * @return True if fileUri points to the currently shown file
	 */
	final boolean isCurrentFile(String fileUri) {
		// Because empty strings are rejected, the "" that getCurrentFileUri returns for no track
		// never counts as current.
		return (fileUri != null && fileUri.length() > 0 && fileUri.equals(getCurrentFileUri()));
	}

	/**
	 * Pause playback.
	 */
	final void pausePlayback() {
		// The condition is the same one as isPlayingThisTrack. The loop body runs at most once
		// because it ends in break, and PAUSED is stored in the cache before the PAUSE intent is
		// sent.
		boolean pausePodcast = (audioService != null && playlist != null && (playlist.contains(audioService.getCurrentFile()) && audioService.getCurrentTrackIndex() == currentTrack));
		while (pausePodcast) {
			if (audioCache != null) {
				audioCache.setStatus(getCurrentFileUri(), CacheStatus.PAUSED);
			}
			Intent pauseService = new Intent("com.zenbetro.rodziahabdulrahman.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
			startService(pauseService);
			break;
		}
	}

	/**
	 * Sets the status text.
	 */
	final void setStatusText(String status) {
		// Free text, unlike updateStatusText; the receivers use it for error, deleted and download
		// progress messages.
		if (statusText == null)
			statusText = (TextView) findViewById(R.id.status_text);
		if (statusText != null)
			statusText.setText(status);
	}

	/**
	 * Returns the seek position as an int.
	 */
	private int getSeekPosition() {
		// Returns 0 when there is no seek bar, so playback then starts from the beginning.
		if (getSeekBar() != null) {
			return seekBar.getProgress();
		} else {
			return 0;
		}
	}

	/**
	 * Refresh the cache state.
	 */
	final void refreshStatus(String fileUri) {
		// Does nothing while the cache is unbound, leaving the status text as it was.
		if (audioCache != null)
			updateStatusText(audioCache.getStatus(fileUri));
	}

	/**
	 * Returns the URL of the shown track.
	 * @return URI of current file or blank string for none
	 */
	final String getCurrentFileUri() {
		// Returns "" when there is no playlist or no item at currentTrack. isCurrentFile and the
		// receivers treat "" as no file.
		if (playlist != null) {
			AudioItem item = playlist.getItem(currentTrack);
			if (item != null)
				return item.getUrl();
		}
		return "";
	}

	/**
	 * Refresh the progress status.
	 */
	final void refreshProgress(String currentFile) {
		// A stored progress of 0 or less leaves the bar and the time text as they are.
		if (audioCache != null) {
			final int progress = audioCache.getProgress(currentFile);
			if (progress > 0 && getSeekBar() != null) {
				seekBar.setProgress(progress);
				setCurrentTime(TimeFormat.formatPosition(progress));
			}
		}
	}

	/**
	 * Update can-go-to-current-track menu item state
	 */
	final void updateGotoItem() {
		if (goToCurrentItem != null) {
			boolean currentVisible = goToCurrentItem.isVisible();
			// Visible only when this playlist holds the service's current file and the playlist's
			// current index differs from the shown track. It is hidden whenever currentTrack is
			// -1.
			boolean visible = (audioService != null && currentTrack != -1 && isCurrentTrackPlaying() && !(playlist != null && playlist.getCurrentIndex() == currentTrack));
			
			// The menu is invalidated only when visibility actually changes, which avoids a
			// rebuild on every call.
			if (currentVisible != visible) {
				goToCurrentItem.setVisible(visible);
				invalidateOptionsMenu();
			}
		}
	}

	/**
	 * Sets the total time value.
	 */
	private void setTotalTime(String newTime) {
		if (totalTimeText == null)
			totalTimeText = (TextView) findViewById(R.id.time_total);
		if (totalTimeText != null)
			totalTimeText.setText(newTime);
	}

	/**
	 * Update menu item states.
	 */
	final void updateMenuItems() {
		// Changes are collected so that the options menu is invalidated at most once per call.
		boolean invalidate = false;

		if (audioCache != null && playlist != null) {
			String currentFile = getCurrentFileUri();
			AudioItem item = playlist.getItem(currentTrack);
			// This local means downloadable and not cached; it is combined below with the method
			// of the same name, which checks the cache status.
			boolean canDownload = (item != null) && item.isDownloadable() && !audioCache.isCached(currentFile);

			// Download
			if (downloadItem != null) {
				boolean visible = downloadItem.isVisible();
				boolean visibleNow = canDownload && canDownload(currentFile);
				if (visible != visibleNow) {
					downloadItem.setVisible(visibleNow);
					invalidate = true;
				}
			}

			// Cancel download
			if (cancelDownloadItem != null) {
				boolean visible = cancelDownloadItem.isVisible();
				// Cancel is shown here only while DOWNLOADING, whereas onPrepareOptionsMenu also
				// shows it for QUEUED.
				boolean visibleNow = canDownload && (audioCache != null && audioCache.getStatus(currentFile) == CacheStatus.DOWNLOADING);
				if (visible != visibleNow) {
					cancelDownloadItem.setVisible(visibleNow);
					invalidate = true;
				}
			}

			// Delete
			if (deleteItem != null) {
				boolean visible = deleteItem.isVisible();
				// Delete is offered for a downloadable item that is already in the cache.
				boolean visibleNow = item != null && item.isDownloadable() && audioCache.isCached(getCurrentFileUri());
				if (visible != visibleNow) {
					deleteItem.setVisible(visibleNow);
					invalidate = true;
				}
			}
		} else {
			// With no cache service or no playlist, all three download items are hidden.
			if (downloadItem != null && downloadItem.isVisible()) {
				downloadItem.setVisible(false);
				invalidate = true;
			}
			if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
				cancelDownloadItem.setVisible(false);
				invalidate = true;
			}
			if (deleteItem != null && deleteItem.isVisible()) {
				deleteItem.setVisible(false);
				invalidate = true;
			}
		}
		if (invalidate) {
			invalidateOptionsMenu();
		}
	}

	/**
	 * Sets the current time value.
	 */
	final void setCurrentTime(String newTime) {
		// Looked up lazily. stopTimer depends on this field, so the timer cannot be stopped before
		// the first time update.
		if (currentTimeText == null)
			currentTimeText = (TextView) findViewById(R.id.time_current);
		if (currentTimeText != null)
			currentTimeText.setText(newTime);
	}

	/**
	 * Resets the progress bar and the time display.
	 */
	final void resetProgress() {
		// Puts the bar at 0 and the time text at "0:00", for example when the player reports
		// Stopped.
		if (seekBar == null)
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null)
			seekBar.setProgress(0);
		setCurrentTime("0:00");
	}

	/**
	 * Update the seek bar corresponding to the current progress.
	 */
	final void updateSeekBar() {
		// Unlike getSeekBar, this always looks the view up again before using it.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null && audioService != null) {
			// Check if track index is the currently playing track
			boolean trackPlayingOrCurrent = (playlist != null) && playlist.contains(audioService.getCurrentFile());
			boolean isTrackCurrentlyPlaying = trackPlayingOrCurrent && (audioService.getCurrentTrackIndex() == currentTrack);

			// Live values are used only when the service is prepared and its current track is this
			// track of this playlist.
			if (audioService.isPrepared() && isTrackCurrentlyPlaying) {
				// Track is currently primed/playing in the MediaPlayer
				seekBar.setMax(audioService.getDuration());
				// Update seek bar position
				int progress = audioService.getPosition();
				// A position of 0 or less is shown as 0 and "0:00".
				if (progress > 0) {
					seekBar.setProgress(progress);
					setCurrentTime(TimeFormat.formatPosition(progress));
				} else {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
				// Update duration
				int duration = audioService.getDuration();
				// The service's duration sets both the bar maximum and the total time text; 0 or
				// less shows "0:00".
				if (duration > 0) {
					setTotalTime(TimeFormat.formatPosition(duration));
				} else {
					setTotalTime("0:00");
				}
				if (audioService.isPlaying()) {
					// While playing, progressUpdater is posted to the bar after one second.
					seekBar.postDelayed(progressUpdater, 1000L);
				}
			} else {
				// Track is not playing or prepared in the MediaPlayer
				AudioItem track = null;
				if (playlist != null)
					track = playlist.getItem(currentTrack);

				// Otherwise the bar shows the resume position stored in the cache for the shown
				// track, or 0 if there is none.
				if (audioCache != null && track != null) {
					// Update seek bar position from cache
					int progress = audioCache.getProgress(track.getUrl());
					if (progress > 0) {
						seekBar.setProgress(progress);
						setCurrentTime(TimeFormat.formatPosition(progress));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				} else {
					// Reset seek bar
					seekBar.setProgress(0);
				}
			}
			// Listen for seeks and update the play/pause buttons
			seekBar.setOnSeekBarChangeListener(new SeekChangeListener(this));
			// The pause button shows only when the service is playing and the playing track is the
			// shown one.
			updatePlayPauseButtons(audioService.isPlaying() && isTrackCurrentlyPlaying);
		}
	}

	/**
	 * Starts the update timer.
	 */
	final void startTimer() {
		// The running flag keeps repeated starts from posting the tick twice; it stays set until
		// stopTimer clears it.
		if (progressTimer != null) {
			PeriodicUpdater timer = progressTimer;
			if (!timer.running) {
				// The first tick runs after the timer's interval rather than immediately.
				timer.handler.postDelayed(timer.runnable, timer.interval);
				timer.running = true;
			}
		}
	}

	/**
	 * Stops the update timer.
	 */
	final void stopTimer() {
		// This does nothing until currentTimeText has been looked up. When it does run, it removes
		// pending ticks and makes the time text visible.
		if (progressTimer != null && currentTimeText != null) {
			PeriodicUpdater timer = progressTimer;
			timer.handler.removeCallbacks(timer.runnable);
			timer.running = false;
			currentTimeText.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		// Download-and-play: the bound cache queues the download directly. Otherwise an intent
		// with AUTOPLAY true is sent, and the cache receiver starts playback when that download
		// finishes.
		case CONTEXT_MENU_DOWNLOAD: {
			if (audioCache != null) {
				audioCache.enqueueDownload(getCurrentFileUri(), false, true);
			} else {
				Intent downloadService = new Intent("com.zenbetro.rodziahabdulrahman.AudioCache.action.DOWNLOAD", null,
						getApplicationContext(), AudioCacheService.class);
				downloadService.putExtra("com.zenbetro.rodziahabdulrahman.extra.FROM_URI", getCurrentFileUri());
				downloadService.putExtra("com.zenbetro.rodziahabdulrahman.extra.AUTOPLAY", true);
				startService(downloadService);
			}
			break;
		}

		// Save-only: same as download-and-play, but with AUTOPLAY false.
		case CONTEXT_MENU_SAVE: {
			if (audioCache != null) {
				audioCache.enqueueDownload(getCurrentFileUri(), false, false);
			} else {
				Intent downloadService = new Intent("com.zenbetro.rodziahabdulrahman.AudioCache.action.DOWNLOAD", null,
						getApplicationContext(), AudioCacheService.class);
				downloadService.putExtra("com.zenbetro.rodziahabdulrahman.extra.FROM_URI", getCurrentFileUri());
				downloadService.putExtra("com.zenbetro.rodziahabdulrahman.extra.AUTOPLAY", false);
				startService(downloadService);
			}
			break;
		}

		// Cancelling needs the bound cache; without it the item does nothing.
		case CONTEXT_MENU_CANCEL_DOWNLOAD: {
			if (audioCache != null)
				audioCache.cancelDownload(getCurrentFileUri());
			break;
		}

		case CONTEXT_MENU_STREAM: {
			startPlayback(PlayMode.STREAM);
			break;
		}

		// Uses the preferred play mode that onStart reads on each start.
		case CONTEXT_MENU_PLAY: {
			startPlayback(playbackMode);
			break;
		}

		case CONTEXT_MENU_PAUSE: {
			if (isPlayingThisTrack()) {
				pausePlayback();
			}
			break;
		}

		case CONTEXT_MENU_STOP: {
			// Stop is sent whenever this playlist's file is playing, even if it is another track.
			if (isCurrentTrackPlaying()) {
				Intent stopService = new Intent("com.zenbetro.rodziahabdulrahman.audio.action.STOP", null, getApplicationContext(), AudioService.class);
				startService(stopService);
			}
			break;
		}

		case CONTEXT_MENU_REWIND: {
			if (isCurrentTrackPlaying()) {
				// audioService is non-null here, because isCurrentTrackPlaying requires it. The
				// stored progress is reset for the playlist's current item, while the bar is reset
				// only when that item is the shown track.
				audioService.seekTo(0);
				if (audioCache != null && playlist != null) {
					AudioItem currentTrack = playlist.getCurrentItem();
					if (currentTrack != null)
						audioCache.setProgress(currentTrack.getUrl(), 0);
				}
				if (getSeekBar() != null && isPlayingThisTrack()) {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
			}
			break;
		}

		// Deletes through the bound cache, or by sending a DELETE intent to the cache service when
		// it is unbound.
		case CONTEXT_MENU_DELETE: {
			if (audioCache != null) {
				audioCache.deleteCachedFile(getCurrentFileUri());
			} else {
				Intent deleteService = new Intent("com.zenbetro.rodziahabdulrahman.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
				deleteService.putExtra("com.zenbetro.rodziahabdulrahman.extra.FROM_URI", getCurrentFileUri());
				startService(deleteService);
			}
			break;
		}

		default: {
			// Unknown ids go to the superclass, which decides the return value.
			result = super.onContextItemSelected(item);
			break;
		}
		}
		return result;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Every view lookup below depends on this layout being set first.
		setContentView(R.layout.podcast_episode_podcast20212);
		TextView statusTextField = (TextView) findViewById(R.id.status_text);
		if (statusTextField != null) {
			int color;
			// Short forms are doubled per character: "#abc" becomes "#aabbcc" and "#fabc" becomes
			// "#ffaabbcc". Seven- and nine-character strings are used as they are.
			String colorFromString = "#000000";
			try {
				// Expand short colour forms (#RGB, #ARGB) to their long forms
				if (colorFromString.charAt(0) == '#') {
					switch (colorFromString.length()) {
					case 0:
					case 1:
					case 2:
					case 3:	break;
					case 4:
					case 5:
						StringBuilder longString = new StringBuilder("#");
						for (int i = 1; i < colorFromString.length(); i++) {
							char theChar = colorFromString.charAt(i);
							longString.append(theChar);
							longString.append(theChar);
						}
						colorFromString = longString.toString();
						break;
					default: break;
					}
				}
				// parseColor throws IllegalArgumentException for text it cannot read; the catch
				// keeps the layout's own colour.
				color = Color.parseColor(colorFromString);
				statusTextField.setTextColor(color);
			} catch (IllegalArgumentException ex) {
				// Invalid colour
			}
		}

		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		// Each button gets its click listener and a long-press context menu.
		if (playButton != null) {
			playButton.setOnClickListener(playAction);			
			registerForContextMenu(playButton);
		}
		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null) {
			pauseButton.setOnClickListener(pauseAction);
			registerForContextMenu(pauseButton);
		}
		if (buttonsLayout == null) {
			buttonsLayout = findViewById(R.id.buttons);
		}
		if (buttonsLayout != null) {
			// The buttons row also opens the context menu; its click listener is set later by
			// updatePlayPauseButtons.
			registerForContextMenu(buttonsLayout);   
		}

		// Get the title for the action bar
		if (titleResId == -1) {
			// The title resource is resolved once; -1 means not resolved yet.
			titleResId = ActionBarHelper.getTitleResId(this, "com.zenbetro.rodziahabdulrahman.Podcast20212");
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, true, themeHelper.getResource(this, "list"));
			// A negative id falls back to the app name as the action bar title.
			if (titleResId >= 0) {
				ActionBarHelper.setTitle(actionBar, ActionBarHelper.getTitle(this, titleResId));
			} else {
				ActionBarHelper.setTitle(actionBar, getString(R.string.app_name));
			}
		}

		// Load background image
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			BackgroundHelper.setBackground(backgroundImage, getResources());
		}

		if (savedInstanceState != null) {
			// The saved "Track" key from onSaveInstanceState is restored here. showTrack only runs
			// if a playlist is already set; otherwise onStart shows the track after fetching the
			// playlist.
			currentTrack = savedInstanceState.getInt("Track");
			if (playlist != null && currentTrack != -1) {
				showTrack(currentTrack);
			}
		}

		// The intent's TRACK_INDEX is applied here only when a playlist is already present and no
		// track is chosen.
		if (playlist != null && currentTrack == -1) {
			Intent fromQuery = getIntent();
			if (fromQuery != null) {
				int index = fromQuery.getIntExtra("TRACK_INDEX", -1);
				playlist = Podcast20212_PlaylistManager.getPlaylist();
				showTrack(index);
			}
		}

		Tracker.onCreate(this);
		// Hardware volume keys adjust the music stream while this screen is shown.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	/**
	 * Add a context menu item.
	 * @param id Item id
	 * @param label Item label
	 */
	private static void addMenuItem(ContextMenu menu, int id, int label) {
		// Skips an id that is already in the menu, so the same entry is never added twice.
		if (menu.findItem(id) == null)
			menu.add(0, id, 0, label);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		if (menu == null)
			return;

		menu.setHeaderTitle(R.string.audio_context_menu_title);
		// Without the cache service or the playlist, the menu keeps only its header.
		if (audioCache != null && playlist != null) {
			AudioItem item = playlist.getItem(currentTrack);
			// This branch handles downloadable items that are not cached yet; the others offer
			// play, pause and stop.
			if (item != null && item.isDownloadable() && !audioCache.isCached(getCurrentFileUri())) {
				// Podcast can be downloaded
				if (downloadsEnabled && canDownload(getCurrentFileUri())) {
					addMenuItem(menu, CONTEXT_MENU_DOWNLOAD, R.string.audio_context_menu_download_and_play);
					addMenuItem(menu, CONTEXT_MENU_SAVE, R.string.audio_context_menu_download);
				}

				if (isQueuedOrDownloading(getCurrentFileUri())) {
					addMenuItem(menu, CONTEXT_MENU_CANCEL_DOWNLOAD, R.string.audio_context_menu_cancel_download);
				}

				// Can stream unless the file is already streaming, downloading, downloaded, playing or paused
				String fileUri = getCurrentFileUri();
				// Streaming is offered unless the file is already streaming, downloading,
				// downloaded, playing or paused; a QUEUED file can still be streamed.
				boolean canStream = false;
				if (audioCache != null) {
					CacheStatus status = audioCache.getStatus(fileUri);
					canStream = status != CacheStatus.STREAMING && status != CacheStatus.DOWNLOADING
							&& status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING
							&& status != CacheStatus.PAUSED;
				}
				if (canStream) {
					addMenuItem(menu, CONTEXT_MENU_STREAM, R.string.audio_context_menu_stream);
				}

				// If playing this track, show pause
				if (isPlayingThisTrack() && audioService.isPlaying())
					addMenuItem(menu, CONTEXT_MENU_PAUSE, R.string.audio_context_menu_pause);

				// If playing this track, show stop
				if (isPlayingThisTrack() && (audioService.isPlaying() || audioService.isPaused()))
					addMenuItem(menu, CONTEXT_MENU_STOP, R.string.audio_context_menu_stop);

			} else if (audioService != null) {
				// Track is not a downloadable item or already cached

				// If we're not playing this track, show the play button
				if (!isPlayingThisTrack() || !audioService.isPlaying())
					addMenuItem(menu, CONTEXT_MENU_PLAY, R.string.audio_context_menu_play);

				// If playing this track, show pause
				if (isPlayingThisTrack() && audioService.isPlaying())
					addMenuItem(menu, CONTEXT_MENU_PAUSE, R.string.audio_context_menu_pause);

				// If playing this track, show stop
				if (isPlayingThisTrack() && (audioService.isPlaying() || audioService.isPaused()))
					addMenuItem(menu, CONTEXT_MENU_STOP, R.string.audio_context_menu_stop);

			} else {
				// AudioService not bound

				// If we're not playing this track, show the play button
				if (!isPlayingThisTrack() || !audioService.isPlaying())
					addMenuItem(menu, CONTEXT_MENU_PLAY, R.string.audio_context_menu_play);
			}

			// If seek is not zero, show rewind
			if (seekBar != null) {
				// This reads the seekBar field without a lookup, so rewind is offered only when
				// the bar is known and its position is above 0.
				int currentPosition = seekBar.getProgress();
				if (currentPosition > 0) {
					addMenuItem(menu, CONTEXT_MENU_REWIND, R.string.audio_context_menu_rewind);
				}
			}

			// Can delete?
			if (audioCache.isCached(getCurrentFileUri())) {
				// Delete is offered whenever the file is cached, whichever branch ran above.
				addMenuItem(menu, CONTEXT_MENU_DELETE, R.string.audio_context_menu_delete);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		// Dialog id 0 comes from DialogFactory; every other id uses the default.
		case 0:
			dialog = DialogFactory.create(this);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);

		// Save references to menu items
		goToCurrentItem = menu.findItem(R.id.goto_current_track);
		// These references let updateMenuItems and onPrepareOptionsMenu toggle the items; until
		// this runs they are null and both methods skip them.
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);

		// Enable share icon if supported
		if (shareEnabled) {
			// shareEnabled starts false, so by default the else branch removes the share item.
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
				if (shareActionProvider != null) {
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					// Set the share intent
					String subject = "";
					String activityTitle = getTitle().toString();
					if (playlist != null) {
						AudioItem podcast = playlist.getItem(currentTrack);
						if (podcast != null) {
							String podcastTitle = podcast.getTitle();
							String artist = podcast.getArtist();
							String album = podcast.getAlbum();
							String date = podcast.getDate();
							boolean hasArtist = (artist != null && artist.length() > 0);
							boolean hasAlbum = (album != null && album.length() > 0);
							boolean hasDate = (date != null && date.length() > 0);
							// Details go in parentheses after the title. For example, title T,
							// artist A and album B give "T (A, B, <date>)"; the date part is
							// dropped if it cannot be parsed.
							if (hasArtist || hasAlbum || hasDate) {
								String details = podcastTitle + " (";
								if (hasArtist) {
									details += artist;
									if (hasAlbum)
										details += ", " + album;
									if (hasDate) {
										Date d = DateParser.parse(date);
										if (d != null)
											details += ", " + DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
									}
								} else if (hasAlbum) {
									details += album;
									if (hasDate) {
										Date d = DateParser.parse(date);
										if (d != null)
											details += ", " + DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
									}
								} else if (hasDate) {
									Date d = DateParser.parse(date);
									if (d != null)
										details += DateUtils.formatDateTime(this, d.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
								}
								podcastTitle = details + ")";
							}
							// The subject is the title with its details, a space and the item URL;
							// with no playlist it is the activity title.
							subject = podcastTitle + " " + podcast.getUrl();
						}
					} else {
						subject = activityTitle;
					}

					Intent shareIntent = new Intent(Intent.ACTION_SEND);
					shareIntent.setType("text/plain");
					shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, subject));
					shareActionProvider.setShareIntent(shareIntent);
				}
			}
		} else {
			// Remove share icon
			menu.removeItem(R.id.share);
		}

		// Helper setup runs after the share item is configured or removed.
		ActionBarHelper.setupMenu(inflater, menu, true);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		Tracker.onDestroy(this);
		super.onDestroy();
		// Clears both drawables and the field when the activity is destroyed.
		if (backgroundImage != null) {
			// Free background image
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		if (intent != null) {
			setIntent(intent);
			// The playlist is replaced only when the manager returns one; an index of -1 leaves
			// the shown track unchanged.
			Playlist p = Podcast20212_PlaylistManager.getPlaylist();
			if (p != null)
				playlist = p;
			int index = intent.getIntExtra("TRACK_INDEX", -1);
			if (index != -1) showTrack(index);
		}
	}		

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		// Same rule as the context-menu stop: it applies to any track of this playlist that is
		// playing.
		case R.id.stop: {
			if (isCurrentTrackPlaying()) {
				Intent stopService = new Intent("com.zenbetro.rodziahabdulrahman.audio.action.STOP", null, getApplicationContext(), AudioService.class);
				startService(stopService);
			}
			break;
		}
		case R.id.preferences: {
			startActivity(new Intent(this, PodcastPreferences.class));
			break;
		}

		// The options-menu download never autoplays, unlike the download-and-play context item.
		case R.id.download: {
			if (audioCache != null) {
				audioCache.enqueueDownload(getCurrentFileUri(), false, false);
			} else {
				Intent downloadService = new Intent("com.zenbetro.rodziahabdulrahman.AudioCache.action.DOWNLOAD", null,
						getApplicationContext(), AudioCacheService.class);
				downloadService.putExtra("com.zenbetro.rodziahabdulrahman.extra.FROM_URI", getCurrentFileUri());
				downloadService.putExtra("com.zenbetro.rodziahabdulrahman.extra.AUTOPLAY", false);
				startService(downloadService);
			}
			break;
		}

		case R.id.cancel_download: {
			if (audioCache != null)
				audioCache.cancelDownload(getCurrentFileUri());
			break;
		}

		case R.id.goto_current_track: {
			if (playlist != null) {
				// An index of -1 means the playlist has no current track, and a toast reports it.
				int current = playlist.getCurrentIndex();
				if (current != -1) {
					showTrack(current);
				} else {
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
			break;
		}

		case R.id.rewind: {
			// Same rewind steps as the context-menu rewind.
			if (isCurrentTrackPlaying()) {
				audioService.seekTo(0);
				if (audioCache != null && playlist != null) {
					AudioItem currentTrack = playlist.getCurrentItem();
					if (currentTrack != null)
						audioCache.setProgress(currentTrack.getUrl(), 0);
				}
				if (getSeekBar() != null && isPlayingThisTrack()) {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
			}
			break;
		}

		case R.id.delete: {
			if (audioCache != null) {
				audioCache.deleteCachedFile(getCurrentFileUri());
			} else {
				Intent deleteService = new Intent("com.zenbetro.rodziahabdulrahman.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
				deleteService.putExtra("com.zenbetro.rodziahabdulrahman.extra.FROM_URI", getCurrentFileUri());
				startService(deleteService);
			}
			break;
		}

		default: {
			// ActionBarHelper gets the item first; only unhandled items reach the superclass.
			if (!ActionBarHelper.handleMenuItem(this, item)) {
				result = super.onOptionsItemSelected(item);
			}
			break;
		}
		}

		return result;
	}

	@Override
	protected void onPause() {
		Tracker.onPause(this);
		super.onPause();
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Update go-to-track item state
		if (goToCurrentItem != null) {
			// Visible only when this playlist holds the service's file and has a current index
			// that differs from the shown track.
			if (playlist != null && audioService != null) {
				boolean isThisPlaylistPlaying = playlist.contains(audioService.getCurrentFile());
				int current = playlist.getCurrentIndex();
				goToCurrentItem.setVisible(isThisPlaylistPlaying && current != -1 && current != currentTrack);
			} else {
				goToCurrentItem.setVisible(false);
			}
		}

		// Update download menu item states
		if (Podcast20212_Episode.downloadsEnabled && audioCache != null && playlist != null) {
			String currentFile = getCurrentFileUri();
			AudioItem item = playlist.getItem(currentTrack);
			// Unlike updateMenuItems, this also requires downloadsEnabled before showing any
			// download item.
			boolean canDownload = (item != null) && item.isDownloadable() && !audioCache.isCached(currentFile);

			if (downloadItem != null) {
				downloadItem.setVisible(canDownload && canDownload(currentFile));
			}

			if (cancelDownloadItem != null) {
				// Cancel is shown for QUEUED as well as DOWNLOADING here.
				cancelDownloadItem.setVisible(canDownload && isQueuedOrDownloading(currentFile));
			}

			if (deleteItem != null) {
				deleteItem.setVisible(item != null && item.isDownloadable() && audioCache.isCached(getCurrentFileUri()));
			}
		} else {
			// Hide download menu items
			if (downloadItem != null) {
				downloadItem.setVisible(false);
			}
			if (cancelDownloadItem != null) {
				cancelDownloadItem.setVisible(false);
			}
			if (deleteItem != null) {
				deleteItem.setVisible(false);
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Tracker.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);
		// Saved under "Track", which onCreate reads back.
		state.putInt("Track", currentTrack);
	}

	/**
	 * Starts the audio service and binds to it if not bound yet.
	 * @param service
	 */
	private void startAndBindService(Intent service) {
		// The service is started before it is bound, so it is a started service and not only a
		// bound one.
		startService(service);
		// When already bound, no new connection callback arrives for this call, so the seek bar is
		// refreshed directly.
		if (!serviceBound) {
			serviceBinding = true;
			bindService(service, audioServiceConnection, Context.BIND_AUTO_CREATE);
		} else {
			updateSeekBar();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		Tracker.onStart(this);

		// Assign playlist if it was not loaded so far
		if (playlist == null) {
			// Fetched only when missing, so a playlist set by onNewIntent is kept.
			playlist = Podcast20212_PlaylistManager.getPlaylist();
		}

		// Load state now, since we could not load it in onCreate()
		if (playlist != null) {
			// A track chosen earlier, including one restored in onCreate, is shown now that the
			// playlist is available.
			if (currentTrack != -1) {
				showTrack(currentTrack);
			} else {
				// Load current track
				Intent fromQuery = getIntent();
				if (fromQuery != null) {
					int index = fromQuery.getIntExtra("TRACK_INDEX", -1);
					if (index != -1) {
						showTrack(index);
					}
				}
			}
		}

		// Re-read on every start, so a changed preference applies the next time this screen is
		// shown.
		playbackMode = PodcastPreferences.getDefaultPlayMode(this);
		// Bind service
		if (!serviceBound && !serviceBinding) {
			// The flag is set before bindService, so a repeated onStart before the connection
			// arrives does not bind again; onStop resets it.
			serviceBinding = true;
			Intent startService = new Intent("com.zenbetro.rodziahabdulrahman.audio.action.START", null, getApplicationContext(), AudioService.class);
			startService.putExtra("com.zenbetro.rodziahabdulrahman.extra.PLAYER_TYPE", 2);
			bindService(startService, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}

		if (!cacheServiceBound && !cacheBinding) {
			// The cache service follows the same bind-once rule, using its own pair of flags.
			cacheBinding = true;
			Intent cacheService = new Intent("com.zenbetro.rodziahabdulrahman.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);				
			bindService(cacheService, cacheServiceConnection, Context.BIND_AUTO_CREATE);
		}

		// Hook up audio service listener
		if (audioServiceReceiver == null) {
			// Receivers are created and registered only when their field is null. onStop
			// unregisters them and clears the fields, so each start registers them again.
			IntentFilter audioServiceFilter = new IntentFilter("com.zenbetro.rodziahabdulrahman.broadcast.STATE_CHANGED");
			audioServiceFilter.addAction("com.zenbetro.rodziahabdulrahman.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioServiceFilter.addAction("com.zenbetro.rodziahabdulrahman.broadcast.POSITION_CHANGED");
			audioServiceFilter.addAction("com.zenbetro.rodziahabdulrahman.broadcast.TRACK_CHANGED");
			audioServiceFilter.addAction("com.zenbetro.rodziahabdulrahman.broadcast.ERROR");
			audioServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Podcast20212_Episode$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) registerReceiver(audioServiceReceiver, audioServiceFilter);
		}

		// Register FileDownloader receiver
		if (fileDownloaderReceiver == null) {
			IntentFilter fileDownloaderFilter = new IntentFilter("com.zenbetro.rodziahabdulrahman.FileDownloader.broadcast.DOWNLOADED");
			fileDownloaderFilter.addAction("com.zenbetro.rodziahabdulrahman.FileDownloader.broadcast.PROGRESS");
			fileDownloaderFilter.addAction("com.zenbetro.rodziahabdulrahman.FileDownloader.broadcast.CANCELLED");
			fileDownloaderFilter.addAction("com.zenbetro.rodziahabdulrahman.FileDownloader.broadcast.ERROR");
			fileDownloaderFilter.addCategory(Intent.CATEGORY_DEFAULT);
			fileDownloaderReceiver = new Podcast20212_Episode$FileDownloaderReceiver(this);
			if (fileDownloaderReceiver != null) registerReceiver(fileDownloaderReceiver, fileDownloaderFilter);
		}

		// Register cache receiver
		if (audioCacheReceiver == null) {
			// The cache receiver gets its action filter here.
			IntentFilter cacheFilter = new IntentFilter("com.zenbetro.rodziahabdulrahman.AudioCache.broadcast.DOWNLOADED");
			cacheFilter.addAction("com.zenbetro.rodziahabdulrahman.AudioCache.broadcast.STATUS_CHANGE");
			cacheFilter.addAction("com.zenbetro.rodziahabdulrahman.AudioCache.broadcast.ALREADY_IN_CACHE");
			cacheFilter.addAction("com.zenbetro.rodziahabdulrahman.AudioCache.broadcast.DELETED");
			cacheFilter.addAction("com.zenbetro.rodziahabdulrahman.AudioCache.broadcast.CANCELLED");
			cacheFilter.addAction("com.zenbetro.rodziahabdulrahman.AudioCache.broadcast.ERROR");
			cacheFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheReceiver = new Podcast20212_Episode$AudioCacheServiceReceiver(this);
			if (audioCacheReceiver != null) registerReceiver(audioCacheReceiver, cacheFilter);
		}

		// Make sure seek bar is up to date
		updateSeekBar();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Save the cache state
		if (audioCache != null) {
			// Saved under the same file name that the cache receiver's LOADED branch matches.
			audioCache.saveCache("Podcast20212_cache.dat");
		} else {
			// Save the cache state using the AudioCacheService
			Intent saveCacheService = new Intent("com.zenbetro.rodziahabdulrahman.AudioCache.action.SAVE_CACHE", null, getApplicationContext(), AudioCacheService.class);
			saveCacheService.putExtra("com.zenbetro.rodziahabdulrahman.extra.FILENAME", "Podcast20212_cache.dat");
			startService(saveCacheService);
		}

		// Stop listening to player service
		if (serviceBound) {
			// The service fields are nulled, so code that runs while stopped sees no bound
			// service; several actions then send intents instead.
			unbindService(audioServiceConnection);
			serviceBound = false;
			serviceBinding = false;
			audioService = null;
		}

		// Stop listening to cache service
		if (cacheServiceBound) {
			unbindService(cacheServiceConnection);
			cacheServiceBound = false;
			cacheBinding = false;
			audioCache = null;
		}

		// Each receiver is unregistered and cleared so the next onStart registers a fresh one.
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (fileDownloaderReceiver != null) {
			unregisterReceiver(fileDownloaderReceiver);
			fileDownloaderReceiver = null;
		}

		if (audioCacheReceiver != null) {
			unregisterReceiver(audioCacheReceiver);
			audioCacheReceiver = null;
		}

		// Clear references
		statusText = null;
		// Cleared views are looked up again when next used.
		seekBar = null;

		Tracker.onStop(this);
	}
}
