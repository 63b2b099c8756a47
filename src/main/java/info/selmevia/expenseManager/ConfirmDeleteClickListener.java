/*
 * Positive-button listener that deletes one transaction through the fragment's database helper and
 * then runs the fragment's refresh.
 */
package info.selmevia.expenseManager;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Deletes the balance list's transaction at the captured position, then reloads the list and lets
 * the main screen refresh, as an edit does.
 */
class ConfirmDeleteClickListener implements DialogInterface.OnClickListener
{
	final BalanceFragment fragment;
	final int position;

	ConfirmDeleteClickListener(BalanceFragment fragment, int position)
	{
		this.fragment = fragment;
		this.position = position;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// The position was captured when the dialog was built, so the fragment's list must not
		// have changed in between.
		Transaction t = fragment.transactions.get(position);
		if (fragment.expenseDb == null)
		{
			// Created on first need from BalanceFragment's static context and kept on the fragment
			// for later calls.
			fragment.expenseDb = new ExpenseDatabaseHelper(BalanceFragment.context);
		}

		fragment.expenseDb.deleteTransaction(t);
		fragment.refreshAfterEdit(Activity.RESULT_OK, null);
	}
}
