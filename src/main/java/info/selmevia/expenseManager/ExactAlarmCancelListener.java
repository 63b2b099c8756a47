/*
 * Handles the cancel button of the exact-alarm dialog; it holds the activity and leaves everything
 * as it was.
 */
package info.selmevia.expenseManager;

import android.content.DialogInterface;

/**
 * Does nothing; without the permission the reminder stays an inexact alarm.
 */
class ExactAlarmCancelListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    ExactAlarmCancelListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
