/*
 * Receives ringtone-service results for the list activity; onStart registers it for RINGTONE_SET
 * and ERROR, and its handler takes no action on either.
 */
package com.zenbetro.rodziahabdulrahman;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast20212$SetRingtoneReceiver extends BroadcastReceiver
{
    final Podcast20212 activity;

    public Podcast20212$SetRingtoneReceiver(final Podcast20212 podcast) {
        this.activity = podcast;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
    }
}
