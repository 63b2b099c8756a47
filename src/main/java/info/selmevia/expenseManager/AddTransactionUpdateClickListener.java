/*
 * Click handler that opens AddTransactionActivity's calculator, whatever view it is attached to.
 */
package info.selmevia.expenseManager;

import android.view.View;

class AddTransactionUpdateClickListener implements View.OnClickListener {
    final AddTransactionActivity activity;

    AddTransactionUpdateClickListener(AddTransactionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.openCalculator();
    }
}
