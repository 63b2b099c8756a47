/*
 * Handles the calculator's tax key by turning the display into a JavaScript expression and
 * evaluating it asynchronously. The callback writes the formatted result back to numberView and
 * refreshes the button state.
 */
package info.selmevia.expenseManager;

import android.view.View;

import com.evgenii.jsevaluator.JsEvaluator;
import com.evgenii.jsevaluator.interfaces.JsCallback;

/**
 * Applies the sales-tax rate from the settings to the amount shown, so 100 at 5% becomes 105. A
 * whole expression is taxed, "50+50" giving 105 too. With no rate, the grey "(0%)" button, the
 * amount stays as it is.
 */
class TaxClickListener implements View.OnClickListener {
    final CalculatorActivity activity;

    TaxClickListener(CalculatorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        String rate = AppPreferences.saleTaxRate;
        // A missing, empty or zero rate returns before any evaluation.
        if (rate == null || rate.equals("") || AppUtils.parseNumber(rate) == 0) {
            return;
        }

        JsEvaluator jsEvaluator = new JsEvaluator(this.activity.context);
        // Commas are stripped as in the confirm key, and the result is rounded the same way.
        String expression = this.activity.toJsExpression(this.activity.getDisplayText().replace(",", ""));
        // Example: rate 5, display "1,000", two decimal places gives "Number(((1000) * (1 + 5 /
        // 100)).toPrecision(20)).toFixed(2)", which is "1050.00".
        String jsFormula = "Number(((" + expression + ") * (1 + " + AppUtils.parseNumber(rate) + " / 100)).toPrecision(20)).toFixed(" +
                this.activity.decimalPlaces + ")";
        jsEvaluator.evaluate(jsFormula, new JsCallback() {
            @Override
            public void onResult(String result) {
                // NaN and the infinities (e.g. from "5÷0") leave the display unchanged.
                if (result.equals("NaN") || result.endsWith("Infinity")) {
                    return;
                }
                // The result runs in the evaluator's callback, after onClick has returned. Its
                // ASCII minus is shown as the typographic minus sign U+2212.
                activity.numberView.setText(AppUtils.formatNumber(result).replace("-", "\u2212"));
                activity.updateButtonState();
            }
        });
    }
}
