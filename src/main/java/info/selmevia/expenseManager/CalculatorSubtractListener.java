/*
 * Click handler for the subtract key that appends the Unicode minus sign "−", not an ASCII hyphen,
 * via appendOperator, then refreshes the button state.
 */
package info.selmevia.expenseManager;

import android.view.View;

class CalculatorSubtractListener implements View.OnClickListener {
    final CalculatorActivity activity;

    CalculatorSubtractListener(CalculatorActivity calculatorActivity) {
        this.activity = calculatorActivity;
    }

    @Override
    public void onClick(View view) {
        CalculatorActivity.appendOperator(this.activity, "−");
        this.activity.updateButtonState();
    }
}
