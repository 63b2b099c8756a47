/*
 * Dialog button listener with an empty body, so a tap does nothing beyond the dialog closing by
 * itself.
 */
package info.selmevia.expenseManager;

import android.content.DialogInterface;

class MainNoOpClickListener implements DialogInterface.OnClickListener {

    final MainActivity activity;

    MainNoOpClickListener(MainActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // No operation.
    }
}
