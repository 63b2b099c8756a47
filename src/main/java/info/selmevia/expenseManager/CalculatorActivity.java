/*
 * Runs an on-screen calculator for entering an amount. The display text in numberView is the only
 * state the buttons edit: digit, operator and delete actions rewrite that string, and
 * updateButtonState reads it back to decide whether the equal button shows "done" in green or "="
 * in orange. changeAppearance must run before any of that, because it inflates the layout and
 * binds every view and listener; onCreate calls it first, and onConfigurationChanged calls it
 * again. A starting amount and currency symbol arrive as intent extras "value" and "symbol". The
 * sales tax rate is read from and saved to AppPreferences through a dialog.
 */
package info.selmevia.expenseManager;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.lock.AppLockManager;
import com.evgenii.jsevaluator.JsEvaluator;
import com.evgenii.jsevaluator.interfaces.JsCallback;

public class CalculatorActivity extends AppCompatActivity
{
	Context context = this;
	/**
	 * Passed to JavaScript toFixed when checking a multi-decimal value, so 2 means the value is
	 * compared at two decimal places.
	 */
	int decimalPlaces = 2;
	/**
	 * Set by updateButtonState and read through isDone; true means the display holds a finished
	 * number rather than an expression.
	 */
	boolean doneState = false;

	TextView numberView;
	Button equalButton;
	private TextView symbolView;
	private Button clearButton, multiplyButton, divideButton, button7, button8, button9, button4, button5, button6, button1, button2, button3, button0, button00, dotButton, backButton, subtractButton, addButton, taxButton;
	private float buttonWidth;
	private int screenWidth;
	
	private void changeAppearance()
	{
		// Replacing the content view discards every earlier view, so every reference and listener
		// below has to be bound again on each call.
		setContentView(R.layout.activity_calculator);
		
		numberView = (TextView) findViewById(R.id.txtNumber);
		symbolView = (TextView) findViewById(R.id.tvSymbol);
		clearButton = (Button) findViewById(R.id.btnClear);
		multiplyButton = (Button) findViewById(R.id.btnMultiple);
		divideButton = (Button) findViewById(R.id.btnDivide);
		button7 = (Button) findViewById(R.id.btn7);
		button8 = (Button) findViewById(R.id.btn8);
		button9 = (Button) findViewById(R.id.btn9);
		button4 = (Button) findViewById(R.id.btn4);
		button5 = (Button) findViewById(R.id.btn5);
		button6 = (Button) findViewById(R.id.btn6);
		button1 = (Button) findViewById(R.id.btn1);
		button2 = (Button) findViewById(R.id.btn2);
		button3 = (Button) findViewById(R.id.btn3);
		button0 = (Button) findViewById(R.id.btn0);
		button00 = (Button) findViewById(R.id.btn00);
		dotButton= (Button) findViewById(R.id.btnDot);
		backButton = (Button) findViewById(R.id.btnBack);
		subtractButton = (Button) findViewById(R.id.btnSubstract);
		addButton = (Button) findViewById(R.id.btnAdd);
		equalButton= (Button) findViewById(R.id.btnEqual);
		taxButton = (Button) findViewById(R.id.btnTax);

        // Each digit button gets its own listener that captures its value, appends it, then
        // refreshes the equal button.
        bindDigitButton(button0, 0);
        bindDigitButton(button1, 1);
        bindDigitButton(button2, 2);
        bindDigitButton(button3, 3);
        bindDigitButton(button4, 4);
        bindDigitButton(button5, 5);
        bindDigitButton(button6, 6);
        bindDigitButton(button7, 7);
        bindDigitButton(button8, 8);
        bindDigitButton(button9, 9);
        
		button00.setOnClickListener(new CalculatorResetListener(this));
		clearButton.setOnClickListener(new CalculatorClearListener(this));
		addButton.setOnClickListener(new CalculatorAddListener(this));
		subtractButton.setOnClickListener(new CalculatorSubtractListener(this));
		multiplyButton.setOnClickListener(new CalculatorMultiplyListener(this));
		divideButton.setOnClickListener(new DivideClickListener(this));
		backButton.setOnClickListener(new CalculatorResetClickListener(this));
		equalButton.setOnClickListener(new CalculatorConfirmClickListener(this));
		dotButton.setOnClickListener(new CalculatorDecimalClickListener(this));
		taxButton.setOnClickListener(new TaxClickListener(this));
		taxButton.setOnLongClickListener(new CalculatorLongClickListener(this));
		updateTaxButton();

		// The four wide buttons get a minimum width of a quarter of the screen; for example, a
		// 360dp screen gives 90dp, converted to pixels.
		screenWidth = AppUtils.getScreenWidthDp(this.context);
		buttonWidth = screenWidth / 4.0f;
		int btnWidthPx = (int)AppUtils.dpToPx(this.context, buttonWidth);
		equalButton.setMinWidth(btnWidthPx);
		backButton.setMinWidth(btnWidthPx);
		subtractButton.setMinWidth(btnWidthPx);
		addButton.setMinWidth(btnWidthPx);

		// Resets the display, which is why onConfigurationChanged saves the text before calling
		// this and restores it afterwards.
		numberView.setText("0");
	}

