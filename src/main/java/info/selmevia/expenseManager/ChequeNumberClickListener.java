/*
 * Delete key of the cheque number pad: it trims ChequeNumberActivity's text through the activity's
 * own helpers and then has the activity redraw the amount views.
 */
package info.selmevia.expenseManager;

import android.view.View;

/**
 * The back key: removes the last character and regroups the commas ("1,234" gives "123"). A text
 * left ending in a dot is kept as it is, since regrouping would drop the dot.
 */
class ChequeNumberClickListener implements View.OnClickListener {
    final ChequeNumberActivity activity;

    ChequeNumberClickListener(ChequeNumberActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.deleteLast();
        if (!this.activity.endsWithDot()) {
            this.activity.formatWithCommas();
        }
        // The redraw runs on both paths, so the views always show the trimmed text.
        ChequeNumberActivity.updateAmountViews(this.activity);
    }
}
