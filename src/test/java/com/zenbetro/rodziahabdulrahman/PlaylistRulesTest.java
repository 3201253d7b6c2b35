/*
 * Checks the playlist model and its helpers without the list screen: repeat-aware moves on
 * Playlist, index checks and URI look-ups, PlaylistExpander building from resources or from plain
 * arrays, the PlaylistCache save and load round trip, the manager service's load answers by file
 * age and failure, and AudioItem's own decisions. The playlist and item tests build objects
 * directly from small fixtures. The manager tests send ACTION_EXPAND or ACTION_LOAD intents and
 * then wait for the stored status or the first broadcast. The load() helper turns each manager
 * answer into one string, "ACTION STATUS", so a whole outcome is checked with one assertEquals.
 */
package com.zenbetro.rodziahabdulrahman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * The rules the playlist jobs rest on: moves and look-ups, expansion, the saved file and the
 * manager's load decisions, and what an item decides about itself.
 */
public class PlaylistRulesTest extends PodcastTestCase {
	/**
	 * Resource name of the bundled playlist; the expander takes its folder from the part before
	 * the slash and builds its id as package name, colon, this name.
	 */
	private static final String NAME = "Podcast20212/podcast_playlist_582366_548182_20212";
	private static final long HOUR = 3600000L;

	/**
	 * Only the URI, type and the derived title "T " + uri are set; every other field is null or 0.
	 */
	private static AudioItem item(String uri, TrackType type) {
		return new AudioItem(uri, "T " + uri, null, type, null, null, null, 0);
	}

	private static Playlist playlist(String id, int size) {
		AudioItem[] items = new AudioItem[size];
		for (int i = 0; i < size; i++) {
			items[i] = item("http://h/" + i + ".mp3", TrackType.PODCAST);
		}
		return new Playlist(id, "n", "d", "a", "c", "i", "f", null, Arrays.asList(items));
	}

	@Test
	public void movesHonourRepeatMode() {
		Playlist p = playlist("p", 3);
		// On a fresh playlist, next lands on index 0, and previous at index 0 stays at 0.
		assertEquals(0, p.moveNext(AdvanceTrigger.MANUAL));
		assertEquals(0, p.movePrevious());
		p.setCurrentIndex(2);
		// With repeat off, an automatic advance from the last track returns -1 and leaves the
		// current index at 2.
		assertEquals(-1, p.moveNext(AdvanceTrigger.AUTOMATIC));
		assertEquals(2, p.getCurrentIndex());

		p.setRepeatMode(RepeatMode.ONE_TRACK);
		// One-track repeat replays index 2 on an automatic advance, but a manual next from the
		// last track still returns -1 and does not wrap.
		assertEquals(2, p.moveNext(AdvanceTrigger.AUTOMATIC));
		assertEquals(-1, p.moveNext(AdvanceTrigger.MANUAL));

		p.setRepeatMode(RepeatMode.ALL_TRACKS);
		assertEquals(0, p.moveNext(AdvanceTrigger.AUTOMATIC));
		assertEquals(2, p.movePrevious());
		// All-tracks repeat wraps both ways (2 to 0 and 0 to 2); an empty playlist always gives
		// -1.
		assertEquals(-1, playlist("e", 0).moveNext(AdvanceTrigger.MANUAL));
	}

	@Test
	public void indexChecksAndLookUps() {
		Playlist p = playlist("p", 3);
		// An out-of-range index is stored as -1, and isCurrentIndex(-1) is false even then.
		p.setCurrentIndex(3);
		assertEquals(-1, p.getCurrentIndex());
		assertFalse(p.isCurrentIndex(-1));
		p.setCurrentIndex(1);
		assertTrue(p.isCurrentIndex(1));
		assertFalse(p.isValidIndex(3));
		assertEquals(1, p.indexOf(item("http://h/1.mp3", TrackType.PODCAST)));
		// indexOf compares type as well as URI: the same URI as a STREAM item is not found.
		assertEquals(-1, p.indexOf(item("http://h/1.mp3", TrackType.STREAM)));
		assertEquals(2, p.indexOfUri("http://h/2.mp3"));
		assertTrue(p.contains("http://h/0.mp3"));
		assertFalse(p.contains(null));
		assertNull(p.getUriAt(5));

		Playlist other = playlist("p", 2);
		// isSamePlaylist compares ids only, while matches also needs the same size and the same
		// current index; same is -1 against p's 1 until it is set.
		assertTrue(p.isSamePlaylist(other));
		assertFalse(p.matches(other));
		Playlist same = playlist("p", 3);
		assertFalse(p.matches(same));
		same.setCurrentIndex(1);
		assertTrue(p.matches(same));
		assertFalse(p.isSamePlaylist(playlist("q", 3)));
	}

