/*
 * Robolectric tests that run ExpenseDatabaseHelper against a real SQLite database in the test
 * application. Each test gets a fresh helper, after the static default-account cache is cleared
 * and AppPreferences.chineseLocale is turned off. Tests that change the default time zone or
 * locale rely on tearDown to restore them. The seeding test checks the currencies, the single main
 * account and the category order. The query test inserts raw rows into moneytransaction and reads
 * them back through the period, year and balance queries.
 */
package info.selmevia.expenseManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The "money" database through ExpenseDatabaseHelper: first-run seeding and the period and
 * balance queries.
 */
@RunWith(RobolectricTestRunner.class)
public class DataDatabaseTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private ExpenseDatabaseHelper db;
    /**
     * Saved in setUp and put back in tearDown, because the tests set both before populateDefaults
     * to steer the default account's currency.
     */
    private TimeZone zone;
    private Locale locale;

    @Before
    public void setUp() {
        zone = TimeZone.getDefault();
        locale = Locale.getDefault();
        // The cache is static and would outlive the previous test's database.
        ExpenseDatabaseHelper.clearDefaultAccountCache();
        // Turned off so the expense categories are seeded without the entry that the seeding test
        // expects to be absent.
        AppPreferences.chineseLocale = false;
        db = new ExpenseDatabaseHelper(context);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        Locale.setDefault(locale);
    }

    @Test
    public void populateDefaultsSeedsCurrenciesDefaultAccountAndCategories() {
        // A New York zone with a US locale makes the default account's currency US Dollar.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        Locale.setDefault(Locale.US);
        db.populateDefaults();

        String[] currencyNames = context.getResources().getStringArray(R.array.currencyNameArray);
        String[] signs = context.getResources().getStringArray(R.array.currencySignArray);
        List<Currency2> currencies = db.getAllCurrencies();
        assertEquals(currencyNames.length, currencies.size());
        assertEquals(currencyNames[3], currencies.get(3).name);
        assertEquals(signs[3], currencies.get(3).symbol);
        // Entry 3 is a sample: currencies come back in resource-array order, with the array's name
        // and sign and with 2 decimal places.
        assertEquals(2, currencies.get(3).decimalPlaces);

        Account account = db.getDefaultAccount();
        assertEquals(context.getString(R.string.default_account_name), account.name);
        assertEquals(1, account.mainAccount);
        assertEquals(1, account.includeInTotal);
        assertEquals("US Dollar", db.getCurrency((int) account.currencyId).name);
        assertEquals(1, db.getAllAccounts().size());

        // Red Pocket is seeded only for a Chinese locale; the other names come in array order.
        String[] expenseNames = context.getResources().getStringArray(R.array.expenseTypeNameArray);
        String[] incomeNames = context.getResources().getStringArray(R.array.incomeTypeNameArray);
        List<String> expense = new ArrayList<String>();
        List<String> income = new ArrayList<String>();
        for (Category c : db.getAllCategories()) {
            (c.transactionTypeId == 0 ? expense : income).add(c.name);
            if (c.name.equals("Healthcare")) assertEquals("#FF2200", c.color);
            if (c.name.equals("Gambling")) assertEquals("#000000", c.color);
            assertTrue(AppUtils.getDrawableId(context, (int) c.iconId) != 0);
        }
        // Each array has one name that is not seeded with this locale, hence the minus one on both
        // counts.
        assertEquals(expenseNames.length - 1, expense.size());
        assertEquals(incomeNames.length - 1, income.size());
        assertFalse(expense.contains("Red Pocket"));
        assertEquals(expenseNames[0], expense.get(0));
        assertEquals(incomeNames[0], income.get(0));
    }

    @Test
    public void defaultAccountCurrencyFollowsTheCountryWhenTheZoneIsNotListed() {
        // Any zone outside the few listed ones used to give US dollars to every country.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/London"));
        Locale.setDefault(Locale.UK);
        db.populateDefaults();
        assertEquals("British Pound", db.getCurrency((int) db.getDefaultAccount().currencyId).name);
    }

    /**
     * Writes a row straight into moneytransaction through ContentValues, bypassing
     * insertTransaction, so the queries are checked against the raw column names. memo is set to
     * "note <amount>" so the test can confirm that Transaction.note is read from memo.
     */
    private void insert(long accountId, long type, long categoryId, long amount, String date) {
        SQLiteDatabase w = db.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("name", "");
        cv.put("description", "");
        cv.put("memo", "note " + amount);
        cv.put("amountNum", amount);
        cv.put("currency", "");
        cv.put("party", "");
        cv.put("iconIdfk", 0L);
        cv.put("typeIdfk", categoryId);
        cv.put("transactionTypeIdfk", type);
        cv.put("accountIdfk", accountId);
        cv.put("sup1Num", 0L);
        cv.put("sup2Num", 0L);
        cv.put("sup3Num", 0L);
        cv.put("recordDate", date);
        w.insert("moneytransaction", null, cv);
        w.close();
    }

    /**
     * Noon of the given day, with the 1-based month turned into Calendar's 0-based one: day(2026,
     * 3, 31) is 31 March 2026 at 12:00.
     */
    private static Calendar day(int year, int month, int dayOfMonth) {
        Calendar c = Calendar.getInstance();
        c.set(year, month - 1, dayOfMonth, 12, 0, 0);
        return c;
    }

    @Test
    public void transactionsComeBackThroughThePeriodAndBalanceQueriesOfTheirAccount() {
        db.populateDefaults();
        Account other = new Account();
        other.name = "Bank";
        other.currencyId = 2;
        // A second account with its own id; its rows must stay out of every query on the main
        // account.
        long otherId = db.insertAccount(other);
        int mainId = db.getDefaultAccount().id;

        // Main account: expenses of 1250 (1 March) and 750 (15 March), income of 10000 (10 March)
        // and an expense of 999 (1 April). Bank gets a 5000 expense on 5 March.
        insert(mainId, 0, 1, 1250, "2026-03-01 08:00:00");
        insert(mainId, 0, 2, 750, "2026-03-15 23:59:00");
        insert(mainId, 1, 8, 10000, "2026-03-10 09:30:00");
        insert(mainId, 0, 1, 999, "2026-04-01 00:00:00");
        insert(otherId, 0, 1, 5000, "2026-03-05 10:00:00");

        // The 08:00 row on 1 March is included although day() gives noon, so the range works on
        // whole days. The April row and Bank's row are left out, and the rows come back in date
        // order: the 1st, the 10th, the 15th.
        List<Transaction> march = db.getTransactionsBetweenInDefaultAccount(day(2026, 3, 1), day(2026, 3, 31));
        assertEquals(3, march.size());
        assertEquals("2026-03-01 08:00:00", march.get(0).date);
        assertEquals(1250, march.get(0).amount);
        assertEquals("note 1250", march.get(0).note);
        // Index 1 is the income row from the 10th, with type 1 and category 8.
        assertEquals(1, march.get(1).type);
        assertEquals(8, march.get(1).categoryId);
        assertEquals(mainId, march.get(2).accountId);

        String inMain = " accountIdfk = " + mainId;
        // Start and end are the same noon, yet the 10:00 row on that day is found, again showing
        // whole-day ranges. The filter is a raw SQL condition, written with a leading space.
        assertEquals(1, db.getTransactionsBetween(day(2026, 3, 5), day(2026, 3, 5), " accountIdfk = " + otherId).size());
        // getBalance sums over all dates. true selects expenses, 1250 + 750 + 999 = 2999, and
        // false selects income, 10000.
        assertEquals(1250 + 750 + 999, db.getBalance(inMain, true));
        assertEquals(10000, db.getBalance(inMain, false));
        // The cut-off on 31 March leaves out the 999 from 1 April, giving 2000.
        assertEquals(1250 + 750, db.getBalanceUntil(inMain, true, day(2026, 3, 31)));
        // An account id with no rows sums to 0 rather than failing.
        assertEquals(0, db.getBalance(" accountIdfk = 99", true));
        assertEquals(4, db.getTransactionsByAccountAndYear(mainId, 2026).size());
        assertEquals(0, db.getTransactionsByAccountAndYear(mainId, 2025).size());
        // Counts every account: the four main-account rows plus the one Bank row.
        assertEquals(5, db.getAllTransactions().size());

        // Deleting the 1250 row leaves 750 + 999 = 1749 in expenses.
        db.deleteTransaction(march.get(0));
        assertEquals(1250 + 750 + 999 - 1250, db.getBalance(inMain, true));
    }
}
