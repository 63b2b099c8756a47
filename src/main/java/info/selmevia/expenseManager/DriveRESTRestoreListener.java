/*
 * Confirms and starts a restore from the tapped row of the backup list. onItemClick saves the row
 * and shows a dialog with this object as its OK listener; onClick then looks up that row's file in
 * activity.backupFiles and runs a restore task with its id.
 */
package info.selmevia.expenseManager;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AlertDialog;

/**
 * A tap on a listed backup asks for confirmation, then restores that backup over the database.
 */
class DriveRESTRestoreListener implements AdapterView.OnItemClickListener, DialogInterface.OnClickListener {
    final DriveRESTBackupActivity activity;
    /**
     * Holds the last tapped row; -1 until the first tap. It is needed because the dialog's
     * callback does not carry the list position.
     */
    int position = -1;

    DriveRESTRestoreListener(DriveRESTBackupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        this.position = position;
        new AlertDialog.Builder(activity)
                .setMessage(R.string.drive_restore_confirm)
                .setPositiveButton(R.string.ok, this)
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The row index is used directly in backupFiles, so the list must still show that list in
        // the same order.
        String fileId = activity.backupFiles.get(position).getId();
        new DriveRESTAsyncTask(activity, DriveRESTAsyncTask.RESTORE, fileId).execute();
    }
}
