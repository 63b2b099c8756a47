/*
 * Item listener for the account picker: which is the tapped row, and names holds the account names
 * in the same order the dialog shows them.
 */
package info.selmevia.expenseManager;

import android.content.DialogInterface;

/**
 * Keeps the chosen Google account for the cloud backups and lists its backups.
 */
class DriveRESTAccountListener implements DialogInterface.OnClickListener {
    final DriveRESTBackupActivity activity;
    final String[] names;

    DriveRESTAccountListener(DriveRESTBackupActivity activity, String[] names) {
        this.activity = activity;
        this.names = names;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Saved before showAccount and refreshList run, since both read
        // AppPreferences.accountName.
        AppPreferences.getInstance(activity).setAccountName(names[which]);
        activity.showAccount();
        activity.refreshList();
    }
}
