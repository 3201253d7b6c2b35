/*
 * Tests the episode screen against the services of a ServiceHost and two served tracks. The first
 * has a description, a date three hours back and a 3725 s duration; the second has none of these.
 * Helpers open the screen at a TRACK_INDEX, press its views and drive its menus. advance moves the
 * main looper's clock, which is the only way timed updates and player preparation progress here.
 * The last two tests call DateParser and TimeFormat directly.
 */
package com.zenbetro.rodziahabdulrahman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Issue 6: the episode screen shows, plays, seeks and follows its track, with its options and
 * context menus; then the date and time formats it shows.
 */
public class EpisodeScreenTest extends PodcastTestCase {
	/**
	 * URL of track 0, the track most tests play, download or seek.
	 */
	private String first;
	private Playlist playlist;

	@Before
	public void setUpPlaylist() throws IOException {
		first = serve("/first.mp3", 200, "audio/mpeg", new byte[4096]);
		String second = serve("/second.mp3", 200, "audio/mpeg", new byte[4096]);
		// A feed-style date three hours before now, so the screen shows it as 3 hr. ago.
		String date = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.US)
				.format(new Date(System.currentTimeMillis() - 3 * 3600000L));
		// 3725 s is the first track's duration, shown as 1:02:05; the second track's null
		// description and empty date show as No description and a hidden date line.
		List<AudioItem> items = List.of(
				new AudioItem(first, "First", "About the first", TrackType.PODCAST, "", "", date, 3725),
				new AudioItem(second, "Second", null, TrackType.PODCAST, "", "", "", 0));
		playlist = new Playlist("id", "Podcast20212/x", "", "", "", "", "Podcast20212", "", items);
		// The cache service is given its file before any screen opens.
		cache().selectFile("Podcast20212_cache.dat");
		host.settle();
	}

	private Podcast20212_Episode open(int index) {
		// Index -1 opens the screen with no track.
		Podcast20212_PlaylistManager.setPlaylist(playlist);
		Podcast20212_Episode episode = Robolectric.buildActivity(Podcast20212_Episode.class,
				new Intent(app, Podcast20212_Episode.class).putExtra("TRACK_INDEX", index)).setup().get();
		host.settle();
		return episode;
	}

	private AudioService audio() {
		return host.service(AudioService.class);
	}

	private AudioCacheService cache() {
		return host.service(AudioCacheService.class);
	}

	private static String text(Podcast20212_Episode episode, int id) {
		return ((TextView) episode.findViewById(id)).getText().toString();
	}

	private void click(Podcast20212_Episode episode, int id) {
		episode.findViewById(id).performClick();
		host.settle();
	}

	private void advance(long ms) {
		// Idling moves fake time for the media player and the screen's timers, and settling then
		// lets the services act on it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		host.settle();
	}

	private void drag(Podcast20212_Episode episode, int position) {
		SeekBar bar = (SeekBar) episode.findViewById(R.id.seekbar);
		// Calling the listener with fromUser true acts as a user's drag would.
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, position, true);
		host.settle();
	}

	private static MenuBuilder menu(Podcast20212_Episode episode) {
		MenuBuilder menu = new MenuBuilder(episode);
		episode.onCreateOptionsMenu(menu);
		episode.onPrepareOptionsMenu(menu);
		return menu;
	}

	private void select(Podcast20212_Episode episode, int id) {
		episode.onOptionsItemSelected(menu(episode).findItem(id));
		host.settle();
	}

	private static List<Integer> contextMenu(Podcast20212_Episode episode) {
		ContextMenuBuilder menu = new ContextMenuBuilder(episode);
		// The menu is built for the buttons view, and the ids keep menu order so tests can compare
		// whole lists.
		episode.onCreateContextMenu(menu, episode.findViewById(R.id.buttons), null);
		List<Integer> ids = new ArrayList<>();
		for (int i = 0; i < menu.size(); i++) {
			ids.add(menu.getItem(i).getItemId());
		}
		return ids;
	}

	private void context(Podcast20212_Episode episode, int id) {
		episode.onContextItemSelected(new RoboMenuItem(id));
		host.settle();
	}

	@Test
	public void showsTheTrack() {
		// Progress and status set before opening are what the screen shows: 90000 ms is 1:30.
		cache().setProgress(first, 90000);
		cache().setStatus(first, CacheStatus.CANCELLED);
		Podcast20212_Episode episode = open(0);
		assertEquals("First", text(episode, R.id.title_text));
		assertEquals("1 of 2", text(episode, R.id.track_text));
		assertEquals("3 hr. ago", text(episode, R.id.date_text));
		assertEquals("About the first", text(episode, R.id.description_text));
		assertEquals(90000, ((SeekBar) episode.findViewById(R.id.seekbar)).getProgress());
		assertEquals("1:30", text(episode, R.id.time_current));
		assertEquals("1:02:05", text(episode, R.id.time_total));
		assertEquals("Download cancelled", text(episode, R.id.status_text));
	}

	@Test
	public void anotherTrackKeepsItsResumePosition() {
		Podcast20212_Episode episode = open(1);
		click(episode, R.id.play);
		click(episode, R.id.pause);
		cache().setProgress(first, 90000);
		// The paused player holds track 1, yet the new intent for track 0 shows that track's saved
		// 90000 ms.
		episode.onNewIntent(new Intent(app, Podcast20212_Episode.class).putExtra("TRACK_INDEX", 0));
		assertEquals(90000, ((SeekBar) episode.findViewById(R.id.seekbar)).getProgress());
		assertEquals("1:30", text(episode, R.id.time_current));
	}

	@Test
	public void withoutATrackTheMenuOffersNoDownload() {
		MenuBuilder menu = menu(open(-1));
		assertFalse(menu.findItem(R.id.download).isVisible());
		assertFalse(menu.findItem(R.id.delete).isVisible());
	}

	@Test
	public void streamPlaysBeforeTheCacheIsBound() throws IOException {
		// With the cache service unbindable, a stream must still start playing.
		shadowOf(app).declareActionUnbindable(CACHE_START);
		String live = serve("/live", 200, "audio/mpeg", new byte[4096]);
		playlist = new Playlist("live", "Podcast20212/live", "", "", "", "", "Podcast20212", "",
				List.of(new AudioItem(live, "Live", null, TrackType.STREAM, "", "", "", 0)));
		click(open(0), R.id.play);
		host.settleUntil(() -> audio().isPlaying());
		assertTrue(audio().isStreaming());
	}

	@Test
	public void playStreamsPausesAndPlaysTheCachedFile() {
		// Every source gets DURATION_MS and a 1000 ms preparation delay, so Buffering... shows
		// until advance(1000).
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(DURATION_MS, 1000));
		Podcast20212_Episode episode = open(0);
		click(episode, R.id.play);
		assertEquals("Buffering...", text(episode, R.id.status_text));
		advance(1000);
		assertTrue(audio().isPlaying());
		assertTrue(audio().isStreaming());
		assertEquals("Playing", text(episode, R.id.status_text));

		click(episode, R.id.pause);
		assertTrue(audio().isPaused());
		assertEquals("Paused", text(episode, R.id.status_text));

		// Once the file is cached, the next play uses it instead of the stream.
		cache().enqueueDownload(first, false, false);
		host.settleUntil(() -> cache().isCached(first));
		click(episode, R.id.play);
		advance(1000);
		assertTrue(audio().isPlaying());
		assertTrue(audio().isPlayingLocal());
	}

	@Test
	public void playInDownloadModeDownloadsThenPlays() {
		// commit writes synchronously, so the screen opened next sees the download-first mode.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("DEFAULT_PLAY_MODE", "DOWNLOAD_AND_PLAY").commit();
		Podcast20212_Episode episode = open(0);
		click(episode, R.id.play);
		host.settleUntil(() -> audio().isPlaying());
		assertTrue(audio().isPlayingLocal());
		assertTrue(cache().isCached(first));
		assertEquals("Playing", text(episode, R.id.status_text));
	}

	@Test
	public void seekBarSeeksFollowsPlaybackAndBlinksWhenPaused() {
		Podcast20212_Episode episode = open(0);
		SeekBar bar = (SeekBar) episode.findViewById(R.id.seekbar);
		View time = episode.findViewById(R.id.time_current);
		// Dragging while idle only stores the position in the cache: 20000 ms, shown as 0:20.
		drag(episode, 20000);
		assertEquals(20000, cache().getProgress(first));
		assertEquals("0:20", text(episode, R.id.time_current));

		click(episode, R.id.play);
		// While playing, a drag seeks the player, and 2000 ms later the bar and clock read 32000
		// ms and 0:32.
		drag(episode, 30000);
		assertEquals(30000, audio().getPosition());
		advance(2000);
		assertEquals(32000, bar.getProgress());
		assertEquals("0:32", text(episode, R.id.time_current));

		click(episode, R.id.pause);
		// While paused, the current time blinks: hidden after 500 ms and shown again after another
		// 500.
		advance(500);
		assertEquals(View.INVISIBLE, time.getVisibility());
		advance(500);
		assertEquals(View.VISIBLE, time.getVisibility());
	}

	@Test
	public void optionsMenuActs() {
		// Track 0 plays while the screen shows track 1, so the menu offers the jump to the playing
		// track.
		click(open(0), R.id.play);
		Podcast20212_Episode episode = open(1);
		advance(5000);
		MenuBuilder menu = menu(episode);
		assertTrue(menu.findItem(R.id.goto_current_track).isVisible());
		assertTrue(menu.findItem(R.id.download).isVisible());
		assertFalse(menu.findItem(R.id.cancel_download).isVisible());

		select(episode, R.id.goto_current_track);
		assertEquals("1 of 2", text(episode, R.id.track_text));
		select(episode, R.id.rewind);
		assertEquals(0, audio().getPosition());
		assertEquals("0:00", text(episode, R.id.time_current));
		select(episode, R.id.stop);
		assertTrue(audio().isStopped());
		select(episode, R.id.preferences);
		assertEquals(PodcastPreferences.class.getName(),
				shadowOf(episode).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void contextMenuOnTheButtonsActs() {
		Podcast20212_Episode episode = open(0);
		// The context item ids follow the player's state: three while idle, and three more once
		// item 14 has been streaming for 3000 ms.
		assertEquals(List.of(11, 12, 14), contextMenu(episode));
		context(episode, 14);
		assertTrue(audio().isStreaming());
		advance(3000);
		assertEquals(List.of(11, 12, 14, 16, 17, 18), contextMenu(episode));
		context(episode, 16);
		assertTrue(audio().isPaused());
		context(episode, 18);
		assertEquals(0, audio().getPosition());
		context(episode, 17);
		assertTrue(audio().isStopped());

		// Item 11 plays the track from a downloaded file; the menu then holds 16, 17 and 19 but
		// not 11, item 15 restarts local play and item 19 deletes the file.
		context(episode, 11);
		host.settleUntil(() -> audio().isPlaying());
		assertTrue(audio().isPlayingLocal());
		List<Integer> cached = contextMenu(episode);
		assertTrue(cached.containsAll(List.of(16, 17, 19)));
		assertFalse(cached.contains(11));
		context(episode, 17);
		context(episode, 15);
		assertTrue(audio().isPlayingLocal());
		context(episode, 19);
		host.settleUntil(() -> !cache().isCached(first));
		assertFalse(new File(AudioCacheMap.EMPTY.createPath(first)).exists());
	}

	@Test
	public void followsTheServiceToTheNextTrack() {
		Podcast20212_Episode episode = open(0);
		click(episode, R.id.play);
		// Advancing by the whole duration ends track 0, and the screen follows the service to
		// track 1.
		advance(DURATION_MS);
		assertEquals(1, audio().getCurrentTrackIndex());
		assertEquals("Second", text(episode, R.id.title_text));
		assertEquals("2 of 2", text(episode, R.id.track_text));
		assertEquals("No description", text(episode, R.id.description_text));
		assertEquals(View.GONE, episode.findViewById(R.id.date_text).getVisibility());
	}

	@Test
	public void dateParserReadsFeedDatesOnly() {
		long when = Instant.parse("2003-06-10T04:00:00Z").toEpochMilli();
		// Accepted forms: feed dates with or without the weekday, GMT or numeric offsets,
		// surrounding spaces, and ISO dates with Z or an offset and milliseconds, all giving the
		// same instant.
		assertEquals(when, DateParser.parse("Tue, 10 Jun 2003 04:00:00 GMT").getTime());
		assertEquals(when, DateParser.parse(" Tue, 10 Jun 2003 06:00:00 +0200 ").getTime());
		assertEquals(when, DateParser.parse("10 Jun 2003 04:00:00 GMT").getTime());
		assertEquals(when, DateParser.parse("2003-06-10T04:00:00Z").getTime());
		assertEquals(when, DateParser.parse("2003-06-10T05:00:00.000+01:00").getTime());
		// Free text, trailing text after a valid date, an impossible month and day, and null all
		// give null.
		assertNull(DateParser.parse("next Tuesday"));
		assertNull(DateParser.parse("2003-06-10T04:00:00Z and more"));
		assertNull(DateParser.parse("2003-13-45"));
		assertNull(DateParser.parse(null));
	}

	@Test
	public void positionsGainHoursWhenLong() {
		// Negative values clamp to 0:00, milliseconds truncate, hours appear from 3600000 ms, and
		// 36125000 ms is 10 h 2 min 5 s.
		assertEquals("0:00", TimeFormat.formatPosition(-5));
		assertEquals("0:59", TimeFormat.formatPosition(59999));
		assertEquals("59:59", TimeFormat.formatPosition(3599999));
		assertEquals("1:00:00", TimeFormat.formatPosition(3600000));
		assertEquals("10:02:05", TimeFormat.formatPosition(36125000));
		assertEquals("1:01", TimeFormat.formatDuration(61));
	}
}
