/*
 * Click handler that restarts type selection by passing the activity to
 * AddTransactionActivity.startTypeSelection; the clicked view is ignored.
 */
package info.selmevia.expenseManager;

import android.view.View;

class AddTransactionResetClickListener implements View.OnClickListener {
    final AddTransactionActivity activity;

    AddTransactionResetClickListener(AddTransactionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        AddTransactionActivity.startTypeSelection(activity);
    }
}
