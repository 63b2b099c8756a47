/*
 * Click handler for the calculator's add key that appends "+" through
 * CalculatorActivity.appendOperator, then refreshes the activity's button state.
 */
package info.selmevia.expenseManager;

import android.view.View;

class CalculatorAddListener implements View.OnClickListener {
    final CalculatorActivity activity;

    CalculatorAddListener(CalculatorActivity calculatorActivity) {
        this.activity = calculatorActivity;
    }

    @Override
    public void onClick(View view) {
        CalculatorActivity.appendOperator(this.activity, "+");
        this.activity.updateButtonState();
    }
}
