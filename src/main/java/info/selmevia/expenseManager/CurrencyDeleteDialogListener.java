/*
 * Dialog click handler that deletes the currency at a fixed row position when its button is
 * pressed.
 */
package info.selmevia.expenseManager;

import android.content.DialogInterface;

class CurrencyDeleteDialogListener implements DialogInterface.OnClickListener
{
    final CurrencyListActivity activity;
    final int position;
    CurrencyDeleteDialogListener(final CurrencyListActivity host, final int itemPosition)
    {
        activity = host;
        position = itemPosition;
    }

    @Override
    public void onClick(final DialogInterface dialogInterface, final int which)
    {
        // The position is the row index captured when the dialog was built.
        CurrencyListActivity.deleteCurrency(activity, position);
    }
}
