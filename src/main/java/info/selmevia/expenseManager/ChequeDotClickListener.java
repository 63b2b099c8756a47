/*
 * Dot key of the cheque number pad: it edits ChequeNumberActivity's numberText directly and then
 * has the activity redraw its amount views.
 */
package info.selmevia.expenseManager;

import android.view.View;

/**
 * Adds the decimal point once. The text is not regrouped afterwards: formatWithCommas would drop
 * the trailing dot again.
 */
class ChequeDotClickListener implements View.OnClickListener {
    final ChequeNumberActivity activity;

    ChequeDotClickListener(ChequeNumberActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Either check blocks a second dot: "12.5" already has one and "12." ends in one, so
        // neither text changes.
        if (!this.activity.hasDecimalPoint() && !this.activity.endsWithDot()) {
            this.activity.numberText.setText(this.activity.getNumberText() + ".");
        }
        // The redraw runs even when no dot was added.
        ChequeNumberActivity.updateAmountViews(this.activity);
    }
}
