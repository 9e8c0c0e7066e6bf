/*
 * Loads the stored theme, vibration and notification settings into a radio group and two check
 * boxes, and writes each change straight back to AppPreferences. Turning notifications on posts
 * the notification at once, and turning them off cancels it. The theme choice is only stored;
 * activities read it in onCreate, so it takes effect when they are next created. Label colours are
 * set by hand to match the stored theme.
 */
package com.syrezo.apps.volumecontrom;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

public class SettingsActivity extends AppCompatActivity {

    /**
     * Tells the two boxes apart by reference, and shows a save toast after either box changes.
     */
    private void onCheckChanged(CheckBox notificationCheckBox, CheckBox vibrateCheckBox,
                                CompoundButton button, boolean isChecked) {
        if (button == notificationCheckBox) {
            AppPreferences.setNotificationEnabled(this, notificationCheckBox.isChecked());
            if (notificationCheckBox.isChecked()) {
                NotificationHelper.showNotification(this);
            } else {
                NotificationHelper.cancelNotification(this);
            }
        } else if (button == vibrateCheckBox)
            AppPreferences.setVibrationEnabled(this, vibrateCheckBox.isChecked());
        Toast.makeText(this, "Setting Saved", Toast.LENGTH_SHORT).show();
    }

    void setupViews() {
        CheckBox notificationCheckBox = findViewById(R.id.cbk_notification);
        CheckBox vibrateCheckBox = findViewById(R.id.cbk_vibrate);
        RadioGroup themeRadioGroup = findViewById(R.id.radio);
        RadioButton lightRadioButton = findViewById(R.id.rb_light);
        RadioButton darkRadioButton = findViewById(R.id.rb_dark);

        // Mode 1 is dark: the dark radio is checked and labels are white. Any other mode checks
        // light, with black labels.
        if (AppPreferences.getThemeMode(this) == 1) {
            themeRadioGroup.check(R.id.rb_dark);
            notificationCheckBox.setTextColor(getResources().getColor(R.color.colorWhite));
            vibrateCheckBox.setTextColor(getResources().getColor(R.color.colorWhite));
            lightRadioButton.setTextColor(getResources().getColor(R.color.colorWhite));
            darkRadioButton.setTextColor(getResources().getColor(R.color.colorWhite));
        } else {
            themeRadioGroup.check(R.id.rb_light);
            notificationCheckBox.setTextColor(getResources().getColor(R.color.colorBlack));
            vibrateCheckBox.setTextColor(getResources().getColor(R.color.colorBlack));
            lightRadioButton.setTextColor(getResources().getColor(R.color.colorBlack));
            darkRadioButton.setTextColor(getResources().getColor(R.color.colorBlack));
        }

        // Listeners are attached only after the first check and setChecked calls, so loading
        // stored values does not save them again, toggle the notification or show toasts.
        themeRadioGroup.setOnCheckedChangeListener((group, checkedId) -> onThemeSelected(group, checkedId));
        vibrateCheckBox.setChecked(AppPreferences.isVibrationEnabled(this));
        notificationCheckBox.setChecked(AppPreferences.isNotificationEnabled(this));
        CompoundButton.OnCheckedChangeListener onCheckedChangeListener = (button, isChecked) ->
                onCheckChanged(notificationCheckBox, vibrateCheckBox, button, isChecked);
        notificationCheckBox.setOnCheckedChangeListener(onCheckedChangeListener);
        vibrateCheckBox.setOnCheckedChangeListener(onCheckedChangeListener);
    }

    private void onThemeSelected(RadioGroup group, int checkedId) {
        // Only the two known ids change the setting, but the restart toast shows for any id.
        if (checkedId == R.id.rb_light)
            AppPreferences.setThemeMode(this, 0);
        else if (checkedId == R.id.rb_dark)
            AppPreferences.setThemeMode(this, 1);
        Toast.makeText(this, "Selected theme will take effect after app restart", Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is set before setContentView so the layout inflates with it.
        setTheme(AppPreferences.getThemeMode(this) == 1 ? R.style.AppThemeDark : R.style.AppTheme);
        setContentView(R.layout.activity_settings);
        setTitle("Settings");
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setupViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate acts like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
