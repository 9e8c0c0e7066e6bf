/*
 * Shows one seek bar and percentage label for each of five audio streams (music, alarm,
 * notification, ring, voice call), plus three icons for the normal, vibrate and silent ringer
 * modes. Moving a bar or tapping an icon runs a VolumeChangeTask or RingerModeTask. Their
 * callbacks update a label and vibrate, or open a notification-policy permission dialog when they
 * get a SecurityException. Two receivers, registered in onResume and unregistered in onPause,
 * redraw the screen through refreshVolumeUi whenever the system volume or ringer mode changes. On
 * Android O and later, pausing schedules MyJobService and resuming cancels it.
 */
package com.syrezo.apps.volumecontrom;

import android.app.Dialog;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

public class MainActivity extends AppCompatActivity {

    /**
     * The log tag is the runtime class name, so it reads MainActivity unless this class is
     * subclassed.
     */
    private final String tag = getClass().getSimpleName();
    private SeekBar musicSeekBar, alarmSeekBar, notificationSeekBar,
            ringSeekBar, callSeekBar;
    private ImageView ringModeIcon, vibrateModeIcon, silentModeIcon;
    private TextView musicProgressText, notificationProgressText,
            ringProgressText, callProgressText, alarmProgressText;
    /**
     * Set in initViews; refreshVolumeUi checks it for null and shows a toast instead of redrawing.
     */
    private AudioManager audioManager;
    /**
     * Built once in initViews and reused for every registration in onResume.
     */
    private IntentFilter volumeChangedFilter, ringerModeFilter;
    private Vibrator vibrator;
    /**
     * Created once in initViews. showPermissionDialog shows it, and openPolicySettings and the
     * toolbar close item dismiss it, which leads to onPermissionDialogDismissed.
     */
    private Dialog permissionDialog;

