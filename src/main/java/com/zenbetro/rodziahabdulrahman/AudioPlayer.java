/*
 * Extends MediaPlayer and overrides each state-changing call to record the new State after the
 * super call returns, so a call that throws leaves the recorded state as it was. The player makes
 * itself MediaPlayer's prepared, completion and error listener, updates its state in those
 * callbacks, and then forwards each callback to the listener a caller set; its overridden setters
 * only store that listener. AudioService asks canPerform before it starts, pauses or seeks.
 */
package com.zenbetro.rodziahabdulrahman;

import android.media.MediaPlayer;

import java.io.FileDescriptor;
import java.io.IOException;

/**
 * A MediaPlayer that keeps track of its own state, so that a caller can ask whether a command is
 * allowed before giving it. The listeners set on it are called after the state is updated.
 */
public class AudioPlayer extends MediaPlayer implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	/** The states of MediaPlayer's state diagram */
	private enum State {
		IDLE, INITIALIZED, PREPARING, PREPARED, STARTED, PAUSED, COMPLETED, ERROR, END
	}

	private State state = State.IDLE;
	private OnPreparedListener preparedListener;
	private OnCompletionListener completionListener;
	private OnErrorListener errorListener;

	public AudioPlayer() {
		super();
		// The super setters are needed here because this class's own setters only store the
		// caller's listener and would never register the wrapper.
		super.setOnPreparedListener(this);
		super.setOnCompletionListener(this);
		super.setOnErrorListener(this);
	}

	/**
	 * Whether the player is in a state in which MediaPlayer accepts the command.
	 */
	public boolean canPerform(PlayerCommand command) {
		// Example: after prepareAsync the state is PREPARING, so START and SEEK_TO give false
		// until onPrepared sets PREPARED.
		switch (command) {
		case START:
		case SEEK_TO:
			return state == State.PREPARED || state == State.STARTED || state == State.PAUSED
					|| state == State.COMPLETED;
		case PAUSE:
			return state == State.STARTED || state == State.PAUSED || state == State.COMPLETED;
		// Every other command gives false in every state.
		default:
			return false;
		}
	}

	@Override
	public void setDataSource(String path) throws IOException, IllegalArgumentException,
			IllegalStateException, SecurityException {
		super.setDataSource(path);
		state = State.INITIALIZED;
	}

	@Override
	public void setDataSource(FileDescriptor fd, long offset, long length) throws IOException,
			IllegalArgumentException, IllegalStateException {
		super.setDataSource(fd, offset, length);
		state = State.INITIALIZED;
	}

	@Override
	public void prepareAsync() throws IllegalStateException {
		super.prepareAsync();
		state = State.PREPARING;
	}

	@Override
	public void start() throws IllegalStateException {
		super.start();
		state = State.STARTED;
	}

	@Override
	public void pause() throws IllegalStateException {
		super.pause();
		state = State.PAUSED;
	}

	@Override
	public void reset() {
		super.reset();
		state = State.IDLE;
	}

	@Override
	public void release() {
		super.release();
		state = State.END;
	}

	@Override
	public void setOnPreparedListener(OnPreparedListener listener) {
		preparedListener = listener;
	}

	@Override
	public void setOnCompletionListener(OnCompletionListener listener) {
		completionListener = listener;
	}

	@Override
	public void setOnErrorListener(OnErrorListener listener) {
		errorListener = listener;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		state = State.PREPARED;
		if (preparedListener != null) {
			preparedListener.onPrepared(mp);
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		state = State.COMPLETED;
		if (completionListener != null) {
			completionListener.onCompletion(mp);
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		state = State.ERROR;
		// With no caller listener this returns false, and MediaPlayer then calls onCompletion,
		// which moves the state on to COMPLETED.
		return errorListener != null && errorListener.onError(mp, what, extra);
	}
}
