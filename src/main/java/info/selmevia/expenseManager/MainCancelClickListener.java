/*
 * Negative-button listener that runs no code of its own; as with any AlertDialog button, a tap
 * still closes the dialog.
 */
package info.selmevia.expenseManager;

import android.content.DialogInterface;

class MainCancelClickListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    MainCancelClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // No operation.
    }
}
