/*
 * Back key: removes the last character through deleteLastChar, then refreshes the buttons so they
 * match the shorter text.
 */
package info.selmevia.expenseManager;

import android.view.View;

class CalculatorResetClickListener implements View.OnClickListener {
    final CalculatorActivity activity;

    CalculatorResetClickListener(CalculatorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.deleteLastChar();
        this.activity.updateButtonState();
    }
}
