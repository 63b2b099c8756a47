/*
 * Click handler for the multiply key that appends the "×" sign, not the letter x, via
 * appendOperator, then refreshes the button state.
 */
package info.selmevia.expenseManager;

import android.view.View;

class CalculatorMultiplyListener implements View.OnClickListener {
    final CalculatorActivity activity;

    CalculatorMultiplyListener(CalculatorActivity calculatorActivity) {
        this.activity = calculatorActivity;
    }

    @Override
    public void onClick(View view) {
        CalculatorActivity.appendOperator(this.activity, "×");
        this.activity.updateButtonState();
    }
}
