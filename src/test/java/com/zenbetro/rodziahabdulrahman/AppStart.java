/*
 * Boots the app under Robolectric as a user would and prints what the first screen shows. It
 * registers the two services with the actions they answer to and builds whatever activity the
 * launch intent names. It then waits on the ServiceHost until the list adapter holds rows, and
 * prints the title, the status line and each row.
 */
package com.zenbetro.rodziahabdulrahman;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start (README): opens the launcher activity the manifest names, as Android would, lets the
 * services it starts and binds run until its playlist has arrived, and prints the action bar
 * title, the status line and each row of the list.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Each bindable call names a service class and the intent actions that should reach it:
		// two for AudioService and one for AudioCacheService.
		ServiceHost host = new ServiceHost()
				.bindable(AudioService.class, "com.zenbetro.rodziahabdulrahman.audio.action.START",
						"com.zenbetro.rodziahabdulrahman.audio.action.PLAY")
				.bindable(AudioCacheService.class, "com.zenbetro.rodziahabdulrahman.AudioCache.action.START");
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() takes the activity through create, start and resume; the cast fails if the
		// launcher is not a SherlockListActivity.
		final SherlockListActivity activity = (SherlockListActivity) Robolectric.buildActivity(launcher, launch).setup().get();
		host.settleUntil(() -> activity.getListAdapter() != null && activity.getListAdapter().getCount() > 0);

		System.out.println("Title: " + activity.getSupportActionBar().getTitle());
		System.out.println("Status: " + ((TextView) activity.findViewById(R.id.track_title)).getText());
		ListAdapter adapter = activity.getListAdapter();
		ListView list = activity.getListView();
		for (int i = 0; i < adapter.getCount(); i++) {
			// A null convertView makes the adapter build every row fresh; a row prints as "1.
			// Title", with [status] added only when its status text is not empty.
			View row = adapter.getView(i, null, list);
			String status = ((TextView) row.findViewById(R.id.status_text)).getText().toString();
			System.out.println((i + 1) + ". " + ((TextView) row.findViewById(R.id.title_text)).getText()
					+ (status.length() > 0 ? " [" + status + "]" : ""));
		}
	}
}
