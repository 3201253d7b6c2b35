/*
 * Shows the podcast settings screen from its XML resource and keeps each list preference's summary
 * showing the chosen entry. The summary for the default play mode is set on each resume, and later
 * changes are handled by the change listener, which is registered only between onResume and
 * onPause. The static getDefaultPlayMode lets other components read the stored choice without
 * opening this screen.
 */
package com.zenbetro.rodziahabdulrahman;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockPreferenceActivity;

/**
 * Activity for changing default settings for podcasts.
 */
public class PodcastPreferences extends SherlockPreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener {
	
	private static final String KEY_DEFAULT_PLAY_MODE = "DEFAULT_PLAY_MODE";

	private ListPreference playModePreference;

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.preference.PreferenceActivity#onCreate(android.os.Bundle)
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.podcast_prefs);

		ActionBar actionBar = getSupportActionBar();

		if (actionBar != null) {
			ActionBarHelper.setDisplayOptions(actionBar, true, false);
			ActionBarHelper.setTitle(actionBar, getString(R.string.app_name));
			actionBar.setHomeButtonEnabled(false);
		}

		// The preference with this key is assumed to be a ListPreference; the cast throws if it is
		// not.
		playModePreference = (ListPreference) getPreferenceScreen().findPreference(KEY_DEFAULT_PLAY_MODE);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Needed on each resume because the listener only reacts to changes, not to the value
		// already stored.
		playModePreference.setSummary(playModePreference.getEntry().toString());
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		if (prefs != null) {
			// Paired with the unregister in onPause, so the listener runs only while the screen is
			// in the foreground.
			prefs.registerOnSharedPreferenceChangeListener(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		if (prefs != null) {
			prefs.unregisterOnSharedPreferenceChangeListener(this);
		}
	}

	/**
	 * Returns STREAM when no value is stored; a stored string must match a PlayMode constant name
	 * or valueOf throws IllegalArgumentException.
	 */
	public static PlayMode getDefaultPlayMode(Context context) {
		PlayMode playMode = PlayMode.STREAM;
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		if (prefs != null) {
			String value = prefs.getString(KEY_DEFAULT_PLAY_MODE,
					playMode.name());
			playMode = PlayMode.valueOf(value);
		}
		
		return playMode;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.content.SharedPreferences.OnSharedPreferenceChangeListener#onSharedPreferenceChanged
	 * (android.content.SharedPreferences, java.lang.String)
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// findPreference returns null for keys not on this screen, and instanceof is false for
		// null, so such keys are ignored.
		Preference preference = findPreference(key);
		if (preference instanceof ListPreference) {
			ListPreference listPreference = (ListPreference) preference;
			preference.setSummary(listPreference.getEntry());
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.actionbarsherlock.app.SherlockPreferenceActivity#onStart()
	 */
	@Override
	protected void onStart() {
		super.onStart();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.actionbarsherlock.app.SherlockPreferenceActivity#onStop()
	 */
	@Override
	protected void onStop() {
		super.onStop();

		Tracker.activityStop(this);
	}
}
