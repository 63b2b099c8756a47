/*
 * Click handler for the calculator's clear key that resets the number display to "0", then
 * refreshes the button state.
 */
package info.selmevia.expenseManager;

import android.view.View;

class CalculatorClearListener implements View.OnClickListener {
    final CalculatorActivity activity;

    CalculatorClearListener(CalculatorActivity calculatorActivity) {
        this.activity = calculatorActivity;
    }

    @Override
    public void onClick(View view) {
        this.activity.numberView.setText("0");
        this.activity.updateButtonState();
    }
}
