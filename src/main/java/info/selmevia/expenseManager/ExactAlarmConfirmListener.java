/*
 * Handles the confirm button of the exact-alarm dialog by sending the user to the system settings
 * page for that permission.
 */
package info.selmevia.expenseManager;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Opens the system page where the user allows this app's exact alarms (Android 12 and later).
 */
class ExactAlarmConfirmListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    ExactAlarmConfirmListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM);
        // The "package:" URI opens the settings page on this app's own entry rather than on a list
        // of apps.
        intent.setData(Uri.parse("package:" + activity.getPackageName()));
        activity.startActivity(intent);
    }
}
