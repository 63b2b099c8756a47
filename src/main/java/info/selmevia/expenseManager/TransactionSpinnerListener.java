/*
 * Reacts to the year spinner: the chosen item's text is parsed as a whole number into
 * selectedYear, and the pager adapter, if one exists, is told its data changed. Item text that is
 * not a whole number throws NumberFormatException.
 */
package info.selmevia.expenseManager;

import android.view.View;
import android.widget.AdapterView;

class TransactionSpinnerListener implements AdapterView.OnItemSelectedListener {
	final TransactionListActivity activity;

	TransactionSpinnerListener(TransactionListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		int yearSelected = Integer.parseInt(parent.getItemAtPosition(position).toString());
		this.activity.selectedYear = yearSelected;
		if (this.activity.pagerAdapter != null) {
			this.activity.pagerAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
