/*
 * Handles the calculator's confirm key. When the display already holds a valid number, it goes
 * back to the caller as the "amount" extra and the screen closes. Otherwise the text becomes a
 * JavaScript expression evaluated by JsEvaluator. Its callback runs later and either refuses the
 * result, closes with it, shakes the display or writes the result back to the display.
 */
package info.selmevia.expenseManager;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.evgenii.jsevaluator.JsEvaluator;
import com.evgenii.jsevaluator.interfaces.JsCallback;

import java.util.Locale;

class CalculatorConfirmClickListener implements View.OnClickListener {

    final CalculatorActivity activity;

    CalculatorConfirmClickListener(CalculatorActivity activity){
        this.activity = activity;
    }


    @Override
    public void onClick(View v) {
        // Kept final so the later callback compares against the text as it was when the key was
        // pressed.
        final String displayText = this.activity.getDisplayText();

        try {

            boolean validNumber = CalculatorActivity.isValidNumber(this.activity);

            if (validNumber){
                Intent data = new Intent();
                data.putExtra("amount", displayText);

                this.activity.setResult(Activity.RESULT_OK, data);
                this.activity.finish();
            }else{
                // use javascript evaluator to calculate number string
                JsEvaluator jsEvaluator = new JsEvaluator(this.activity.context);
                // Thousands commas are removed first, so "1,200+5" reaches toJsExpression as
                // "1200+5".
                String expNumber = this.activity.numberView.getText().toString().replace(",", "");
                String expression = this.activity.toJsExpression(expNumber);
                // toPrecision(20) rounds away binary noise, and toFixed rounds or pads to the
                // screen's decimal places; "1/3" with 2 places yields "0.33".
                String jsFormula = "Number((" + expression + ").toPrecision(20)).toFixed(" +
                        this.activity.decimalPlaces + ")";
                jsEvaluator.evaluate(jsFormula, new JsCallback() {
                    @Override
                    public void onResult(String result) {
                        // JavaScript returns an ASCII hyphen; swapping it for the U+2212 minus the
                        // display uses lets the sign check and the equality test compare like
                        // characters.
                        String answer = result.replace("-", "\u2212"); // minus sign

                        // Commas are stripped so a formatted text such as "1,200.00" can equal an
                        // unformatted result "1200.00".
                        String display = displayText.replace(",", "");

                        // A display that starts with a minus sign, or a negative result, is refused
                        // with an orange button, a title message and a shake.
                        if (display.startsWith("\u2212") || answer.startsWith("\u2212")){ // minus sign
                            CalculatorConfirmClickListener.this.activity.equalButton.setBackgroundResource(R.drawable.cal_orange_button);
                            CalculatorConfirmClickListener.this.activity.getSupportActionBar().setTitle(CalculatorConfirmClickListener.this.activity.context.getString(R.string.negative_not_allow));
                            shake();
                            return;
                        }

                        // An unchanged text means the display was already the final amount, so it
                        // is returned without commas and the screen closes.
                        if (answer.equals(display)) {
                            Intent data = new Intent();
                            data.putExtra("amount", answer);
                            CalculatorConfirmClickListener.this.activity.setResult(Activity.RESULT_OK, data);
                            CalculatorConfirmClickListener.this.activity.finish();
                            return;
                        }

                        // toFixed leaves NaN and Infinity as words; a division by zero, for
                        // example, gives "infinity" here, which clears doneState and shakes the
                        // display without replacing it.
                        String answerLowerCase = answer.toLowerCase(Locale.US);
                        if (answerLowerCase.equals("nan") || answerLowerCase.equals("inf") ||
                                answerLowerCase.equals("-inf") || answerLowerCase.equals("infinity") || answerLowerCase.equals("-infinity")) {
                            CalculatorConfirmClickListener.this.activity.doneState = false;
                            shake();
                            CalculatorConfirmClickListener.this.activity.updateButtonState();
                            return;
                        }

                        // Any other result is parsed and reformatted through AppUtils and replaces
                        // the expression on screen; doneState is set before the buttons are
                        // refreshed.
                        CalculatorConfirmClickListener.this.activity.doneState = true;
                        String answerText = String.valueOf(AppUtils.parseNumber(answerLowerCase));
                        String formattedNumber = AppUtils.formatNumber(answerText);

                        CalculatorConfirmClickListener.this.activity.numberView.setText(formattedNumber);
                        CalculatorConfirmClickListener.this.activity.updateButtonState();
                    }

                    private void shake(){
                        Animation animation = AnimationUtils.loadAnimation(
                                CalculatorConfirmClickListener.this.activity.context, R.anim.shake);
                        CalculatorConfirmClickListener.this.activity.numberView.startAnimation(animation);
                    }
                });
            }
        } catch (Exception ex){
            ex.printStackTrace();
            Log.d("moneybb", "*** ERROR: " + ex.getMessage());
        }
    }
}
