/*
 * Loads the account for the chosen spinner position into AddTransactionActivity; a cleared
 * selection is ignored. Android also reports a spinner's initial selection, so loadAccount runs
 * once at setup.
 */
package info.selmevia.expenseManager;

import android.view.View;
import android.widget.AdapterView;

class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
    final AddTransactionActivity activity;

    SpinnerSelectionListener(AddTransactionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        activity.loadAccount(position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
