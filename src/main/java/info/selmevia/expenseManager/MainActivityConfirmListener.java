package info.selmevia.expenseManager;

import android.content.DialogInterface;

/**
 * Routes any button of the dialog to MainActivity.checkRestorePermission; the button index is ignored.
 */
class MainActivityConfirmListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    MainActivityConfirmListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        MainActivity.checkRestorePermission(this.activity);
    }
}
