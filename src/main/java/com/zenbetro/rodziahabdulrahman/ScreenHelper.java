/*
 * Static utility that cannot be instantiated; apply affects only the activity passed to it.
 */
package com.zenbetro.rodziahabdulrahman;

import android.app.Activity;
import android.content.pm.ActivityInfo;

/**
 * Screen settings shared by the screens.
 */
public final class ScreenHelper {
	private ScreenHelper() {
	}

	/**
	 * The screen turns as the user's rotation setting says.
	 */
	public static void apply(Activity activity) {
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
	}
}
