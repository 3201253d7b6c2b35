/*
 * When run, scrolls the view vertically to trackInfoScrollY, read at that moment rather than when
 * built, so the latest stored offset is used; the horizontal offset is always 0.
 */
package com.zenbetro.rodziahabdulrahman;

import android.widget.ScrollView;

/**
 * Scrolls the track-info dialog to the offset the list screen keeps: its top, or where it was
 * before the screen was recreated.
 */
public class ScrollToTopRunnable implements Runnable {
	final Podcast20212 podcast;
	final ScrollView scrollView;

	public ScrollToTopRunnable(Podcast20212 podcast, ScrollView scrollView) {
		this.podcast = podcast;
		this.scrollView = scrollView;
	}

	@Override
	public void run() {
		scrollView.scrollTo(0, podcast.trackInfoScrollY);
	}
}
