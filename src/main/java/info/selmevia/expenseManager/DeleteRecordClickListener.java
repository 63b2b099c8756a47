/*
 * Handles confirmation of the delete dialog on the add-transaction screen: it removes the
 * activity's current transaction from the database, shows a short snackbar and closes the activity
 * with an OK result.
 */
package info.selmevia.expenseManager;

import android.app.Activity;
import android.content.DialogInterface;

import com.google.android.material.snackbar.Snackbar;

class DeleteRecordClickListener implements DialogInterface.OnClickListener {
    final AddTransactionActivity addTransactionActivity;

    DeleteRecordClickListener(AddTransactionActivity addTransaction) {
        this.addTransactionActivity = addTransaction;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // When no transaction is loaded, the click does nothing and the activity stays open.
        if (this.addTransactionActivity.transaction != null) {
            // The helper is created lazily here, so the delete still works if the activity has
            // none yet.
            if (this.addTransactionActivity.dbHelper == null) {
                this.addTransactionActivity.dbHelper = new ExpenseDatabaseHelper(this.addTransactionActivity.context);
            }
            this.addTransactionActivity.dbHelper.deleteTransaction(this.addTransactionActivity.transaction);

            Snackbar.make(addTransactionActivity.findViewById(android.R.id.content),
                    this.addTransactionActivity.context.getString(R.string.record_deleted),
                    Snackbar.LENGTH_SHORT)
                    .show();

            // The result must be set before finish so the launching screen receives RESULT_OK.
            this.addTransactionActivity.setResult(Activity.RESULT_OK);
            this.addTransactionActivity.finish();
        }
    }
}
