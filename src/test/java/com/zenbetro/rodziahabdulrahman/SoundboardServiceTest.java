/*
 * Sends each SoundboardService action as a start intent, with a clip URL as data where needed,
 * settles the host and reads state from the single service instance that ServiceHost keeps. Clips
 * are one-byte bodies on the loopback server; their length comes from the shadow player's 60000 ms
 * media info. Time passes only when the main looper's clock is advanced. One test walks a clip
 * through pause, focus gain, resume, restart, rewind, stop and replay; the other checks that skip
 * steps through a playlist set directly on the service.
 */
package com.zenbetro.rodziahabdulrahman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.Arrays;

/**
 * The soundboard's intents, on clips of the test's own server.
 */
public class SoundboardServiceTest extends PodcastTestCase {

	private SoundboardService send(String action, String url) {
		// A null url gives an intent without data, which every action except ACTION_URL uses here.
		app.startService(new Intent(action, url != null ? Uri.parse(url) : null, app, SoundboardService.class));
		host.settle();
		// The same instance comes back on every call, so a reference from an earlier send stays
		// valid.
		return host.service(SoundboardService.class);
	}

	private void advance(long ms) {
		// Moving the looper clock is what makes the shadow player's position advance; settle then
		// runs whatever this released.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		host.settle();
	}

	private String clip(String path) throws Exception {
		return serve(path, 200, "audio/mpeg", new byte[] { 0 });
	}

	@Test
	public void urlClipPausesResumesRestartsRewindsAndStops() throws Exception {
		// The package manager must know the service, so the manifest has to declare it.
		assertNotNull(app.getPackageManager().getServiceInfo(new ComponentName(app, SoundboardService.class), 0));
		String url = clip("/clip.mp3");
		SoundboardService soundboard = send(SoundboardService.ACTION_URL, url);
		assertEquals(PlayerState.Playing, soundboard.getState());
		assertEquals(DataSource.toDataSource(url), shadowOf(soundboard.player).getDataSource());
		advance(5000);
		send(SoundboardService.ACTION_PAUSE_IF_PLAYING, null);
		assertEquals(PlayerState.Paused, soundboard.getState());
		// After ACTION_PAUSE_IF_PLAYING, regaining audio focus resumes playback.
		soundboard.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		assertEquals(PlayerState.Playing, soundboard.getState());
		send(SoundboardService.ACTION_PAUSE, null);
		// After an explicit ACTION_PAUSE, a focus gain must leave the clip paused.
		soundboard.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		assertEquals(PlayerState.Paused, soundboard.getState());
		send(SoundboardService.ACTION_PLAY_IF_PAUSED, null);
		assertEquals(PlayerState.Playing, soundboard.getState());
		// ACTION_PLAY_IF_PAUSED resumes at the paused position, 5000 ms give or take 500.
		assertEquals(5000, soundboard.getPosition(), 500);
		send(SoundboardService.ACTION_PLAY, null);
		assertEquals(PlayerState.Playing, soundboard.getState());
		// ACTION_PLAY on a clip that is already playing restarts it from 0.
		assertEquals(0, soundboard.getPosition(), 500);
		advance(5000);
		send(SoundboardService.ACTION_REWIND, null);
		assertEquals(0, soundboard.getPosition(), 500);
		send(SoundboardService.ACTION_STOP, null);
		assertEquals(PlayerState.Stopped, soundboard.getState());
		// After a stop, ACTION_PLAY replays the last URL.
		send(SoundboardService.ACTION_PLAY, null);
		assertEquals(PlayerState.Playing, soundboard.getState());
		assertEquals(url, soundboard.getCurrentFile());
	}

	@Test
	public void skipPlaysTheNextClipOfItsPlaylist() throws Exception {
		String first = clip("/first.mp3");
		String second = clip("/second.mp3");
		// The playlist is set directly on the instance before any start; the fields not needed
		// here are null.
		host.service(SoundboardService.class).setPlaylist(new Playlist("clips", null, null, null, null, null, null, null,
				Arrays.asList(new AudioItem(first, "First", null, TrackType.STREAM, null, null, null, 0),
						new AudioItem(second, "Second", null, TrackType.STREAM, null, null, null, 0))));
		// With nothing playing, the first skip starts the first item; the next skip moves to the
		// second.
		assertEquals(first, send(SoundboardService.ACTION_SKIP, null).getCurrentFile());
		SoundboardService soundboard = send(SoundboardService.ACTION_SKIP, null);
		assertEquals(second, soundboard.getCurrentFile());
		assertEquals(PlayerState.Playing, soundboard.getState());
	}
}
