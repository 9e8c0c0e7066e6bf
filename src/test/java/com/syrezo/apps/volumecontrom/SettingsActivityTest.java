/*
 * Covers the Settings screen opened from the main menu: the defaults it shows, saving each
 * checkbox, the notification following its box, the up button, and how saved values change later
 * screens. The tests read the "prefs" file directly, so the key names here must match
 * AppPreferences.
 */
package com.syrezo.apps.volumecontrom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsActivityTest extends DeviceTest {

    /** Opens Settings from the main screen's menu. */
    private Activity openSettings() throws Exception {
        Activity main = AppStart.launch();
        shadowOf(main).clickMenuItem(R.id.opt_settings);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        Activity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        idle();
        return settings;
    }

    /**
     * Callers pass the opposite of the value they expect as the fallback, so a key that was never
     * written fails the assertion.
     */
    private boolean saved(String key, boolean fallback) {
        return context.getSharedPreferences("prefs", Context.MODE_PRIVATE).getBoolean(key, fallback);
    }

    @Test
    public void settingsShowTheDefaultsSaveEachBoxAndGoBackUp() throws Exception {
        Activity settings = openSettings();
        CheckBox notification = settings.findViewById(R.id.cbk_notification);
        CheckBox vibrate = settings.findViewById(R.id.cbk_vibrate);
        assertTrue(notification.isChecked());
        assertTrue(vibrate.isChecked());
        assertEquals(R.id.rb_dark, ((RadioGroup) settings.findViewById(R.id.radio)).getCheckedRadioButtonId());
        // Showing the defaults writes nothing: the file stays empty and no toast appears, so the
        // boxes reflect the getters' fallbacks.
        assertTrue(context.getSharedPreferences("prefs", Context.MODE_PRIVATE).getAll().isEmpty());
        assertNull(ShadowToast.getLatestToast());

        notification.performClick();
        // Unchecking saves false and removes the notification at once. Checking the box again
        // reposts it.
        assertFalse(saved("notification", true));
        assertNull(posted());
        assertEquals("Setting Saved", ShadowToast.getTextOfLatestToast());
        notification.performClick();
        assertTrue(saved("notification", false));
        assertNotNull(posted());

        vibrate.performClick();
        assertFalse(saved("vibrate", true));
        // android.R.id.home is the up arrow, and pressing it finishes Settings.
        shadowOf(settings).clickMenuItem(android.R.id.home);
        assertTrue(settings.isFinishing());

        // The main screen, started again, stays still, and posts no notification while it is off.
        notification.performClick();
        notificationManager.cancelAll();
        Activity main = AppStart.launch();
        ((SeekBar) main.findViewById(R.id.sb_music)).setProgress(2);
        idle();
        // With vibrate off the bar still sets 2 of 15, giving 200 / 15 = 13%, but the vibrator
        // records 0 ms.
        assertEquals("13%", ((TextView) main.findViewById(R.id.tv_media_current_progress)).getText());
        assertEquals(0L, shadowOf(main.getSystemService(Vibrator.class)).getMilliseconds());
        assertNull(posted());
    }

    @Test
    public void choosingAThemeSavesItAndRestartedScreensTakeIt() throws Exception {
        // Each row holds a radio button, the saved theme value, the main screen's bottom colour
        // and the settings text colour.
        int[][] themes = {{R.id.rb_light, 0, R.color.colorGrey, R.color.colorBlack},
                {R.id.rb_dark, 1, R.color.colorBlack, R.color.colorWhite}};
        for (int[] theme : themes) {
            openSettings().findViewById(theme[0]).performClick();
            // A fallback of -1 can never match 0 or 1, so the key must really have been written.
            assertEquals(theme[1], context.getSharedPreferences("prefs", Context.MODE_PRIVATE).getInt("theme", -1));
            assertEquals("Selected theme will take effect after app restart", ShadowToast.getTextOfLatestToast());

            // Only screens created after the choice take the theme, so both screens are started
            // again before checking.
            Activity main = AppStart.launch();
            assertEquals(context.getColor(theme[2]), bottomColor(main));
            Activity settings = openSettings();
            for (int text : new int[]{R.id.cbk_notification, R.id.cbk_vibrate, R.id.rb_light, R.id.rb_dark})
                assertEquals(context.getColor(theme[3]), ((TextView) settings.findViewById(text)).getCurrentTextColor());
        }
    }
}
