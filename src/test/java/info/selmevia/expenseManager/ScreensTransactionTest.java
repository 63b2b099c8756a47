/*
 * Runs AddTransactionActivity against a seeded database and works its child screens by hand. The
 * calculator is really built from the intent the editor starts, while the category picker's reply
 * is built here. Amounts are keyed in currency units and read back from the database in
 * hundredths, so 12.5 is stored as 1250. The tests cover creating on a given day, reopening by id
 * and updating, deleting from the menu, and the day and month budget lines.
 */
package info.selmevia.expenseManager;

import static info.selmevia.expenseManager.ScreensAccountsTest.addExpense;
import static info.selmevia.expenseManager.ScreensAccountsTest.idle;
import static info.selmevia.expenseManager.ScreensAccountsTest.pressDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The transaction editor, with the real calculator, through the app's database.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTransactionTest {
    private Application app;
    private ExpenseDatabaseHelper db;
    private Account account;

    @Before
    public void seed() {
        app = RuntimeEnvironment.getApplication();
        // Cleared before the helper is built, so getDefaultAccount below reads this test's fresh
        // database.
        ExpenseDatabaseHelper.clearDefaultAccountCache();
        db = new ExpenseDatabaseHelper(app);
        db.populateDefaults();
        account = db.getDefaultAccount();
    }

    /**
     * Builds the editor from the given intent and runs it through setup, so its views and the
     * loaded record are ready.
     */
    private AddTransactionActivity start(Intent intent) {
        return Robolectric.buildActivity(AddTransactionActivity.class, intent).setup().get();
    }

    /**
     * An id of -999 marks a new record, and year, month and day pick the date the record is saved
     * on.
     */
    private Intent newOnDay(int year, int month, int day) {
        return new Intent(app, AddTransactionActivity.class).putExtra("id", -999)
                .putExtra("year", year).putExtra("month", month).putExtra("day", day).putExtra("quick", true);
    }

    /** Opens the calculator from the editor, keys the digits, presses done and hands the result back. */
    private void enterAmount(AddTransactionActivity editor, int... keys) {
        // Tapping the amount must open the calculator; its class is checked before the calculator
        // is built from that same intent.
        editor.findViewById(R.id.tvAmount).performClick();
        Intent open = shadowOf(editor).getNextStartedActivity();
        assertEquals(CalculatorActivity.class.getName(), open.getComponent().getClassName());
        CalculatorActivity calculator = Robolectric.buildActivity(CalculatorActivity.class, open).setup().get();
        // Clear comes first, so a stored amount such as 12.5 is not kept in front of the keyed
        // digits.
        calculator.findViewById(R.id.btnClear).performClick();
        for (int key : keys) {
            calculator.findViewById(key).performClick();
            // Idling after each key runs the work the calculator posts to the main looper before
            // the next key is pressed.
            idle();
        }
        // A single press is enough: with no operator pending, the equals key acts as done and
        // finishes with the amount.
        calculator.findViewById(R.id.btnEqual).performClick();
        idle();
        // Forwards the calculator's own result code and intent, so the editor parses exactly what
        // the calculator returned.
        shadowOf(editor).receiveResult(open, shadowOf(calculator).getResultCode(), shadowOf(calculator).getResultIntent());
    }

    private void chooseCategory(AddTransactionActivity editor, Category category) {
        editor.findViewById(R.id.typeLayout).performClick();
        Intent open = shadowOf(editor).getNextStartedActivity();
        assertEquals(SelectTypeActivity.class.getName(), open.getComponent().getClassName());
        // The extras ExpenseTypeSelectedListener returns for a tapped category.
        Intent picked = new Intent().putExtra("transactionTypeIdfk", 0).putExtra("typeIdfk", category.id)
                .putExtra("name", category.name).putExtra("color", category.color).putExtra("icon", (int) category.iconId);
        // Setting transactionTypeIdfk to 0 is what makes the saved record an expense, checked as
        // type 0 further on.
        shadowOf(editor).receiveResult(open, Activity.RESULT_OK, picked);
    }

    @Test
    public void newTransactionIsSavedOnTheChosenDay() {
        Category food = db.getCategory(1);
        AddTransactionActivity editor = start(newOnDay(2024, 3, 5));

        // Saving before a category and an amount are chosen must leave the editor open.
        editor.findViewById(R.id.btnSave).performClick();
        assertFalse(editor.isFinishing());

        chooseCategory(editor, food);
        assertEquals(food.name, ((TextView) editor.findViewById(R.id.tvType)).getText().toString());
        // Keys 1, 2, dot and 5 give 12.5, which is stored as 1250.
        enterAmount(editor, R.id.btn1, R.id.btn2, R.id.btnDot, R.id.btn5);
        ((EditText) editor.findViewById(R.id.txtNote)).setText("lunch");
        editor.findViewById(R.id.btnSave).performClick();

        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        Transaction saved = db.getAllTransactions().get(0);
        assertEquals(1250, saved.amount);
        // Only the day is fixed; the time part is left open, and the date is shown if the check
        // fails.
        assertTrue(saved.date, saved.date.startsWith("2024-03-05 "));
        assertEquals(food.id, saved.categoryId);
        assertEquals(0, saved.type);
        assertEquals(account.id, saved.accountId);
        assertEquals("lunch", saved.note);
    }

    @Test
    public void storedTransactionComesBackAndIsUpdated() {
        long id = addExpense(db, account.id, 1250, "2024-03-05 10:30:00");
        AddTransactionActivity editor = start(new Intent(app, AddTransactionActivity.class).putExtra("id", (int) id));

        // The stored 1250 must come back on screen as 12.5 formatted with "$".
        assertEquals(AppUtils.formatCurrency(12.5, "$"), ((TextView) editor.findViewById(R.id.tvAmount)).getText().toString());
        assertEquals(db.getCategory(1).name, ((TextView) editor.findViewById(R.id.tvType)).getText().toString());

        // After Clear, key 8 replaces the amount, so 8 is stored as 800.
        enterAmount(editor, R.id.btn8);
        ((EditText) editor.findViewById(R.id.txtNote)).setText("taxi");
        editor.findViewById(R.id.btnSave).performClick();

        Transaction saved = db.getTransaction((int) id);
        assertEquals(800, saved.amount);
        assertEquals("taxi", saved.note);
        // An update must keep the record's original date and time.
        assertEquals("2024-03-05 10:30:00", saved.date);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
    }

    @Test
    public void deleteFromTheEditorRemovesTheRecord() {
        long id = addExpense(db, account.id, 1250, "2024-03-05 10:30:00");
        AddTransactionActivity editor = start(new Intent(app, AddTransactionActivity.class).putExtra("id", (int) id));

        shadowOf(editor).clickMenuItem(R.id.action_delete);
        // The positive button confirms the delete prompt.
        pressDialog(DialogInterface.BUTTON_POSITIVE);

        assertNull(db.getTransaction((int) id));
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertTrue(editor.isFinishing());
    }

    @Test
    public void budgetLinesShowTheDayAndMonthUse() {
        // Budgets are set in whole units while expenses are in hundredths, so a 3000 expense shows
        // as $30.00 against a $50.00 day budget.
        account.dayBudget = 50;
        account.monthBudget = 1000;
        db.updateAccount(account);
        addExpense(db, account.id, 3000, "2024-03-05 09:00:00");
        addExpense(db, account.id, 7000, "2024-03-20 09:00:00");
        // The editor opens on March 5: the day line counts only the 3000 from the 5th, while the
        // month line counts both, 30 + 70 = $100.00.
        AddTransactionActivity editor = start(newOnDay(2024, 3, 5));
        TextView day = editor.findViewById(R.id.tvDayBudget);
        TextView month = editor.findViewById(R.id.tvMonthBudget);

        assertTrue(day.getText().toString(), day.getText().toString().endsWith("$30.00 / $50.00"));
        assertTrue(month.getText().toString(), month.getText().toString().endsWith("$100.00 / $1,000.00"));

        chooseCategory(editor, db.getCategory(1));
        enterAmount(editor, R.id.btn2, R.id.btn5);
        // The keyed 25 joins the day's 30 to make $55.00, over the $50.00 budget, so the line
        // turns the expense colour.
        assertTrue(day.getText().toString(), day.getText().toString().endsWith("$55.00 / $50.00"));
        assertEquals(ThemeColors.getExpenseColor(), day.getCurrentTextColor());
    }
}
