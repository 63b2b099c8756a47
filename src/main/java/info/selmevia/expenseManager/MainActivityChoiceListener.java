/*
 * Choice-dialog handler. Checked position 0 opens the backup dialog, and any other position opens
 * the restore dialog, including -1 when nothing is checked.
 */
package info.selmevia.expenseManager;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

class MainActivityChoiceListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    MainActivityChoiceListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        if (((AlertDialog) dialogInterface).getListView().getCheckedItemPosition() == 0) {
            MainActivity.showBackupZipDialog(this.activity);
        } else {
            MainActivity.showRestoreZipDialog(this.activity);
        }
    }
}
