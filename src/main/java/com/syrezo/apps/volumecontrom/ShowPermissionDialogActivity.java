/*
 * A transparent activity that shows the notification-policy permission dialog from outside
 * MainActivity. It builds the dialog in onCreate and shows it when access is missing on M and
 * later; otherwise it finishes at once. Any dismissal, by the close item or after opening system
 * settings, finishes the activity.
 */
package com.syrezo.apps.volumecontrom;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

public class ShowPermissionDialogActivity extends AppCompatActivity {

    private Dialog permissionDialog;

    /**
     * Each dismissal ends the activity, so the transparent window does not stay behind.
     */
    private void onDialogDismissed(DialogInterface dialog) {
        finish();
    }

    private void openPolicySettings(View view) {
        startActivity(new Intent(android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS));
        permissionDialog.dismiss();
    }

    private boolean onDismissMenuItemClick(MenuItem item) {
        permissionDialog.dismiss();
        return false;
    }

    private void showPermissionDialog() {
        NotificationManager notificationManager =
                (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // When access is already granted, or below M, the activity finishes immediately because
        // there is nothing to ask for.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                !notificationManager.isNotificationPolicyAccessGranted()) {
            permissionDialog.show();
            permissionDialog.findViewById(R.id.btn_lets_do_it)
                    .setOnClickListener(view -> openPolicySettings(view));
        }
        else
            finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A transparent window background leaves only the dialog visible over what was already on
        // screen.
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        setContentView(R.layout.activity_show_dialog);

        permissionDialog = new Dialog(this);
        permissionDialog.setTitle("Permission Required");
        permissionDialog.setContentView(R.layout.dialog_permission_alert);
        permissionDialog.setOnDismissListener(dialog -> onDialogDismissed(dialog));
        Toolbar toolbar = permissionDialog.findViewById(R.id.toolbar);
        toolbar.inflateMenu(R.menu.close);
        toolbar.setOnMenuItemClickListener(item -> onDismissMenuItemClick(item));

        showPermissionDialog();
    }
}
