/*
 * Fetches and parses one stream server's status page in the background and hands the result to a
 * MetadataCallback through deliver. It skips the network when the callback's podcast reports the
 * URI is not new. Otherwise it fetches /7.html from the stream's host and parses it. Any failure
 * stores the URI in the podcast's lastBadMetadataUri, and doInBackground never returns null: skips
 * and failures both yield StreamMetadata.empty().
 */
package com.zenbetro.rodziahabdulrahman;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads the /7.html status line of the Shoutcast server behind a stream URI. A server whose page
 * can't be read is remembered as the list screen's last bad one and not asked again.
 */
public class StreamMetadataTask extends LoadTask<String, StreamMetadata> {
	final MetadataCallback callback;

	public StreamMetadataTask(MetadataCallback callback) {
		this.callback = callback;
	}

	@Override
	protected StreamMetadata doInBackground(String... uris) {
		String uri = uris[0];
		if (!callback.podcast.isNewMetadataUri(uri)) {
			return StreamMetadata.empty();
		}
		StreamMetadata metadata = null;
		try {
			URL stream = new URL(uri);
			// Resolving an absolute path keeps the stream's scheme, host and port and drops its
			// path and query.
			HttpURLConnection connection = (HttpURLConnection) new URL(stream, "/7.html").openConnection();
			// Shoutcast servers give the status line to browsers only.
			connection.setRequestProperty("User-Agent", "Mozilla/5.0");
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			try {
				InputStream in = connection.getInputStream();
				ByteArrayOutputStream page = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int count;
				// On cancellation the loop stops early, and only the bytes read so far are parsed.
				while ((count = in.read(buffer)) != -1 && !isCancelled()) {
					page.write(buffer, 0, count);
				}
				in.close();
				// ISO-8859-1 maps every byte to one character, so no byte sequence can fail to
				// decode.
				metadata = StreamMetadata.parse(page.toString("ISO-8859-1"));
			} finally {
				connection.disconnect();
			}
		} catch (IOException e) {
			// A malformed URI also ends here, since MalformedURLException is an IOException.
			metadata = null;
		}
		if (metadata == null) {
			callback.podcast.lastBadMetadataUri = uri;
			return StreamMetadata.empty();
		}
		return metadata;
	}

	@Override
	void deliver(StreamMetadata metadata) {
		callback.onMetadata(metadata);
	}
}
