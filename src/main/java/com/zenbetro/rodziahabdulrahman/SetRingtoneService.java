/*
 * Requests are handled one at a time on the IntentService worker thread. onHandleIntent reads the
 * item, assets folder and type from the extras, calls setRingtone and turns its outcome into a
 * broadcast. setRingtone picks the public folder, opens the source, copies it, guesses a MIME type
 * from the extension, inserts a media-store row and makes that row the default.
 */
package com.zenbetro.rodziahabdulrahman;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Sets a playlist item as the ringtone, notification or alarm sound. The item's audio is copied
 * into the shared folder for that type, added to the media store and made the default. The
 * outcome goes out as a RINGTONE_SET or ERROR broadcast carrying the item and the type.
 * 
 * @see IntentService
 */
public class SetRingtoneService extends IntentService {

	public SetRingtoneService() {
		super("SetRingtoneService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// A null intent, which IntentService can pass when the service is restarted, is ignored
		// with no broadcast.
		if (intent != null) {
			final AudioItem item = intent
					.getParcelableExtra("com.zenbetro.rodziahabdulrahman.SetRingtoneService.AUDIO_ITEM");
			final String folder = intent
					.getStringExtra("com.zenbetro.rodziahabdulrahman.SetRingtoneService.AUDIO_FOLDER");
			// A missing type defaults to 0, which setRingtone rejects as unknown, so an ERROR
			// broadcast goes out.
			final int type = intent.getIntExtra(
					"com.zenbetro.rodziahabdulrahman.SetRingtoneService.RINGTONE_TYPE", 0);

			try {
				setRingtone(item, folder, type);

				// Sent only after setRingtone returned, with the same item and type as the
				// request, so a receiver can tell which request it answers.
				Intent messageIntent = new Intent();
				messageIntent.setAction("com.zenbetro.rodziahabdulrahman.SetRingtoneService.RINGTONE_SET");
				messageIntent.addCategory(Intent.CATEGORY_DEFAULT);
				messageIntent.putExtra("com.zenbetro.rodziahabdulrahman.SetRingtoneService.AUDIO_ITEM", item);
				messageIntent.putExtra("com.zenbetro.rodziahabdulrahman.SetRingtoneService.RINGTONE_TYPE", type);
				sendBroadcast(messageIntent);
			} catch (IOException | IllegalArgumentException | SecurityException e) {
				e.printStackTrace();

				Intent messageIntent = new Intent();
				messageIntent.setAction("com.zenbetro.rodziahabdulrahman.SetRingtoneService.ERROR");
				messageIntent.addCategory(Intent.CATEGORY_DEFAULT);
				messageIntent.putExtra("com.zenbetro.rodziahabdulrahman.SetRingtoneService.AUDIO_ITEM", item);
				messageIntent.putExtra("com.zenbetro.rodziahabdulrahman.SetRingtoneService.RINGTONE_TYPE", type);
				// The message is null when the exception carried none.
				messageIntent.putExtra("com.zenbetro.rodziahabdulrahman.extra.ERROR_MESSAGE", e.getMessage());
				sendBroadcast(messageIntent);
			}
		}
	}

	/**
	 * Copies the item's audio into the shared folder for the type (1 ringtone, 2 notification,
	 * 4 alarm), inserts it into the media store and sets the returned URI as the default. An asset
	 * is read from folder/uri of the assets (just uri when the folder is empty), a remote episode
	 * from its downloaded file and an external file from its path. A missing item, an unknown type,
	 * an episode not downloaded or an insert returning null throws IOException. The media store
	 * may also refuse the insert with IllegalArgumentException or SecurityException, and setting
	 * the default needs the WRITE_SETTINGS grant (SecurityException without it).
	 */
	private void setRingtone(AudioItem item, String folder, int type) throws IOException {
		if (item == null) {
			throw new IOException("No audio item");
		}

		final String directory;
		// The RingtoneManager constants select the public folder; any other type is rejected
		// before a file is opened.
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			directory = Environment.DIRECTORY_RINGTONES;
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			directory = Environment.DIRECTORY_NOTIFICATIONS;
			break;
		case RingtoneManager.TYPE_ALARM:
			directory = Environment.DIRECTORY_ALARMS;
			break;
		default:
			throw new IOException("Unknown ringtone type " + type);
		}

		final String uri = item.getUri();
		final String name;
		final InputStream in;
		if (item.isAsset()) {
			String path = uri;
			// E.g. folder sounds and uri bell.mp3 read sounds/bell.mp3 from the assets, while the
			// copy is named bell.mp3, since the name comes from uri alone.
			if (folder != null && !"".equals(folder)) {
				path = folder + "/" + uri;
			}
			name = new File(uri).getName();
			in = getAssets().open(path);
		} else {
			File source;
			if (item.isExternal()) {
				source = new File(uri);
			} else if (item.isRemote()) {
				// A remote item is read from the path AudioCacheMap.EMPTY.createPath gives for its
				// URI; the check below fails when nothing is there.
				source = new File(AudioCacheMap.EMPTY.createPath(uri));
			} else {
				throw new FileNotFoundException("No file for " + uri);
			}
			// isFile is false both for a missing path and for a directory, and both become
			// FileNotFoundException.
			if (!source.isFile()) {
				throw new FileNotFoundException("No file at " + source.getPath());
			}
			name = source.getName();
			in = new FileInputStream(source);
		}

		// A file of the same name in the folder is truncated and overwritten by the copy.
		final File target = new File(Environment.getExternalStoragePublicDirectory(directory), name);
		try {
			// If mkdirs cannot create the folder, the FileOutputStream constructor fails with
			// FileNotFoundException.
			target.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(target);
			try {
				byte[] buffer = new byte[8192];
				int count;
				while ((count = in.read(buffer)) != -1) {
					out.write(buffer, 0, count);
				}
			} finally {
				// The nested finally blocks close the output and then the input, even when the
				// copy or the opening of the output fails.
				out.close();
			}
		} finally {
			in.close();
		}

		String mimeType = null;
		// E.g. tone.OGG is looked up as ogg; a name without a dot or an extension the map does not
		// know falls back to audio/mpeg.
		final int dot = name.lastIndexOf('.');
		if (dot >= 0) {
			mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
					name.substring(dot + 1).toLowerCase());
		}
		if (mimeType == null) {
			mimeType = "audio/mpeg";
		}

		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, target.getAbsolutePath());
		values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
		values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
		values.put(MediaStore.Audio.AudioColumns.ARTIST, item.getArtist());
		// Exactly one of the three flags is true, matching the folder chosen for the type.
		values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
		values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
		values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
		values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);

		// The row points at the copied file through DATA, so the new default plays the copy, not
		// the source.
		final Uri contentUri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
		// A null insert result becomes IOException, so it ends in the ERROR broadcast.
		if (contentUri == null) {
			throw new IOException("Could not add " + target.getAbsolutePath() + " to the media store");
		}

		// Reached only after the copy and the insert succeeded, so a failure in any earlier step
		// leaves the previous default in place.
		RingtoneManager.setActualDefaultRingtoneUri(this, type, contentUri);
	}
}
