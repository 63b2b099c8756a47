package info.selmevia.expenseManager;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
    /**
     * The fragment argument is not kept.
     */
    DismissDialogListener(ReminderDialogFragment reminderDialogFragment) {
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
