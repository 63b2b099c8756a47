/*
 * Click handler for an AddTransactionActivity dialog button that does nothing itself, so pressing
 * that button only lets the dialog close.
 */
package info.selmevia.expenseManager;

import android.content.DialogInterface;

class AddTransactionDialogListener implements DialogInterface.OnClickListener {
    final AddTransactionActivity addTransactionActivity;

    AddTransactionDialogListener(AddTransactionActivity addTransactionActivity) {
        this.addTransactionActivity = addTransactionActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Nothing to do; the dialog just closes
    }
}
