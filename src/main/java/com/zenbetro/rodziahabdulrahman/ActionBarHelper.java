/*
 * Static helpers that screens call to set up an ActionBarSherlock action bar, look up titles and
 * themes, and handle the options menu; nothing here keeps state, so the calls can come in any
 * order. setupActionBar hands its flags to setDisplayOptions and only then sets the background. A
 * title is found in two steps: getTitleResId reads a label resource id from the package manager,
 * and getTitle turns that id into text. Theme and app name come from the app's manifest info
 * through the context.
 */
package com.zenbetro.rodziahabdulrahman;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

/**
 * Action bar, title, theme and menu set-up shared by the screens.
 */
public final class ActionBarHelper {
	/**
	 * Private so that the class is used only through its static methods.
	 */
	private ActionBarHelper() {
	}

	/**
	 * Shows the title, the home-as-up arrow when asked, and the background drawable when one is
	 * given (not 0).
	 */
	public static void setupActionBar(ActionBar actionBar, boolean showHomeAsUp, int backgroundResId) {
		setDisplayOptions(actionBar, true, showHomeAsUp);
		if (backgroundResId != 0) {
			// The drawable is loaded through the action bar's themed context; a backgroundResId of
			// 0 leaves the current background in place.
			actionBar.setBackgroundDrawable(actionBar.getThemedContext().getResources().getDrawable(backgroundResId));
		}
	}

	public static void setDisplayOptions(ActionBar actionBar, boolean showTitle, boolean showHomeAsUp) {
		actionBar.setDisplayShowTitleEnabled(showTitle);
		actionBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
	}

	public static void setTitle(ActionBar actionBar, String title) {
		actionBar.setTitle(title);
	}

	/**
	 * @return the label of the activity named className (the app's label when it has none of its
	 *         own), -1 when there is no such activity
	 */
	public static int getTitleResId(Context context, String className) {
		try {
			ActivityInfo info = context.getPackageManager().getActivityInfo(new ComponentName(context, className), 0);
			// A labelRes of 0 means the activity sets no label of its own, so the application's
			// label is used; the result is still 0 when neither has one.
			return info.labelRes != 0 ? info.labelRes : info.applicationInfo.labelRes;
		} catch (PackageManager.NameNotFoundException e) {
			// Callers must check for -1 before passing the id to getTitle, because getString
			// throws for an id that names no resource.
			return -1;
		}
	}

	public static String getTitle(Context context, int titleResId) {
		return context.getString(titleResId);
	}

	/**
	 * The theme the app's manifest gives.
	 */
	public static int getThemeId(Context context) {
		return context.getApplicationInfo().theme;
	}

	/**
	 * Applies the theme's attributes that the activity's own theme does not already set.
	 */
	public static void applyTheme(Activity activity, ActionBar actionBar, int themeId) {
		// A manifest with no theme gives 0, and then nothing is applied.
		if (themeId != 0) {
			activity.getTheme().applyStyle(themeId, false);
		}
	}

	/**
	 * Shows the app's name as the title.
	 */
	public static void updateActionBar(ActionBar actionBar, int themeId) {
		if (actionBar != null) {
			actionBar.setTitle(getAppName(actionBar.getThemedContext(), themeId));
		}
	}

	public static String getAppName(Context context, int themeId) {
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}

	/**
	 * Shows or hides the preferences item.
	 */
	public static void setupMenu(MenuInflater inflater, Menu menu, boolean showPreferences) {
		MenuItem preferences = menu.findItem(R.id.preferences);
		// findItem gives null when the inflated menu has no preferences item, so such menus are
		// left as they are.
		if (preferences != null) {
			preferences.setVisible(showPreferences);
		}
	}

	/**
	 * Home goes back to the screen below.
	 * 
	 * @return whether the item was handled
	 */
	public static boolean handleMenuItem(Activity activity, MenuItem item) {
		// android.R.id.home is the id the action bar gives to its home or up item; any other item
		// returns false and stays with the caller.
		if (item.getItemId() == android.R.id.home) {
			activity.finish();
			return true;
		}
		return false;
	}
}
