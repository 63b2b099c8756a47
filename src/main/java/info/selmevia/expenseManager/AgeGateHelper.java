/*
 * Collects and checks a birth date through a bottom-sheet dialog, stores it as a timestamp in
 * AppPreferences, and answers age questions from that stored value; it also holds permission
 * helpers, date arithmetic and account balance queries. showAgeGateDialog makes focus jump forward
 * as the fields fill and fills and expands values on Done. On OK it runs validateBirthDateFields,
 * which calls isPlausibleBirthDate before anything is saved. The balance methods share one lazily
 * created static ExpenseDatabaseHelper, built from the first context passed in.
 */
package info.selmevia.expenseManager;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputEditText;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class AgeGateHelper
{

    /**
     * Month, day and year are joined with slashes after AppUtils.padLeadingZero and parsed with a
     * non-lenient formatter, so an impossible day such as the 31st of April throws ParseException
     * and returns false. A date that parses must also fall outside the current year, not be after
     * today, and lie between 1095 and 70000 days before now.
     */
    private static boolean isPlausibleBirthDate(String day, String month, String year)
    {
        if(TextUtils.isEmpty(day) || TextUtils.isEmpty(month) || TextUtils.isEmpty(year)) {
            return false;
        }
        SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        // Non-lenient parsing rejects out-of-range parts instead of rolling them over into the
        // next month or year.
        formatter.setLenient(false);
        try
        {
            formatter.parse(AppUtils.padLeadingZero(month)+"/"+AppUtils.padLeadingZero(day)+"/"+year);
        }
        catch (ParseException e)
        {
            e.printStackTrace();
            return false;
        }

        int intDay = Integer.parseInt(day);
        int intMonth = Integer.parseInt(month);
        int intYear = Integer.parseInt(year);

        // Truncated to midnight so the after() test below compares calendar dates rather than
        // times of day.
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);

        int todayYear = today.get(Calendar.YEAR);
        int todayMonth = today.get(Calendar.MONTH) + 1;
        int todayDay = today.get(Calendar.DAY_OF_MONTH);

        // Any birth year equal to the current year is refused, even before the day count is
        // checked.
        if(intYear == todayYear)
        {
            // fake birthday
            return  false;
        }
        else if(intMonth > 12)
        {
            // fake birthday
            return  false;
        }

        // Built at midnight with the month shifted to Calendar's zero-based form, so June, entered
        // as 6, is stored as 5.
        Calendar birthday = Calendar.getInstance();
        birthday.set(Calendar.YEAR, intYear);
        birthday.set(Calendar.MONTH, intMonth-1);
        birthday.set(Calendar.DAY_OF_MONTH, intDay);
        birthday.set(Calendar.HOUR_OF_DAY, 0);
        birthday.set(Calendar.MINUTE, 0);
        birthday.set(Calendar.SECOND, 0);
        birthday.set(Calendar.MILLISECOND, 0);

        if(birthday.after(today))
        {
            return false;
        }

        // Measured against the current moment rather than the midnight-truncated today, then cut
        // down to whole days by daysBetween.
        long diffInDays = daysBetween(birthday, Calendar.getInstance());

        // 1095 days is three 365-day years; a birth date 1000 days ago returns false here.
        final int MININUM_DAYS = 365 * 3;
        if(diffInDays < MININUM_DAYS)
        {
            return false;
        }

        // 70000 days is about 191 years, so a year such as 1700 is turned away.
        final int MAXIMUM_DAYS = 70000;
        if(diffInDays > MAXIMUM_DAYS)
        {
            return false;
        }

        return true;
    }

    /**
     * Returns false when no birth date is stored, marked by Long.MAX_VALUE. Otherwise it compares
     * the whole days since the stored timestamp with years * 365, which ignores leap days.
     * Example: years 18 gives 6570, and because the test is strictly greater, exactly 6570 days
     * still returns false.
     */
    public static boolean isOlderThanYears(int years)
    {
        if (AppPreferences.ageCheckBirthdateTimestamp == Long.MAX_VALUE) return false;
        Calendar today = Calendar.getInstance();
        Calendar birthday = Calendar.getInstance();
        birthday.setTimeInMillis(AppPreferences.ageCheckBirthdateTimestamp);

        long diffInDays = daysBetween(birthday, today);

        final int MININUM_DAYS = years * 365;
        if(diffInDays > MININUM_DAYS)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Shared by the balance methods and created on first use from whichever context arrives first;
     * nothing here resets it afterwards.
     */
    private static ExpenseDatabaseHelper dbHelper;
    /**
     * Returns true only when all three fields are digits, the year has at least four characters
     * and isPlausibleBirthDate accepts the date. Null views or any exception give false. Checks
     * run in order: all fields empty focuses the month and opens the keyboard with no error shown;
     * a missing day or month shows the invalid-date message; a year under four characters is
     * selected and shows the year error.
     */
    static boolean validateBirthDateFields(Context context, TextView tvErrorMessage, TextInputEditText txtMonth, TextInputEditText txtDay, TextInputEditText txtYear)
    {
        if(tvErrorMessage == null || txtDay == null || txtMonth == null || txtYear == null)
        {
            return false;
        }
        try
        {
            // Hidden first so a message left from an earlier attempt never stays beside a new
            // result.
            tvErrorMessage.setVisibility(View.GONE);

            String yearText = getTextOrEmpty(txtYear);
            String monthText = getTextOrEmpty(txtMonth);
            String dayText = getTextOrEmpty(txtDay);

            if(dayText.length() == 0 && monthText.length() == 0 && yearText.length() == 0)
            {
                txtMonth.requestFocus();
                int delay = 300;
                // ShowKeyboardRunnable runs 300 ms later on the main looper and does nothing if
                // the activity is finishing by then.
                new Handler(Looper.getMainLooper()).postDelayed(new ShowKeyboardRunnable(context), delay);
            }
            else if(dayText.length() == 0 || monthText.length() == 0)
            {
                tvErrorMessage.setVisibility(View.VISIBLE);
                tvErrorMessage.setText(context.getString(R.string.please_enter_valid_date));
            }
            else if(yearText.length() < 4)
            {
                // Selecting the year text lets the next keystroke replace a short entry such as
                // 199.
                txtYear.selectAll();
                tvErrorMessage.setVisibility(View.VISIBLE);
                tvErrorMessage.setText(context.getString(R.string.year_error));
            }
            else if(TextUtils.isDigitsOnly(monthText) && TextUtils.isDigitsOnly(dayText) && TextUtils.isDigitsOnly(yearText) )
            {
                if(!isPlausibleBirthDate(dayText, monthText, yearText))
                {
                    tvErrorMessage.setVisibility(View.VISIBLE);
                    tvErrorMessage.setText(context.getString(R.string.please_enter_your_real_birthday));
                }
                else
                {
                    tvErrorMessage.setVisibility(View.GONE);
                    return true;
                }
            }
            else if(yearText.length() < 4)
            {
                tvErrorMessage.setVisibility(View.VISIBLE);
                tvErrorMessage.setText(context.getString(R.string.please_enter_valid_date));
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Income minus expense for one account, divided by 100 to give currency units. Example: income
     * 150000 and expense 42550 give 107450, returned as 1074.5.
     */
    public static double getAccountAmount(Context context, int accountId)
    {
        if(dbHelper == null)
        {
            dbHelper = new ExpenseDatabaseHelper(context);
        }
        // The id is concatenated into an IN clause; accountId 3 gives " accountIdfk IN (3)".
        String whereClause = " accountIdfk IN (" + accountId + ")";
        long lExpense = dbHelper.getBalance(whereClause, true);
        long lIncome = dbHelper.getBalance(whereClause, false);
        long balance = lIncome - lExpense;

        return (double) balance / 100f;
    }

    /**
     * Performs the same income-minus-expense calculation as getAccountAmount, but for the account
     * that getDefaultAccount returns.
     */
    public static double getTotalAmount(Context context)
    {
        if(dbHelper == null)
        {
            dbHelper = new ExpenseDatabaseHelper(context);
        }
        Account account = dbHelper.getDefaultAccount();
        String whereClause = " accountIdfk IN (" + account.id + ")";
        long lExpense = dbHelper.getBalance(whereClause, true);
        long lIncome = dbHelper.getBalance(whereClause, false);
        long balance = lIncome - lExpense;

        return (double) balance / 100f;
    }

    /**
     * Like getAccountAmount, but both totals come from getBalanceUntil with the given calendar,
     * and the clause uses equality rather than IN.
     */
    public static double getAccountAmountAtDate(Context context, Calendar calendar, int accountId)
    {
        if(dbHelper == null)
        {
            dbHelper = new ExpenseDatabaseHelper(context);
        }
        String whereClause = " accountIdfk = " + accountId + "";
        long lExpense = dbHelper.getBalanceUntil(whereClause, true, calendar);
        long lIncome = dbHelper.getBalanceUntil(whereClause, false, calendar);
        long balance = lIncome - lExpense;

        return (double) balance / 100f;
    }

    /**
     * Argument order does not matter because of Math.abs, and toDays truncates, so 47 hours apart
     * counts as 1 day.
     */
    public static long daysBetween(Calendar startDate, Calendar endDate)
    {
        long end = endDate.getTimeInMillis();
        long start = startDate.getTimeInMillis();
        return TimeUnit.MILLISECONDS.toDays(Math.abs(end - start));
    }

    /**
     * Returns the field text, or an empty string when the text is null or reading it throws, so
     * callers can call length() without a null check.
     */
    private static String getTextOrEmpty(TextInputEditText input)
    {
        String output = "";
        try
        {
            if(input.getText() != null)
            {
                output = input.getText().toString();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return output;
    }

    /**
     * Builds a calendar for the given day, month (1 to 12) and year, moving the day back to the
     * last day that exists in that month. Days below 28 exist in every month and are set directly.
     * The time of day stays at the current time in every case.
     */
    public static Calendar getLastValidDate(int day, int month, int year)
    {
        if(day < 28)
        {
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.DAY_OF_MONTH, day);
            cal.set(Calendar.MONTH, month-1);
            cal.set(Calendar.YEAR, year);
            return cal;
        }

        // step back from the given day until it forms a real date in that month
        while (true)
        {
            // Example: day 31, month 2, year 2023 tries 31/02, 30/02 and 29/02, which the strict
            // parser rejects, and stops at 28.
            String input = AppUtils.formatTwoDigits(day) + "/" + AppUtils.formatTwoDigits( month) + "/" + year;
            boolean isValid = false;
            if(input != null)
            {
                // Strict parsing is the only validity test; a parse failure leaves isValid false
                // so the loop tries one day earlier.
                SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
                format.setLenient(false);
                try
                {
                    format.parse(input);
                    isValid = true;
                }
                catch (ParseException e)
                {
                }
            }

            if(isValid)
            {
                break;
            }
            day--;
        }

        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.DAY_OF_MONTH, day);
        cal.set(Calendar.MONTH, month-1);
        cal.set(Calendar.YEAR, year);

        return cal;
    }

    /**
     * Returns true below API 23 and also when context or permissions is null; otherwise it returns
     * false at the first permission not yet granted.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (PermissionChecker.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Runs after straight away when every permission is held. Otherwise only permissions[0]
     * decides the rationale check: when Android reports that a rationale should be shown, the
     * dialog's Grant button gets a PermissionRequestListener with the request code; otherwise the
     * same message is shown with an AppSettingsListener.
     */
    public static void requestPermissionsWithRationale(Activity context, Runnable after, String whyAskPermission, int PERMISSION_REQUEST_CODE, String... permissions) {
        if (hasPermissions(context, permissions)) {
            after.run();
        } else {
            if (ActivityCompat.shouldShowRequestPermissionRationale(context, permissions[0])) {
                try
                {
                    showPermissionDialog(context, whyAskPermission, new PermissionRequestListener(context, permissions, PERMISSION_REQUEST_CODE));
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            } else {
                showPermissionDialog(context, whyAskPermission, new AppSettingsListener(context));
            }
        }
    }

    /**
     * Grant runs the supplied listener and Cancel uses NoOpClickListener2; the dialog is built and
     * shown at once.
     */
    public static void showPermissionDialog(Context context, String message, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(context.getString(R.string.grant), listener)
                .setNegativeButton(context.getString(R.string.cancel), new NoOpClickListener2())
                .create().show();
    }

    public static void showAgeGateDialog(final Context context, final Runnable todoIfAgeVerified, final Runnable after, final boolean outsideEea)
    {
        if(context == null)
        {
            return;
        }

        final BottomSheetDialog dialog = new BottomSheetDialog(context, R.style.BottomSheetDialog);
        dialog.setContentView(R.layout.bottom_sheet_age_gate_dialog);
        // With cancelable off, back presses and outside taps do not close the sheet; in this
        // method only a successful OK dismisses it.
        dialog.setCancelable(false);

        Toolbar toolbar = (Toolbar) dialog.findViewById(R.id.toolbar);
        Button btnAgeOk = (Button) dialog.findViewById(R.id.btnAgeOk);
        final TextInputEditText txtMonth = (TextInputEditText) dialog.findViewById(R.id.txtMonth);
        final TextInputEditText txtDay = (TextInputEditText) dialog.findViewById(R.id.txtDay);
        final TextInputEditText txtYear = (TextInputEditText) dialog.findViewById(R.id.txtYear);
        final TextView tvErrorMessage = dialog.findViewById(R.id.tvErrorMessage);


        // Holds the last text seen in month and day, so the watchers can tell deleting (text
        // shorter than before) from typing and skip auto-advance while the user deletes.
        final Hashtable<String, String> lastValues = new Hashtable<>();
        lastValues.put("txtMonth", "");
        lastValues.put("txtDay", "");

        // Set while Done fills empty fields with "01" so those setText calls do not trigger
        // auto-advance, and cleared once they are done.
        final FlagHolder flag = new FlagHolder();

        if (   txtDay == null
            || txtMonth == null
            || txtYear == null
            || tvErrorMessage == null
            || btnAgeOk == null
        ) {
            dialog.show();
            return;
        }

        txtMonth.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try
                {
                    if(flag.value)
                    {
                        return;
                    }
                    String previous = lastValues.get("txtMonth");
                    if(previous == null)
                    {
                        previous = "";
                    }
                    String current = s.toString();
                    // Deleting only records the new text; focus stays so the user can keep
                    // correcting the field.
                    if (previous.length() > current.length())
                    {
                        lastValues.put("txtMonth", s.toString());
                        return;
                    }
                    // Two characters complete the month. A single digit from 2 to 9 cannot begin a
                    // two-digit month, so it also moves on, while 0 or 1 waits for a possible
                    // second digit such as 12.
                    if (s.length() == 2)
                    {
                        txtDay.requestFocus();
                    }
                    else if
                    (
                        s.length() == 1
                        && TextUtils.isDigitsOnly(s)
                        && Integer.parseInt(s.toString()) > 1
                    )
                    {
                        txtDay.requestFocus();
                    }
                    lastValues.put("txtMonth", s.toString());
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        txtDay.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try
                {
                    if (flag.value) {
                        return;
                    }
                    String previous = lastValues.get("txtDay");
                    if(previous == null)
                    {
                        previous = "";
                    }
                    String current = s.toString();
                    if (previous.length() > current.length())
                    {
                        lastValues.put("txtDay", s.toString());
                        return;
                    }
                    // Same rule for the day: a single 4 to 9 cannot begin a two-digit day, while 0
                    // to 3 waits for a second digit such as 31.
                    if (s.length() == 2) {
                        txtYear.requestFocus();
                    } else if
                    (
                        s.length() == 1
                        && TextUtils.isDigitsOnly(s)
                        && Integer.parseInt(s.toString()) > 3
                    ) {
                        txtYear.requestFocus();
                    }
                    lastValues.put("txtDay", s.toString());
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // When a year was typed, Done fills an empty day or month with 01, expands a two-digit
        // year, then validates so any error appears at once. Returning false leaves the event
        // unconsumed, so the keyboard's default Done handling still runs.
        txtYear.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                tvErrorMessage.setVisibility(View.GONE);

                if(actionId == EditorInfo.IME_ACTION_DONE)
                {
                    try
                    {
                        String svDay = txtDay.getText().toString().trim();
                        String svMonth = txtMonth.getText().toString().trim();
                        String svYear = v.getText().toString().trim();
                        if (!TextUtils.isEmpty(svYear))
                        {
                            flag.value = true;
                            if (TextUtils.isEmpty(svDay))
                            {
                                txtDay.setText("01");
                            }
                            if (TextUtils.isEmpty(svMonth))
                            {
                                txtMonth.setText("01");
                            }
                            flag.value = false;
                        }

                        // expand two-digit years
                        if (TextUtils.isDigitsOnly(svYear) && svYear.length() > 0) {
                            // Example: 85 becomes 1985, and 7 or 07 becomes 2007. Values from 15
                            // to 49, and three-digit years, are left as typed and then fail the
                            // four-character check.
                            int year = Integer.parseInt(svYear);
                            if (year >= 50 && year < 100) {
                                txtYear.setText("19" + svYear);
                                // The cursor moves to the end and focus moves to OK, so the user
                                // can confirm without editing the year again.
                                txtYear.setSelection(txtYear.getText().length());
                                btnAgeOk.requestFocus();
                            } else if (year >= 0 && year < 15) {
                                year = 2000 + year;
                                txtYear.setText(year + "");
                                txtYear.setSelection(txtYear.getText().length());
                                btnAgeOk.requestFocus();
                            }
                        }
                        validateBirthDateFields(context, tvErrorMessage, txtMonth, txtDay, txtYear);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                return false;
            }
        });

        btnAgeOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try
                {
                    // Toolbar visibility follows the current orientation each time OK is pressed:
                    // hidden in landscape, shown in portrait.
                    if(!AppUtils.isPortrait(context))
                    {
                        toolbar.setVisibility(View.GONE);
                    }
                    else
                    {
                        toolbar.setVisibility(View.VISIBLE);
                    }

                    tvErrorMessage.setVisibility(View.GONE);
                    {
                        if(!validateBirthDateFields(context, tvErrorMessage, txtMonth, txtDay, txtYear))
                        {
                            return;
                        }
                        else
                        {
                            String svDay = txtDay.getText().toString().trim();
                            String svMonth = txtMonth.getText().toString().trim();
                            String svYear = txtYear.getText().toString().trim();
                            // Midnight of the entered date in the device's time zone. Validation
                            // has already parsed these same digit strings as integers, so the
                            // parseInt calls here get the same values.
                            Calendar cal = Calendar.getInstance();
                            cal.set(Calendar.HOUR_OF_DAY, 0);
                            cal.set(Calendar.MINUTE, 0);
                            cal.set(Calendar.SECOND, 0);
                            cal.set(Calendar.MILLISECOND, 0);
                            cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(svDay));
                            cal.set(Calendar.MONTH, Integer.parseInt(svMonth)-1);
                            cal.set(Calendar.YEAR, Integer.parseInt(svYear));
                            long timestamp = cal.getTimeInMillis();
                            if(context != null)
                            {
                                try
                                {
                                    AppPreferences.getInstance(context).setAgeCheckBirthdateTimestamp(timestamp);
                                    AppPreferences.getInstance(context).setOutsideEea(outsideEea);
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                            }

                            // When the context is not an AppCompatActivity or is finishing, the
                            // callbacks are skipped, but the date stays saved and the sheet is
                            // still dismissed.
                            if(context != null && context instanceof AppCompatActivity)
                            {
                                if (!((AppCompatActivity) context).isFinishing()) {
                                    if(todoIfAgeVerified != null)
                                    {
                                        todoIfAgeVerified.run();
                                    }
                                    if(after != null)
                                    {
                                        after.run();
                                    }
                                }
                            }
                            dialog.dismiss();
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });

        dialog.show();
    }
}
