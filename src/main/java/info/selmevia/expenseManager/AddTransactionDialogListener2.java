package info.selmevia.expenseManager;

import android.content.DialogInterface;

class AddTransactionDialogListener2 implements DialogInterface.OnClickListener
{
	final AddTransactionActivity activity;

    AddTransactionDialogListener2(AddTransactionActivity activity1)
    {
        activity = activity1;
    }

    /**
     * Empty: choosing this button runs no extra action.
     */
    @Override
    public void onClick(DialogInterface dialog, int i)
    {
    }
}
