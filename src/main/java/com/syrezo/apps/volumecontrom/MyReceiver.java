/*
 * Handles a set of custom action strings. Each one either changes one stream's volume with the
 * system volume UI shown, or switches the ringer mode and then reposts the notification. The work
 * runs through VolumeChangeTask or RingerModeTask. A SecurityException, whether thrown at once or
 * reported through the error callback, opens ShowPermissionDialogActivity; other errors show a
 * toast. Actions other than the eight listed are ignored.
 */
package com.syrezo.apps.volumecontrom;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.widget.Toast;

public class MyReceiver extends BroadcastReceiver {
    private void launchPermissionDialog(Context context) {
        // Starting an activity from a receiver's context needs FLAG_ACTIVITY_NEW_TASK, because
        // there is no calling activity task to join.
        Intent intent = new Intent(context, ShowPermissionDialogActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private void setStreamVolume(Context context, AudioManager audioManager, int streamType) {
        try {
            // Only FLAG_SHOW_UI, a null success callback and the error handler are passed, so no
            // message comes back to update.
            new VolumeChangeTask(audioManager, streamType, AudioManager.FLAG_SHOW_UI, null,
                    e -> handleVolumeError(context, e))
                    .execute();
        } catch (SecurityException e) {
            launchPermissionDialog(context);
        } catch (Exception e) {
            Toast.makeText(context, "Exception", Toast.LENGTH_SHORT).show();
        }
    }

    private void handleVolumeError(Context context, Exception e) {
        if (e instanceof SecurityException) launchPermissionDialog(context);
        else Toast.makeText(context, "Exception " + e.getMessage(), Toast.LENGTH_SHORT).show();
    }

    private void setRingerMode(AudioManager audioManager, Context context, int mode) {
        try {
            // After a successful change, the notification is reposted so it shows the new mode.
            new RingerModeTask(audioManager, mode, () -> refreshNotification(context),
                    e -> handleRingerError(context, e))
                    .execute();
        } catch (SecurityException e) {
            launchPermissionDialog(context);
        } catch (Exception e) {
            Toast.makeText(context, "Exception", Toast.LENGTH_SHORT).show();
        }
    }

    private static void refreshNotification(Context context) {
        NotificationHelper.showNotification(context);
    }

    private void handleRingerError(Context context, Exception e) {
        if (e instanceof SecurityException) launchPermissionDialog(context);
        else Toast.makeText(context, "Exception " + e.getMessage(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        // Returns early when the audio service or the action is missing, so the switch never sees
        // null.
        if (audioManager == null) return;
        String action = intent.getAction();
        if (action == null) return;
        switch (action) {
            case "action_music":
                setStreamVolume(context, audioManager, AudioManager.STREAM_MUSIC);
                break;
            case "action_alarm":
                setStreamVolume(context, audioManager, AudioManager.STREAM_ALARM);
                break;
            case "action_notification":
                setStreamVolume(context, audioManager, AudioManager.STREAM_NOTIFICATION);
                break;
            case "action_ring":
                setStreamVolume(context, audioManager, AudioManager.STREAM_RING);
                break;
            case "action_call":
                setStreamVolume(context, audioManager, AudioManager.STREAM_VOICE_CALL);
                break;
            case "action_change_profile_normal":
                setRingerMode(audioManager, context, AudioManager.RINGER_MODE_NORMAL);
                break;
            case "action_change_profile_vibrate":
                setRingerMode(audioManager, context, AudioManager.RINGER_MODE_VIBRATE);
                break;
            case "action_change_profile_silent":
                setRingerMode(audioManager, context, AudioManager.RINGER_MODE_SILENT);
                break;
        }
    }
}
