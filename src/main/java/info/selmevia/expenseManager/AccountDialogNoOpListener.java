/*
 * Dialog click handler for the account list that ignores every click; it holds the host activity
 * but takes no action for any button.
 */
package info.selmevia.expenseManager;

import android.content.DialogInterface;

class AccountDialogNoOpListener implements DialogInterface.OnClickListener
{
    final AccountListActivity activity;
    AccountDialogNoOpListener(final AccountListActivity host)
    {
        activity = host;
    }

    @Override
    public void onClick(final DialogInterface dialogInterface, final int which)
    {
    }
}
