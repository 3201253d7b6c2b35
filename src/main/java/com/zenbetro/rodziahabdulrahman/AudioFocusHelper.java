/*
 * Holds the AudioManager and one focus listener, so abandonAudioFocus gets the same listener
 * object as requestAudioFocus, which the manager needs to match the two calls. AudioService
 * creates it with itself as the listener and keeps its own record of whether it holds the focus.
 */
package com.zenbetro.rodziahabdulrahman;

import android.content.Context;
import android.media.AudioManager;

/**
 * Asks the audio manager for the audio focus and gives it back. Focus changes go to the listener
 * given here.
 */
public class AudioFocusHelper {
	private final AudioManager audioManager;
	private final AudioManager.OnAudioFocusChangeListener listener;

	public AudioFocusHelper(Context context, AudioManager.OnAudioFocusChangeListener listener) {
		this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		this.listener = listener;
	}

	/**
	 * Requests the lasting focus (AUDIOFOCUS_GAIN) for the stream.
	 * 
	 * @return true when the request is granted
	 */
	public boolean requestFocus(int streamType) {
		// Any answer other than AUDIOFOCUS_REQUEST_GRANTED gives false, and AudioService then
		// leaves its focus state as it was.
		return audioManager.requestAudioFocus(listener, streamType, AudioManager.AUDIOFOCUS_GAIN)
				== AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
	}

	/**
	 * Gives the focus back.
	 * 
	 * @return true when the focus was abandoned
	 */
	public boolean abandonFocus() {
		return audioManager.abandonAudioFocus(listener) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
	}
}
