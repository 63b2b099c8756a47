/*
 * Dialog button handler that dismisses the dialog for any button; the constructor ignores its
 * fragment argument.
 */
package info.selmevia.expenseManager;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
    DismissDialogListener(ReminderDialogFragment reminderDialogFragment) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
