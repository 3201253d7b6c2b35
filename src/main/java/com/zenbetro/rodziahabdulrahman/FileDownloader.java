/*
 * Queues download jobs from start intents and runs them one at a time on a single worker thread; a
 * CANCEL action removes or stops the jobs for a source URI. Each start adds one job and one
 * runNext task, which takes whichever job is next. After each task the main thread checks whether
 * the service can stop. The queue and the running job are shared between the main thread and the
 * worker under the service's lock.
 */
package com.zenbetro.rodziahabdulrahman;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads files one after another on a background thread. A file is written to its path plus
 * ".part" and renamed to the path only once it is complete, so a file at the path is always a
 * whole download. The service stops itself when nothing is left to download.
 */
public class FileDownloader extends Service {

	/** PROGRESS is broadcast at most this often while a file is read. */
	private static final long PROGRESS_INTERVAL_NANOS = 100L * 1000L * 1000L;

	/**
	 * One download asked for by an intent.
	 */
	private static final class Job {
		final String fromUri;
		final String toPath;
		final String acceptHeader;
		final boolean autoplay;
		final boolean overwrite;
		final List<String> unacceptableMimeTypes;
		/**
		 * Set on the main thread by cancel or onDestroy and read by the worker before each read,
		 * hence volatile.
		 */
		volatile boolean cancelled;

		Job(Intent intent) {
			this.fromUri = intent.getStringExtra("com.zenbetro.rodziahabdulrahman.extra.FROM_URI");
			this.toPath = intent.getStringExtra("com.zenbetro.rodziahabdulrahman.extra.TO_PATH");
			this.acceptHeader = intent.getStringExtra("com.zenbetro.rodziahabdulrahman.extra.ACCEPT_HEADER");
			this.autoplay = intent.getBooleanExtra("com.zenbetro.rodziahabdulrahman.extra.AUTOPLAY", false);
			this.overwrite = intent.getBooleanExtra("com.zenbetro.rodziahabdulrahman.extra.OVERWRITE", false);
			this.unacceptableMimeTypes = intent
					.getStringArrayListExtra("com.zenbetro.rodziahabdulrahman.extra.UNACCEPTABLE_MIME_TYPES");
		}
	}

	/**
	 * One thread, so jobs run strictly in the order their runNext tasks were queued and never two
	 * at once.
	 */
	private final ExecutorService worker = Executors.newSingleThreadExecutor();
	private final Handler handler = new Handler(Looper.getMainLooper());

	/** Jobs waiting for the worker; guarded by this. */
	private final LinkedList<Job> queue = new LinkedList<Job>();
	/** The job the worker is on, or null; guarded by this. */
	private Job running;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A cancel creates no job and no runNext task, so it checks at once whether the service
		// can stop.
		if ("com.zenbetro.rodziahabdulrahman.FileDownloader.action.CANCEL".equals(intent.getAction())) {
			cancel(intent.getStringExtra("com.zenbetro.rodziahabdulrahman.extra.FROM_URI"));
			stopIfIdle();
		} else {
			synchronized (this) {
				// Jobs and tasks are added one to one; when a cancel removes a queued job, a later
				// task finds the queue empty and only checks for stopping.
				queue.add(new Job(intent));
			}
			worker.execute(new Runnable() {
				@Override
				public void run() {
					runNext();
				}
			});
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		List<Job> dropped;
		synchronized (this) {
			// Queued jobs that never started are reported here; the running job is only flagged,
			// and the worker reports it when its read loop stops.
			dropped = new ArrayList<Job>(queue);
			queue.clear();
			if (running != null) {
				running.cancelled = true;
			}
		}
		for (Job job : dropped) {
			sendBroadcast(broadcastIntent("com.zenbetro.rodziahabdulrahman.FileDownloader.broadcast.CANCELLED", job));
		}
		// shutdown refuses new tasks but lets already submitted ones run; they find the queue
		// empty.
		worker.shutdown();
		super.onDestroy();
	}

	/**
	 * Drops the queued jobs for the URI, each with a CANCELLED broadcast, and tells a running one to
	 * stop before its next read; the worker then broadcasts CANCELLED for it.
	 */
	private void cancel(String fromUri) {
		List<Job> dropped = new ArrayList<Job>();
		synchronized (this) {
			if (running != null && TextUtils.equals(running.fromUri, fromUri)) {
				running.cancelled = true;
			}
			for (Iterator<Job> it = queue.iterator(); it.hasNext();) {
				Job job = it.next();
				if (TextUtils.equals(job.fromUri, fromUri)) {
					it.remove();
					dropped.add(job);
				}
			}
		}
		for (Job job : dropped) {
			sendBroadcast(broadcastIntent("com.zenbetro.rodziahabdulrahman.FileDownloader.broadcast.CANCELLED", job));
		}
	}

	/**
	 * Runs on the worker: takes the next queued job, if a cancel has left one, and downloads it.
	 */
	private void runNext() {
		Job job;
		synchronized (this) {
			// poll returns null when cancels have emptied the queue; running is set under the same
			// lock, so cancel always sees the job being downloaded.
			job = queue.poll();
			running = job;
		}
		if (job != null) {
			download(job);
			synchronized (this) {
				running = null;
			}
		}
		// The worker never stops the service itself; each task ends by asking the main thread to
		// check.
		handler.post(new Runnable() {
			@Override
			public void run() {
				stopIfIdle();
			}
		});
	}

	/**
	 * Stops the service when no job is queued or running. Runs on the main thread, as
	 * onStartCommand does, so no new job can come in between.
	 */
	private void stopIfIdle() {
		synchronized (this) {
			if (!queue.isEmpty() || running != null) {
				return;
			}
		}
		stopSelf();
	}

