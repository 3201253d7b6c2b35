/*
 * Opens the real list screen and its services, and checks what a user sees: the first start
 * expands and saves the playlist, a later start loads it, and refresh re-expands. The tests also
 * cover row taps and row menus, the options menu, the repeat box, sharing, and the play-mode
 * preference that the episode screen reads. The manager's answers are read from its broadcasts
 * through managerAnswers(), which clears them each time, so each call sees only the answers since
 * the previous call. Options menus are built and then prepared, because item visibility is decided
 * when the menu is prepared.
 */
package com.zenbetro.rodziahabdulrahman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.preference.ListPreference;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The list screen's jobs (issue 3) through the real screens and services.
 */
public class PlaylistScreenTest extends PodcastTestCase {
	/**
	 * Action prefix of the manager service's broadcasts; managerAnswers() strips it, leaving names
	 * such as PLAYLIST_LOADED.
	 */
	private static final String MANAGER = "com.zenbetro.rodziahabdulrahman.Podcast20212.PlaylistManager.broadcast.";

	private List<String> managerAnswers() {
		List<String> answers = new ArrayList<String>();
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if (intent.getAction().startsWith(MANAGER)) {
				answers.add(intent.getAction().substring(MANAGER.length()));
			}
		}
		shadowOf(app).clearBroadcastIntents();
		return answers;
	}

	private static RoboMenuItem rowItem(int group, int position) {
		RoboMenuItem item = new RoboMenuItem(position);
		item.setGroupId(group);
		return item;
	}

	private MenuBuilder optionsMenu(Podcast20212 list) {
		MenuBuilder menu = new MenuBuilder(list);
		list.onCreateOptionsMenu(menu);
		// onPrepareOptionsMenu sets the visibility checked below, so a menu that was only created
		// would not show it.
		list.onPrepareOptionsMenu(menu);
		return menu;
	}

	@Test
	public void firstStartExpandsAndSavesLaterStartLoads() {
		Podcast20212 list = openList();
		assertTrue(list.findViewById(R.id.track_title) instanceof ScrollingTextView);
		assertTrue(list.findViewById(R.id.play).getParent() instanceof SlidingPanel);
		assertEquals(3, list.getListAdapter().getCount());
		assertEquals("Episode 1: Welcome", ((AudioItem) list.getListAdapter().getItem(0)).getTitle());
		assertEquals("Episode 3: Questions and Answers", ((AudioItem) list.getListAdapter().getItem(2)).getTitle());
		assertTrue(new File(app.getFilesDir(), "Podcast20212_playlist.json").isFile());
		List<String> first = managerAnswers();
		// On a first start there is no saved file, so the manager answers NOT_LOADED, then expands
		// the resources and saves them to Podcast20212_playlist.json.
		assertTrue(first.contains("PLAYLIST_NOT_LOADED"));
		assertTrue(first.contains("PLAYLIST_EXPANDED"));
		assertTrue(first.contains("PLAYLIST_SAVED"));

		Podcast20212 later = openList();
		List<String> second = managerAnswers();
		// The second open finds the saved file and loads it without expanding again.
		assertTrue(second.contains("PLAYLIST_LOADED"));
		assertFalse(second.contains("PLAYLIST_EXPANDED"));
		assertEquals(3, later.getListAdapter().getCount());
		assertEquals("http://localhost:8000/episode2.mp3", ((AudioItem) later.getListAdapter().getItem(1)).getUri());
	}

	@Test
	public void refreshReExpandsWithSpinner() {
		Podcast20212 list = openList();
		managerAnswers();
		MenuBuilder menu = optionsMenu(list);
		assertTrue(list.onOptionsItemSelected(menu.findItem(R.id.refresh)));
		// While the refresh is expanding, the refresh item shows an action view as a spinner, and
		// it is cleared when the expansion ends; the test waits for that.
		assertNotNull(menu.findItem(R.id.refresh).getActionView());
		host.settleUntil(() -> menu.findItem(R.id.refresh).getActionView() == null);
		assertTrue(managerAnswers().contains("PLAYLIST_EXPANDED"));
		assertEquals(3, list.getListAdapter().getCount());
	}

	@Test
	public void tapOpensEpisodeAtThatTrack() {
		Podcast20212 list = openList();
		shadowOf(list.getListView()).performItemClick(1);
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals(Podcast20212_Episode.class.getName(), intent.getComponent().getClassName());
		// The tapped position becomes the TRACK_INDEX extra, and the episode screen shows that
		// track's title and its 1-based position out of 3.
		assertEquals(1, intent.getIntExtra("TRACK_INDEX", -1));
		Podcast20212_Episode episode = Robolectric.buildActivity(Podcast20212_Episode.class, intent).setup().get();
		host.settle();
		assertEquals("Episode 2: Morning Thoughts", ((TextView) episode.findViewById(R.id.title_text)).getText().toString());
		assertEquals(episode.getString(R.string.x_of_y, 2, 3), ((TextView) episode.findViewById(R.id.track_text)).getText().toString());
	}

	@Test
	public void optionsMenuStopGoToCurrentRepeatAndPreferences() {
		Podcast20212 list = openList();
		// Nothing is playing yet, so the go-to-current item is hidden.
		assertFalse(optionsMenu(list).findItem(R.id.goto_current_track).isVisible());

		assertTrue(list.onOptionsItemSelected(optionsMenu(list).findItem(R.id.repeat_mode_all)));
		// The repeat choice is stored by its enum name under REPEAT_MODE and is also applied to
		// the screen's own playlist.
		assertEquals("ALL_TRACKS", app.getSharedPreferences("com.zenbetro.rodziahabdulrahman.SoundBoardActivity", Context.MODE_PRIVATE)
				.getString("REPEAT_MODE", null));
		assertEquals(RepeatMode.ALL_TRACKS, list.playlist.getRepeatMode());

		list.onContextItemSelected(rowItem(15, 2));
		AudioService audio = host.service(AudioService.class);
		// Row menu group 15 starts row 2, and the test waits until the service is playing before
		// the menu is prepared again.
		host.settleUntil(audio::isPlaying);
		MenuBuilder menu = optionsMenu(list);
		// With a track playing, go-to-current is visible and opens the episode screen at the
		// playing index, 2.
		assertTrue(menu.findItem(R.id.goto_current_track).isVisible());
		list.onOptionsItemSelected(menu.findItem(R.id.goto_current_track));
		Intent current = shadowOf(list).getNextStartedActivity();
		assertEquals(Podcast20212_Episode.class.getName(), current.getComponent().getClassName());
		assertEquals(2, current.getIntExtra("TRACK_INDEX", -1));

		list.onOptionsItemSelected(menu.findItem(R.id.stop));
		host.settleUntil(audio::isStopped);

		list.onOptionsItemSelected(menu.findItem(R.id.preferences));
		assertEquals(PodcastPreferences.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void repeatBoxCyclesTheModes() {
		Podcast20212 list = openList();
		View box = list.findViewById(R.id.indicator_repeat_box);
		// Each click steps the mode from OFF to ONE_TRACK, then ALL_TRACKS, then back to OFF.
		box.performClick();
		assertEquals(RepeatMode.ONE_TRACK, list.playlist.getRepeatMode());
		box.performClick();
		assertEquals(RepeatMode.ALL_TRACKS, list.playlist.getRepeatMode());
		box.performClick();
		assertEquals(RepeatMode.OFF, list.playlist.getRepeatMode());
	}

	@Test
	public void shareRowSendsListeningText() {
		Podcast20212 list = openList();
		// Group 4 on row 1 shares that row as plain text: listening_to formatted with the title, a
		// space and the URI.
		assertTrue(list.onContextItemSelected(rowItem(4, 1)));
		Intent send = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals(list.getString(R.string.listening_to, "Episode 2: Morning Thoughts http://localhost:8000/episode2.mp3"),
				send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void preferencesShowChoiceAndEpisodeReadsIt() {
		PodcastPreferences prefs = Robolectric.buildActivity(PodcastPreferences.class).setup().get();
		@SuppressWarnings("deprecation")
		ListPreference mode = (ListPreference) prefs.findPreference("DEFAULT_PLAY_MODE");
		// The summary shows the chosen entry's label and changes with the stored value.
		assertEquals("Stream", mode.getSummary().toString());
		mode.setValue("DOWNLOAD_AND_PLAY");
		assertEquals("Download, then play", mode.getSummary().toString());

		openList();
		Intent intent = new Intent(app, Podcast20212_Episode.class).putExtra("TRACK_INDEX", 0);
		Podcast20212_Episode episode = Robolectric.buildActivity(Podcast20212_Episode.class, intent).setup().get();
		// The value set above is saved, and a new episode screen reads it back as
		// PlayMode.DOWNLOAD_AND_PLAY.
		assertEquals(PlayMode.DOWNLOAD_AND_PLAY, episode.playbackMode);
	}
}
