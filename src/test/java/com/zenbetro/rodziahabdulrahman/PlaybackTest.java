/*
 * Drives playback from the list screen and then straight through AudioService intents, checking
 * the service's state, track index, position and broadcasts after each step. Each helper sends one
 * input, such as a button click, a row menu choice, a service intent or a clock advance, and then
 * calls host.settle() before the test asserts. Simulated time comes only from advancing the main
 * looper, so track ends, position ticks and scheduled player errors happen only inside advance().
 * Tests that change the fake player's media info do so before openList(), so the service's player
 * is created with it.
 */
package com.zenbetro.rodziahabdulrahman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Playback through the list screen, and the rules of AudioService it rests on.
 */
public class PlaybackTest extends PodcastTestCase {
	/**
	 * Prefix for the service's intent extras; TRACK_INDEX, SEEK_TO, FILE, SEEK_POSITION and
	 * ERROR_MESSAGE are appended to it.
	 */
	private static final String EXTRA = "com.zenbetro.rodziahabdulrahman.extra.";

	private AudioService service() {
		return host.service(AudioService.class);
	}

	private void click(Podcast20212 list, int id) {
		list.findViewById(id).performClick();
		host.settle();
	}

	/**
	 * Opens the row context menu choice whose item id is the row position and whose group picks
	 * the action, as the tests show: 14 and 15 start playing that row, 16 pauses, 17 stops and 18
	 * rewinds to 0.
	 */
	private void row(Podcast20212 list, int group, int position) {
		RoboMenuItem item = new RoboMenuItem(position);
		item.setGroupId(group);
		list.onContextItemSelected(item);
		host.settle();
	}

	/**
	 * The track index extra is always added; tests pass -1 for actions such as pause, next and
	 * previous that work on the current track.
	 */
	private void send(String action, int index) {
		app.startService(new Intent(action, null, app, AudioService.class).putExtra(EXTRA + "TRACK_INDEX", index));
		host.settle();
	}

	private void advance(long ms) {
		// idleFor moves the paused main looper's clock forward and runs everything that falls due,
		// which is what moves the fake player's position and fires its completion.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		host.settle();
	}

	private void assertPlaying(int index) {
		assertEquals(PlayerState.Playing, service().getState());
		assertEquals(index, service().getCurrentTrackIndex());
	}

	private static String rowStatus(Podcast20212 list, int position) {
		// getChildAt counts visible children, so this matches the adapter position only while the
		// three rows are all on screen and the list is unscrolled.
		View row = list.getListView().getChildAt(position);
		return ((TextView) row.findViewById(R.id.status_text)).getText().toString();
	}

