package info.selmevia.expenseManager;

import android.content.DialogInterface;

class MainConfirmClickListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    MainConfirmClickListener(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Passes the positive answer to MainActivity.checkExportPermission; the dialog closes on its own.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        MainActivity.checkExportPermission(this.activity);
    }
}
