/*
 * Division key: appends the ÷ sign through CalculatorActivity.appendOperator, then refreshes the
 * buttons so they match the new text.
 */
package info.selmevia.expenseManager;

import android.view.View;

class DivideClickListener implements View.OnClickListener {

    final CalculatorActivity activity;

    DivideClickListener(CalculatorActivity activity){
        this.activity = activity;
    }


    @Override
    public void onClick(View v) {
        CalculatorActivity.appendOperator(this.activity, "\u00F7"); // division sign
        this.activity.updateButtonState();
    }
}
