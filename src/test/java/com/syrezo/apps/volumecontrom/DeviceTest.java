/*
 * Base class for the app's Robolectric tests. It installs RefusingAudioManager as the AudioManager
 * shadow, exposes the system services the app uses, and resets shared state before each test.
 * Subclasses act, call idle() so queued results and broadcasts are delivered, then inspect the
 * state through posted() and bottomColor().
 */
package com.syrezo.apps.volumecontrom;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.robolectric.Shadows.shadowOf;

/** Test helper: the device that Robolectric stands in for, as the app's tests use it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RefusingAudioManager.class)
public abstract class DeviceTest {
    final Context context = RuntimeEnvironment.getApplication();
    final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    final NotificationManager notificationManager =
            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

    @Before
    public void setUpDevice() {
        // RefusingAudioManager's fields are static and outlive a test, so without this reset a
        // refusal or old flags would leak into the next test.
        RefusingAudioManager.refuse = false;
        RefusingAudioManager.lastFlags.clear();
        // The tasks' background work runs at once on the test thread; their results wait for idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // A maximum of 15 makes every percentage predictable; for example, volume 7 shows as 700 /
        // 15 = 46%.
        shadowOf(audioManager).setStreamMaxVolume(15);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The ongoing notification, id 0, or null. */
    Notification posted() {
        return shadowOf(notificationManager).getNotification(0);
    }

    static int bottomColor(Activity activity) {
        // Assumes the view with id bottom has a ColorDrawable background. Any other drawable
        // throws ClassCastException.
        return ((ColorDrawable) activity.findViewById(R.id.bottom).getBackground()).getColor();
    }
}
