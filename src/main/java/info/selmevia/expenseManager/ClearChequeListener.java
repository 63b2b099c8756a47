/*
 * Click handler that resets the cheque number field to "0" and then recomputes the activity's
 * amount views through updateAmountViews.
 */
package info.selmevia.expenseManager;

import android.view.View;

class ClearChequeListener implements View.OnClickListener {
	final ChequeNumberActivity activity;

	ClearChequeListener(ChequeNumberActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		this.activity.numberText.setText("0");
		ChequeNumberActivity.updateAmountViews(this.activity);
	}
}
