/*
 * Shows a form to add or edit a category, which is stored in the type table; the "id" intent extra
 * chooses which, and -999 means new. For an edit, onCreate fills the name and the income/expense
 * radios from the stored category and disables the radios. Saving requires a name. It then inserts
 * a new category with a colour, icon and order number derived from the table, or updates the
 * loaded one with a direct UPDATE. A successful save sets RESULT_OK and closes.
 */
package info.selmevia.expenseManager;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.util.Date;

public class AddTypeActivity extends AppCompatActivity {
    private ExpenseDatabaseHelper dbHelper;
    private Context context = this;

    /**
     * -999 marks a new category. It is set from the "id" extra and replaced by the new row id
     * after an insert.
     */
    private int typeId = -999;
    private Category type = null;
    private EditText nameEdit;
    private RadioButton incomeRadio;
    private RadioButton expenseRadio;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // apply theme
        AppUtils.applyThemeToActivity(this.context, this);

        setResult(RESULT_CANCELED);

        if (getIntent() != null) {
            this.typeId = getIntent().getIntExtra("id", -999);
        }

        setContentView(R.layout.activity_type);

        nameEdit = (EditText) findViewById(R.id.txtName);
        incomeRadio = (RadioButton) findViewById(R.id.radioTransactionTypeIncome);
        expenseRadio = (RadioButton) findViewById(R.id.radioTransactionTypeExpense);

        if (typeId != -999) {
            if (dbHelper == null) {
                dbHelper = new ExpenseDatabaseHelper(context);
            }
            this.type = this.dbHelper.getCategory(typeId);
            this.nameEdit.setText(this.type.name);
            // transactionTypeId 0 shows as expense; any other value shows as income.
            if (this.type.transactionTypeId == 0) {
                this.incomeRadio.setChecked(false);
                this.expenseRadio.setChecked(true);
            } else {
                this.incomeRadio.setChecked(true);
                this.expenseRadio.setChecked(false);
            }
            // A stored category can't switch between income and expense. Save re-derives the type
            // from these disabled radios, so a stored 0 stays 0 and any other value is saved as 1.
            incomeRadio.setEnabled(false);
            expenseRadio.setEnabled(false);
        }


        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        if (typeId == -999) {
            setTitle(context.getString(R.string.add_type));
        } else {
            setTitle(context.getString(R.string.edit_type));
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.type, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.action_save) {
            boolean cont = true;
            // Only an exactly empty name is refused; the error is marked on the field itself.
            if (nameEdit.getText().toString().equals("")) {
                cont = false;
                nameEdit.requestFocus();
                nameEdit.setError(context.getString(R.string.please_enter_name));
            }

            if (cont) {
                if (typeId == -999) {
                    if (dbHelper == null) {
                        dbHelper = new ExpenseDatabaseHelper(context);
                    }
                    String[] themeColors = context.getResources().getStringArray(
                            R.array.themeBgColorArray);
                    String name = nameEdit.getText().toString();
                    // The current count becomes the new category's order number, e.g. 4 stored
                    // categories give orderNum 4.
                    long orderNum = dbHelper.getCategoryCount();
                    // The colour cycles through the theme colours by count, e.g. with 5 colours
                    // and a count of 7 the index is (7-1) % 5 = 1; an empty table (count 0) takes
                    // the last colour instead of index -1.
                    String colorFilter = themeColors[(int)Math.floorMod(orderNum - 1, (long)themeColors.length)];
                    // Expense categories start with icon 1 and type 0; a checked income radio
                    // switches them to icon 21 and type 1.
                    long iconId = 1;
                    long transactionTypeId = 0;
                    if (this.incomeRadio.isChecked()) {
                        iconId = 21;
                        transactionTypeId = 1;
                    }
                    // This text is stored on the new category's modifyDate as written; the update
                    // branch writes a formatted current time to the column instead.
                    String modifyDate = "DATETIME('now','localtime')";

                    Category cat = new Category();
                    cat.name = name;
                    cat.iconId = iconId;
                    cat.orderNum = orderNum;
                    cat.modifyDate = modifyDate;
                    cat.transactionTypeId = transactionTypeId;
                    cat.color = colorFilter;

                    this.typeId = (int) dbHelper.insertCategory(cat);
                    cat.id = this.typeId;

                    this.type = cat;
                } else if (this.type != null) {
                    if (dbHelper == null) {
                        dbHelper = new ExpenseDatabaseHelper(context);
                    }
                    String name = nameEdit.getText().toString();
                    // The category keeps its stored colour; only insert picks one by count.
                    // cat.orderNum itself keeps its loaded value.
                    String colorFilter = this.type.color;
                    // The category keeps its own icon; only insert assigns a default one.
                    long iconId = this.type.iconId;
                    long transactionTypeId = 0;
                    if (this.incomeRadio.isChecked()) {
                        transactionTypeId = 1;
                    }
                    String modifyDate = "DATETIME('now','localtime')";

                    Category cat = this.type;
                    cat.name = name;
                    cat.iconId = iconId;
                    cat.modifyDate = modifyDate;
                    cat.color = colorFilter;
                    cat.transactionTypeId = transactionTypeId;

                    // The UPDATE matches the row by idpk. It writes the name, colour, icon, type,
                    // the loaded order number and the current time in dbHelper.dateFormat, then
                    // closes the database handle.
                    Date now = new Date();
                    SQLiteDatabase db = dbHelper.getWritableDatabase();
                    ContentValues values = new ContentValues();
                    values.put("name", cat.name);
                    values.put("colorFilter", cat.color);
                    values.put("iconIdfk", Long.valueOf(cat.iconId));
                    values.put("transactionTypeIdfk", Long.valueOf(cat.transactionTypeId));
                    values.put("orderNum", Long.valueOf(cat.orderNum));
                    values.put("modifyDate", dbHelper.dateFormat.format(now));
                    db.update("type", values, "idpk=?", new String[]{String.valueOf(cat.id)});
                    db.close();
                }

                // Set only after the name check passes, so home and cancel keep the
                // RESULT_CANCELED from onCreate.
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
        MainActivity.isForeground = true;
        super.onResume();
    }
}
