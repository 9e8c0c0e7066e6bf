/*
 * Stores three user settings (theme, vibrate and notification) in the private "prefs"
 * SharedPreferences file, through static set and get pairs that reopen the file from whatever
 * Context they are given. Each getter has its own fallback, so callers never need to save a value
 * before reading it. The setters use apply, so a value saved from any screen is seen by the next
 * read anywhere in the process.
 */
package com.syrezo.apps.volumecontrom;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * All settings live in the private "prefs" file. Each key string must match between its save and
 * get methods.
 */
class AppPreferences {

    /*
     * Save theme
     */
    static void setThemeMode(Context context, int theme) {
        SharedPreferences preferences = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Any int is stored unchecked, so getThemeMode returns exactly what was saved here.
        // SettingsActivityTest expects 0 for light and 1 for dark.
        editor.putInt("theme", theme);
        // apply writes to disk asynchronously, but later reads in this process see the new value
        // at once.
        editor.apply();
    }

    /*
     * Save if vibrate is enabled
     */
    static void setVibrationEnabled(Context context, boolean enabled) {
        SharedPreferences preferences = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Only an explicit false turns vibrate off, because isVibrationEnabled falls back to true.
        editor.putBoolean("vibrate", enabled);
        editor.apply();
    }

    /*
     * Get if vibrate is enabled
     */
    static boolean isVibrationEnabled(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        // Vibrate counts as enabled until a value has been saved.
        return preferences.getBoolean("vibrate", true);
    }

    /*
     * Get theme
     */
    static int getThemeMode(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        // Theme 1 is returned until a theme has been saved.
        return preferences.getInt("theme", 1);
    }

    /*
     * Save if notification is enabled
     */
    static void setNotificationEnabled(Context context, boolean enabled) {
        SharedPreferences preferences = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // SettingsActivityTest reads this "notification" key straight from the file, so renaming
        // it here breaks both the getter and that test.
        editor.putBoolean("notification", enabled);
        editor.apply();
    }

    /*
     * Get if notification is enabled
     */
    static boolean isNotificationEnabled(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        // The notification counts as enabled until a value has been saved.
        return preferences.getBoolean("notification", true);
    }
}
