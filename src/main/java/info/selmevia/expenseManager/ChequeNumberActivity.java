/*
 * Turns keypad input into a cheque amount: the figure is kept as text in numberText, grouped with
 * commas, and spelled out in Chinese financial numerals and in English words. A digit press runs
 * isTooLarge, then appendDigit (which calls formatWithCommas), then updateAmountViews, which
 * rebuilds both spelled-out views from the numberText string. That string is the only amount state
 * the conversions read. The other keys and the two result views hand this activity to separate
 * listener classes. onCreate picks the currency symbol and whether the English text says dollars
 * from AppPreferences.publicHolidayIndex, and shows a notice dialog only while the static
 * attentionShown flag is false.
 */
package info.selmevia.expenseManager;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.github.houbb.opencc4j.util.ZhConverterUtil;

import java.text.DecimalFormat;
import java.util.Locale;

public class ChequeNumberActivity extends AppCompatActivity {
    /**
     * Package-visible so the static helpers below, which receive the activity as a parameter, can
     * set them directly.
     */
    TextView chineseText, englishText, numberText;
    /**
     * Indexed directly by values 0 to 19; convertHundreds also uses it for the hundreds digit.
     */
    private static final String[] onesWords = {
            "zero", "one", "two", "three", "four", "five",
            "six", "seven", "eight", "nine", "ten",
            "eleven", "twelve", "thirteen", "fourteen",
            "fifteen", "sixteen", "seventeen", "eighteen", "nineteen"
    };
    /**
     * The index is the tens digit minus two, so 20 maps to index 0 and 90 to index 7.
     */
    private static final String[] tensWords = {
            "twenty", "thirty", "forty", "fifty", "sixty",
            "seventy", "eighty", "ninety"
    };

    /**
     * Entry n-1 names the nth group of three digits counted from the right, so the scale words
     * reach billions.
     */
    private static final String[] scaleWords = {
            "thousand", "million", "billion"
    };
    private TextView symbolText;
    private Button button0, button1, button2, button3, button4, button5, button6, button7, button8, button9, button00, buttonDot, backButton, clearButton;
    /**
     * Holds the activity itself and is passed wherever a Context is needed, such as the theme
     * helper and the notice dialog.
     */
    private Context context = this;

    /**
     * When false, the English text gets no dollar or dollars word; onCreate sets it false only for
     * publicHolidayIndex 6.
     */
    private boolean useDollarWords = true;
    private String currencySymbol = "$";

    /**
     * Static, so it outlives this instance: once the notice has been shown, later launches skip it
     * while the class stays loaded.
     */
    public static boolean attentionShown = false;
    public static boolean dialogConfirmed = false;

