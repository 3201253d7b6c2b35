/*
 * Owns a single AudioPlayer that is created on the first play, reset between tracks and released
 * on stop, so each track goes through reset, setDataSource and prepareAsync, and then starts from
 * onPrepared. Intents that reach onStartCommand and calls through the binder both end in play,
 * skip, previous, pause, resume or stopPlayback. Every state change goes through setState, which
 * also passes the state to the playlist and broadcasts it. While a track plays, a handler posts a
 * POSITION_CHANGED broadcast every second. The audio focus is requested before each prepare and
 * resume and given up on stop.
 */
package com.zenbetro.rodziahabdulrahman;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.io.IOException;

/**
 * Plays the tracks of a playlist, or a lone URL, through an {@link AudioPlayer}. Screens start it
 * with action intents, bind to it to hand over their playlist and to ask for its state, and follow
 * it through the STATE_CHANGED, POSITION_CHANGED, TRACK_CHANGED, NOW_PLAYING_TEXT_CHANGED and
 * ERROR broadcasts. The playlist's current index and player state follow the service.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
		AudioManager.OnAudioFocusChangeListener {

	/**
	 * Channel id for the notification channel that updateNotification creates on Android O and
	 * later.
	 */
	private static final String NOTIFICATION_CHANNEL = "audio";

	/** Milliseconds between two POSITION_CHANGED broadcasts while playing */
	private static final long POSITION_INTERVAL = 1000;

	PlayerState state = PlayerState.Stopped;
	/**
	 * Null until the first playItem and again after stopPlayback or onDestroy; every use checks
	 * for null.
	 */
	AudioPlayer player;
	/**
	 * Changes only when a request or an abandon succeeds, or when onAudioFocusChange reports a
	 * change.
	 */
	FocusState audioFocus = FocusState.NoFocus;
	AudioFocusHelper audioFocusHelper;

	private Playlist playlist;
	/**
	 * Set true by selectIndex and false by playUrl; onCompletion moves on to the next track only
	 * while it is true.
	 */
	private boolean playlistActive;
	/**
	 * Kept through stopPlayback, so that restartPlayback can play the same item again.
	 */
	private AudioItem currentItem;
	/**
	 * Copied from the PLAYER_TYPE extra, falling back to its last value, and sent with every
	 * STATE_CHANGED; the service uses it for nothing else.
	 */
	private int playerType;
	/**
	 * Milliseconds to seek to once onPrepared fires; 0 means the track starts at its beginning.
	 */
	private int pendingSeek;
	private boolean userAction;
	/**
	 * Both flags are set by playItem from the source it picks and cleared by stopPlayback.
	 */
	private boolean streaming;
	private boolean playingLocal;

	/**
	 * Created with the service, so the position updater runs on the service's main thread.
	 */
	private final Handler handler = new Handler();

	private final Runnable positionUpdater = new Runnable() {
		@Override
		public void run() {
			// The updater posts itself again only while the state is Playing, so leaving Playing
			// ends the chain even if removeCallbacks is missed.
			if (state == PlayerState.Playing && player != null) {
				broadcastPosition(getCurrentFile(), player.getCurrentPosition());
				handler.postDelayed(this, POSITION_INTERVAL);
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		audioFocusHelper = new AudioFocusHelper(getApplicationContext(), this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Each bind gets a new ServiceBinder that wraps this service.
		return new ServiceBinder(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			// START only starts or binds the service. Actions not listed here are ignored.
			if ("com.zenbetro.rodziahabdulrahman.audio.action.PLAY".equals(action)) {
				play(intent);
			} else if ("com.zenbetro.rodziahabdulrahman.audio.action.PAUSE".equals(action)) {
				pause(true);
			} else if ("com.zenbetro.rodziahabdulrahman.audio.action.STOP".equals(action)) {
				stopPlayback();
			} else if ("com.zenbetro.rodziahabdulrahman.audio.action.PREVIOUS".equals(action)) {
				previous();
			} else if ("com.zenbetro.rodziahabdulrahman.audio.action.NEXT".equals(action)
					|| "com.zenbetro.rodziahabdulrahman.audio.action.SKIP".equals(action)) {
				skip();
			} else if ("com.zenbetro.rodziahabdulrahman.audio.action.REWIND".equals(action)) {
				rewind();
			}
		}
		// START_NOT_STICKY means the system does not restart the service after killing it without
		// a pending intent; the null check above still covers a null intent.
		return Service.START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		// Releases the player directly instead of going through stopPlayback, so no STATE_CHANGED
		// is broadcast on destroy.
		stopPositionUpdates();
		if (player != null) {
			player.release();
			player = null;
		}
		cancelNotification();
		giveUpAudioFocus();
		super.onDestroy();
	}

	/**
	 * These strings are the ones onStartCommand compares against; SKIP and NEXT lead to the same
	 * skip.
	 */
	public String getPlayAction() {
		return "com.zenbetro.rodziahabdulrahman.audio.action.PLAY";
	}

	public String getPauseAction() {
		return "com.zenbetro.rodziahabdulrahman.audio.action.PAUSE";
	}

	public String getStopAction() {
		return "com.zenbetro.rodziahabdulrahman.audio.action.STOP";
	}

	public String getPreviousAction() {
		return "com.zenbetro.rodziahabdulrahman.audio.action.PREVIOUS";
	}

	public String getNextAction() {
		return "com.zenbetro.rodziahabdulrahman.audio.action.NEXT";
	}

	public String getSkipAction() {
		return "com.zenbetro.rodziahabdulrahman.audio.action.SKIP";
	}

	public String getRewindAction() {
		return "com.zenbetro.rodziahabdulrahman.audio.action.REWIND";
	}

	public void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
	}

	public Playlist getPlaylist() {
		return playlist;
	}

	/**
	 * Points the playlist's current index at the service's current item when the playlist holds
	 * it, and gives the playlist the service's player state.
	 */
	public void syncPlaylist() {
		if (playlist != null) {
			if (currentItem != null) {
				final int index = playlist.indexOf(currentItem);
				if (index != -1) {
					playlist.setCurrentIndex(index);
				}
			}
			playlist.setPlayerState(state);
		}
	}

	/**
	 * An active playlist is the one being played: the end of a track moves on to its next track.
	 */
	public void setPlaylistActive(boolean active) {
		playlistActive = active;
	}

	/**
	 * Marks the next command as the user's. A pause that is not the user's is undone when the
	 * audio focus comes back.
	 */
	public void setUserAction(boolean userAction) {
		this.userAction = userAction;
	}

	public void setRepeatMode(RepeatMode repeatMode) {
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
	}

	public ShuffleMode getShuffleMode() {
		// SEQUENTIAL is the answer when no playlist has been handed over.
		return playlist != null ? playlist.getShuffleMode() : ShuffleMode.SEQUENTIAL;
	}

	public AudioItem getCurrentItem() {
		return currentItem;
	}

	/**
	 * The URI of the current item, "" when there is none.
	 */
	public String getCurrentFile() {
		return currentItem != null ? currentItem.getUri() : "";
	}

	/**
	 * The playlist's current index while the service plays from the playlist, else -1.
	 */
	public int getCurrentTrackIndex() {
		// Example: after playUrl, playlistActive is false, so this gives -1 even though the
		// playlist still has a current index.
		return playlistActive && playlist != null ? playlist.getCurrentIndex() : -1;
	}

	public String getNowPlayingText() {
		return getTrackTitle();
	}

	String getTrackTitle() {
		return currentItem != null ? currentItem.getTitle() : getString(R.string.no_track);
	}

	public PlayerState getPlayerState() {
		return state;
	}

	public PlayerState getState() {
		return state;
	}

	public boolean isStarted() {
		return state != PlayerState.Stopped;
	}

	public boolean isPlaying() {
		return state == PlayerState.Playing;
	}

	public boolean isPaused() {
		return state == PlayerState.Paused;
	}

	public boolean isStopped() {
		return state == PlayerState.Stopped;
	}

	/**
	 * Preparing does not count, because the player cannot yet report a position or a duration.
	 */
	public boolean isPrepared() {
		return state == PlayerState.Playing || state == PlayerState.Paused;
	}

	public boolean isStreaming() {
		return streaming;
	}

	public boolean isPlayingLocal() {
		return playingLocal;
	}

	/**
	 * The position in milliseconds, -1 when no player is prepared.
	 */
	public int getPosition() {
		// canPerform(SEEK_TO) also holds in COMPLETED, so a finished track still reports its
		// position.
		return player != null && player.canPerform(PlayerCommand.SEEK_TO) ? player.getCurrentPosition() : -1;
	}

	/**
	 * The duration in milliseconds, 0 when unknown.
	 */
	public int getDuration() {
		if (player != null && player.canPerform(PlayerCommand.SEEK_TO)) {
			// MediaPlayer gives -1 when the duration is not known, as for many streams; the clamp
			// turns that into 0.
			return Math.max(0, player.getDuration());
		}
		return 0;
	}

	/**
	 * Seeks the prepared player and broadcasts the new position. While preparing, the position is
	 * kept until the player is prepared.
	 */
	public void seekTo(int position) {
		if (player != null && player.canPerform(PlayerCommand.SEEK_TO)) {
			player.seekTo(position);
			broadcastPosition(getCurrentFile(), position);
		} else if (state == PlayerState.Preparing) {
			// A later seek while preparing replaces the earlier one; in the Stopped state the seek
			// is dropped.
			pendingSeek = position;
		}
	}

	public void stop() {
		stopPlayback();
	}

	/**
	 * Sets the state, gives it to the playlist and broadcasts STATE_CHANGED.
	 */
	void setState(PlayerState state) {
		this.state = state;
		if (playlist != null) {
			// The playlist gets the state before the broadcast goes out, so receivers that ask the
			// playlist see the new state.
			playlist.setPlayerState(state);
		}
		final Intent intent = new Intent("com.zenbetro.rodziahabdulrahman.broadcast.STATE_CHANGED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.zenbetro.rodziahabdulrahman.extra.STATE", state.name());
		intent.putExtra("com.zenbetro.rodziahabdulrahman.extra.PLAYER_TYPE", playerType);
		// The current item goes with the broadcast as a Parcelable and may be null.
		intent.putExtra("com.zenbetro.rodziahabdulrahman.extra.CURRENT_ITEM", currentItem);
		sendBroadcast(intent);
	}

	/**
	 * Shows the text in the service's notification, which opens the app when tapped.
	 */
	void updateNotification(String text) {
		final NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		final Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Creating a channel that already exists changes nothing, so this can run on every
			// update.
			manager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL,
					getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(this, NOTIFICATION_CHANNEL);
		} else {
			builder = new Notification.Builder(this);
		}
		builder.setSmallIcon(R.drawable.ic_stat_audio)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(text);
		final Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
		if (launchIntent != null) {
			// Android 12 and later require a PendingIntent to state whether it is mutable. The
			// fixed notification id makes each update replace the same notification.
			builder.setContentIntent(PendingIntent.getActivity(this, getRequestCode(), launchIntent,
					PendingIntent.FLAG_IMMUTABLE));
		}
		manager.notify(getNotificationId(), builder.build());
	}

	int getNotificationId() {
		return 3;
	}

	int getRequestCode() {
		return 4;
	}

	/**
	 * Starts the prepared player: state Playing, position updates on.
	 */
	void startPlayback() {
		// When the player is not in a startable state nothing happens, and the service state stays
		// as it was.
		if (player != null && player.canPerform(PlayerCommand.START)) {
			player.start();
			setState(PlayerState.Playing);
			startPositionUpdates();
			onPlaybackStart();
		}
	}

	/**
	 * Pauses a playing track and saves its position.
	 * 
	 * @param userAction whether the user asked for the pause
	 */
	void pause(boolean userAction) {
		// The flag is recorded even when nothing is playing, so the last caller decides whether a
		// regained focus resumes playback.
		this.userAction = userAction;
		if (state == PlayerState.Playing && player != null && player.canPerform(PlayerCommand.PAUSE)) {
			player.pause();
			stopPositionUpdates();
			setState(PlayerState.Paused);
			// The position is read after the pause, so the saved value is where playback stopped.
			savePosition(getCurrentFile(), player.getCurrentPosition());
			updateNotification(getTrackTitle() + " (" + getString(R.string.audio_notification_paused) + ")");
			onPlaybackPause();
		}
	}

	/**
	 * Plays the playlist's next track; at the end of the playlist nothing changes.
	 */
	void skip() {
		if (playlist != null) {
			final int oldIndex = playlist.getCurrentIndex();
			// moveNext gives -1 at the end of the playlist, and then the current track goes on.
			final int index = playlist.moveNext(AdvanceTrigger.MANUAL);
			if (index != -1) {
				playIndex(index, oldIndex, 0);
			}
		}
	}

	/**
	 * Releases the player and gives up the notification and the audio focus. The current item
	 * stays, so it can be played again.
	 */
	void stopPlayback() {
		// The stop hook runs only for a real stop, but the Stopped state is broadcast in every
		// case.
		final boolean wasStarted = state != PlayerState.Stopped;
		stopPositionUpdates();
		if (player != null) {
			player.release();
			player = null;
		}
		pendingSeek = 0;
		streaming = false;
		playingLocal = false;
		setState(PlayerState.Stopped);
		cancelNotification();
		giveUpAudioFocus();
		if (wasStarted) {
			onPlaybackStop();
		}
	}

	void rewind() {
		// While preparing this sets pendingSeek to 0; in every state resetPosition then broadcasts
		// position 0 for the current file.
		seekTo(0);
		resetPosition(getCurrentFile());
	}

	/**
	 * Streams the intent's data URI as a lone item, outside the playlist.
	 */
	void playUrl(Intent intent) {
		final String url = intent.getDataString();
		if (url != null) {
			playerType = intent.getIntExtra("com.zenbetro.rodziahabdulrahman.extra.PLAYER_TYPE", playerType);
			playlistActive = false;
			// The item is typed STREAM and titled with its own URL; with playlistActive false, the
			// end of the stream stops the service instead of moving on.
			playItem(new AudioItem(url, url, null, TrackType.STREAM, null, null, null, 0), 0);
		}
	}

	void pauseIfPlaying() {
		if (state == PlayerState.Playing) {
			// Not the user's pause, so onAudioFocusChange may resume it when the focus comes back.
			pause(false);
		}
	}

	void playIfPaused(Intent intent) {
		if (state == PlayerState.Paused) {
			playerType = intent.getIntExtra("com.zenbetro.rodziahabdulrahman.extra.PLAYER_TYPE", playerType);
			resume();
		}
	}

	/**
	 * Resumes a paused track, plays the current item again when stopped, and lets a playing or
	 * preparing track go on.
	 */
	void restartPlayback(Intent resumeIntent) {
		playerType = resumeIntent.getIntExtra("com.zenbetro.rodziahabdulrahman.extra.PLAYER_TYPE", playerType);
		if (state == PlayerState.Paused) {
			resume();
		} else if (state == PlayerState.Stopped && currentItem != null) {
			// Starts the item again from its beginning, because the seek is 0.
			playItem(currentItem, 0);
		}
	}

	/**
	 * Asks for the audio focus when it is not held; a refused request leaves audioFocus unchanged.
	 */
	void tryToGetAudioFocus() {
		if (audioFocus != FocusState.Focused && audioFocusHelper != null
				&& audioFocusHelper.requestFocus(AudioManager.STREAM_MUSIC)) {
			audioFocus = FocusState.Focused;
		}
	}

	/**
	 * Seeks to the position the PLAY intent asked for, then starts playing.
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		// The seek works here because AudioPlayer has already recorded PREPARED before calling
		// this listener, even though the service state is still Preparing.
		if (pendingSeek > 0) {
			seekTo(pendingSeek);
		}
		// Cleared so that a later prepare of the same player does not seek again.
		pendingSeek = 0;
		startPlayback();
		updateNotification(getTrackTitle() + " (" + getString(R.string.audio_notification_playing) + ")");
	}

	/**
	 * At the end of a track the active playlist moves on by its own rule; with no next track the
	 * service stops.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		stopPositionUpdates();
		onPlaybackComplete();
		// Broadcasting position 0 means a finished track starts from its beginning the next time.
		resetPosition(getCurrentFile());
		if (playlistActive && playlist != null) {
			final int oldIndex = playlist.getCurrentIndex();
			final int index = playlist.moveNext(AdvanceTrigger.AUTOMATIC);
			// -1 means the playlist has no next track under its rules, and the service falls
			// through to stop.
			if (index != -1) {
				playIndex(index, oldIndex, 0);
				return;
			}
		}
		stopPlayback();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// The detail is what, then extra in parentheses, for example what 1 and extra 2 give "1
		// (2)". Returning true tells MediaPlayer the error is handled, so onCompletion is not
		// called afterwards.
		playbackError(what + " (" + extra + ")");
		return true;
	}

	/**
	 * A lost focus pauses a playing track; a regained focus resumes it unless the user paused it.
	 */
	@Override
	public void onAudioFocusChange(int focusChange) {
		if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
			audioFocus = FocusState.Focused;
			// Resumes only a pause that was not the user's, such as one caused by a lost focus.
			if (state == PlayerState.Paused && !userAction) {
				resume();
			}
		} else if (focusChange == AudioManager.AUDIOFOCUS_LOSS
				|| focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT
				|| focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
			audioFocus = FocusState.NoFocus;
			pauseIfPlaying();
		}
	}

	/**
	 * Broadcasts the position of the URL, which the episode screen stores in its cache.
	 */
	protected void savePosition(String url, long position) {
		// The long position is cast to int for the broadcast.
		broadcastPosition(url, (int) position);
	}

	protected void resetPosition(String audioFile) {
		savePosition(audioFile, 0);
	}

	/**
	 * The four hooks do nothing here; they run after the matching state change.
	 */
	protected void onPlaybackStart() {
	}

	protected void onPlaybackPause() {
	}

	protected void onPlaybackStop() {
	}

	protected void onPlaybackComplete() {
	}

	/**
	 * Handles a PLAY intent. TRACK_INDEX -1 resumes a paused track, else takes the playlist's
	 * current track, else its first. The track already playing or paused is not restarted: a
	 * paused one resumes, and either seeks to SEEK_TO when it is given.
	 */
	private void play(Intent intent) {
		playerType = intent.getIntExtra("com.zenbetro.rodziahabdulrahman.extra.PLAYER_TYPE", playerType);
		// Milliseconds, 0 when the intent gives none; only positive values are used.
		final int seekTo = intent.getIntExtra("com.zenbetro.rodziahabdulrahman.extra.SEEK_TO", 0);
		// Example: TRACK_INDEX 2 while track 2 plays keeps it playing, sends no TRACK_CHANGED and
		// seeks when SEEK_TO is given; TRACK_INDEX 2 while track 1 plays prepares track 2 from
		// SEEK_TO.
		int index = intent.getIntExtra("com.zenbetro.rodziahabdulrahman.extra.TRACK_INDEX", -1);
		if (index == -1) {
			if (state == PlayerState.Paused) {
				resume();
				if (seekTo > 0) {
					seekTo(seekTo);
				}
				return;
			}
			// A resume needs no playlist, but choosing a track does; without a playlist the intent
			// is ignored.
			if (playlist == null) {
				return;
			}
			index = playlist.getCurrentIndex() != -1 ? playlist.getCurrentIndex() : 0;
		}
		// An index outside the playlist is ignored without a broadcast.
		if (playlist == null || !playlist.isValid(index)) {
			return;
		}
		final int oldIndex = playlist.getCurrentIndex();
		// The item is compared by URI and type, so the same episode at another index is not
		// restarted.
		if (state != PlayerState.Stopped && AudioItem.areSame(playlist.getItem(index), currentItem)) {
			selectIndex(index, oldIndex);
			if (state == PlayerState.Paused) {
				resume();
			}
			if (seekTo > 0) {
				seekTo(seekTo);
			}
		} else {
			playIndex(index, oldIndex, seekTo);
		}
	}

	private void previous() {
		if (playlist != null) {
			final int oldIndex = playlist.getCurrentIndex();
			// movePrevious gives -1 when there is no earlier track, and then nothing changes.
			final int index = playlist.movePrevious();
			if (index != -1) {
				playIndex(index, oldIndex, 0);
			}
		}
	}

	private void playIndex(int index, int oldIndex, int seekTo) {
		selectIndex(index, oldIndex);
		// The index is selected first, so TRACK_CHANGED goes out before the Preparing
		// STATE_CHANGED.
		playItem(playlist.getItem(index), seekTo);
	}

	/**
	 * Makes the playlist active at the index, broadcasting TRACK_CHANGED when it differs from the
	 * old index.
	 */
	private void selectIndex(int index, int oldIndex) {
		playlistActive = true;
		playlist.setCurrentIndex(index);
		if (index != oldIndex) {
			final Intent intent = new Intent("com.zenbetro.rodziahabdulrahman.broadcast.TRACK_CHANGED");
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.putExtra("com.zenbetro.rodziahabdulrahman.extra.TRACK_INDEX", index);
			sendBroadcast(intent);
		}
	}

	/**
	 * Opens the item's source and prepares it: a downloaded episode from its cached file, an
	 * asset from the playlist's asset folder, a device file from its path, anything else as a
	 * stream. The player starts when prepared.
	 */
	private void playItem(AudioItem item, int seekTo) {
		stopPositionUpdates();
		// The titles before and after are compared, so NOW_PLAYING_TEXT_CHANGED goes out only when
		// the title changes; two tracks with the same title send none.
		final String oldText = getNowPlayingText();
		currentItem = item;
		if (!oldText.equals(getNowPlayingText())) {
			final Intent intent = new Intent("com.zenbetro.rodziahabdulrahman.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			sendBroadcast(intent);
		}
		// A negative seek is treated as 0.
		pendingSeek = seekTo > 0 ? seekTo : 0;
		streaming = false;
		playingLocal = false;
		tryToGetAudioFocus();
		if (player == null) {
			player = new AudioPlayer();
			player.setOnPreparedListener(this);
			player.setOnCompletionListener(this);
			player.setOnErrorListener(this);
		} else {
			// reset brings the player back to IDLE, the only state in which setDataSource is
			// allowed.
			player.reset();
		}
		try {
			// createPath reads only the URI and the storage directory, so the shared EMPTY map
			// serves here; whether the file exists decides if the episode plays from the cache.
			final String cachedPath = item.isDownloadable() ? AudioCacheMap.EMPTY.createPath(item.getUri()) : null;
			if (cachedPath != null && new File(cachedPath).exists()) {
				player.setDataSource(cachedPath);
				playingLocal = true;
			} else if (item.isAsset()) {
				final String folder = playlist != null ? playlist.getFolder() : null;
				// Example: folder "audio" and URI "track.mp3" give the asset path
				// "audio/track.mp3"; an empty or missing folder uses the URI alone.
				final String path = folder != null && folder.length() > 0 ? folder + "/" + item.getUri() : item.getUri();
				final AssetFileDescriptor descriptor = getAssets().openFd(path);
				try {
					player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(),
							descriptor.getLength());
				} finally {
					// MediaPlayer allows the caller to close the descriptor once setDataSource
					// returns, so it is closed at once.
					descriptor.close();
				}
				playingLocal = true;
			} else if (item.isExternal()) {
				player.setDataSource(item.getUri());
				playingLocal = true;
			} else {
				player.setDataSource(item.getUri());
				streaming = true;
			}
			setState(PlayerState.Preparing);
			player.prepareAsync();
		} catch (IOException | IllegalArgumentException | IllegalStateException | SecurityException e) {
			playbackError(e.toString());
		}
	}

	private void resume() {
		if (state == PlayerState.Paused) {
			tryToGetAudioFocus();
			startPlayback();
			updateNotification(getTrackTitle() + " (" + getString(R.string.audio_notification_playing) + ")");
		}
	}

	/**
	 * Stops, then broadcasts ERROR, so that the error is the last thing the screens hear.
	 */
	private void playbackError(String detail) {
		stopPlayback();
		final Intent intent = new Intent("com.zenbetro.rodziahabdulrahman.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The detail is put into R.string.error_message as its format argument.
		intent.putExtra("com.zenbetro.rodziahabdulrahman.extra.ERROR_MESSAGE", getString(R.string.error_message, detail));
		sendBroadcast(intent);
	}

	private void broadcastPosition(String file, int position) {
		final Intent intent = new Intent("com.zenbetro.rodziahabdulrahman.broadcast.POSITION_CHANGED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.zenbetro.rodziahabdulrahman.extra.FILE", file);
		intent.putExtra("com.zenbetro.rodziahabdulrahman.extra.SEEK_POSITION", position);
		sendBroadcast(intent);
	}

	private void startPositionUpdates() {
		// Removing first keeps a single update chain running, and the first update comes one
		// interval after the start.
		handler.removeCallbacks(positionUpdater);
		handler.postDelayed(positionUpdater, POSITION_INTERVAL);
	}

	private void stopPositionUpdates() {
		handler.removeCallbacks(positionUpdater);
	}

	private void cancelNotification() {
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(getNotificationId());
	}

	private void giveUpAudioFocus() {
		// The focus state is cleared only when the manager grants the abandon.
		if (audioFocus == FocusState.Focused && audioFocusHelper != null && audioFocusHelper.abandonFocus()) {
			audioFocus = FocusState.NoFocus;
		}
	}
}