	@Test
	public void directExpansionGivesTheManagersTracks() {
		Playlist direct = new PlaylistExpander(app).setName(NAME).setContext(app).build();
		assertEquals(app.getPackageName() + ":" + NAME, direct.getId());
		assertEquals("Podcast20212", direct.getFolder());

		// The manager is seeded with a playlist built without setContext, and then it expands the
		// four resource arrays.
		Podcast20212_PlaylistManager.setPlaylist(new PlaylistExpander(app).setName(NAME).build());
		app.startService(new Intent(Podcast20212_PlaylistManager.ACTION_EXPAND, null, app, Podcast20212_PlaylistManager.class)
				.putExtra(Podcast20212_PlaylistManager.EXTRA_FILES_RES_ID, R.array.Podcast20212_track_files)
				.putExtra(Podcast20212_PlaylistManager.EXTRA_TITLES_RES_ID, R.array.Podcast20212_track_titles)
				.putExtra(Podcast20212_PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID, R.array.Podcast20212_track_descriptions)
				.putExtra(Podcast20212_PlaylistManager.EXTRA_TRACK_TYPES_RES_ID, R.array.Podcast20212_track_types));
		// The expansion runs in the service, so the test waits until the stored status reports
		// EXPANDED before reading the result.
		host.settleUntil(() -> Podcast20212_PlaylistManager.getStoredStatus(app) == PlaylistStatus.EXPANDED);
		Playlist expanded = Podcast20212_PlaylistManager.getPlaylist();
		assertEquals(3, expanded.size());
		assertTrue(direct.matches(expanded));
		for (int i = 0; i < 3; i++) {
			assertEquals(expanded.getItem(i).getTitle(), direct.getItem(i).getTitle());
			assertEquals(expanded.getItem(i).getDescription(), direct.getItem(i).getDescription());
		}
	}

	@Test
	public void expanderDefaultsAndCancel() {
		PlaylistExpander expander = new PlaylistExpander("id", "name");
		assertTrue(expander.isPending());
		// The arrays are shorter than the file list: a missing title becomes "", a missing
		// description stays null, an empty type string becomes PODCAST, and "ASSET" marks the item
		// as an asset.
		Playlist p = expander.addTracks(new String[] { "a.mp3", "http://h/b" }, new String[] { "A" }, new String[0],
				new String[] { "ASSET", "" }).build();
		assertFalse(expander.isPending() || expander.isRunning());
		assertEquals("", p.getItem(1).getTitle());
		assertNull(p.getItem(1).getDescription());
		assertEquals(TrackType.PODCAST, p.getItem(1).getType());
		assertTrue(p.getItem(0).isAsset());

		PlaylistExpander cancelled = new PlaylistExpander(app).setName(NAME).setContext(app);
		// Cancelling before build() makes build return null.
		cancelled.cancel();
		assertNull(cancelled.build());
		assertTrue(cancelled.isCancelled());
	}

	@Test
	public void cacheWritesAndLoadsTheSamePlaylist() throws Exception {
		// Current index 2 is saved, so matches on the loaded playlist also proves that the index
		// survives the round trip.
		Playlist p = new PlaylistExpander(app).setName(NAME).setContext(app).build();
		p.setCurrentIndex(2);
		PlaylistCache saved = new PlaylistCache(p);
		try (DataOutputStream out = new DataOutputStream(app.openFileOutput("p.json", Context.MODE_PRIVATE))) {
			saved.write(out);
		}
		PlaylistCache loaded = new PlaylistCache();
		loaded.load(app, "p.json");
		assertEquals(TaskState.DONE, loaded.state);
		assertEquals(saved.timestamp, loaded.timestamp);
		assertTrue(p.matches(loaded.playlist));
		assertEquals("A short welcome to the podcast.", loaded.playlist.getItem(0).getDescription());

		try {
			// A missing file is thrown as FileNotFoundException instead of being reported through
			// state.
			new PlaylistCache().load(app, "none.json");
			fail();
		} catch (FileNotFoundException expected) {
		}
		// Valid JSON with an unknown track type is reported as TaskState.ERROR and is not thrown.
		write("bad.json", "{\"timestamp\":1,\"id\":\"p\",\"items\":[{\"uri\":\"u\",\"type\":\"VIDEO\"}]}");
		PlaylistCache bad = new PlaylistCache();
		bad.load(app, "bad.json");
		assertEquals(TaskState.ERROR, bad.state);
	}

	private void write(String filename, String text) throws Exception {
		try (OutputStream out = app.openFileOutput(filename, Context.MODE_PRIVATE)) {
			out.write(text.getBytes("UTF-8"));
		}
	}

	private void saveAged(long ageMs) throws Exception {
		JSONObject track = new JSONObject().put("uri", "http://h/a.mp3").put("type", "PODCAST");
		// The timestamp is now minus the age, so a negative age gives a timestamp in the future.
		write("saved.json", new JSONObject().put("timestamp", System.currentTimeMillis() - ageMs).put("id", "saved")
				.put("currentIndex", 0).put("items", new JSONArray().put(track)).toString());
	}

