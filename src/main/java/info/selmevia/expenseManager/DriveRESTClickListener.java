/*
 * Handles taps on the cloud backup screen's buttons, sending each one either to the account
 * chooser or to a background backup task.
 */
package info.selmevia.expenseManager;

import android.view.View;

/**
 * The cloud backup screen's buttons: choose the account, back up now.
 */
class DriveRESTClickListener implements View.OnClickListener {
    final DriveRESTBackupActivity activity;

    DriveRESTClickListener(DriveRESTBackupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnDriveAccount) {
            activity.chooseAccount();
        } else if (AppPreferences.accountName == null || AppPreferences.accountName.equals("")) {
            activity.chooseAccount();
        } else {
            // A backup targets no existing file, so the file id is null.
            new DriveRESTAsyncTask(activity, DriveRESTAsyncTask.BACKUP, null).execute();
        }
    }
}
