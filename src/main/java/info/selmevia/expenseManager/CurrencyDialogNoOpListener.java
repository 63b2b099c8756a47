/*
 * Dialog click handler for the currency list that ignores every click; it holds the host activity
 * but takes no action for any button.
 */
package info.selmevia.expenseManager;

import android.content.DialogInterface;

class CurrencyDialogNoOpListener implements DialogInterface.OnClickListener
{
    final CurrencyListActivity activity;
    CurrencyDialogNoOpListener(final CurrencyListActivity host)
    {
        activity = host;
    }

    @Override
    public void onClick(final DialogInterface dialogInterface, final int which)
    {
    }
}
