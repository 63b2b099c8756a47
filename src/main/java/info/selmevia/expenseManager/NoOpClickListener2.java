/*
 * Dialog button listener whose onClick ignores both the dialog and the button.
 */
package info.selmevia.expenseManager;

import android.content.DialogInterface;

class NoOpClickListener2 implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
