/*
 * Negative-button listener whose click body is empty and which stores nothing from the fragment it
 * is built with.
 */
package info.selmevia.expenseManager;

import android.content.DialogInterface;

/**
 * Cancel of the balance list's delete confirmation: the dialog closes and nothing is deleted.
 */
class ConfirmCancelClickListener implements DialogInterface.OnClickListener
{
	ConfirmCancelClickListener(BalanceFragment fragment)
	{
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
	}
}
