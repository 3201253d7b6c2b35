/*
 * Plugs soundboard actions into the AudioService playback machinery and supplies its hook methods.
 * onStartCommand maps each action string to a base-class call, and intents with no action or an
 * unknown one are ignored. The position hooks and playback callbacks do nothing, so no position is
 * saved and no extra work runs on start, pause, stop or completion. A PLAY request restarts the
 * clip from the beginning when it is already playing. onPrepared marks the player as playing,
 * updates the notification with the track title and then starts playback. The service returns
 * START_NOT_STICKY, so the system does not restart it after killing it.
 */
package com.zenbetro.rodziahabdulrahman;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

public class SoundboardService extends AudioService {
    private static final String ACTION_PREFIX = "com.zenbetro.rodziahabdulrahman.soundboard"
            + ".action";

    /**
     * Plays the current audio file. If the file is already playing it is
     * restarted.
     */
    public static final String ACTION_PLAY = ACTION_PREFIX + ".PLAY";

    /**
     * Handled by playUrl, which receives the whole intent.
     */
    public static final String ACTION_URL = ACTION_PREFIX + ".URL";

    public static final String ACTION_PAUSE = ACTION_PREFIX + ".PAUSE";

    public static final String ACTION_STOP = ACTION_PREFIX + ".STOP";

    public static final String ACTION_PAUSE_IF_PLAYING = ACTION_PREFIX
            + ".PAUSE_IF_PLAYING";

    public static final String ACTION_PLAY_IF_PAUSED = ACTION_PREFIX
            + ".PLAY_IF_PAUSED";

    public static final String ACTION_REWIND = ACTION_PREFIX + ".REWIND";

    public static final String ACTION_SKIP = ACTION_PREFIX + ".SKIP";

    @Override
    public final String getPlayAction() {
        return ACTION_PLAY;
    }

    @Override
    public final String getPauseAction() {
        return ACTION_PAUSE;
    }

    @Override
    public final String getStopAction() {
        return ACTION_STOP;
    }

    @Override
    public final String getSkipAction() {
        return ACTION_SKIP;
    }

    @Override
    public final String getRewindAction() {
        return ACTION_REWIND;
    }

    @Override
    protected final void resetPosition(String audioFile) {
    	// Do nothing
    }

    @Override
    protected final void onPlaybackStart() {
        // Do nothing
    }

    @Override
    protected final void onPlaybackPause() {
        // Do nothing
    }

    @Override
    protected final void onPlaybackStop() {
        // Do nothing
    }

    /**
     * The notification id and request code are fixed values returned to AudioService.
     */
    @Override
    final int getNotificationId() {
        return 1;
    }

    @Override
    final int getRequestCode() {
        return 2;
    }

    @Override
    protected final void onPlaybackComplete() {
        // Do nothing
    }

    @Override
    protected final void savePosition(String url, long position) {
        // Do nothing
    }

    @Override
	final void tryToGetAudioFocus() {
		// Focus is requested only when not already held; if the request is refused, audioFocus
		// keeps its previous value.
		if (audioFocus != FocusState.Focused) {
			if (audioFocusHelper != null) {
				if (audioFocusHelper.requestFocus(AudioManager.STREAM_MUSIC)) {
					audioFocus = FocusState.Focused;
				} else {
					// Could not obtain focus
				}
			}
		}
	}

    @Override
	final void restartPlayback(Intent resumeIntent) {
		// Seeks to the start only while playing and only when the player supports SEEK_TO; the
		// base restartPlayback then runs in every case.
		if (state == PlayerState.Playing) {
			if (player != null && player.canPerform(PlayerCommand.SEEK_TO)) {
				player.seekTo(0);
			}
		}
		super.restartPlayback(resumeIntent);
	}

	@Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a new ServiceBinder wrapping this service.
        return new ServiceBinder(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_PLAY.equals(action)) {
                restartPlayback(intent);
            } else if (ACTION_PAUSE.equals(action)) {
                pause(true);
            } else if (ACTION_SKIP.equals(action)) {
                skip();
            } else if (ACTION_STOP.equals(action)) {
                stopPlayback();
            } else if (ACTION_REWIND.equals(action)) {
                rewind();
            } else if (ACTION_URL.equals(action)) {
                playUrl(intent);
            } else if (ACTION_PAUSE_IF_PLAYING.equals(action)) {
                pauseIfPlaying();
            } else if (ACTION_PLAY_IF_PAUSED.equals(action)) {
                playIfPaused(intent);
            }
        }
        // Returned for every intent, including ones with unknown actions.
        return Service.START_NOT_STICKY;
    }

    @Override
	public void onPrepared(MediaPlayer player) {
		// The state is set to Playing before the notification is built, and startPlayback runs
		// last, after the notification shows the title and the playing label.
		setState(PlayerState.Playing);
		String title = getTrackTitle();
		String displayState = " (" + getString(R.string.audio_notification_playing) + ")";
		updateNotification(title + displayState);
		startPlayback();
	}
}
