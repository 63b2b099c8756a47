/*
 * Positive-button listener that records the confirmation by setting the static
 * ChequeNumberActivity.dialogConfirmed flag, which is shared by all instances rather than kept on
 * the activity passed in.
 */
package info.selmevia.expenseManager;

import android.content.DialogInterface;

class ChequeDialogConfirmListener implements DialogInterface.OnClickListener {

    final ChequeNumberActivity activity;

    ChequeDialogConfirmListener(ChequeNumberActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ChequeNumberActivity.dialogConfirmed = true;
    }
}
