/*
 * Drives the audio cache against local HTTP servers through three entry points: the list screen's
 * row context menu, the episode screen's options menu, and intents sent straight to
 * AudioCacheService. The server built by slowUrl holds back its third part until the release latch
 * opens, so a download can be caught while it runs and then cancelled. Later tests cover the cache
 * file that survives a new ServiceHost, how failed downloads clean up and report, and
 * AudioCacheMap's listener, parcel and path rules.
 */
package com.zenbetro.rodziahabdulrahman;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Issue 5: downloads from the row menu, the episode screen and the cache service's own intents,
 * the cache file that outlives the app, and the rules of the cache map and the download text.
 */
public class DownloadCacheTest extends PodcastTestCase {
	/**
	 * Prefix of every extra key the cache service reads and broadcasts, joined as X plus FROM_URI
	 * and the like.
	 */
	private static final String X = "com.zenbetro.rodziahabdulrahman.extra.";
	private static final String NAME = "Podcast20212/podcast_playlist_582366_548182_20212";
	/**
	 * Bytes per part of the slow response; three parts make 49152 bytes.
	 */
	private static final int PART = 16384;
	private static final byte[] AUDIO = new byte[20000];

	static {
		for (int i = 0; i < AUDIO.length; i++) {
			// Each byte holds its index modulo 256, so a shifted, cut or reordered copy fails the
			// byte compare.
			AUDIO[i] = (byte) i;
		}
	}

	/**
	 * Counted down by the tests that cancel and again in stopSlowServer.
	 */
	private final CountDownLatch release = new CountDownLatch(1);
	private HttpServer slowServer;

	@After
	public void stopSlowServer() {
		// Releasing first lets a handler still waiting on the third part finish before the server
		// is stopped without delay.
		release.countDown();
		if (slowServer != null) {
			slowServer.stop(0);
		}
	}

