/*
 * Dialog button handler that performs no action, leaving the dialog's own button behaviour to
 * close it.
 */
package info.selmevia.expenseManager;

import android.content.DialogInterface;

class MainActivityCancelListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    MainActivityCancelListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
    }
}
