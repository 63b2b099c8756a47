/*
 * Dialog button handler whose click does nothing; it only holds a reference to the MainActivity it
 * was built with.
 */
package info.selmevia.expenseManager;

import android.content.DialogInterface;

class MainActivityDismissListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    MainActivityDismissListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
    }
}
