/*
 * Dialog click handler that ignores every click; its constructor takes a TransactionListFragment
 * but keeps no reference to it.
 */
package info.selmevia.expenseManager;

import android.content.DialogInterface;

class DismissDialogClickListener implements DialogInterface.OnClickListener
{
    DismissDialogClickListener(final TransactionListFragment transactionListFragment)
    {
    }

    @Override
    public void onClick(final DialogInterface dialogInterface, final int which)
    {
    }
}
