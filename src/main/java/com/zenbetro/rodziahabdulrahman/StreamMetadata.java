/*
 * Holds one parsed status line as immutable values and turns page text into one. parse cuts the
 * page down to the text between its body tags, then splits that into six integers and a title. A
 * page that does not fit yields null. empty() always hands out the same shared instance with zero
 * counts, so callers can tell it apart by identity.
 */
package com.zenbetro.rodziahabdulrahman;

/**
 * What a Shoutcast server's /7.html status line tells: current listeners, stream status, peak,
 * maximum and unique listeners, bitrate and the song playing.
 */
public class StreamMetadata {
	private static final StreamMetadata EMPTY = new StreamMetadata(0, 0, 0, 0, 0, 0, "");

	private final int currentListeners;
	private final int status;
	private final int peakListeners;
	private final int maxListeners;
	private final int uniqueListeners;
	private final int bitrate;
	private final String songTitle;

	StreamMetadata(int currentListeners, int status, int peakListeners, int maxListeners,
			int uniqueListeners, int bitrate, String songTitle) {
		this.currentListeners = currentListeners;
		this.status = status;
		this.peakListeners = peakListeners;
		this.maxListeners = maxListeners;
		this.uniqueListeners = uniqueListeners;
		this.bitrate = bitrate;
		this.songTitle = songTitle;
	}

	/**
	 * The one instance that stands for no metadata.
	 */
	public static StreamMetadata empty() {
		return EMPTY;
	}

	/**
	 * Parses the body of a /7.html page: seven comma-separated values, the song title last (it may
	 * hold commas itself).
	 * 
	 * @return the metadata, or null when the page is not such a line
	 */
	static StreamMetadata parse(String html) {
		// The first pattern removes everything up to the last opening body tag and the second
		// removes everything from the first closing body tag on; both ignore case and cross line
		// breaks, and text with no body tags stays whole.
		String body = html.replaceAll("(?is).*<body>", "").replaceAll("(?is)</body>.*", "").trim();
		// The limit of 7 keeps any commas inside the title: for 3,1,10,100,5,128,A, B the last
		// value is "A, B".
		String[] values = body.split(",", 7);
		if (values.length < 7) {
			return null;
		}
		try {
			return new StreamMetadata(Integer.parseInt(values[0].trim()), Integer.parseInt(values[1].trim()),
					Integer.parseInt(values[2].trim()), Integer.parseInt(values[3].trim()),
					Integer.parseInt(values[4].trim()), Integer.parseInt(values[5].trim()), values[6].trim());
		} catch (NumberFormatException e) {
			// Integer.parseInt throws on empty or overflowing values too, so those pages also end
			// here.
			return null;
		}
	}

	public int getCurrentListeners() {
		return currentListeners;
	}

	public int getStatus() {
		return status;
	}

	public int getPeakListeners() {
		return peakListeners;
	}

	public int getMaxListeners() {
		return maxListeners;
	}

	public int getUniqueListeners() {
		return uniqueListeners;
	}

	public int getBitrate() {
		return bitrate;
	}

	public String getSongTitle() {
		return songTitle;
	}
}
