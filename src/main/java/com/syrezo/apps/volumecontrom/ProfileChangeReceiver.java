/*
 * Reposts the ongoing notification whenever the ringer mode changes, so the notification's layout
 * matches the new mode. Intents with any other action are ignored.
 */
package com.syrezo.apps.volumecontrom;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

/**
 * Registered by MyJobService while MainActivity is hidden. Reposts the notification on a
 * ringer-mode change, so it reflects the new mode.
 */
public class ProfileChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Calling equals on the constant keeps an intent with a null action from throwing.
        if (AudioManager.RINGER_MODE_CHANGED_ACTION.equals(intent.getAction()))
            NotificationHelper.showNotification(context);
    }
}
