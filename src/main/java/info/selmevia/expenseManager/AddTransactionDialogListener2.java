/*
 * Dialog button listener bound to the add-transaction activity; a click leaves both the dialog and
 * the activity untouched.
 */
package info.selmevia.expenseManager;

import android.content.DialogInterface;

class AddTransactionDialogListener2 implements DialogInterface.OnClickListener
{
	final AddTransactionActivity activity;

    AddTransactionDialogListener2(AddTransactionActivity host)
    {
        activity = host;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
    }
}
