/*
 * Drives the main screen on the Robolectric device: starting it, moving each seek bar, tapping
 * ringer-mode icons, refused changes, system broadcasts, the share menu and icon measuring. Each
 * test starts the screen with AppStart.launch(), acts on it, and calls idle() so background
 * results and broadcasts arrive. It then checks the views, the AudioManager state and the layout
 * of the ongoing notification.
 */
package com.syrezo.apps.volumecontrom;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends DeviceTest {

    /** Whether the view shows image_border_drawable, the active ringer mode's colour. */
    private boolean isActive(View view) {
        // The active colour is read from the drawable resource itself, so the check follows that
        // resource rather than a hard-coded value. Both backgrounds must be GradientDrawables.
        int active = ((GradientDrawable) view.getContext().getDrawable(R.drawable.image_border_drawable))
                .getColor().getDefaultColor();
        return ((GradientDrawable) view.getBackground()).getColor().getDefaultColor() == active;
    }

    private void assertActiveMode(Activity activity, int activeIcon) {
        // Exactly one icon may carry the active colour. The loop checks both that the chosen icon
        // has it and that the other two do not.
        for (int icon : new int[]{R.id.iv_mode_ring, R.id.iv_mode_vibrate, R.id.iv_mode_silent})
            assertEquals(icon == activeIcon, isActive(activity.findViewById(icon)));
    }

    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int postedLayout() {
        // Each ringer mode has its own notification layout, so the layout id shows which mode was
        // posted.
        return posted().contentView.getLayoutId();
    }

    @Test
    public void startShowsTheDeviceLevelsAndRingerModeInTheDarkTheme() throws Exception {
        // These levels are set before launch, so the screen must read them from the device at
        // start. With a maximum of 15, 7 gives 46% and 15 gives 100%. Alarm was never set, so it
        // shows 0%.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        audioManager.setStreamVolume(AudioManager.STREAM_RING, 15, 0);
        audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);

        Activity activity = AppStart.launch();

        assertEquals("46%", text(activity, R.id.tv_media_current_progress));
        assertEquals("100%", text(activity, R.id.tv_ringtone_current_progress));
        assertEquals("0%", text(activity, R.id.tv_alarm_current_progress));
        SeekBar music = activity.findViewById(R.id.sb_music);
        assertEquals(15, music.getMax());
        assertEquals(7, music.getProgress());
        assertActiveMode(activity, R.id.iv_mode_vibrate);
        // With no saved theme the dark theme applies, and its bottom bar is black.
        assertEquals(activity.getResources().getColor(R.color.colorBlack), bottomColor(activity));
        assertEquals(R.layout.notification_layout_vibrate, postedLayout());
    }

    @Test
    public void eachBarSetsItsOwnStreamAndTicksTheVibrator() throws Exception {
        Activity activity = AppStart.launch();
        // Each row holds a seek bar, the stream it controls and the label that shows its
        // percentage.
        int[][] bars = {
                {R.id.sb_music, AudioManager.STREAM_MUSIC, R.id.tv_media_current_progress},
                {R.id.sb_alarm, AudioManager.STREAM_ALARM, R.id.tv_alarm_current_progress},
                {R.id.sb_notification, AudioManager.STREAM_NOTIFICATION, R.id.tv_notification_current_progress},
                {R.id.sb_ring, AudioManager.STREAM_RING, R.id.tv_ringtone_current_progress},
                {R.id.sb_voice_call, AudioManager.STREAM_VOICE_CALL, R.id.tv_call_current_progress}};
        for (int i = 0; i < bars.length; i++) {
            ((SeekBar) activity.findViewById(bars[i][0])).setProgress(3 + i);
            idle();
            assertEquals(3 + i, audioManager.getStreamVolume(bars[i][1]));
            // For example, the notification bar at index 2 is set to 5, and 500 / 15 gives "33%".
            assertEquals((3 + i) * 100 / 15 + "%", text(activity, bars[i][2]));
        }
        // The vibrator shadow reports 40 ms for the last vibration, so bar changes vibrate while
        // vibrate is left at its default.
        assertEquals(40L, shadowOf(activity.getSystemService(Vibrator.class)).getMilliseconds());
    }

    @Test
    public void tappingAModeIconSetsTheRingerModeAndRepostsTheNotification() throws Exception {
        Activity activity = AppStart.launch();
        // The order silent, vibrate, ring makes every tap a real change from the previous mode.
        int[][] modes = {
                {R.id.iv_mode_silent, AudioManager.RINGER_MODE_SILENT, R.layout.notification_layout_silent},
                {R.id.iv_mode_vibrate, AudioManager.RINGER_MODE_VIBRATE, R.layout.notification_layout_vibrate},
                {R.id.iv_mode_ring, AudioManager.RINGER_MODE_NORMAL, R.layout.notification_layout_normal}};
        for (int[] mode : modes) {
            activity.findViewById(mode[0]).performClick();
            idle();
            assertEquals(mode[1], audioManager.getRingerMode());
            assertActiveMode(activity, mode[0]);
            assertEquals(mode[2], postedLayout());
        }
    }

    @Test
    public void aRefusedChangeOpensThePermissionDialogUntilAccessIsGranted() throws Exception {
        Activity activity = AppStart.launch();
        // From here every setStreamVolume and setRingerMode call throws SecurityException, as on a
        // device without Do Not Disturb access.
        RefusingAudioManager.refuse = true;
        activity.findViewById(R.id.iv_mode_silent).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // The close item dismisses it, and the dismissal re-reads the screen.
        RefusingAudioManager.refuse = false;
        // The mode is changed behind the screen, so the check after closing proves the dismissal
        // re-read the device. Vibrate was never chosen on screen.
        audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        ((Toolbar) dialog.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.opt_close, 0);
        idle();
        assertFalse(dialog.isShowing());
        assertActiveMode(activity, R.id.iv_mode_vibrate);

        // A refused bar opens it too; its button opens the policy-access settings.
        RefusingAudioManager.refuse = true;
        ((SeekBar) activity.findViewById(R.id.sb_music)).setProgress(5);
        idle();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_lets_do_it).performClick();
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS,
                shadowOf(activity).getNextStartedActivity().getAction());
        assertFalse(dialog.isShowing());

        // refuse is still true, so the next change still fails. Yet with access granted the dialog
        // stays closed.
        shadowOf(notificationManager).setNotificationPolicyAccessGranted(true);
        ((SeekBar) activity.findViewById(R.id.sb_music)).setProgress(6);
        idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void volumeAndRingerBroadcastsRedrawTheVisibleScreen() throws Exception {
        Activity activity = AppStart.launch();
        // Alarm at 12 of 15 gives 1200 / 15 = 80%. Only the broadcast tells the visible screen
        // about the change.
        audioManager.setStreamVolume(AudioManager.STREAM_ALARM, 12, 0);
        context.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION"));
        idle();
        assertEquals("80%", text(activity, R.id.tv_alarm_current_progress));

        audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        context.sendBroadcast(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION));
        idle();
        assertActiveMode(activity, R.id.iv_mode_silent);
        assertEquals(R.layout.notification_layout_silent, postedLayout());
    }

    @Test
    public void shareSendsTheStoreLinkOrSaysNoAppTakesIt() throws Exception {
        Activity activity = AppStart.launch();
        shadowOf(activity).clickMenuItem(R.id.opt_share);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("text/plain", sent.getType());
        // Only the end of the shared text is checked: the query with the app's package id.
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=com.syrezo.apps.volumecontrom"));

        // checkActivities(true) makes Robolectric refuse intents that no installed activity
        // resolves, which takes the path where nothing accepts the share.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(activity).clickMenuItem(R.id.opt_share);
        assertEquals("No App Installed to Share", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void modeIconsKeepTheirDrawablesAspectRatio() throws Exception {
        ImageView icon = AppStart.launch().findViewById(R.id.iv_mode_ring);
        // At an exact width of 300 the 40x20 bitmap must measure 150 high. The unspecified height
        // spec leaves the height to the drawable's ratio.
        icon.setImageBitmap(Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888));
        icon.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertEquals(300, icon.getMeasuredWidth());
        assertEquals(150, icon.getMeasuredHeight());
    }
}
