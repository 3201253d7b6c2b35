/*
 * Static helpers that turn milliseconds, seconds and byte counts into display text; positions go
 * through formatDuration, and sizes through Android's Formatter.formatFileSize.
 */
package com.zenbetro.rodziahabdulrahman;

import android.content.Context;
import android.text.format.Formatter;

/**
 * Formats play positions, durations and download sizes.
 */
public final class TimeFormat {
	private TimeFormat() {
	}

	/**
	 * A position in milliseconds as "m:ss", or "h:mm:ss" from one hour on.
	 */
	public static String formatPosition(int millis) {
		// Negative positions clamp to zero and the division truncates: 59999 ms gives 59 s, shown
		// as 0:59.
		return formatDuration(Math.max(millis, 0) / 1000);
	}

	/**
	 * A duration in seconds as "m:ss", or "h:mm:ss" from one hour on.
	 */
	public static String formatDuration(int seconds) {
		// 3725 s gives 1 hour, 2 minutes and 5 seconds, shown as 1:02:05; without hours, the
		// minutes are not padded.
		int hours = seconds / 3600;
		int minutes = (seconds / 60) % 60;
		int secs = seconds % 60;
		if (hours > 0) {
			return String.format("%d:%02d:%02d", hours, minutes, secs);
		}
		return String.format("%d:%02d", minutes, secs);
	}

	/**
	 * Fills format's two arguments with the sizes of progress and total.
	 */
	public static String formatProgress(Context context, long progressBytes, long totalBytes, String format) {
		return String.format(format, Formatter.formatFileSize(context, progressBytes),
				Formatter.formatFileSize(context, totalBytes));
	}

	/**
	 * Fills format's argument with the size of progress.
	 */
	public static String formatProgress(Context context, long progressBytes, String format) {
		return String.format(format, Formatter.formatFileSize(context, progressBytes));
	}

	/**
	 * A byte count in whole kilobytes, the unit of the download progress bar.
	 */
	public static int formatBytes(long bytes) {
		// Truncates rather than rounds: 2047 bytes gives 1.
		return (int) (bytes / 1024);
	}
}
