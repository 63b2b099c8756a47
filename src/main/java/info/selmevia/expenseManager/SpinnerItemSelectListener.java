/*
 * Saves the balance screen's date-filter choice whenever the spinner selection changes, then
 * reloads the fragment's data.
 */
package info.selmevia.expenseManager;

import android.view.View;
import android.widget.AdapterView;

class SpinnerItemSelectListener implements AdapterView.OnItemSelectedListener {
    final BalanceFragment host;

    SpinnerItemSelectListener(BalanceFragment fragment) {
        this.host = fragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The raw spinner position is stored as the filter index, so the spinner's item order and
        // the stored index must stay in step.
        AppPreferences.getInstance(BalanceFragment.context).setBalanceDateFilterIndex(position);
        host.refreshData();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
