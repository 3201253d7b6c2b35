/*
 * Sets the background drawable resource on a given image view; the class holds no state and cannot
 * be instantiated.
 */
package com.zenbetro.rodziahabdulrahman;

import android.content.res.Resources;
import android.widget.ImageView;

/**
 * Shows the app's background image.
 */
public final class BackgroundHelper {
	private BackgroundHelper() {
	}

	public static void setBackground(ImageView imageView, Resources resources) {
		imageView.setImageDrawable(resources.getDrawable(R.drawable.background));
	}
}
