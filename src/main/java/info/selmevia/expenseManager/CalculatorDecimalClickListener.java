/*
 * Decimal key. An empty display or a lone plus becomes "0." and a lone minus becomes "−0.".
 * Otherwise a dot is added only if the current number has none and the text does not already end
 * in one. The buttons are refreshed in every case.
 */
package info.selmevia.expenseManager;

import android.view.View;

class CalculatorDecimalClickListener implements View.OnClickListener {
    final CalculatorActivity activity;

    CalculatorDecimalClickListener(CalculatorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        String text = this.activity.getDisplayText();
        if(text.equals("")) {
            this.activity.numberView.setText("0.");
        }else if(text.equals("+")) {
            this.activity.numberView.setText("0.");
        }else if(text.equals("\u2212")) {
            this.activity.numberView.setText("\u22120.");
        }else if(!this.activity.currentNumberHasDot() && !this.activity.endsWithDot()) {
            this.activity.numberView.setText(text + ".");
        }

        this.activity.updateButtonState();
    }
}