	private List<Intent> broadcasts(String name) {
		List<Intent> found = new ArrayList<>();
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			// Matches the full action name, and keeps the order in which the broadcasts were sent.
			if (intent.getAction().equals("com.zenbetro.rodziahabdulrahman.broadcast." + name)) {
				found.add(intent);
			}
		}
		return found;
	}

	@Test
	public void transportButtonsDriveTheService() {
		Podcast20212 list = openList();
		click(list, R.id.play);
		assertPlaying(0);
		click(list, R.id.next);
		assertPlaying(1);
		click(list, R.id.prev);
		assertPlaying(0);
		click(list, R.id.pause);
		assertEquals(PlayerState.Paused, service().getState());
		click(list, R.id.stop);
		assertTrue(service().isStopped());
	}

	@Test
	public void rowMenuStreamsPlaysRewindsPausesAndStops() {
		Podcast20212 list = openList();
		row(list, 14, 0);
		assertPlaying(0);
		row(list, 15, 1);
		assertPlaying(1);
		// Playing for 5000 ms first makes the rewind check meaningful, because the position must
		// drop from about 5000 back to 0.
		advance(5000);
		row(list, 18, 1);
		assertEquals(0, service().getPosition());
		row(list, 16, 1);
		assertEquals(PlayerState.Paused, service().getState());
		row(list, 17, 1);
		assertTrue(service().isStopped());
	}

	@Test
	public void repeatBoxAndMenuTakeEffectAtTheEndOfATrack() {
		Podcast20212 list = openList();
		// Starts the last track (index 2), so repeat off would stop at its end; one click on the
		// box sets one-track repeat, shown by the toast.
		row(list, 15, 2);
		click(list, R.id.indicator_repeat_box);
		assertEquals(app.getString(R.string.repeating_current_song), ShadowToast.getTextOfLatestToast());
		// One second past the track length makes sure completion has fired; with one-track repeat
		// the same index 2 is playing again.
		advance(DURATION_MS + 1000);
		assertPlaying(2);
		MenuBuilder menu = new MenuBuilder(list);
		list.onCreateOptionsMenu(menu);
		list.onOptionsItemSelected(menu.findItem(R.id.repeat_mode_all));
		// With all-tracks repeat, the end of the last track wraps to index 0.
		advance(DURATION_MS + 1000);
		assertPlaying(0);
	}

	@Test
	public void rowsAndStatusLineFollowThePlayer() throws Exception {
		Podcast20212 list = openList();
		row(list, 15, 0);
		assertEquals(app.getString(R.string.status_playing), rowStatus(list, 0));
		click(list, R.id.pause);
		assertEquals(app.getString(R.string.status_paused), rowStatus(list, 0));
		IOException unreadable = new IOException("unreadable");
		// The fake player throws this exception when it is given track 1's URI, so starting row 1
		// fails inside the service.
		ShadowMediaPlayer.addException(DataSource.toDataSource(list.playlist.getUriAt(1)), unreadable);
		row(list, 15, 1);
		// The title view shows error_message formatted with the exception's toString(), and after
		// the failure neither row shows a status.
		assertEquals(app.getString(R.string.error_message, unreadable.toString()),
				((TextView) list.findViewById(R.id.track_title)).getText().toString());
		assertEquals("", rowStatus(list, 0));
		assertEquals("", rowStatus(list, 1));
	}

	@Test
	public void withRepeatOffTheEndOfATrackMovesOnUntilTheLast() {
		openList();
		send(AUDIO_PLAY, 1);
		advance(DURATION_MS + 1000);
		// With repeat off, the end of track 1 moves on to track 2, the last one.
		assertPlaying(2);
		advance(DURATION_MS + 1000);
		assertTrue(service().isStopped());
		// At the end of the last track playback stops, but the current index stays on 2 and is not
		// cleared.
		assertEquals(2, service().getPlaylist().getCurrentIndex());
	}

	@Test
	public void previousAndNextAtTheEndsStayOrWrapByRepeatMode() {
		openList();
		send(AUDIO_PLAY, 0);
		// With repeat off, previous on the first track and next on the last track stay where they
		// are.
		send(service().getPreviousAction(), -1);
		assertPlaying(0);
		send(AUDIO_PLAY, 2);
		send(service().getNextAction(), -1);
		assertPlaying(2);
		// Set on the service directly; with all-tracks repeat, next from 2 goes to 0 and previous
		// from 0 goes to 2.
		service().setRepeatMode(RepeatMode.ALL_TRACKS);
		send(service().getNextAction(), -1);
		assertPlaying(0);
		send(service().getPreviousAction(), -1);
		assertPlaying(2);
	}

	@Test
	public void aDownloadedEpisodePlaysFromItsFileAnotherStreams() throws Exception {
		openList();
		Playlist playlist = service().getPlaylist();
		// A one-byte file at the cache path that AudioCacheMap gives for track 0's URI is enough
		// for the service to play that file instead of the network URI.
		File cached = new File(AudioCacheMap.EMPTY.createPath(playlist.getUriAt(0)));
		cached.getParentFile().mkdirs();
		Files.write(cached.toPath(), new byte[] { 1 });
		send(AUDIO_PLAY, 0);
		assertTrue(service().isPlayingLocal());
		assertFalse(service().isStreaming());
		assertEquals(DataSource.toDataSource(cached.getAbsolutePath()), shadowOf(service().player).getDataSource());
		send(AUDIO_PLAY, 1);
		assertTrue(service().isStreaming());
		assertFalse(service().isPlayingLocal());
		// Track 1 has no cached file, so the player's data source is the remote URI itself.
		assertEquals(DataSource.toDataSource(playlist.getUriAt(1)), shadowOf(service().player).getDataSource());
	}

	@Test
	public void playOnThePausedTrackResumesWhereItWas() {
		openList();
		send(AUDIO_PLAY, 0);
		advance(5000);
		send(service().getPauseAction(), -1);
		send(AUDIO_PLAY, 0);
		assertPlaying(0);
		// Play on the paused current track resumes near 5000 ms instead of restarting; 500 ms is
		// the tolerance for the looper's tick timing.
		assertEquals(5000, service().getPosition(), 500);
		send(service().getPauseAction(), -1);
		// This intent has a SEEK_TO extra and no TRACK_INDEX, yet it plays track 0 at 20000 ms.
		app.startService(new Intent(AUDIO_PLAY, null, app, AudioService.class).putExtra(EXTRA + "SEEK_TO", 20000));
		host.settle();
		assertPlaying(0);
		assertEquals(20000, service().getPosition(), 500);
	}

	@Test
	public void positionIsBroadcastWhilePlayingAndOnSeek() {
		openList();
		send(AUDIO_PLAY, 0);
		String file = service().getCurrentFile();
		// Cleared after playback starts, so only the position broadcasts from the following steps
		// are counted.
		shadowOf(app).clearBroadcastIntents();
		advance(3000);
		service().seekTo(30000);
		host.settle();
		send(service().getPauseAction(), -1);
		advance(3000);
		List<Intent> positions = broadcasts("POSITION_CHANGED");
		// One broadcast per second for the 3000 ms of playing, one at the seek to 30000, and one
		// more at 30000; the total of exactly five shows that the paused 3000 ms adds no further
		// ticks.
		int[] expected = { 1000, 2000, 3000, 30000, 30000 };
		assertEquals(expected.length, positions.size());
		for (int i = 0; i < expected.length; i++) {
			assertEquals(file, positions.get(i).getStringExtra(EXTRA + "FILE"));
			assertEquals(expected[i], positions.get(i).getIntExtra(EXTRA + "SEEK_POSITION", -1), 500);
		}
	}

	@Test
	public void aPlayerErrorStopsAndBroadcastsError() {
		// Every data source gets this media info: it lasts DURATION_MS, is prepared with no delay,
		// and reports an error with what 1 and extra -1004 at 2000 ms.
		ShadowMediaPlayer.MediaInfo failing = new ShadowMediaPlayer.MediaInfo(DURATION_MS, 0);
		failing.scheduleErrorAtOffset(2000, 1, -1004);
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> failing);
		openList();
		send(AUDIO_PLAY, 0);
		advance(3000);
		assertTrue(service().isStopped());
		List<Intent> errors = broadcasts("ERROR");
		assertEquals(1, errors.size());
		// The broadcast message is error_message formatted with "what (extra)", here "1 (-1004)";
		// the service stops after the error, and only one ERROR is sent.
		assertEquals(app.getString(R.string.error_message, "1 (-1004)"), errors.get(0).getStringExtra(EXTRA + "ERROR_MESSAGE"));
	}
}