	/**
	 * Downloads one file and broadcasts how it ended: DOWNLOADED, CANCELLED or ERROR.
	 */
	private void download(Job job) {
		File file = new File(job.toPath);
		// An existing file counts as a finished download unless overwrite is asked for, and no
		// connection is made.
		if (!job.overwrite && file.exists()) {
			sendBroadcast(broadcastIntent("com.zenbetro.rodziahabdulrahman.FileDownloader.broadcast.DOWNLOADED", job));
			return;
		}

		sendBroadcast(broadcastIntent("com.zenbetro.rodziahabdulrahman.FileDownloader.broadcast.DOWNLOADING", job));

		File part = new File(job.toPath + ".part");
		boolean done = false;
		String errorMessage = null;
		HttpURLConnection connection = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			connection = (HttpURLConnection) new URL(job.fromUri).openConnection();
			if (job.acceptHeader != null) {
				connection.setRequestProperty("Accept", job.acceptHeader);
			}
			int code = connection.getResponseCode();
			String mimeType = mimeType(connection.getContentType());
			File folder = file.getParentFile();
			// Any status of 400 or more, for example 404, ends as ERROR with the code in the
			// message.
			if (code >= 400) {
				errorMessage = getString(R.string.error_http_status, code);
			} else if (mimeType != null && job.unacceptableMimeTypes != null
					&& job.unacceptableMimeTypes.contains(mimeType)) {
				// Content types are compared in lower case without parameters, so "Text/HTML;
				// charset=UTF-8" matches a list entry of "text/html"; list entries must be lower
				// case to match.
				errorMessage = getString(R.string.error_unacceptable_mime_type, mimeType);
			} else if (folder != null && !folder.isDirectory() && !folder.mkdirs()) {
				errorMessage = getString(R.string.error_storage, folder.getPath());
			} else {
				// getContentLength gives -1 when the length is unknown; that becomes 0, so
				// receivers always get a non-negative total.
				long totalBytes = Math.max(connection.getContentLength(), 0);
				in = connection.getInputStream();
				out = new FileOutputStream(part);
				byte[] buffer = new byte[8192];
				long progressBytes = 0;
				long lastProgress = System.nanoTime();
				int count;
				// The cancel flag is checked before each read, so a cancel takes effect after at
				// most one more buffer of up to 8192 bytes.
				while (!job.cancelled && (count = in.read(buffer)) != -1) {
					out.write(buffer, 0, count);
					progressBytes += count;
					long now = System.nanoTime();
					if (now - lastProgress >= PROGRESS_INTERVAL_NANOS) {
						broadcastProgress(job, progressBytes, totalBytes);
						lastProgress = now;
					}
				}
				// Closed before the rename so every byte is written to the part file; out is
				// nulled so finally does not close it again.
				out.close();
				out = null;
				if (!job.cancelled) {
					// A final PROGRESS with the full byte count, since the timed broadcasts may
					// have skipped the last reads.
					broadcastProgress(job, progressBytes, totalBytes);
					if (part.renameTo(file)) {
						done = true;
					} else {
						errorMessage = getString(R.string.error_storage, job.toPath);
					}
				}
			}
		} catch (IOException e) {
			errorMessage = e.getMessage();
		} finally {
			closeQuietly(out);
			closeQuietly(in);
			if (connection != null) {
				connection.disconnect();
			}
		}

		if (done) {
			sendBroadcast(broadcastIntent("com.zenbetro.rodziahabdulrahman.FileDownloader.broadcast.DOWNLOADED", job));
		} else {
			// Every unfinished path removes the part file, whether or not it was ever created.
			part.delete();
			// A cancelled job reports CANCELLED even if an error message was also recorded.
			if (job.cancelled) {
				sendBroadcast(broadcastIntent("com.zenbetro.rodziahabdulrahman.FileDownloader.broadcast.CANCELLED", job));
			} else {
				Intent intent = broadcastIntent("com.zenbetro.rodziahabdulrahman.FileDownloader.broadcast.ERROR", job);
				intent.putExtra("com.zenbetro.rodziahabdulrahman.extra.ERROR_MESSAGE", errorMessage);
				sendBroadcast(intent);
			}
		}
	}

	private void broadcastProgress(Job job, long progressBytes, long totalBytes) {
		Intent intent = broadcastIntent("com.zenbetro.rodziahabdulrahman.FileDownloader.broadcast.PROGRESS", job);
		intent.putExtra("com.zenbetro.rodziahabdulrahman.extra.PROGRESS_BYTES", progressBytes);
		intent.putExtra("com.zenbetro.rodziahabdulrahman.extra.TOTAL_BYTES", totalBytes);
		sendBroadcast(intent);
	}

	/**
	 * Every broadcast carries the source URI, the target path and the autoplay flag, so receivers
	 * can tell which request it belongs to.
	 */
	private static Intent broadcastIntent(String action, Job job) {
		Intent intent = new Intent(action);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.zenbetro.rodziahabdulrahman.extra.FROM_URI", job.fromUri);
		intent.putExtra("com.zenbetro.rodziahabdulrahman.extra.TO_PATH", job.toPath);
		intent.putExtra("com.zenbetro.rodziahabdulrahman.extra.AUTOPLAY", job.autoplay);
		return intent;
	}

	/**
	 * The Content-Type without its parameters, in lower case; null when there is none.
	 */
	private static String mimeType(String contentType) {
		if (contentType == null) {
			return null;
		}
		int semicolon = contentType.indexOf(';');
		if (semicolon >= 0) {
			contentType = contentType.substring(0, semicolon);
		}
		return contentType.trim().toLowerCase(Locale.US);
	}

	private static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			// Close failures are ignored; the job's outcome has already been decided by then.
			try {
				closeable.close();
			} catch (IOException e) {
			}
		}
	}
}
