/*
 * Builds a plain alert dialog titled with the app name; its OK button has no listener, so it only
 * dismisses the dialog.
 */
package com.zenbetro.rodziahabdulrahman;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

/**
 * Builds dialog 0 of the screens: the app's name with an OK button.
 */
public final class DialogFactory {
	private DialogFactory() {
	}

	public static Dialog create(Activity activity) {
		return new AlertDialog.Builder(activity).setTitle(R.string.app_name)
				.setPositiveButton(android.R.string.ok, null).create();
	}
}
