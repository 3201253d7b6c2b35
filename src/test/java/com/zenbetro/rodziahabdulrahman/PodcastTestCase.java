/*
 * Base for the app's Robolectric tests. Each test gets a fresh application and a ServiceHost that
 * can bind AudioService and AudioCacheService under their actions. The first call to serve starts
 * one loopback HTTP server, which collects paths until stopServer shuts it down after the test.
 * Subclasses start services through app, then call host.settle or settleUntil so the recorded
 * intents and the looper work actually run. openList builds the list activity and waits for it in
 * the same way.
 */
package com.zenbetro.rodziahabdulrahman;

import android.app.Application;
import android.os.Environment;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * Common set-up of the tests: the service host, mounted storage, one minute of audio for every
 * data source, and a loopback HTTP server of the test's own.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PodcastTestCase {
	static final String AUDIO_START = "com.zenbetro.rodziahabdulrahman.audio.action.START";
	static final String AUDIO_PLAY = "com.zenbetro.rodziahabdulrahman.audio.action.PLAY";
	static final String CACHE_START = "com.zenbetro.rodziahabdulrahman.AudioCache.action.START";
	/**
	 * Length that the media info provider reports for every data source; the 0 passed next to it
	 * in MediaInfo means no preparation delay.
	 */
	static final int DURATION_MS = 60000;

	Application app;
	ServiceHost host;
	private HttpServer server;

	@Before
	public void setUpHost() {
		app = RuntimeEnvironment.getApplication();
		// Reports external storage as mounted in every test, so code that checks the storage state
		// finds it available.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(DURATION_MS, 0));
		// ServiceHost creates the AudioService and AudioCacheService instances here, so their
		// binders are registered before any test code binds to them.
		host = new ServiceHost().bindable(AudioService.class, AUDIO_START, AUDIO_PLAY)
				.bindable(AudioCacheService.class, CACHE_START);
	}

	@After
	public void stopServer() {
		// Null when the test never called serve, so there is no server to stop.
		if (server != null) {
			server.stop(0);
		}
	}

	/**
	 * Opens the list screen and waits for its playlist.
	 */
	Podcast20212 openList() {
		Podcast20212 list = Robolectric.buildActivity(Podcast20212.class).setup().get();
		// The adapter may be unset or empty right after setup(); settleUntil delivers service
		// starts and idles the looper until it has rows, and fails after ten seconds.
		host.settleUntil(() -> list.getListAdapter() != null && list.getListAdapter().getCount() > 0);
		return list;
	}

	/**
	 * Serves body with the given status and type at path on the loopback server.
	 * 
	 * @return the URL
	 */
	String serve(String path, int status, String type, byte[] body) throws IOException {
		if (server == null) {
			// Port 0 lets the system pick a free port, which is read back when the URL is built; a
			// backlog of 0 takes the default.
			server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			server.start();
		}
		// Each call adds one context; HttpServer throws if the same path is registered twice on
		// this server.
		server.createContext(path, exchange -> {
			exchange.getResponseHeaders().set("Content-Type", type);
			// A zero-length body makes HttpExchange send chunked encoding, because a length of 0
			// means arbitrary length to sendResponseHeaders.
			exchange.sendResponseHeaders(status, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}
}