    /**
     * True when at least two characters follow the first dot: "12.3" leaves ".3" (length 2) and
     * gives false, while "12.34" leaves ".34" and gives true. Callers use it to refuse input past
     * two decimal places; any exception is logged and treated as false.
     */
    private boolean hasFullDecimals(String amount) {
        try {
            if (!amount.contains(".")) {
                return false;
            }

            String tempString = amount.substring(amount.indexOf("."));

            return tempString.length() >= 3;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Appends "00" unless the field is empty or "0", which instead resets to "0", or already holds
     * two decimals. "12" becomes "1,200" after regrouping; "1." becomes "1.00" and stays; "1.2"
     * becomes "1.200", which the check below trims to "1.20".
     */
    static void appendDoubleZero(ChequeNumberActivity activity) {
        String value = activity.getNumberText();

        if (value.equals("") || value.equals("0")) {
            activity.numberText.setText("0");
            return;
        }

        if (activity.hasFullDecimals(value)) {
            return;
        }

        activity.numberText.setText(value + "00");
        activity.formatWithCommas();

        try {
            String result = activity.getNumberText();
            if (!result.contains(".")) {
                return;
            }

            if (!result.endsWith(".")) {
                String[] splitted = result.split("\\.");
                if (splitted.length <= 1) {
                    return;
                }

                // Three fraction digits appear only when one decimal was already present before
                // the append, so dropping the last character leaves exactly two.
                if (result.length() > 0 && splitted[1].length() > 2) {
                    activity.numberText.setText(result.substring(0, result.length() - 1));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            activity.numberText.setText("0");
        }
    }

    /**
     * Chinese is written first because the optional conversion reads it back from chineseText.
     * When the lang_code string resource is "cn", the Chinese text goes through opencc4j's
     * toTraditional. Any exception, such as a parse failure, leaves both views showing "-" without
     * the copy icon.
     */
    static void updateAmountViews(ChequeNumberActivity activity) {
        try {
            activity.updateChinese();
            activity.updateEnglish();

            final String lang = activity.getString(R.string.lang_code);
            if (lang.equals("cn")) {
                String newText = ZhConverterUtil.toTraditional(activity.chineseText.getText().toString());
                activity.chineseText.setText(newText);
            }
        } catch (Exception e) {
            e.printStackTrace();
            activity.chineseText.setText("-");
            activity.englishText.setText("-");
            activity.chineseText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            activity.englishText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    /**
     * A field holding exactly "0" is replaced by the digit rather than appended to, so no leading
     * zero forms and pressing 0 keeps "0". Other values gain the digit unless two decimals are
     * already present, and are then regrouped with commas.
     */
    static void appendDigit(ChequeNumberActivity activity, int digit) {
        String value = activity.getNumberText();

        if (value.equals("0")) {
            activity.numberText.setText(String.valueOf(digit));
        } else {
            if (activity.hasFullDecimals(value)) {
                return;
            }

            activity.numberText.setText(value + digit);
            activity.formatWithCommas();
        }
    }

    /**
     * Splits the comma-free amount into a whole part and a fraction rounded to two places, turns
     * each into digit-unit pairs with ConvertDigits, then collapses zeros and redundant units. For
     * 1005.3 the raw text is 壹仟零佰零拾伍元 followed by 叁角零分整, and the cleanup below reduces it to
     * 壹仟零伍元叁角整.
     */
    private void updateChinese() {
        String inputStr = numberText.getText().toString().replace(",", "");
        if (inputStr.length() > 0) {
            double amount = Double.parseDouble(inputStr);
            long integerPlaces = (long) Math.floor(amount);
            double fractionPlaces = amount - integerPlaces;
            // Formatting to two places and parsing back removes binary noise left by the
            // subtraction, so 0.3 yields 30 cents after rounding.
            fractionPlaces = Double.parseDouble(String.format(Locale.US, "%.2f", fractionPlaces));

            String floor = String.valueOf(integerPlaces);
            floor = ConvertDigits(1, floor);

            int fractionValue = (int) Math.round(fractionPlaces * 100);
            // With no cents the wording ends in 整. When only the cents digit is zero, as 30 gives
            // 叁角零分, 整 is appended after the fraction instead.
            if (fractionValue == 0) {
                floor = floor + "整";
            } else {
                String fraction = ConvertDigits(2, String.valueOf(fractionValue));
                if (fraction.endsWith("零分")) {
                    fraction = fraction + "整";
                }
                floor = floor + fraction;
            }

            String tempResult = floor;
            String tempValue;

            if ("".equals(tempResult)) {
                tempValue = "";
            } else {
                // drop leading zero digits together with their units
                while (true) {
                    // Each leading 零 is followed by one unit character, so two characters go at a
                    // time: a zero whole part, as in 0.5, turns 零元伍角零分整 into 伍角零分整. If nothing
                    // remains, the result is 零.
                    if (tempResult.charAt(0) == '零') {
                        tempResult = tempResult.substring(2);
                        if (tempResult.length() == 0) {
                            tempValue = "零";
                            break;
                        }
                    } else {
                        // First 零仟, 零佰 and 零拾 become a bare 零. Then runs of 零 shrink to one, 零
                        // before 億, 萬 or 元 is dropped, and 零角 and 零分 disappear. For 100000000 this
                        // gives 壹億萬元整, and the final replace makes it 壹億元整 because the 萬 group was
                        // all zeros.
                        String[] firstNames = {"零仟", "零佰", "零拾"};
                        String[] secondNames = {"零億", "零萬", "零元"};
                        String[] thirdNames = {"億", "萬", "元"};
                        String[] fourthNames = {"零角", "零分"};

                        for (int x = 0; x < 3; x++) {
                            tempResult = tempResult.replaceAll(firstNames[x], "零");
                        }

                        for (int x = 0; x < 3; x++) {
                            tempResult = tempResult.replaceAll("零零零", "零");
                            tempResult = tempResult.replaceAll("零零", "零");
                            tempResult = tempResult.replaceAll(secondNames[x], thirdNames[x]);
                        }

                        for (int x = 0; x < 2; x++) {
                            tempResult = tempResult.replaceAll(fourthNames[x], "");
                        }
                        tempValue = tempResult.replaceAll("億萬", "億");
                        break;
                    }
                }
            }

            // An amount of zero reduces to 整 alone (零元整 minus its leading 零元), which is shown as
            // "-" with no copy icon.
            if (tempValue.equals("") || tempValue.equals("整")) {
                chineseText.setText("-");
                chineseText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            } else {
                chineseText.setText(tempValue);
                chineseText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_action_copy_text, 0);
            }
        } else {
            chineseText.setText("-");
            chineseText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    /**
     * Builds the English wording from the whole units with their dollar words, then the cents,
     * then " only", and finally capitalises every word except "and". For 1005.30 this yields "One
     * Thousand and Five Dollars and Thirty Cents Only"; an empty or zero amount shows "-".
     */
    private void updateEnglish() {
        String inputStr = numberText.getText().toString().replace(",", "");
        if (inputStr.length() > 0 && Double.parseDouble(inputStr) != 0) {
            double amount = Double.parseDouble(inputStr);
            long integerPlaces = (long) Math.floor(amount);
            double fractionPlaces = amount - integerPlaces;

            // numberToWords leaves leading, trailing and doubled "and"s and spaces. For example,
            // 1000005 comes back as " and one million  and five and ". The trims and replaces here
            // and the two checks below reduce that to "one million and five".
            String value1 = numberToWords(integerPlaces).trim().replaceAll(" and  and ", " and ").replaceAll("  ", " ").trim();
            if (value1.startsWith("and ")) {
                value1 = value1.substring("and ".length());
            }

            if (value1.endsWith(" and")) {
                value1 = value1.substring(0, value1.length() - " and".length());
            }

            // A whole part of zero, as in 0.45, drops out so the text starts with the cents;
            // exactly one takes the singular "dollar".
            if (value1.equals("zero")) {
                value1 = "";
            } else if (value1.equals("one") && useDollarWords) {
                value1 += " dollar";
            } else {
                if (!value1.equals("one") || useDollarWords) {
                    if (useDollarWords) {
                        value1 += " dollars";
                    }
                }
            }

            String value2 = "";
            // Cents are rounded as in updateChinese. numberToWords puts " and " before values
            // under 100, which is stripped here, so 30 becomes "thirty cents" and 1 becomes "one
            // cent".
            if (fractionPlaces != 0) {
                fractionPlaces = Double.parseDouble(String.format(Locale.US, "%.2f", fractionPlaces));

                int cent = (int) Math.round(fractionPlaces * 100);

                if (!value1.equals("")) {
                    value1 += " and ";
                }

                value2 = numberToWords(cent);
                if (value2.startsWith(" and ")) {
                    value2 = value2.substring(" and ".length());
                }

                if (value2.equals("zero")) {
                    value2 = "";
                } else if (value2.equals("one")) {
                    value2 += " cent";
                } else {
                    value2 += " cents";
                }
            }

            value1 = value1 + value2;

            if (!value1.trim().equals("") && !value1.trim().equals("zero")) {
                value1 += " only";
            }

            // Splitting on single spaces can yield empty tokens where two spaces met; each adds a
            // lone space rather than a capitalised word.
            String[] splitted = value1.split(" ");

            StringBuffer finalValue1 = new StringBuffer();
            for (int x = 0; x != splitted.length; x++) {
                String word = splitted[x];

                if (!word.equals("and")) {
                    if (word.length() != 0) {
                        word = word.substring(0, 1).toUpperCase(Locale.US) + word.substring(1);
                    }
                    word = " " + word;
                } else {
                    word = " " + word;
                }

                finalValue1.append(word);
            }

            value1 = finalValue1.toString();
            value1 = value1.trim();

            englishText.setText(value1);
            englishText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_action_copy_text, 0);
        } else {
            englishText.setText("-");
            englishText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    /**
     * Gives words for 0 to 999. Under 100 the result starts with " and " (5 gives " and five", 0
     * gives " and zero"), which callers strip. A round hundred gives "three hundred", a
     * last-two-digits value under 10 adds "and" ("one hundred and five"), and anything else joins
     * directly ("three hundred forty-five").
     */
    private static String convertHundreds(long amount) {
        String hundreds = onesWords[(int) (amount) / 100] + " hundred";
        long tensValue = amount % 100;
        String tens;
        if (tensValue < 20) {
            tens = onesWords[(int) tensValue];
        } else {
            tens = tensWords[(int) (tensValue / 10 - 2)];
            long lastDigit = tensValue % 10;
            if (lastDigit != 0) {
                tens += "-" + onesWords[(int) lastDigit];
            }
        }

        if (amount <= 99) {
            return " and " + tens;
        }
        if (tensValue == 0) {
            return hundreds;
        }
        if (amount < 100) {
            return hundreds + " " + tens;
        }
        if (tensValue < 10) {
            return hundreds + " and " + tens;
        }
        return hundreds + " " + tens;
    }

    /**
     * Negative values get a "Minus " prefix. Above 999 the value is cut into groups of three
     * digits from the right. Each non-zero group is converted, given its scale word and placed
     * before the words built so far, while a zero group appends " and " to them. The output
     * therefore keeps stray "and"s and double spaces, which updateEnglish removes.
     */
    public static String numberToWords(long amount) {
        if (amount < 0) {
            return "Minus " + numberToWords(-amount);
        }
        if (amount <= 999) {
            return convertHundreds(amount);
        }

        String result = null;

        int scaleIndex = 0;
        String hundredScaleResult = null;
        while (amount > 0) {
            long mod1000 = amount % 1000;
            if (mod1000 != 0) {
                String scale = "";
                if (scaleIndex > 0) {
                    scale = " " + scaleWords[scaleIndex - 1];
                }

                // For 1005 the first pass yields " and five" and the second " and one thousand
                // and five".
                hundredScaleResult = convertHundreds(mod1000);

                if (scaleIndex > 0) {
                    hundredScaleResult += " " + scaleWords[scaleIndex - 1];
                }
                if (result != null) {
                    hundredScaleResult += " " + result;
                }

                result = hundredScaleResult;
            } else {
                if (result != null) {
                    result += " and ";
                }
            }

            amount /= 1000;
            scaleIndex++;
        }
        return result;
    }

    /**
     * Returns the displayed text with its commas; callers that parse it strip the commas first.
     */
    final String getNumberText() {
        return this.numberText.getText().toString();
    }

    /**
     * Pairs each digit with a unit chosen by its distance from the right end. Mode 1 uses the
     * whole-number units (元 for the last digit, up to 13 digits), mode 2 uses 分 then 角 (at most
     * two digits), and any other mode returns an empty string. Zeros keep their units, so "305"
     * gives 叁佰零拾伍元. Input must be ASCII digits only.
     */
    public static String ConvertDigits(int mode, String digits) {
        String[] digitFormCN = {"零", "壹", "貳", "叁", "肆", "伍", "陸", "柒", "捌", "玖"};
        String result = "";
        String[] floorUnitCN = {"元", "拾", "佰", "仟", "萬", "拾", "佰", "仟", "億", "拾", "佰", "仟", "萬"};
        String[] decimalUnitCN = {"分", "角"};

        int len = digits.length();
        for (int x = 0; x < len; x++) {
            if (mode == 1) {
                result = result + digitFormCN[digits.charAt(x) - '0'];
                result += floorUnitCN[len - x - 1];
            } else if (mode == 2) {
                result += digitFormCN[digits.charAt(x) - '0'];
                result += decimalUnitCN[len - x - 1];
            }
        }
        return result;
    }

    /**
     * Regroups the whole part with "#,###" and appends the fraction digits exactly as typed, so
     * "1234567.50" becomes "1,234,567.50". With no dot, or a dot at the end, only the whole part
     * is written back, so a trailing dot is dropped. The text must parse as a number once commas
     * are removed.
     */
    final void formatWithCommas() {
        String inputStr = getNumberText().replace(",", "");
        double amount = Double.parseDouble(inputStr);
        long integerPlaces = (long) Math.floor(amount);

        if (!inputStr.contains(".") || inputStr.endsWith(".")) {
            String pattern = "#,###";
            DecimalFormat formatter = new DecimalFormat(pattern);
            String formatted = formatter.format(integerPlaces);

            this.numberText.setText(formatted);
            return;
        }

        String[] splitted = inputStr.split("\\.");
        String pattern1 = "#,###";
        DecimalFormat formatter1 = new DecimalFormat(pattern1);

        String result = formatter1.format(integerPlaces);
        if (splitted.length > 1) {
            result += "." + splitted[1];
        }
        this.numberText.setText(result);
    }

    /**
     * The size check runs before the append, so a press is ignored once the limit is reached; both
     * spelled-out views are refreshed after every accepted digit.
     */
    private void bindDigitButton(Button button, final int digit) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isTooLarge()) {
                    return;
                }

                appendDigit(ChequeNumberActivity.this, digit);
                updateAmountViews(ChequeNumberActivity.this);
            }
        });
    }

    /**
     * Blocks input when the comma-free text is longer than 12 characters, or when there is no dot
     * and the whole part already has 9 digits. So "123456789" accepts no more digits, while
     * "12345678.9" can still take a second decimal. A parse failure, such as on empty text, is
     * logged and counts as not too large.
     */
    public boolean isTooLarge() {
        try {
            String inputStr = numberText.getText().toString().replace(",", "");
            if (inputStr.length() > 12) {
                return true;
            }

            double amount = Double.parseDouble(inputStr);
            long integerPlaces = (long) Math.floor(amount);

            if (!inputStr.contains(".") && String.valueOf(integerPlaces).length() >= 9) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * True only when the last character of the displayed text is a dot; empty text gives false.
     */
    protected boolean endsWithDot() {

        String amountStrTemp1 = getNumberText();
        if (amountStrTemp1.length() == 0) {
            return false;
        }

        String amountStrTemp2 = amountStrTemp1.substring(amountStrTemp1.length() - 1, amountStrTemp1.length());

        if (amountStrTemp2.endsWith(".")) {
            return true;
        }
        return false;
    }

    /**
     * Scans from the last character back to index 1 and reports whether a dot appears before any
     * of the operator signs +, −, × or ÷. Meeting an operator first, or finding neither, gives
     * false. Index 0 is never examined, so a one-character text gives false.
     */
    protected boolean hasDecimalPoint() {
        String origStringTemp = numberText.getText().toString();
        if (origStringTemp.length() <= 0) {
            return false;
        }

        for (int x = origStringTemp.length() - 1; x != 0; x--) {
            String tempChar = String.valueOf(origStringTemp.charAt(x));
            if (tempChar.equals("+") || tempChar.equals("\u2212") || tempChar.equals("\u00D7") || tempChar.equals("\u00F7")) {
                return false;
            }

            if (tempChar.equals(".")) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.applyThemeToActivity(context, ChequeNumberActivity.this);

        // Indexes 1 and 4 both give HK$, and only index 6 (RM) switches off the dollar words. Any
        // other value falls back to "$" with the default wording.
        if (AppPreferences.publicHolidayIndex == 1) {
            currencySymbol = "HK$";
        } else if (AppPreferences.publicHolidayIndex == 2) {
            useDollarWords = true;
            currencySymbol = "NT$";
        } else if (AppPreferences.publicHolidayIndex == 3) {
            useDollarWords = true;
            currencySymbol = "¥";
        } else if (AppPreferences.publicHolidayIndex == 4) {
            useDollarWords = true;
            currencySymbol = "HK$";
        } else if (AppPreferences.publicHolidayIndex == 5) {
            useDollarWords = true;
            currencySymbol = "S$";
        } else if (AppPreferences.publicHolidayIndex == 6) {
            useDollarWords = false;
            currencySymbol = "RM";
        } else {
            currencySymbol = "$";
        }

        final ActionBar ab = this.getSupportActionBar();
        ab.setDisplayShowHomeEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);

        this.setTitle(getString(R.string.action_cheque_number));
        this.setContentView(R.layout.activity_cheque_generator);

        numberText = (TextView) this.findViewById(R.id.txtNumber);
        chineseText = (TextView) this.findViewById(R.id.tvChinese);
        englishText = (TextView) this.findViewById(R.id.tvEnglish);
        symbolText = (TextView) this.findViewById(R.id.tvSymbol);
        symbolText.setText(currencySymbol);

        clearButton = (Button) this.findViewById(R.id.btnClear);
        backButton = (Button) this.findViewById(R.id.btnBack);

        button0 = (Button) this.findViewById(R.id.btn0);
        button1 = (Button) this.findViewById(R.id.btn1);
        button2 = (Button) this.findViewById(R.id.btn2);
        button3 = (Button) this.findViewById(R.id.btn3);
        button4 = (Button) this.findViewById(R.id.btn4);
        button5 = (Button) this.findViewById(R.id.btn5);
        button6 = (Button) this.findViewById(R.id.btn6);
        button7 = (Button) this.findViewById(R.id.btn7);
        button8 = (Button) this.findViewById(R.id.btn8);
        button9 = (Button) this.findViewById(R.id.btn9);
        button00 = (Button) this.findViewById(R.id.btn00);
        buttonDot = (Button) this.findViewById(R.id.btnDot);

        clearButton.setTextColor(Color.WHITE);
        backButton.setTextColor(Color.WHITE);
        button0.setTextColor(Color.WHITE);
        button1.setTextColor(Color.WHITE);
        button2.setTextColor(Color.WHITE);
        button3.setTextColor(Color.WHITE);
        button4.setTextColor(Color.WHITE);
        button5.setTextColor(Color.WHITE);
        button6.setTextColor(Color.WHITE);
        button7.setTextColor(Color.WHITE);
        button8.setTextColor(Color.WHITE);
        button9.setTextColor(Color.WHITE);
        button00.setTextColor(Color.WHITE);
        buttonDot.setTextColor(Color.WHITE);

        // appendDigit replaces this lone "0" with the first digit pressed.
        numberText.setText("0");
        chineseText.setText("-");
        englishText.setText("-");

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

        // The 00, dot, back and clear keys, and taps on either spelled-out view, are handled by
        // separate listener classes, each given this activity.
        button00.setOnClickListener(new ChequeSaveClickListener(this));
        buttonDot.setOnClickListener(new ChequeDotClickListener(this));
        backButton.setOnClickListener(new ChequeNumberClickListener(this));
        clearButton.setOnClickListener(new ClearChequeListener(this));
        chineseText.setOnClickListener(new CopyTextClickListener(this));
        englishText.setOnClickListener(new CopyTextClickListener2(this));

        // The flag is set right after the dialog is shown, not when it is dismissed, so the notice
        // appears at most once while the class stays loaded.
        if (!attentionShown) {
            String title = context.getString(R.string.attention);
            String message = context.getString(R.string.for_reference_only);
            String buttonTxt = context.getString(R.string.ok);
            ChequeDialogConfirmListener dialogListener = new ChequeDialogConfirmListener(this);
            AppUtils.showMessageDialog(context, title, message, buttonTxt, dialogListener);
            attentionShown = true;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Up navigation finishes the activity; the item is still passed to the superclass
        // afterwards.
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // Keeps the shared MainActivity.isForeground flag in step with this screen's visibility;
        // onResume sets it back to true.
        MainActivity.isForeground = false;

        super.onPause();
    }

    @Override
    protected void onResume() {
        MainActivity.isForeground = true;

        super.onResume();
    }

    /**
     * Removes the last character, so "12" gives "1". A one-character value such as "5" becomes "0"
     * rather than empty, and empty text is left unchanged.
     */
    protected void deleteLast() {
        String str = getNumberText();
        if (str.length() == 1) {
            numberText.setText("0");
        } else if (str.length() > 0) {
            String newText = str.substring(0, str.length() - 1);
            numberText.setText(newText);
        }
    }
}