	/**
	 * Asks the manager service to load and returns its answer's action name and the stored status.
	 */
	private String load(String filename, long maxAgeMs) {
		// Cleared first so that get(0) below is this request's answer; the result is the action's
		// last dotted segment, a space and the stored status, e.g. "PLAYLIST_LOADED FRESH".
		shadowOf(app).clearBroadcastIntents();
		app.startService(new Intent(Podcast20212_PlaylistManager.ACTION_LOAD, null, app, Podcast20212_PlaylistManager.class)
				.putExtra(Podcast20212_PlaylistManager.EXTRA_FILENAME, filename)
				.putExtra(Podcast20212_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, maxAgeMs));
		host.settleUntil(() -> !shadowOf(app).getBroadcastIntents().isEmpty());
		String action = shadowOf(app).getBroadcastIntents().get(0).getAction();
		return action.substring(action.lastIndexOf('.') + 1) + " " + Podcast20212_PlaylistManager.getStoredStatus(app);
	}

	@Test
	public void managerLoadsOnlyFreshPlaylists() throws Exception {
		saveAged(HOUR);
		// One hour old with a 24-hour limit is fresh, so the saved id and current index are
		// loaded.
		assertEquals("PLAYLIST_LOADED FRESH", load("saved.json", 24 * HOUR));
		assertEquals("saved", Podcast20212_PlaylistManager.getPlaylist().getId());
		assertEquals(0, Podcast20212_PlaylistManager.getPlaylist().getCurrentIndex());
		saveAged(25 * HOUR);
		// At 25 hours the file is refused as stale; with a limit of 0 the same file loads, so 0
		// turns the age check off.
		assertEquals("PLAYLIST_NOT_LOADED STALE", load("saved.json", 24 * HOUR));
		assertEquals("PLAYLIST_LOADED FRESH", load("saved.json", 0));
		saveAged(-HOUR);
		// A timestamp one hour in the future is also treated as stale.
		assertEquals("PLAYLIST_NOT_LOADED STALE", load("saved.json", 24 * HOUR));
	}

	@Test
	public void managerLoadFailures() throws Exception {
		assertEquals("PLAYLIST_NOT_LOADED NOT_FOUND", load("none.json", 24 * HOUR));
		write("bad.json", "not json");
		assertEquals("PLAYLIST_NOT_LOADED ERROR_LOADING", load("bad.json", 24 * HOUR));
		// Missing and unparseable files get PLAYLIST_NOT_LOADED with different statuses; the last
		// request gets the ERROR action instead, with ERROR_LOADING stored.
		assertEquals("ERROR ERROR_LOADING", load("", 24 * HOUR));
	}

	@Test
	public void itemDecisions() {
		AudioItem episode = item("http://h/e.mp3", TrackType.PODCAST);
		// An http PODCAST item is remote and downloadable; an https STREAM item is remote and
		// stream-only, so it is not downloadable.
		assertTrue(episode.isRemote() && episode.isDownloadable() && !episode.isLocal() && !episode.isStreamOnly());
		AudioItem stream = item("https://h/live", TrackType.STREAM);
		assertTrue(stream.isRemote() && stream.isStreamOnly() && !stream.isDownloadable());
		AudioItem asset = item("a.mp3", TrackType.ASSET);
		// A relative ASSET path and an absolute FILE path are both local and not downloadable;
		// only the FILE item is external.
		assertTrue(asset.isLocal() && !asset.isRemote() && !asset.isDownloadable() && !asset.isExternal());
		AudioItem file = item("/sdcard/f.mp3", TrackType.FILE);
		assertTrue(file.isLocal() && file.isExternal() && !file.isDownloadable());

		// areSame is true for two nulls and false when only one side is null.
		assertTrue(AudioItem.areSame(null, null));
		assertFalse(AudioItem.areSame(null, episode));
		assertFalse(AudioItem.areSame(episode, null));
		assertTrue(AudioItem.areSame(episode, item("http://h/e.mp3", TrackType.PODCAST)));
		assertFalse(episode.matches(item("http://h/e.mp3", TrackType.STREAM)));

		Parcel parcel = Parcel.obtain();
		new AudioItem("http://h/e.mp3", "T", null, TrackType.PODCAST, "A", "B", "2012", 61).writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		AudioItem back = AudioItem.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		// After the parcel round trip the item matches the original, and every field comes back,
		// including the null description and the duration 61.
		assertTrue(back.matches(episode));
		assertEquals("T|null|A|B|2012|61", back.getTitle() + "|" + back.getDescription() + "|" + back.getArtist() + "|"
				+ back.getAlbum() + "|" + back.getDate() + "|" + back.getDuration());
	}
}
