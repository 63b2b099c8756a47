/*
 * Click handler that calls CalculatorActivity.appendDoubleZero on its activity, then refreshes the
 * button state.
 */
package info.selmevia.expenseManager;

import android.view.View;

class CalculatorResetListener implements View.OnClickListener {
    final CalculatorActivity activity;

    CalculatorResetListener(CalculatorActivity calculatorActivity) {
        this.activity = calculatorActivity;
    }

    @Override
    public void onClick(View view) {
        CalculatorActivity.appendDoubleZero(this.activity);
        this.activity.updateButtonState();
    }
}
