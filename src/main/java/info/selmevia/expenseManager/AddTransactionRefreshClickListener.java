/*
 * Click handler that makes AddTransactionActivity save the current transaction, whatever view it
 * is attached to.
 */
package info.selmevia.expenseManager;

import android.view.View;

class AddTransactionRefreshClickListener implements View.OnClickListener {
    final AddTransactionActivity activity;

    AddTransactionRefreshClickListener(AddTransactionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.saveTransaction();
    }
}
