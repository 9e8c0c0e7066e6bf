/*
 * Builds and posts a persistent notification whose custom view lets the user pick an audio stream
 * or switch the ringer mode, and removes it again. showNotification reads the current ringer mode
 * to pick one of three layouts. It wires each button to a PendingIntent aimed at MainActivity or
 * MyReceiver, then posts the result under id 0, through a channel on Android 8+ or the legacy
 * builder before that. cancelNotification removes that same id 0, so both methods must keep the id
 * in step. The layout is chosen when the notification is built, so showNotification has to be
 * called again after the ringer mode changes for the shown layout to match.
 */
package com.syrezo.apps.volumecontrom;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.widget.RemoteViews;

class NotificationHelper {

    /*
     * Create and show notification
     */
    static void showNotification(Context context) {
        RemoteViews remoteViews;

        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int ringerMode = audioManager.getRingerMode();

        // Any mode other than vibrate or silent, including RINGER_MODE_NORMAL, falls through to
        // the normal layout.
        if (ringerMode == AudioManager.RINGER_MODE_VIBRATE) // for vibration
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_layout_vibrate);
        else if (ringerMode == AudioManager.RINGER_MODE_SILENT) // for silent
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_layout_silent);
        else // for normal
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_layout_normal);

        // MainActivity pending intent
        Intent launchIntent = new Intent(context, MainActivity.class);
        // Request code 0 is shared by every PendingIntent here; the broadcast ones stay distinct
        // because their Intents differ in action, and FLAG_UPDATE_CURRENT reuses an existing
        // matching PendingIntent instead of making a new one.
        PendingIntent launchPendingIntent = PendingIntent.getActivity(context, 0,
                launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Change audio stream buttons pending intents
        Intent musicIntent = new Intent(context, MyReceiver.class).setAction("action_music");
        // Each stream button sends a broadcast to MyReceiver whose action string names the stream,
        // so the receiver has to match exactly these strings.
        PendingIntent musicPendingIntent = PendingIntent.getBroadcast(context, 0,
                musicIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent alarmIntent = new Intent(context, MyReceiver.class).setAction("action_alarm");
        PendingIntent alarmPendingIntent = PendingIntent.getBroadcast(context, 0,
                alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent notificationIntent = new Intent(context, MyReceiver.class).setAction("action_notification");
        PendingIntent notificationPendingIntent = PendingIntent.getBroadcast(context, 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent ringIntent = new Intent(context, MyReceiver.class).setAction("action_ring");
        PendingIntent ringPendingIntent = PendingIntent.getBroadcast(context, 0,
                ringIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent callIntent = new Intent(context, MyReceiver.class).setAction("action_call");
        PendingIntent callPendingIntent = PendingIntent.getBroadcast(context, 0,
                callIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Change ringer mode buttons pending intents
        Intent modeRingIntent = new Intent(context, MyReceiver.class).setAction("action_change_profile_normal");
        // The three profile buttons follow the same pattern, with each action naming the ringer
        // mode to switch to.
        PendingIntent modeRingPendingIntent = PendingIntent.getBroadcast(context, 0,
                modeRingIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent modeVibrateIntent = new Intent(context, MyReceiver.class).setAction("action_change_profile_vibrate");
        PendingIntent modeVibratePendingIntent = PendingIntent.getBroadcast(context, 0,
                modeVibrateIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent modeSilentIntent = new Intent(context, MyReceiver.class).setAction("action_change_profile_silent");
        PendingIntent modeSilentPendingIntent = PendingIntent.getBroadcast(context, 0,
                modeSilentIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // These button ids must exist in all three layouts, since any one of them may be the
        // layout inflated above.
        remoteViews.setOnClickPendingIntent(R.id.btn_launcher, launchPendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.btn_music, musicPendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.btn_alarm, alarmPendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.btn_notification, notificationPendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.btn_ring, ringPendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.btn_call, callPendingIntent);

        remoteViews.setOnClickPendingIntent(R.id.btn_mode_ring, modeRingPendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.btn_mode_vibrate, modeVibratePendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.btn_mode_silent, modeSilentPendingIntent);

        Notification.Builder notificationBuilder;
        Notification notification;

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Without a NotificationManager nothing is posted and the intents built above are simply
        // dropped.
        if (notificationManager == null)
            return;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // Code for notification channel in Android 8+
            String channelId = "volume_control_channel";
            // The channel id must match the one passed to the builder below; creating a channel
            // whose id already exists does not add a second channel, so running this on every call
            // is allowed.
            NotificationChannel channel = new NotificationChannel(channelId, "volume control notification channel", NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription("channel discription");
            // The importance set here, before the channel is created, is the one the channel gets,
            // replacing the HIGH passed to the constructor.
            channel.setImportance(NotificationManager.IMPORTANCE_LOW);

            notificationManager.createNotificationChannel(channel);

            //creating notification builder
            notificationBuilder = new Notification.Builder(context, channelId)
                    .setSmallIcon(R.drawable.ic_stat_name)
                    .setContentTitle(context.getString(R.string.app_name))
                    .setContentText("click to adjust volume")
                    .setOngoing(true)
                    .setShowWhen(false)
                    .setOnlyAlertOnce(true)
                    .setCustomContentView(remoteViews)
                    .setCustomBigContentView(remoteViews);
            // The same RemoteViews serves as both the collapsed and the expanded view; ongoing
            // keeps the user from swiping the notification away, and only-alert-once stops
            // re-posts under id 0 from alerting again.
            notification = notificationBuilder.build();

        } else { // Code for old devices before Android 8

            //creating notification builder
            notificationBuilder = new Notification.Builder(context)
                    .setSmallIcon(R.drawable.ic_stat_name)
                    .setContentTitle(context.getString(R.string.app_name))
                    .setContentText("click to adjust volume")
                    .setOngoing(true)
                    .setShowWhen(false)
                    .setPriority(Notification.PRIORITY_LOW)
                    .setOnlyAlertOnce(true)
                    .setContent(remoteViews);

            // Before Android 8 there is no channel, so low priority is set on the builder instead;
            // setContent covers only the collapsed view, which is why the expanded view is
            // assigned on the built Notification afterwards.
            notification = notificationBuilder.build();
            notification.bigContentView = remoteViews;
        }

        // Id 0 makes each call replace the existing notification instead of adding another, and it
        // must equal the id cancelled below.
        notificationManager.notify(0, notification);
    }

    /*
     * Cancel notification
     */
    static void cancelNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // If no NotificationManager is available there is nothing to cancel.
        if (notificationManager != null)
            notificationManager.cancel(0);
    }
}
