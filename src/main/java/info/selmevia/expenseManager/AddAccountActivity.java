/*
 * Shows a form that creates a new account or edits a stored one, writes it through
 * ExpenseDatabaseHelper and closes. onCreate reads the "id" and "bfirst" intent extras, binds the
 * views and loads all currencies into the spinner. For an edit, it also fills the form from the
 * stored account. Saving runs saveAccount, from the action bar item or from
 * AddAccountSaveClickListener. saveAccount validates the name and both budgets, then inserts when
 * accountId is still -999 and otherwise updates the loaded account. The activity result stays
 * RESULT_CANCELED until a save succeeds.
 */
package info.selmevia.expenseManager;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.android.lock.AppLockManager;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.List;

public class AddAccountActivity extends AppCompatActivity {
    private ExpenseDatabaseHelper dbHelper;
    private Context context = this;

    /**
     * -999 means no stored account. onCreate replaces it from the "id" extra, and a successful
     * insert replaces it with the new row id.
     */
    private int accountId = -999;
    /**
     * Loaded in onCreate for an edit and changed in place by saveAccount; after an insert it holds
     * the new record.
     */
    private Account account = null;
    private EditText accountNameEdit;
    private Switch includeInTotalSwitch;
    private Switch mainAccountSwitch;

    private Spinner currencySpinner;
    private FloatingActionButton saveButton;
    /**
     * The spinner lists currencies in this list's order, so a selected position maps straight to a
     * currency id.
     */
    private List<Currency2> currencies;
    EditText dayBudgetEdit;
    EditText monthBudgetEdit;
    /**
     * Used to show stored budgets. "####.##" prints at most two
     * fraction digits and no grouping, e.g. 1234.5 shows as "1234.5" and 12 as "12".
     */
    private DecimalFormat decimalFormat = new DecimalFormat("####.##");

    /**
     * Used as is only when onCreate gets no intent; otherwise the "bfirst" extra, default false,
     * replaces it. It changes the title, the first focused field and the result code.
     */
    private boolean initialSetup = true;

