/*
 * Button listener for the failed-backup dialog; it stores the MainActivity it was given and leaves
 * closing to the dialog itself.
 */
package info.selmevia.expenseManager;

import android.content.DialogInterface;

/**
 * Does nothing; the failed-backup message closes on its own.
 */
class BackupFailureClickListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    BackupFailureClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
