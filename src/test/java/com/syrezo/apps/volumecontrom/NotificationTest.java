/*
 * Checks the ongoing notification and the work it triggers: its buttons for opening the app,
 * showing a stream's volume panel and switching the ringer mode; the job that watches ringer
 * changes while the screen is hidden; and the permission-dialog activity that a refused
 * notification action starts. Buttons are pressed by inflating the posted RemoteViews into a
 * throwaway parent and clicking the views. idle() then lets the resulting work and the repost
 * finish.
 */
package com.syrezo.apps.volumecontrom;

import android.app.Activity;
import android.app.Notification;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Intent;
import android.media.AudioManager;
import android.provider.Settings;
import android.support.v7.widget.Toolbar;
import android.widget.FrameLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NotificationTest extends DeviceTest {

    /** Taps a button of the posted notification, as the system UI does with its RemoteViews. */
    private void tap(int button) {
        // The current notification is inflated on every call, so after a mode change the next tap
        // uses the buttons of the reposted layout.
        posted().contentView.apply(context, new FrameLayout(context)).findViewById(button).performClick();
        idle();
    }

    @Test
    public void notificationButtonsOpenTheAppShowEachStreamsPanelAndSwitchTheMode() throws Exception {
        // Alarm is set to 4 before launch, so a later check can show that the stream buttons leave
        // the level alone.
        audioManager.setStreamVolume(AudioManager.STREAM_ALARM, 4, 0);
        AppStart.launch();
        Notification notification = posted();
        assertEquals("volume_control_channel", notification.getChannelId());
        // FLAG_ONGOING_EVENT keeps the notification from being swiped away.
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(R.layout.notification_layout_normal, notification.contentView.getLayoutId());

        tap(R.id.btn_launcher);
        assertEquals(MainActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        // Each row pairs a notification button with the stream whose volume panel it should raise.
        int[][] streams = {{R.id.btn_music, AudioManager.STREAM_MUSIC}, {R.id.btn_alarm, AudioManager.STREAM_ALARM},
                {R.id.btn_notification, AudioManager.STREAM_NOTIFICATION}, {R.id.btn_ring, AudioManager.STREAM_RING},
                {R.id.btn_call, AudioManager.STREAM_VOICE_CALL}};
        for (int[] stream : streams) {
            tap(stream[0]);
            assertEquals(Integer.valueOf(AudioManager.FLAG_SHOW_UI), RefusingAudioManager.lastFlags.get(stream[1]));
        }
        // Exactly five entries means each button touched only its own stream. Alarm still at 4
        // shows that the current level was reapplied, not changed.
        assertEquals(5, RefusingAudioManager.lastFlags.size());
        assertEquals(4, audioManager.getStreamVolume(AudioManager.STREAM_ALARM));

        // The notification starts in normal mode, so vibrate, silent and ring each make a real
        // change and post a new layout.
        int[][] modes = {{R.id.btn_mode_vibrate, AudioManager.RINGER_MODE_VIBRATE, R.layout.notification_layout_vibrate},
                {R.id.btn_mode_silent, AudioManager.RINGER_MODE_SILENT, R.layout.notification_layout_silent},
                {R.id.btn_mode_ring, AudioManager.RINGER_MODE_NORMAL, R.layout.notification_layout_normal}};
        for (int[] mode : modes) {
            tap(mode[0]);
            assertEquals(mode[1], audioManager.getRingerMode());
            assertEquals(mode[2], posted().contentView.getLayoutId());
        }
    }

    @Test
    public void leavingTheScreenWatchesRingerChangesWithJob123() throws Exception {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        JobScheduler scheduler = context.getSystemService(JobScheduler.class);
        // Pausing the screen schedules exactly one job, with id 123, bound to MyJobService.
        screen.pause();
        List<JobInfo> jobs = scheduler.getAllPendingJobs();
        assertEquals(1, jobs.size());
        assertEquals(123, jobs.get(0).getId());
        assertEquals(new ComponentName(context, MyJobService.class), jobs.get(0).getService());

        // The scheduler starts the job; a ringer change while the screen is hidden reposts the notification.
        MyJobService job = Robolectric.setupService(MyJobService.class);
        // Returning true tells the scheduler the work goes on after this call. The broadcast below
        // shows the job is then listening.
        assertTrue(job.onStartJob(null));
        audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        context.sendBroadcast(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION));
        idle();
        assertEquals(R.layout.notification_layout_silent, posted().contentView.getLayoutId());

        // Once stopped, the job no longer listens.
        assertFalse(job.onStopJob(null));
        notificationManager.cancelAll();
        context.sendBroadcast(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION));
        idle();
        assertNull(posted());

        // Resuming the screen cancels the pending job.
        screen.resume();
        assertTrue(scheduler.getAllPendingJobs().isEmpty());
    }

    @Test
    public void aRefusedNotificationActionShowsThePermissionDialogActivity() throws Exception {
        AppStart.launch();
        RefusingAudioManager.refuse = true;
        tap(R.id.btn_mode_silent);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ShowPermissionDialogActivity.class.getName(), started.getComponent().getClassName());
        // FLAG_ACTIVITY_NEW_TASK is required when an activity is started from a non-activity
        // context, as the notification's action does.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // Its button opens the policy-access settings; that dismissal finishes it.
        Activity host = Robolectric.buildActivity(ShowPermissionDialogActivity.class, started).setup().get();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_lets_do_it).performClick();
        idle();
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS,
                shadowOf(host).getNextStartedActivity().getAction());
        assertTrue(host.isFinishing());

        // Its close item dismisses the dialog, which finishes it.
        tap(R.id.btn_music);
        host = Robolectric.buildActivity(ShowPermissionDialogActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        ((Toolbar) ShadowDialog.getLatestDialog().findViewById(R.id.toolbar)).getMenu()
                .performIdentifierAction(R.id.opt_close, 0);
        idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(host.isFinishing());

        // With access granted it finishes at once and shows nothing.
        shadowOf(notificationManager).setNotificationPolicyAccessGranted(true);
        // Clearing the earlier dialogs means the null check below proves this launch showed none.
        ShadowDialog.reset();
        host = Robolectric.buildActivity(ShowPermissionDialogActivity.class, started).setup().get();
        assertTrue(host.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
