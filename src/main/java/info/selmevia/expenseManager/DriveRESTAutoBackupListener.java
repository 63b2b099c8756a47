/*
 * Checkbox listener that saves the automatic backup choice and brings the job schedule in line
 * with it.
 */
package info.selmevia.expenseManager;

import android.widget.CompoundButton;

/**
 * Switches the automatic cloud backup on (schedules the job) or off (cancels it).
 */
class DriveRESTAutoBackupListener implements CompoundButton.OnCheckedChangeListener {
    final DriveRESTBackupActivity activity;

    DriveRESTAutoBackupListener(DriveRESTBackupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        AppPreferences.getInstance(activity).setAutoBackup(checked);
        // Every job is cancelled on both paths, so turning the backup on starts one fresh periodic
        // job and turning it off leaves none.
        DriveRESTBackupActivity.cancelAllBackupJob(activity);
        if (checked) {
            DriveRESTBackupActivity.scheduleAutoBackupForAndroid5(activity);
        }
    }
}
