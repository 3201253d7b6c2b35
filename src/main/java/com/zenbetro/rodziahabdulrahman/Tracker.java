/*
 * Stateless static hooks that screens call at lifecycle points. Every hook except launch has an
 * empty body. There are two naming sets, such as started and onStart, and both do nothing.
 */
package com.zenbetro.rodziahabdulrahman;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Stand-in for the ad and analytics service the screens report to. That service is not part of
 * this app, so these calls do no ad or analytics work; {@link #launch(Activity, Runnable)} runs
 * the runnable it is given.
 */
public final class Tracker {
	private Tracker() {
	}

	/**
	 * Runs the launch at once; the service would run it after its interstitial.
	 */
	public static void launch(Activity activity, Runnable launch) {
		// The runnable runs on the caller's thread before launch returns, so whatever it starts
		// has already begun.
		launch.run();
	}

	/**
	 * adContainer is left untouched; nothing is added to it.
	 */
	public static void setUp(Activity activity, LinearLayout adContainer) {
	}

	public static void started(Activity activity) {
	}

	public static void resumed(Activity activity) {
	}

	public static void paused(Activity activity) {
	}

	public static void stopped(Activity activity) {
	}

	public static void restarted() {
	}

	public static void destroyed(Activity activity) {
	}

	public static void backPressed(Activity activity) {
	}

	public static void onCreate(Activity activity) {
	}

	public static void onStart(Activity activity) {
	}

	public static void onResume(Activity activity) {
	}

	public static void onPause(Activity activity) {
	}

	public static void onStop(Activity activity) {
	}

	public static void onDestroy(Activity activity) {
	}

	public static void onBackPressed(Activity activity) {
	}

	public static void activityStop(Activity activity) {
	}
}
