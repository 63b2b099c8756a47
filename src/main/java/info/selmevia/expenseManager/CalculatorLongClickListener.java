/*
 * Long-click handler that opens the tax dialog; returning false leaves the event unconsumed, so a
 * normal click can still follow.
 */
package info.selmevia.expenseManager;

import android.view.View;

class CalculatorLongClickListener implements View.OnLongClickListener {
    final CalculatorActivity activity;

    CalculatorLongClickListener(CalculatorActivity calculatorActivity) {
        this.activity = calculatorActivity;
    }

    @Override
    public boolean onLongClick(View view) {
        this.activity.showTaxDialog();
        return false;
    }
}
