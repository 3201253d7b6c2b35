package com.zenbetro.rodziahabdulrahman;

import android.content.Context;
import android.content.Intent;

/**
 * The share action of the menus: ActionBarSherlock's share provider, with its two setters under
 * the names the screens call.
 */
public class ShareActionProvider extends com.actionbarsherlock.widget.ShareActionProvider {
	public ShareActionProvider(Context context) {
		super(context);
	}

	/**
	 * Sets the file that keeps the share history.
	 */
	public void a(String shareHistoryFileName) {
		setShareHistoryFileName(shareHistoryFileName);
	}

	/**
	 * Sets the intent shared.
	 */
	public void a(Intent shareIntent) {
		setShareIntent(shareIntent);
	}
}
