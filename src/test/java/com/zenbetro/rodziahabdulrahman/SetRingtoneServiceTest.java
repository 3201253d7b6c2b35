/*
 * Registers a fake content provider under the "media" authority that records each insert and
 * returns ids 1, 2, 3 and so on. It serves a small audio body on the loopback server and builds an
 * episode from that URL. setRingtone starts SetRingtoneService with the item, folder and type
 * extras, waits for the first broadcast and checks that it echoes the type. The tests then check
 * what the service left behind: the inserted media row, the default sound URI that RingtoneManager
 * reports and the copied file's bytes. On error they check that none of these exist.
 */
package com.zenbetro.rodziahabdulrahman;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * SetRingtoneService (issue 7): a downloaded episode becomes the ringtone, notification or alarm
 * sound, and the answer broadcast comes back.
 */
public class SetRingtoneServiceTest extends PodcastTestCase {
	/**
	 * Prefix shared by the service's action names and extra keys, e.g. SERVICE + "ERROR".
	 */
	private static final String SERVICE = "com.zenbetro.rodziahabdulrahman.SetRingtoneService.";
	/**
	 * Small body that is served over HTTP and compared byte for byte with the file the service
	 * writes.
	 */
	private static final byte[] AUDIO = { 'I', 'D', '3', 1, 2, 3 };

	/**
	 * A media store that keeps what is inserted.
	 */
	public static class MediaProvider extends ContentProvider {
		/**
		 * Kept in insertion order, so index i holds the values of the (i+1)-th insert within one
		 * test.
		 */
		final List<ContentValues> inserted = new ArrayList<ContentValues>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			inserted.add(values);
			// The row id is the count after adding, so the first insert gets id 1 and the second
			// gets id 2; the test expects these ids under EXTERNAL_CONTENT_URI.
			return ContentUris.withAppendedId(uri, inserted.size());
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private MediaProvider media;
	private AudioItem episode;

	@Before
	public void setUpMedia() throws Exception {
		// "media" is the MediaStore authority, so inserts made through the content resolver reach
		// this provider.
		media = Robolectric.setupContentProvider(MediaProvider.class, "media");
		String url = serve("/episode1.mp3", 200, "audio/mpeg", AUDIO);
		episode = new AudioItem(url, "Episode 1", null, TrackType.PODCAST, "", "", "", 0);
	}

	private Intent setRingtone(AudioItem item, int type) {
		// Cleared first, so that get(0) is the answer to this start and not a broadcast from an
		// earlier call.
		shadowOf(app).clearBroadcastIntents();
		app.startService(new Intent(app, SetRingtoneService.class).putExtra(SERVICE + "AUDIO_ITEM", item)
				.putExtra(SERVICE + "AUDIO_FOLDER", "Podcast20212").putExtra(SERVICE + "RINGTONE_TYPE", type));
		// Waits for any broadcast and reads only the first; its type extra must echo the request,
		// and a missing extra defaults to 0, which matches none of the types used.
		host.settleUntil(() -> !shadowOf(app).getBroadcastIntents().isEmpty());
		Intent answer = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals(type, answer.getIntExtra(SERVICE + "RINGTONE_TYPE", 0));
		return answer;
	}

	@Test
	public void downloadedEpisodeBecomesEachSound() throws Exception {
		// Writes the episode at the path createPath gives for its URI, which is where the test
		// expects the service to look for a downloaded file.
		File downloaded = new File(AudioCacheMap.EMPTY.createPath(episode.getUri()));
		downloaded.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(downloaded)) {
			out.write(AUDIO);
		}
		int[] types = { RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM };
		String[] flags = { MediaStore.Audio.AudioColumns.IS_RINGTONE, MediaStore.Audio.AudioColumns.IS_NOTIFICATION,
				MediaStore.Audio.AudioColumns.IS_ALARM };
		for (int i = 0; i < types.length; i++) {
			// Round i is the (i+1)-th insert, e.g. TYPE_NOTIFICATION in round 1 expects row id 2
			// and the values at index 1.
			Intent answer = setRingtone(episode, types[i]);
			assertEquals(SERVICE + "RINGTONE_SET", answer.getAction());
			assertTrue(episode.matches(answer.getParcelableExtra(SERVICE + "AUDIO_ITEM")));
			assertEquals(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, i + 1),
					RingtoneManager.getActualDefaultRingtoneUri(app, types[i]));
			ContentValues values = media.inserted.get(i);
			assertEquals("Episode 1", values.getAsString(MediaStore.MediaColumns.TITLE));
			for (int f = 0; f < flags.length; f++) {
				// Only the flag for this round's type is true; the other two must be false.
				assertEquals(flags[f], f == i, values.getAsBoolean(flags[f]));
			}
			// DATA names the file the service wrote, and its bytes must equal AUDIO.
			assertArrayEquals(AUDIO, Files.readAllBytes(new File(values.getAsString(MediaStore.MediaColumns.DATA)).toPath()));
		}
	}

	@Test
	public void episodeNotDownloadedOrUnknownTypeAnswersError() {
		// No file was written at the download path, so the service must answer ERROR with a
		// message, even though the server still serves the episode.
		Intent answer = setRingtone(episode, RingtoneManager.TYPE_RINGTONE);
		assertEquals(SERVICE + "ERROR", answer.getAction());
		assertNotNull(answer.getStringExtra("com.zenbetro.rodziahabdulrahman.extra.ERROR_MESSAGE"));
		// 3 matches none of RingtoneManager's types 1, 2 and 4, so this request must also answer
		// ERROR.
		assertEquals(SERVICE + "ERROR", setRingtone(episode, 3).getAction());
		assertTrue(media.inserted.isEmpty());
		// Neither error inserted a row or set a default ringtone.
		assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
	}
}
