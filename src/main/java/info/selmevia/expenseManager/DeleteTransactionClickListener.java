/*
 * Handles the confirm button of the delete dialog. It removes the transaction at the captured list
 * position from the database, reloads the fragment's list and sets the host activity's result to
 * RESULT_OK.
 */
package info.selmevia.expenseManager;

import android.app.Activity;
import android.content.DialogInterface;

class DeleteTransactionClickListener implements DialogInterface.OnClickListener {
  final TransactionListFragment fragment;
  final int position;

  DeleteTransactionClickListener(TransactionListFragment fragment, int position) {
    this.fragment = fragment;
    this.position = position;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // The position was fixed when the row menu opened, and it indexes the list in its displayed
    // order.
    Transaction t = fragment.transactions.get(position);
    if (fragment.database == null)
      fragment.database = new ExpenseDatabaseHelper(TransactionListFragment.context);

    fragment.database.deleteTransaction(t);
    TransactionListFragment.reload(fragment);

    fragment.getActivity().setResult(Activity.RESULT_OK);
  }

}