    /**
     * Redraws every stream when a volume broadcast arrives, so changes made with hardware keys or
     * by other apps appear while this screen is in the foreground.
     */
    BroadcastReceiver volumeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e(tag, "received action : " + intent.getAction());
            refreshVolumeUi();
        }
    };

    /**
     * The null check comes before equals, so a broadcast without an action only triggers the
     * redraw. A ringer-mode change also reposts the notification.
     */
    BroadcastReceiver ringerModeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e(tag, "received 1 action : " + intent.getAction());
            refreshVolumeUi();
            if (intent.getAction() == null)
                return;
            else {
                if (intent.getAction().equals(AudioManager.RINGER_MODE_CHANGED_ACTION))
                    NotificationHelper.showNotification(context);
            }
        }
    };

    View.OnClickListener modeClickListener = v -> onModeIconClick(v);

    /**
     * There is no fromUser check, so every progress change sets a volume, including changes made
     * in code; this is why refreshVolumeUi detaches the listener around its setProgress calls.
     * Progress is passed unchanged because each bar's max is set to the stream's max volume index.
     */
    SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            switch (seekBar.getId()) {
                case R.id.sb_alarm:
                    setStreamVolume(AudioManager.STREAM_ALARM, progress, alarmProgressText);
                    break;
                case R.id.sb_music:
                    setStreamVolume(AudioManager.STREAM_MUSIC, progress, musicProgressText);
                    break;
                case R.id.sb_notification:
                    setStreamVolume(AudioManager.STREAM_NOTIFICATION, progress, notificationProgressText);
                    break;
                case R.id.sb_ring:
                    setStreamVolume(AudioManager.STREAM_RING, progress, ringProgressText);
                    break;
                case R.id.sb_voice_call:
                    setStreamVolume(AudioManager.STREAM_VOICE_CALL, progress, callProgressText);
                    break;
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme must be chosen before setContentView inflates the layout. Mode 1 picks the
        // dark theme and any other value the light one.
        setTheme(AppPreferences.getThemeMode(this) == 1 ? R.style.AppThemeDark : R.style.AppTheme);
        setContentView(R.layout.activity_main);
        if (AppPreferences.getThemeMode(this) == 1)
            findViewById(R.id.bottom).setBackgroundColor(getResources().getColor(R.color.colorBlack));
        else
            findViewById(R.id.bottom).setBackgroundColor(getResources().getColor(R.color.colorGrey));
        // initViews must run before refreshVolumeUi, which onResume calls right after onCreate.
        initViews();
        showNotificationIfEnabled();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.opt_settings) {
            startActivity(new Intent(MainActivity.this, SettingsActivity.class));
        } else if (item.getItemId() == R.id.opt_share) {
            shareApp();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering a receiver that is not registered throws IllegalArgumentException. The
        // catch keeps onPause from failing, and in that case the job is not scheduled.
        try {

            unregisterReceiver(volumeReceiver);
            unregisterReceiver(ringerModeReceiver);

            // From O on, the job service takes over listening for ringer-mode changes once this
            // activity's receivers are unregistered.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                startJobService(null);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Redraws before registering, so changes made while paused are shown at once.
            refreshVolumeUi();
            registerReceiver(volumeReceiver, volumeChangedFilter);
            registerReceiver(ringerModeReceiver, ringerModeFilter);
            // Cancels the job started in onPause, because the activity's own receivers handle the
            // broadcasts again.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                stopJobService(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * SDK 26+ [ANDROID O]
     */
    public void startJobService(View view) {
        try {
            ComponentName serviceName = new ComponentName(this, MyJobService.class);
            // Job id 123 is shared with stopJobService, and scheduling with the same id replaces a
            // pending job. An override deadline of 0 lets the job run as soon as possible, with no
            // other constraints.
            JobInfo jobInfo = new JobInfo.Builder(123, serviceName)
                    .setOverrideDeadline(0)
                    .build();
            JobScheduler scheduler = (JobScheduler) this.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            scheduler.schedule(jobInfo);
        } catch (Exception e) {
            Log.e(tag, "e " + e.getMessage());
        }
    }


    /**
     * Cancels by the same id 123 that startJobService schedules; errors from the scheduler are
     * logged only.
     */
    public void stopJobService(View view) {
        try {
            JobScheduler scheduler = (JobScheduler) this.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            scheduler.cancel(123);
            Log.e(tag, "stopped");
        } catch (Exception e) {
            Log.e(tag, "e " + e.getMessage());
        }
    }

    /**
     * Reads the current index and max for one stream and writes the percentage using integer
     * division. It sets max before progress so the progress is not clamped to the old max.
     * Example: volume 7 of max 15 gives 700 / 15 = 46, shown as "46%".
     */
    private void refreshVolumeDisplay(int streamType, TextView progressText, SeekBar seekBar) {

        int volume = audioManager.getStreamVolume(streamType);
        int maxVolume = audioManager.getStreamMaxVolume(streamType);

        progressText.setText((volume * 100) / maxVolume + "%");
        seekBar.setMax(maxVolume);
        seekBar.setProgress(volume);
    }

    /**
     * Re-runs the resume steps: redraw, register both receivers and, on O and later, cancel the
     * job.
     */
    private void onPermissionDialogDismissed(DialogInterface dialog) {
        this.onResume();
    }

    /**
     * Opens the system screen for granting notification-policy access, then dismisses the dialog,
     * which triggers onPermissionDialogDismissed.
     */
    private void openPolicySettings(View view) {
        startActivity(new Intent(android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS));
        permissionDialog.dismiss();
    }

    /**
     * Passing null detaches the listener from all five bars; refreshVolumeUi uses this around its
     * updates made in code.
     */
    private void setSeekBarListener(SeekBar.OnSeekBarChangeListener seekBarListener) {
        musicSeekBar.setOnSeekBarChangeListener(seekBarListener);
        alarmSeekBar.setOnSeekBarChangeListener(seekBarListener);
        notificationSeekBar.setOnSeekBarChangeListener(seekBarListener);
        ringSeekBar.setOnSeekBarChangeListener(seekBarListener);
        callSeekBar.setOnSeekBarChangeListener(seekBarListener);
    }

    /**
     * Called back from RingerModeTask. runOnUiThread keeps the dialog on the main thread,
     * whichever thread reports the error.
     */
    private void handleRingerError(Exception e) {
        if (e instanceof SecurityException) runOnUiThread(() -> showPermissionDialog());
        else Log.e(tag, "e : " + e.getMessage());
    }

    /**
     * Success path for a volume change: shows the message handed back by the task, then gives
     * haptic feedback.
     */
    private void setProgressText(TextView progressText, String message) {
        progressText.setText(message);
        vibrateFeedback();
    }


    /**
     * Returning false reports the close item as not handled; the dialog is dismissed either way.
     */
    private boolean onDialogMenuItemClick(MenuItem item) {
        permissionDialog.dismiss();
        return false;
    }

    /**
     * The volume is the index from the seek bar. Errors thrown while the task
     * is created or started are caught here. Errors reported later through the callback go to
     * handleVolumeError.
     */
    private void setStreamVolume(int streamType, int volume, TextView progressText) {
        try {
            // FLAG_REMOVE_SOUND_AND_VIBRATE is handed to the task as the volume flag. On success
            // the matching label is updated; later errors go to handleVolumeError.
            new VolumeChangeTask(audioManager, streamType, volume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE,
                    message -> setProgressText(progressText, message),
                    e -> handleVolumeError(e))
                    .execute();
        } catch (SecurityException e) {
            // A SecurityException thrown here at once leads to the same dialog as one reported
            // later through the callback.
            showPermissionDialog();
        } catch (Exception e) {
            Toast.makeText(this, "Exception : " + e.getMessage(), Toast.LENGTH_SHORT).show();
            Log.e(tag, "e : " + e.getMessage());
        }
    }

    private void setRingerMode(int mode) {
        try {
            // On success the notification is reposted and the whole screen is redrawn, which also
            // moves the highlight to the new mode icon.
            new RingerModeTask(audioManager, mode, () -> applyRingerModeAndRefresh(),
                    e -> handleRingerError(e))
                    .execute();
        } catch (SecurityException e) {
            showPermissionDialog();
        } catch (Exception e) {
            Log.e(tag, "e : " + e.getMessage());
        }
    }

    private void onModeIconClick(View view) {
        // Each id is checked on its own. A view matches at most one of them, and any other view
        // does nothing.
        if (view.getId() == R.id.iv_mode_ring) {
            setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        }
        if (view.getId() == R.id.iv_mode_vibrate) {
            setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        }
        if (view.getId() == R.id.iv_mode_silent) {
            setRingerMode(AudioManager.RINGER_MODE_SILENT);
        }
    }

    private void handleVolumeError(Exception e) {
        // Errors other than SecurityException become a toast, also posted to the UI thread.
        if (e instanceof SecurityException) runOnUiThread(() -> showPermissionDialog());
        else runOnUiThread(() -> showErrorToast(e));
    }

    /**
     * Highlights the icon for the given mode and greys the other two; any other mode value leaves
     * all three backgrounds unchanged.
     */
    private void updateModeIcons(int ringerMode) {

        if (ringerMode == AudioManager.RINGER_MODE_NORMAL) {
            ringModeIcon.setBackgroundResource(R.drawable.image_border_drawable);
            vibrateModeIcon.setBackgroundResource(R.drawable.deactive_image_border_drawable);
            silentModeIcon.setBackgroundResource(R.drawable.deactive_image_border_drawable);
        } else if (ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
            ringModeIcon.setBackgroundResource(R.drawable.deactive_image_border_drawable);
            vibrateModeIcon.setBackgroundResource(R.drawable.image_border_drawable);
            silentModeIcon.setBackgroundResource(R.drawable.deactive_image_border_drawable);
        } else if (ringerMode == AudioManager.RINGER_MODE_SILENT) {
            ringModeIcon.setBackgroundResource(R.drawable.deactive_image_border_drawable);
            vibrateModeIcon.setBackgroundResource(R.drawable.deactive_image_border_drawable);
            silentModeIcon.setBackgroundResource(R.drawable.image_border_drawable);
        }
    }

    private void showErrorToast(Exception e) {
        Toast.makeText(this, "Exception " + e.getMessage(), Toast.LENGTH_SHORT).show();
    }

    private void initViews() {

        // The dialog and its toolbar close menu are built once here; the button listener is
        // attached in showPermissionDialog each time the dialog is shown.
        permissionDialog = new Dialog(this);
        permissionDialog.setTitle("Permission Required");
        permissionDialog.setContentView(R.layout.dialog_permission_alert);
        permissionDialog.setOnDismissListener(dialog -> onPermissionDialogDismissed(dialog));
        Toolbar toolbar = permissionDialog.findViewById(R.id.toolbar);
        toolbar.inflateMenu(R.menu.close);
        toolbar.setOnMenuItemClickListener(item -> onDialogMenuItemClick(item));

        musicSeekBar = findViewById(R.id.sb_music);
        alarmSeekBar = findViewById(R.id.sb_alarm);
        notificationSeekBar = findViewById(R.id.sb_notification);
        ringSeekBar = findViewById(R.id.sb_ring);
        callSeekBar = findViewById(R.id.sb_voice_call);

        ringModeIcon = findViewById(R.id.iv_mode_ring);
        vibrateModeIcon = findViewById(R.id.iv_mode_vibrate);
        silentModeIcon = findViewById(R.id.iv_mode_silent);

        musicProgressText = findViewById(R.id.tv_media_current_progress);
        alarmProgressText = findViewById(R.id.tv_alarm_current_progress);
        notificationProgressText = findViewById(R.id.tv_notification_current_progress);
        ringProgressText = findViewById(R.id.tv_ringtone_current_progress);
        callProgressText = findViewById(R.id.tv_call_current_progress);

        // The vibrator may come back null, which vibrateFeedback checks before use.
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        ringModeIcon.setOnClickListener(modeClickListener);
        vibrateModeIcon.setOnClickListener(modeClickListener);
        silentModeIcon.setOnClickListener(modeClickListener);

        // Volume changes are matched by a literal action string, while ringer changes use the
        // public AudioManager constant.
        volumeChangedFilter = new IntentFilter();
        ringerModeFilter = new IntentFilter();

        volumeChangedFilter.addAction("android.media.VOLUME_CHANGED_ACTION");
        ringerModeFilter.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);
    }

    private void showNotificationIfEnabled() {
        // Posts the notification at start-up only when the notification setting is on.
        if (!AppPreferences.isNotificationEnabled(this)) return;
        NotificationHelper.showNotification(this);
    }

    private void showPermissionDialog() {
        NotificationManager notificationManager =
                (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // Below M there is no notification-policy access to request, so no dialog is shown. On M
        // and later the dialog appears only while access is missing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                !notificationManager.isNotificationPolicyAccessGranted()) {
            permissionDialog.show();
            permissionDialog.findViewById(R.id.btn_lets_do_it)
                    .setOnClickListener(view -> openPolicySettings(view));
        }
    }

    /**
     * After a successful volume change, vibrates for 40 ms when the vibration setting is on;
     * failures are logged and ignored.
     */
    private void vibrateFeedback() {
        if (vibrator == null) return;
        if (AppPreferences.isVibrationEnabled(this))
            try {
                vibrator.vibrate(40L);
            } catch (Exception e) {
                Log.e(tag, "vibrate e : " + e.getMessage());
            }
    }

    /**
     * Shares a plain-text link. If no app handles ACTION_SEND, startActivity throws and a toast is
     * shown instead.
     */
    private void shareApp() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.syrezo.apps.volumecontrom");
        try {
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(MainActivity.this,
                    "No App Installed to Share", Toast.LENGTH_SHORT).show();
        }
    }

    private void applyRingerModeAndRefresh() {
        NotificationHelper.showNotification(this);
        refreshVolumeUi();
    }

    /**
     * The single redraw path, used by onResume, both receivers and the ringer-mode callback. The
     * seek-bar listener is removed first and restored last, so the setProgress calls here neither
     * write volumes back nor vibrate.
     */
    public void refreshVolumeUi() {
        if (audioManager != null) {
            setSeekBarListener(null);
            refreshVolumeDisplay(AudioManager.STREAM_MUSIC, musicProgressText, musicSeekBar);
            refreshVolumeDisplay(AudioManager.STREAM_ALARM, alarmProgressText, alarmSeekBar);
            refreshVolumeDisplay(AudioManager.STREAM_NOTIFICATION, notificationProgressText, notificationSeekBar);
            refreshVolumeDisplay(AudioManager.STREAM_RING, ringProgressText, ringSeekBar);
            refreshVolumeDisplay(AudioManager.STREAM_VOICE_CALL, callProgressText, callSeekBar);
            updateModeIcons(audioManager.getRingerMode());
            setSeekBarListener(seekBarListener);
        } else
            Toast.makeText(this, "App Initialization Failed !", Toast.LENGTH_SHORT).show();
    }
}