	/**
	 * Serves three parts of audio: the second after a pause, the third once released.
	 */
	private String slowUrl() throws IOException {
		// Port 0 lets the system pick a free loopback port, which is read back below to build the
		// URL.
		slowServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		slowServer.createContext("/slow.mp3", exchange -> {
			exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
			// The declared length of three parts is what the client sees as the total: 49152
			// bytes.
			exchange.sendResponseHeaders(200, 3 * PART);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(new byte[PART]);
				out.flush();
				// The pause leaves a point where one part has arrived, so the progress can be
				// seen.
				Thread.sleep(300);
				out.write(new byte[PART]);
				out.flush();
				// Waits at most five seconds, so a test that never releases still ends.
				release.await(5, TimeUnit.SECONDS);
				out.write(new byte[PART]);
			} catch (InterruptedException | IOException e) {
				// the client has gone
			}
		});
		slowServer.start();
		return "http://127.0.0.1:" + slowServer.getAddress().getPort() + "/slow.mp3";
	}

	private static Playlist playlist(String... urls) {
		// The URLs fill both of the first two arrays of addTracks, the other two stay empty, and
		// the id is NAME with the package prefix.
		return new PlaylistExpander("com.zenbetro.rodziahabdulrahman:" + NAME, NAME)
				.addTracks(urls, urls, new String[0], new String[0]).build();
	}

	private Podcast20212 list(String... urls) throws IOException {
		// The playlist file is written before openList so the list screen finds its tracks as it
		// starts.
		try (DataOutputStream out = new DataOutputStream(app.openFileOutput("Podcast20212_playlist.json", 0))) {
			new PlaylistCache(playlist(urls)).write(out);
		}
		return openList();
	}

	private ActivityController<Podcast20212_Episode> episode(String url) {
		// The screen reads its track from the playlist set here, by the TRACK_INDEX extra.
		Podcast20212_PlaylistManager.setPlaylist(playlist(url));
		ActivityController<Podcast20212_Episode> screen = Robolectric.buildActivity(Podcast20212_Episode.class,
				new Intent(app, Podcast20212_Episode.class).putExtra("TRACK_INDEX", 0)).setup();
		host.settle();
		return screen;
	}

	private AudioCacheService cache() {
		return host.service(AudioCacheService.class);
	}

	private static File file(String url) {
		// Relies on createPath giving the same path for a URL on any map, so the test can find the
		// file the service wrote.
		return new File(AudioCacheMap.EMPTY.createPath(url));
	}

	private void row(Podcast20212 list, int group, int position) {
		// The row position goes in as the item id and the menu choice as the group id, the form in
		// which the list screen is handed the item here.
		RoboMenuItem item = new RoboMenuItem(position);
		item.setGroupId(group);
		list.onContextItemSelected(item);
		host.settle();
	}

	private void option(Podcast20212_Episode episode, int id) {
		MenuBuilder menu = new MenuBuilder(episode);
		episode.onCreateOptionsMenu(menu);
		episode.onPrepareOptionsMenu(menu);
		// The visibility check comes first, so a hidden item fails the test instead of being
		// selected anyway.
		assertTrue(menu.findItem(id).isVisible());
		episode.onOptionsItemSelected(menu.findItem(id));
		host.settle();
	}

	private static String status(Podcast20212_Episode episode) {
		return ((TextView) episode.findViewById(R.id.status_text)).getText().toString();
	}

	private void startCache(String action, String extra, String value) {
		// The explicit class sends the action straight to AudioCacheService, and the value goes
		// under X plus the extra's name.
		app.startService(new Intent("com.zenbetro.rodziahabdulrahman.AudioCache.action." + action)
				.setClass(app, AudioCacheService.class).putExtra(X + extra, value));
		host.settle();
	}

	private Intent lastBroadcast(String action) {
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// Searching from the end returns the newest broadcast with that action.
		for (int i = sent.size() - 1; i >= 0; i--) {
			if (action.equals(sent.get(i).getAction())) {
				return sent.get(i);
			}
		}
		throw new AssertionError("no " + action);
	}

	@Test
	public void rowMenuDownloadsAndPlaysDeletesAndCancels() throws IOException {
		String url = serve("/one.mp3", 200, "audio/mpeg", AUDIO);
		String slow = slowUrl();
		Podcast20212 list = list(url, slow);
		AudioService audio = host.service(AudioService.class);

		// Group 11 on the first row downloads the whole file and then plays it locally, so the
		// cached bytes must equal AUDIO.
		row(list, 11, 0);
		host.settleUntil(audio::isPlaying);
		assertEquals(url, audio.getCurrentFile());
		assertTrue(audio.isPlayingLocal());
		assertArrayEquals(AUDIO, Files.readAllBytes(file(url).toPath()));

		// Group 19 removes the downloaded file and clears its cache entry.
		row(list, 19, 0);
		host.settleUntil(() -> !file(url).exists());
		assertFalse(cache().isCached(url));
		assertEquals("Downloaded file deleted", ShadowToast.getTextOfLatestToast());

		// Group 12 starts the slow download, and group 13 cancels it while the server holds back
		// its third part.
		row(list, 12, 1);
		host.settleUntil(() -> cache().getStatus(slow) == CacheStatus.DOWNLOADING);
		row(list, 13, 1);
		// Releasing lets the cancelled transfer end; neither the file nor its .part file may
		// remain.
		release.countDown();
		host.settleUntil(() -> cache().getStatus(slow) == CacheStatus.CANCELLED);
		assertFalse(file(slow).exists());
		assertFalse(new File(file(slow) + ".part").exists());
	}

	@Test
	public void episodeScreenShowsDownloadProgressAndCancels() throws IOException {
		Podcast20212_Episode episode = episode(slowUrl()).get();
		ProgressBar bar = (ProgressBar) episode.findViewById(R.id.download_progress);

		option(episode, R.id.download);
		host.settleUntil(() -> bar.getVisibility() == View.VISIBLE);
		// The newest PROGRESS broadcast carries the bytes received so far and the declared total.
		Intent progress = lastBroadcast("com.zenbetro.rodziahabdulrahman.FileDownloader.broadcast.PROGRESS");
		long done = progress.getLongExtra(X + "PROGRESS_BYTES", 0);
		assertEquals(3 * PART, progress.getLongExtra(X + "TOTAL_BYTES", 0));
		// The bar counts whole kilobytes: 49152 bytes give a maximum of 48.
		assertEquals(3 * PART / 1024, bar.getMax());
		assertEquals(done / 1024, bar.getProgress());
		assertEquals("Downloading " + Formatter.formatFileSize(app, done) + " of "
				+ Formatter.formatFileSize(app, 3 * PART), status(episode));

		option(episode, R.id.cancel_download);
		release.countDown();
		host.settleUntil(() -> bar.getVisibility() == View.GONE);
		assertEquals("Download cancelled", status(episode));
	}

	@Test
	public void episodeScreenDownloadsAndDeletes() throws IOException {
		String url = serve("/one.mp3", 200, "audio/mpeg", AUDIO);
		Podcast20212_Episode episode = episode(url).get();

		option(episode, R.id.download);
		host.settleUntil(() -> cache().isCached(url));
		assertEquals("Downloaded", status(episode));

		option(episode, R.id.delete);
		host.settleUntil(() -> !file(url).exists());
		assertEquals("Deleted", status(episode));
		assertEquals("Downloaded file deleted", ShadowToast.getTextOfLatestToast());
		// After 4500 ms of main-looper time, the Deleted text has been cleared.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4500));
		assertEquals("", status(episode));
	}

	@Test
	public void cacheOutlivesTheApp() throws IOException {
		String url = serve("/one.mp3", 200, "audio/mpeg", AUDIO);
		ActivityController<Podcast20212_Episode> first = episode(url);
		option(first.get(), R.id.download);
		host.settleUntil(() -> cache().isCached(url));
		// Stopping the screen and settling must leave Podcast20212_cache.dat in the files
		// directory.
		first.stop();
		host.settle();
		assertTrue(new File(app.getFilesDir(), "Podcast20212_cache.dat").exists());

		// A new ServiceHost gives fresh services, so the cache knows nothing until the episode
		// screen opens; after that it reports the file as cached and Download is hidden.
		host = new ServiceHost().bindable(AudioService.class, AUDIO_START, AUDIO_PLAY)
				.bindable(AudioCacheService.class, CACHE_START);
		assertFalse(cache().isCached(url));
		Podcast20212_Episode again = episode(url).get();
		host.settleUntil(() -> cache().isCached(url));
		MenuBuilder menu = new MenuBuilder(again);
		again.onCreateOptionsMenu(menu);
		again.onPrepareOptionsMenu(menu);
		assertFalse(menu.findItem(R.id.download).isVisible());
	}

	@Test
	public void serviceIntentsDownloadSaveDeleteAndLoad() throws IOException {
		String url = serve("/one.mp3", 200, "audio/mpeg", AUDIO);
		startCache("DOWNLOAD", "FROM_URI", url);
		host.settleUntil(() -> cache().isCached(url));
		assertTrue(file(url).exists());

		// SAVE_CACHE writes the map while the file is cached; after DELETE, LOAD_CACHE reads it
		// back, so the entry returns as DOWNLOADED even though the file on disk is gone.
		startCache("SAVE_CACHE", "FILENAME", "kept.dat");
		startCache("DELETE", "FROM_URI", url);
		host.settleUntil(() -> !cache().isCached(url));
		assertFalse(file(url).exists());

		startCache("LOAD_CACHE", "FILENAME", "kept.dat");
		host.settleUntil(() -> cache().isCached(url));
		assertEquals(CacheStatus.DOWNLOADED, cache().getStatus(url));
	}

	private String failedDownload(String url) {
		startCache("DOWNLOAD", "FROM_URI", url);
		// A failed download must end in ERROR, leave neither the file nor its .part file, and send
		// an ERROR broadcast naming the URI.
		host.settleUntil(() -> cache().getStatus(url) == CacheStatus.ERROR);
		assertFalse(file(url).exists());
		assertFalse(new File(file(url) + ".part").exists());
		Intent error = lastBroadcast("com.zenbetro.rodziahabdulrahman.AudioCache.broadcast.ERROR");
		assertEquals(url, error.getStringExtra(X + "FROM_URI"));
		return error.getStringExtra(X + "ERROR_MESSAGE");
	}

	@Test
	public void htmlIsRefused() throws IOException {
		// A 200 answer on an .mp3 path still fails on its HTML type, and the message names the
		// type without its charset parameter.
		String url = serve("/page.mp3", 200, "text/html; charset=utf-8", "<html></html>".getBytes());
		assertEquals("Refused content type text/html", failedDownload(url));
	}

	@Test
	public void httpErrorIsReported() throws IOException {
		// A 404 fails with the status code in the message even though the body is audio.
		String url = serve("/gone.mp3", 404, "audio/mpeg", AUDIO);
		assertEquals("Server answered 404", failedDownload(url));
	}

	@Test
	public void cacheMapTellsStatusChangesAndTravelsInParcels() {
		AudioCacheMap map = new AudioCacheMap();
		List<String> heard = new ArrayList<>();
		map.setListener((uri, status) -> heard.add(uri + " " + status));
		// The repeated QUEUED is not heard, and neither are setPath or setDownloaded, so only
		// status changes reach the listener.
		map.setStatus("a", CacheStatus.QUEUED);
		map.setStatus("a", CacheStatus.QUEUED);
		map.setProgressAndStatus("a", 5000, CacheStatus.DOWNLOADED);
		map.setPath("a", "/x/a.mp3");
		map.setDownloaded("a", true);
		assertEquals(List.of("a QUEUED", "a DOWNLOADED"), heard);

		Parcel parcel = Parcel.obtain();
		map.writeToParcel(parcel, 0);
		// Reading must start again from position 0; the copy keeps the status, progress, path and
		// cached flag.
		parcel.setDataPosition(0);
		AudioCacheMap copy = AudioCacheMap.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		assertEquals(CacheStatus.DOWNLOADED, copy.getStatus("a"));
		assertEquals(5000, copy.getProgress("a"));
		assertEquals("/x/a.mp3", copy.getPath("a"));
		assertTrue(copy.isCached("a"));
		assertFalse(copy.contains("b"));
	}

	@Test
	public void urlsEndingAlikeGetTheirOwnFiles() {
		AudioCacheMap map = new AudioCacheMap();
		// Both URLs end in ep.mp3 but differ in host and query; each path keeps that name after an
		// underscore and lies in the cache directory.
		String one = map.createPath("http://one.example/feed/ep.mp3");
		String two = map.createPath("http://two.example/feed/ep.mp3?token=1");
		assertNotEquals(one, two);
		assertTrue(one.endsWith("_ep.mp3"));
		assertTrue(two.endsWith("_ep.mp3"));
		assertEquals(map.getCacheDirectory(), new File(one).getParent());
	}

	@Test
	public void downloadTextFormats() {
		String both = app.getString(R.string.downloading_x_of_y_bytesize);
		String one = app.getString(R.string.downloading_x_bytesize);
		// 1500 bytes show as 1.50 kB and 3000000 as 3.00 MB; formatBytes truncates 2047 to 1 and
		// gives 1024 for 1048576.
		assertEquals("Downloading 1.50 kB of 3.00 MB", TimeFormat.formatProgress(app, 1500, 3000000, both));
		assertEquals("Downloading 500 B", TimeFormat.formatProgress(app, 500, one));
		assertEquals(1, TimeFormat.formatBytes(2047));
		assertEquals(1024, TimeFormat.formatBytes(1024 * 1024));
	}
}
