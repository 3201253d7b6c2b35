/*
 * A stateless lookup that asks the context's resources for a drawable with that name in the app's
 * own package.
 */
package com.zenbetro.rodziahabdulrahman;

import android.content.Context;

/**
 * Finds the app's themed art for a screen by name.
 */
public class ThemeHelper {
	/**
	 * @return the drawable named name, 0 when the app has none
	 */
	public int getResource(Context context, String name) {
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}
}