    /**
     * Marks the field with an error and a shake, and returns false, when its text is not a number
     * that parseAmount can read; blank text is accepted. "12abc" is refused, as parseAmount would
     * read it as 0.
     */
    static boolean checkNumberInput(AddAccountActivity addAccountActivity, EditText editText) {
        try {
            if (!editText.getText().toString().trim().equals("")) {
                Double.parseDouble(editText.getText().toString());
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            editText.setError(addAccountActivity.context.getString(R.string.please_enter_number));
            editText.startAnimation(AnimationUtils.loadAnimation(addAccountActivity.context, R.anim.shake));
            return false;
        }
        return true;
    }

    void saveAccount() {
        boolean cont = true;
        // Only an exactly empty name is refused; a name of spaces passes.
        if (accountNameEdit.getText().toString().equals("")) {
            cont = false;
            accountNameEdit.requestFocus();
            Toast.makeText(context, R.string.please_enter_account_name,
                    Toast.LENGTH_SHORT).show();
        }
        // A budget that is not a number keeps the screen open with its field's error.
        if (cont && !(checkNumberInput(this, dayBudgetEdit) & checkNumberInput(this, monthBudgetEdit))) {
            cont = false;
        }

        if (cont) {
            // Inserts when no account id was given; the else branch updates only when onCreate
            // loaded an account.
            if (accountId == -999){
                if (dbHelper == null) {
                    dbHelper = new ExpenseDatabaseHelper(context);
                }
                //insert
                int index = currencySpinner.getSelectedItemPosition();
                int currencyId = currencies.get(index).id;
                int toInclude = includeInTotalSwitch.isChecked() ? 1 : 0;
                int toSetAsMain = mainAccountSwitch.isChecked() ? 1 : 0;
                String accountName = accountNameEdit.getText().toString();
                String note = "";
                long extraNum1 = 0;
                String description = "";

                long extraNumIncludeInTotal = toInclude;
                long extraNumIsMainAccount = toSetAsMain;
                double dDayBudget = parseAmount(dayBudgetEdit.getText().toString());
                double dMonthBudget = parseAmount(monthBudgetEdit.getText().toString());
                // Budgets are stored as whole numbers: the cast drops the fraction, e.g. "12.75"
                // becomes 12, and blank text becomes 0.
                long dayBudget = (long)dDayBudget;
                long monthBudget = (long)dMonthBudget;

                String extraText4 = "";
                String extraText5 = "";
                String extraText6 = "";

                Account acct = new Account();
                acct.name = accountName;
                acct.note = note;
                acct.description = description;
                acct.extraNum1 = extraNum1;
                acct.currencyId = currencyId;
                acct.extraText1 = "";
                acct.extraNum2 = 0;
                acct.extraText2 = "";
                acct.extraText3 = "";
                acct.includeInTotal = extraNumIncludeInTotal;
                acct.mainAccount = extraNumIsMainAccount;
                acct.dayBudget = dayBudget;
                acct.monthBudget = monthBudget;
                acct.extraText4 = extraText4;
                acct.extraText5 = extraText5;
                acct.extraText6 = extraText6;
                // The returned row id becomes accountId. Since account is set too, a later save
                // would take the update branch.
                this.accountId = (int)dbHelper.insertAccount(acct);
                acct.id = this.accountId;

                this.account = acct;
            } else if (this.account != null) {
                if (dbHelper == null) {
                    dbHelper = new ExpenseDatabaseHelper(context);
                }
                int index = currencySpinner.getSelectedItemPosition();
                int currencyId = currencies.get(index).id;
                int toInclude = includeInTotalSwitch.isChecked() ? 1 : 0;
                int toSetAsMain = mainAccountSwitch.isChecked() ? 1 : 0;
                String accountName = accountNameEdit.getText().toString();
                String note = "";
                long extraNum1 = 0;
                String description = "";

                long extraNumIncludeInTotal = toInclude;
                long extraNumIsMainAccount = toSetAsMain;
                double dDayBudget = parseAmount(dayBudgetEdit.getText().toString());
                double dMonthBudget = parseAmount(monthBudgetEdit.getText().toString());
                long dayBudget = (long) dDayBudget;
                long monthBudget = (long) dMonthBudget;

                String extraText4 = "";
                String extraText5 = "";
                String extraText6 = "";

                // Edits the loaded object in place, so fields not set here keep their loaded
                // values.
                Account acct = this.account;
                acct.name = accountName;
                acct.note = note;
                acct.description = description;
                acct.extraNum1 = extraNum1;
                acct.currencyId = currencyId;
                acct.extraText1 = "";
                acct.extraNum2 = 0;
                acct.extraText2 = "";
                acct.extraText3 = "";
                acct.includeInTotal = extraNumIncludeInTotal;
                acct.mainAccount = extraNumIsMainAccount;
                acct.dayBudget = dayBudget;
                acct.monthBudget = monthBudget;
                acct.extraText4 = extraText4;
                acct.extraText5 = extraText5;
                acct.extraText6 = extraText6;
                dbHelper.updateAccount(acct);
            }

            Toast.makeText(context, R.string.saving, Toast.LENGTH_LONG).show();

            // During initial setup the caller gets the code 9998 instead of RESULT_OK.
            if (!this.initialSetup) {
                setResult(RESULT_OK);
            } else {
                setResult(9998);
            }

            finish();
        }
    }

    /**
     * Returns 0.0 for blank text and for text that Double.parseDouble refuses, logging the
     * exception in that case; otherwise it returns the parsed value.
     */
    public Double parseAmount(String sAmount) {
        try {
            if (sAmount.trim().equals("")){
                return 0.0;
            }
            String.format("%f", Double.parseDouble(sAmount));
            return Double.parseDouble(sAmount);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return 0.0;
    }

    @Override
    public void finish() {
        if (this.accountNameEdit != null) {
            InputMethodManager imm = (InputMethodManager) getApplicationContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null)
                imm.hideSoftInputFromWindow(accountNameEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // apply theme
        AppUtils.applyThemeToActivity(this.context, this);

        // Default result, so leaving by back, home or cancel reports RESULT_CANCELED to the
        // caller.
        setResult(RESULT_CANCELED);

        if (getIntent() != null) {
            this.accountId = getIntent().getIntExtra("id", -999);
            this.initialSetup = getIntent().getBooleanExtra("bfirst", false);
        }

        setContentView(R.layout.activity_account);

        accountNameEdit = (EditText) findViewById(R.id.txtAccountName);
        includeInTotalSwitch = (Switch) findViewById(R.id.switchIncludeInTotal);
        mainAccountSwitch = (Switch) findViewById(R.id.switchMainAccount);
        dayBudgetEdit = (EditText) findViewById(R.id.txtDayBudget);
        monthBudgetEdit = (EditText) findViewById(R.id.txtMonthBudget);
        saveButton = (FloatingActionButton) findViewById(R.id.fabSave);

        accountNameEdit.requestFocus();
        if (accountNameEdit != null){
            try{
                accountNameEdit.setSelection(accountNameEdit.getText().length());
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        dayBudgetEdit.addTextChangedListener(new AddAccountFirstTextWatcher(this));
        monthBudgetEdit.addTextChangedListener(new AddAccountSecondTextWatcher(this));
        saveButton.setOnClickListener(new AddAccountSaveClickListener(this));

        // The user can't toggle the main-account mark here. For an edit the switch shows the
        // stored value and saveAccount writes it back, so a stored 1 stays 1 and any other value
        // becomes 0.
        mainAccountSwitch.setEnabled(false);

        if (dbHelper == null) {
            dbHelper = new ExpenseDatabaseHelper(context);
        }
        // Currencies are loaded before the edit block, which needs them to put the spinner on the
        // stored currency.
        currencies = dbHelper.getAllCurrencies();
        currencySpinner = (Spinner) findViewById(R.id.spinnerCurrency);
        ArrayAdapter adapter = new CurrencyAdapter(this,
                R.layout.currency_spinner_row, currencies);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        currencySpinner.setAdapter(adapter);
        currencySpinner.setOnItemSelectedListener(new AddAccountSpinnerListener(this));




        if (accountId != -999) {
            dbHelper = new ExpenseDatabaseHelper(context);
            account = this.dbHelper.getAccount(accountId);
            this.accountNameEdit.setText(account.name);
            if (account.mainAccount == 1) {
                mainAccountSwitch.setChecked(true);
            } else {
                mainAccountSwitch.setChecked(false);
            }
            if (account.includeInTotal == 1) {
                includeInTotalSwitch.setChecked(true);
            } else {
                includeInTotalSwitch.setChecked(false);
            }

            int currencyId = (int) account.currencyId;
            int index = 0;
            if (currencies == null) {
                currencies = dbHelper.getAllCurrencies();
            }
            // Linear search for the stored currency id; if none matches, the spinner stays on
            // position 0.
            for (int i = 0; i != currencies.size(); i++) {
                if (currencies.get(i).id == currencyId) {
                    index = i;
                    break;
                }
            }
            this.currencySpinner.setSelection(index);

            // A zero budget shows as an empty field, which parseAmount reads back as 0; other
            // values are formatted with decimalFormat.
            this.dayBudgetEdit.setText(account.dayBudget == 0 ? "" : this.decimalFormat.format(account.dayBudget));
            this.monthBudgetEdit.setText(account.monthBudget == 0 ? "" : this.decimalFormat.format(account.monthBudget));
        }

        // In initial setup the day budget field gets focus instead of the name field.
        if (this.initialSetup) {
            dayBudgetEdit.requestFocus();
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        if (accountId == -999) {
            setTitle(context.getString(R.string.add_account));
        } else {
            setTitle(context.getString(R.string.edit_account));
        }
        // The initial-setup title overrides both the add and the edit title.
        if (this.initialSetup) {
            setTitle(context.getString(R.string.init_account));
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.account, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Home and cancel close without saving, keeping the RESULT_CANCELED set in onCreate.
        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.action_save) {
            AddAccountActivity.this.saveAccount();
        } else if (id == R.id.action_cancel) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // Flag shared with MainActivity: it is false while this screen is paused and true while it
        // is resumed.
        MainActivity.isForeground = false;
        super.onPause();
    }

    @Override
    protected void onResume() {
        MainActivity.isForeground = true;

        // Launches the lock screen on resume when the lock preference is on, a pattern is stored
        // and the lock screen is not already shown.
        if (AppPreferences.useLockPattern) {
            if (AppLockManager.getInstance(this).getLockPattern() != null) {
                if (AppLockManager.lockShown == false){
                    LockActivity.launch(this);
                }
            }
        }
        super.onResume();
    }

    /**
     * Shows each currency as its name and symbol. context must be an Activity, because getView
     * casts it to get a layout inflater.
     */
    public class CurrencyAdapter extends ArrayAdapter<Currency2> {
        Context context;
        int layoutRes;
        List<Currency2> items;

        public CurrencyAdapter(Context context, int resource, List<Currency2> objects) {
            super(context, resource, objects);
            this.layoutRes = resource;
            this.context = context;
            this.items = objects;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getView(position, convertView, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            // Views are inflated and looked up only for new rows; recycled rows reuse the
            // ViewHolder kept in their tag.
            if (convertView == null){
                LayoutInflater inflater = ((Activity)context).getLayoutInflater();
                convertView = inflater.inflate(layoutRes, parent, false);
                vh = new ViewHolder();
                vh.nameView = (TextView)convertView.findViewById(R.id.txtName);
                vh.signView = (TextView)convertView.findViewById(R.id.txtSign);
                convertView.setTag(vh);
            } else{
                vh = (ViewHolder)convertView.getTag();
            }
            // Get the data item for this position
            Currency2 item = items.get(position);
            // Set item views based on views and data model
            vh.nameView.setText(item.name);
            vh.signView.setText(item.symbol);
            // Return the completed view to render on screen
            return convertView;
        }
    }

    /**
     * Holds a row's two text views so findViewById runs once per inflated row.
     */
    static class ViewHolder {
        TextView nameView;
        TextView signView;
    }
}