    private void bindDigitButton(Button button, final int value) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendDigit(CalculatorActivity.this, value);
                updateButtonState();
            }
        });
    }

    /**
     * An empty or "0" display stays "0", so leading zeros never pile up; otherwise "12" becomes
     * "1200".
     */
    static void appendDoubleZero(CalculatorActivity activity) {
        String current = activity.getDisplayText();
        if (current.equals("")
                || current.equals("0")) {
            activity.numberView.setText("0");
        } else {
            activity.numberView.setText(current + "00");
        }
    }

    static boolean isDone(CalculatorActivity activity) {
        return activity.doneState;
    }

    /**
     * A lone "0" is replaced rather than extended: "0" plus 5 gives "5", while "12" plus 5 gives
     * "125".
     */
    static void appendDigit(CalculatorActivity activity, int digit) {
        String current = activity.getDisplayText();
        if (current.equals("0")) {
            activity.numberView.setText(String.valueOf(digit));
        } else {
            activity.numberView.setText(current + digit);
        }
    }

    static void appendOperator(CalculatorActivity activity, String symbol) {
        String current = activity.getDisplayText();

        // A minus typed on a bare "0" starts a negative number, so "0" becomes "−". Multiply and
        // divide on an empty display, or on that lone "−", are ignored.
        if (current.equals("0")
                && symbol.equals("\u2212")) {
            current = "";
        } else if ((current.equals("") || current.equals("\u2212"))
                && (symbol.equals("\u00D7")
				|| symbol.equals("\u00F7"))) {
            return;
        }

        // A trailing operator is swapped rather than stacked, so "12+" followed by × becomes
        // "12×".
        if (current.endsWith("+")
                || current.endsWith("\u2212")
                || current.endsWith("\u00D7")
                || current.endsWith("\u00F7")) {
            current = current.substring(0, current.length() - 1);
        }

        activity.numberView.setText(current + symbol);
    }

    /**
     * True only when the text has no operator and either has no dot or ends in a dot, or a dot
     * plus one digit. For example, "12.5" and "12." pass, but "12.50" and "−3" fail.
     */
    static boolean isValidNumber(CalculatorActivity activity) {
        String current = activity.getDisplayText();
        return !(current.contains("+")
                || current.contains("\u2212")
                || current.contains("\u00D7")
                || current.contains("\u00F7"))
                && !((current.contains("."))
					&& !current.endsWith(".0")
					&& !current.endsWith(".1")
					&& !current.endsWith(".2")
					&& !current.endsWith(".3")
					&& !current.endsWith(".4")
					&& !current.endsWith(".5")
					&& !current.endsWith(".6")
					&& !current.endsWith(".7")
					&& !current.endsWith(".8")
					&& !current.endsWith(".9")
					&& !current.endsWith(".")
					);
    }

	final String getDisplayText() {
		return this.numberView.getText().toString();
	}

	/**
	 * Settles the simple cases from the text alone. A leading minus or any operator gives "=". No
	 * dot, a trailing dot, or a single decimal digit gives "done". Only text with two or more
	 * decimals is sent to JavaScript.
	 */
	final void updateButtonState() {
		this.getSupportActionBar().setTitle(this.context.getString(R.string.amount));
		final String formula = getDisplayText();
		if (formula.startsWith("\u2212")) {
			equalButton.setBackgroundResource(R.drawable.cal_orange_button);
			equalButton.setText("=");
			this.doneState = false;
		}
		else if (formula.contains("+")
				|| formula.contains("\u2212")
				|| formula.contains("\u00D7")
				|| formula.contains("\u00F7")) {
			equalButton.setBackgroundResource(R.drawable.cal_orange_button);
			equalButton.setText("=");
			this.doneState = false;
		}
		else {
			if (!formula.contains(".")) {
				equalButton.setBackgroundResource(R.drawable.cal_green_button);
				equalButton.setText(this.context.getString(R.string.done));
				this.doneState = true;
			}
			else {
				if (formula.endsWith(".0")
						|| formula.endsWith(".1")
						|| formula.endsWith(".2")
						|| formula.endsWith(".3")
						|| formula.endsWith(".4")
						|| formula.endsWith(".5")
						|| formula.endsWith(".6")
						|| formula.endsWith(".7")
						|| formula.endsWith(".8")
						|| formula.endsWith(".9")
						|| formula.endsWith("."))
				{
					equalButton.setBackgroundResource(R.drawable.cal_green_button);
					equalButton.setText(this.context.getString(R.string.done));
					this.doneState = true;
				}
				else {
					try {
						JsEvaluator jsEvaluator = new JsEvaluator(this.context);
						// Display symbols become JavaScript operators and thousands commas are
						// dropped before evaluation.
						final String sourceFormula = this.toJsExpression(numberView.getText().toString()).replace(",", "");

						// Rounds to 20 significant digits and then to decimalPlaces, so the result
						// can be compared with the typed text. For example, "1.234" yields "1.23",
						// which differs, so the button shows "="; "12.50" yields "12.50", which
						// matches, so it shows "done".
						String roundingFunction = "Number((" + sourceFormula + ").toPrecision(20)).toFixed(" + this.decimalPlaces + ")";
						jsEvaluator.evaluate(roundingFunction, new JsCallback() {
							@Override
							public void onResult(String jsResult) {
								// JavaScript writes negatives with a hyphen, so the hyphen is
								// turned into the display minus before comparing. doneState
								// changes only when this callback runs.
								String result = jsResult.replace("-", "\u2212");
								if (result.equals(formula)) {
									equalButton.setBackgroundResource(R.drawable.cal_green_button);
									equalButton.setText(context.getString(R.string.done));
									doneState = true;
								}
								else {
									equalButton.setBackgroundResource(R.drawable.cal_orange_button);
									equalButton.setText("=");
									doneState = false;
								}
							}
						});
					}

					catch (Exception e) {
						// If the evaluator cannot be created or run, the value is treated as
						// unfinished.
						e.printStackTrace();
						equalButton.setBackgroundResource(R.drawable.cal_orange_button);
						equalButton.setText("=");
						doneState = false;
					}
				}
			}
		}
	}

	private void updateTaxButton() {
		try {
			// An empty stored rate only greys the button and leaves its label unchanged.
			if (AppPreferences.saleTaxRate.equals("")) {
				taxButton.setTextColor(Color.LTGRAY);
			}
			else {
				String rate = AppPreferences.saleTaxRate;
				// Any zero-like spelling, such as "0", "0.", "0.0" or "0.00", is shown as a
				// formatted 0% in grey; a non-zero rate is shown in white.
				if (rate == null || rate.equals("") || rate.equals("0") || rate.equals("0.0") || rate.equals("0.00") || rate.equals("0.")) {
					String formattedRate = AppUtils.formatNumber("0");
					taxButton.setText(context.getString(R.string.apply_tax) + " (" + formattedRate + "%)");
					taxButton.setTextColor(Color.LTGRAY);
				}
				else {
					String formattedRate = AppUtils.formatNumber(rate);
					taxButton.setText(context.getString(R.string.apply_tax) + " (" + formattedRate + "%)");
					taxButton.setTextColor(Color.WHITE);
				}
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Maps the display symbols for multiply, divide and minus to *, / and -; for example, "6×2−1"
	 * becomes "6*2-1".
	 */
	final String toJsExpression(String formula) {
		return formula.replace("\u00D7", "*").replace("\u00F7", "/").replace("\u2212", "-");
	}

	final void showTaxDialog() {
		LayoutInflater inflater = getLayoutInflater();
		AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
		builder.setTitle(R.string.sales_tax_rate);
		View alertView = inflater.inflate(R.layout.salestax_input_layout, null);
		builder.setView(alertView);
		AlertDialog alertDialog = builder.create();
		final EditText rate = (EditText) alertView.findViewById(R.id.txtName);
		String rateStr = AppPreferences.saleTaxRate;
		// The input field is prefilled with "0" for the same zero-like spellings, and with the
		// stored rate otherwise.
		if (rateStr == null
				|| rateStr.equals("")
				|| rateStr.equals("0")
				|| rateStr.equals("0.0")
				|| rateStr.equals("0.00")
				|| rateStr.equals("0."))
		{
			rate.setText("0");
		}
		else {
			rate.setText(rateStr);
		}
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, this.context.getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				try
				{
					boolean shouldSave = false;
					String input = rate.getText().toString();
					// Empty input saves "0". Input that is not an optionally signed decimal, such
					// as "5%" or ".5", saves nothing, yet the button is still refreshed and the
					// dialog closed.
					if (input.equals(""))
					{
						AppPreferences.getInstance(context).setSaleTaxRate("0");
					}
					else {
						String pattern = "-?\\d+(\\.\\d+)?";
						if (input.matches(pattern))
						{
							try {
								// The parsed value is discarded; the parse only decides whether
								// the formatted input is saved.
								Float.parseFloat(input);
								shouldSave = true;
							}
							catch (Exception ex) {
								ex.printStackTrace();
								shouldSave = false;
							}

							if (shouldSave) {
								String rateStr = AppUtils.formatNumber(input);
								AppPreferences.getInstance(context).setSaleTaxRate(rateStr);
							}
						}
					}
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}

				updateTaxButton();
				dialog.dismiss();
			} });
		alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, this.context.getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int which) {
						dialog.dismiss();
					} });
		alertDialog.setCancelable(true);
		alertDialog.show();
	}

	// Returns whether the display text ends with a decimal point.
	protected boolean endsWithDot()
	{
		final String formula = getDisplayText();
		// An empty display has no last character, so it counts as having no dot.
		if (formula.length() == 0) {
			return false;
		}
		
		final String lastChar = formula.substring(formula.length() - 1, formula.length());
		
		if (lastChar.endsWith("."))
            return true;

		return false;
	}

    // Rebuilds the layout on configuration changes, keeping the current display text.
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Captured before changeAppearance resets the display to "0".
        final String formula = getDisplayText();
        changeAppearance();
        numberView.setText(formula);
    }
    
	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		AppUtils.applyThemeToActivity(context, this);

		// Reports RESULT_CANCELED unless a later step sets a different result.
		setResult(RESULT_CANCELED);
		AppUtils.checkEnableBackupByDefault(context);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(true);
	    actionBar.setDisplayHomeAsUpEnabled(true);
	    this.setTitle(this.context.getString(R.string.amount));
	    this.changeAppearance();
	    
	    if (getIntent() != null) {
	    	String amount = getIntent().getStringExtra("value");
		    String symbol = getIntent().getStringExtra("symbol");
		    symbolView.setText(symbol);

			// The incoming amount is normalised by parsing it. A zero amount, formatted with
			// either a comma or a dot as the decimal mark, shows as "0"; any other amount has its
			// commas stripped and updates the equal button at once.
			double amountDouble = AppUtils.parseNumber(amount);
			String amountString = AppUtils.formatCurrency(amountDouble, "");
			if (amountString.equals("0,00") || amountString.equals("0.00")) {
				numberView.setText("0");
			} else {
				numberView.setText(AppUtils.formatNumber("" + amountDouble).replace(",", ""));
				this.updateButtonState();
			}
	    }
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.calculator, menu);
        return true;
    }
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Up navigation closes the calculator, and the tax item opens the rate dialog; both still
		// pass the item on to the superclass.
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
			case R.id.action_sales_tax:
				showTaxDialog();
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
    protected void onPause()
    {
    	// Clears the shared foreground flag that onResume sets.
    	MainActivity.isForeground = false;
    	super.onPause();
    }
    
    @Override
    protected void onResume()
    {
    	// If the lock preference is on, a pattern is stored and no lock screen is already up, the
    	// lock screen is launched before the activity resumes.
    	MainActivity.isForeground = true;
    	
    	if (AppPreferences.useLockPattern) 
	        if (null != AppLockManager.getInstance(this).getLockPattern()) {
	            if (!AppLockManager.lockShown) {
	                LockActivity.launch(this);
	            }
	        }
		
		super.onResume();
    }

    protected boolean currentNumberHasDot() {
        String number = null;
        
        number = numberView.getText().toString();

		if (number.length() > 0) {
			// Scans backwards from the end and stops at the first operator or dot, so only the
			// operand being typed counts. "1.5+2" gives false, and "1+2.5" gives true. The
			// character at index 0 is never examined.
			for (int i = number.length() - 1; i != 0; i--) {
				String c = String.valueOf(number.charAt(i));
				if (c.equals("+") || c.equals("\u2212") || c.equals("\u00D7") || c.equals("\u00F7")) {
					return false;
				}
				if (c.equals(".")) {
					return true;
				}
			}
		}

        return false;
    }

    protected void deleteLastChar() {
        String formula = getDisplayText();
        // Deleting the last remaining character leaves "0" rather than an empty display; otherwise
        // one character is trimmed, so "12+" becomes "12".
        if (formula.length() == 1) {
        	numberView.setText("0");
		}
		else if (formula.length() > 0) {
			formula = formula.substring(0, formula.length() - 1);
			numberView.setText(formula);
        }
    }

}
