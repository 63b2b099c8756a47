/*
 * Shows a form to add a currency or edit a stored one; the "id" intent extra chooses which, and
 * -999 means new. For an edit, onCreate loads the stored currency into the name, the symbol and
 * the decimal-place radios. The save menu item checks the name and symbol first. It then inserts
 * through insertCurrency or runs an UPDATE on the currency table directly. Only a successful save
 * sets RESULT_OK before closing; home and cancel leave RESULT_CANCELED.
 */
package info.selmevia.expenseManager;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.util.Date;

public class AddCurrencyActivity extends AppCompatActivity {
    private ExpenseDatabaseHelper dbHelper;
    private Context context = this;

    /**
     * -999 marks a new currency. It is set from the "id" extra and replaced by the new row id
     * after an insert.
     */
    private int currencyId = -999;
    private Currency2 currency = null;
    private EditText nameEdit;
    private EditText signEdit;
    private RadioButton decimal1Radio;
    private RadioButton decimal2Radio;
    private RadioButton decimal3Radio;
    private LinearLayout decimalLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // apply theme
        AppUtils.applyThemeToActivity(this.context, this);

        setResult(RESULT_CANCELED);

        if (getIntent() != null) {
            this.currencyId = getIntent().getIntExtra("id", -999);
        }

        setContentView(R.layout.activity_currency);

        nameEdit = (EditText) findViewById(R.id.txtName);
        signEdit = (EditText) findViewById(R.id.txtSign);
        decimal1Radio = (RadioButton) findViewById(R.id.radioDecimalPlace1);
        decimal2Radio = (RadioButton) findViewById(R.id.radioDecimalPlace2);
        decimal3Radio = (RadioButton) findViewById(R.id.radioDecimalPlace3);
        decimalLayout = (LinearLayout) findViewById(R.id.decimalLayout);
        // The decimal-place radios are hidden, but save still reads them, so an edit keeps the
        // places that onCreate mapped to a radio.
        decimalLayout.setVisibility(View.GONE);

        if (currencyId != -999) {
            if (dbHelper == null) {
                dbHelper = new ExpenseDatabaseHelper(context);
            }
            this.currency = this.dbHelper.getCurrency(currencyId);
            nameEdit.setText(this.currency.name);
            signEdit.setText(this.currency.symbol);
            int decimalPlaces = (int)this.currency.decimalPlaces;
            // Maps stored places to a radio: 0 to the first, 1 to the second and any other value
            // to the third. A stored 5 would therefore be saved back as 2.
            if (decimalPlaces == 0){
                decimal1Radio.setChecked(true);
                decimal2Radio.setChecked(false);
                decimal3Radio.setChecked(false);
            }else if (decimalPlaces == 1){
                decimal1Radio.setChecked(false);
                decimal2Radio.setChecked(true);
                decimal3Radio.setChecked(false);
            }else{
                decimal1Radio.setChecked(false);
                decimal2Radio.setChecked(false);
                decimal3Radio.setChecked(true);
            }
        }


        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        if (currencyId == -999) {
            setTitle(context.getString(R.string.add_currency));
        } else {
            setTitle(context.getString(R.string.edit_currency));
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.currency, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.action_save) {
            boolean cont = true;
            // Only the first empty field is reported: a missing name hides a missing symbol until
            // the next save.
            if (nameEdit.getText().toString().equals("")) {
                cont = false;
                nameEdit.requestFocus();
                Toast
                        .makeText(context, R.string.please_enter_name, Toast.LENGTH_SHORT)
                        .show();
            } else if (signEdit.getText().toString().equals("")) {
                cont = false;
                signEdit.requestFocus();
                Toast
                        .makeText(context, R.string.please_enter_sign, Toast.LENGTH_SHORT)
                        .show();
            }

            if (cont) {
                if (currencyId == -999) {
                    if (dbHelper == null) {
                        dbHelper = new ExpenseDatabaseHelper(context);
                    }
                    // The current count becomes the order number, e.g. with 3 stored currencies
                    // the new one gets orderNum 3.
                    long orderNum = dbHelper.getCurrencyCount();
                    String name = nameEdit.getText().toString();
                    long decimalPlaces = 0;
                    // Radio to decimal places: first 0, second 1, third 2; if none is checked the
                    // value stays 0.
                    if (decimal1Radio.isChecked()){
                        decimalPlaces = 0;
                    }else if (decimal2Radio.isChecked()){
                        decimalPlaces = 1;
                    }else if (decimal3Radio.isChecked()){
                        decimalPlaces = 2;
                    }
                    String symbol = signEdit.getText().toString();

                    Currency2 cur = new Currency2();
                    cur.name = name;
                    // A new currency is stored as not main; an edit keeps the stored mark.
                    cur.isMainCurrency = 0;
                    cur.decimalPlaces = decimalPlaces;
                    cur.currencyFormat = "";
                    cur.symbol = symbol;
                    cur.orderNum = orderNum;
                    cur.description = "";
                    cur.iconId = 0;
                    cur.exrate = "";

                    // The returned row id becomes currencyId, and currency then holds the new
                    // record.
                    this.currencyId = (int)dbHelper.insertCurrency(cur);
                    cur.id = this.currencyId;

                    this.currency = cur;
                } else if (this.currency != null) {
                    if (dbHelper == null) {
                        dbHelper = new ExpenseDatabaseHelper(context);
                    }
                    String name = nameEdit.getText().toString();
                    long decimalPlaces = 0;
                    if (decimal1Radio.isChecked()){
                        decimalPlaces = 0;
                    }else if (decimal2Radio.isChecked()){
                        decimalPlaces = 1;
                    }else if (decimal3Radio.isChecked()){
                        decimalPlaces = 2;
                    }
                    String symbol = signEdit.getText().toString();

                    // Edits the loaded object in place; isMainCurrency and orderNum are not
                    // touched and are written back with their loaded values.
                    Currency2 cur = this.currency;
                    cur.name = name;
                    cur.decimalPlaces = decimalPlaces;
                    cur.currencyFormat = "";
                    cur.symbol = symbol;
                    cur.description = "";
                    cur.iconId = 0;
                    cur.exrate = "";

                    Date now = new Date();
                    // Rewrites every listed column of the row whose idpk matches the currency id,
                    // stamps modifyDate with dbHelper.dateFormat, then closes the database handle.
                    SQLiteDatabase db = dbHelper.getWritableDatabase();
                    ContentValues values = new ContentValues();
                    values.put("name", cur.name);
                    values.put("isMainCurrencyNum", Long.valueOf(cur.isMainCurrency));
                    values.put("decimalPlaceNum", Long.valueOf(cur.decimalPlaces));
                    values.put("currencyFormat", cur.currencyFormat);
                    values.put("symbol", cur.symbol);
                    values.put("orderNum", Long.valueOf(cur.orderNum));
                    values.put("description", cur.description);
                    values.put("iconIdfk", Long.valueOf(cur.iconId));
                    values.put("exrate", cur.exrate);
                    values.put("modifyDate", dbHelper.dateFormat.format(now));
                    db.update("currency", values, "idpk=?", new String[]{String.valueOf(cur.id)});
                    db.close();
                }

                // Reached only after both fields pass the check; home and cancel never get here.
                setResult(RESULT_OK);
                finish();
            }
        } else if (id == R.id.action_cancel) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        MainActivity.isForeground = false;
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Keeps the foreground flag shared with MainActivity; unlike the account screen, no lock
        // check runs on resume here.
        MainActivity.isForeground = true;
        super.onResume();
    }
}
