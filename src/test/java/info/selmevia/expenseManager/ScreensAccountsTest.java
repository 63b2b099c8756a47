/*
 * Runs the account list, account editor, currency list and currency editor activities against a
 * database seeded by populateDefaults, which provides the default account and currencies. Editors
 * are built from the exact intent the list started, and their results are fed back with
 * receiveResult to check that the list reloads and passes RESULT_OK up. Row menus are reached by
 * calling the long-click listener and running an item on the popupMenu field read by reflection.
 * Confirmations are pressed on the latest AlertDialog, each action followed by a looper idle.
 */
package info.selmevia.expenseManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/**
 * The account list, the account editor, the currency list and the currency editor,
 * through the real screens and the app's database.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensAccountsTest {
    /**
     * Set in seed before anything else uses it.
     */
    private Application app;
    private ExpenseDatabaseHelper db;

    @Before
    public void seed() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Both caches are static and would otherwise hold the database of an earlier test.
        ExpenseDatabaseHelper.clearDefaultAccountCache();
        Field helper = AgeGateHelper.class.getDeclaredField("dbHelper");
        helper.setAccessible(true);
        helper.set(null, null);
        // A new helper per test, with defaults populated, so each test starts with the default
        // account at position 0.
        db = new ExpenseDatabaseHelper(app);
        db.populateDefaults();
    }

    /**
     * Inserts an account that counts in totals with the given currency id and daily budget, and
     * returns its id as an int.
     */
    static int addAccount(ExpenseDatabaseHelper db, String name, long currencyId, long dayBudget) {
        Account a = new Account();
        a.name = name;
        a.currencyId = currencyId;
        a.includeInTotal = 1;
        a.dayBudget = dayBudget;
        return (int) db.insertAccount(a);
    }

    /**
     * Sets every text field to an empty string and files the row under category 1; the amount is
     * in cents, so 1250 shows as 12.50.
     */
    static long addExpense(ExpenseDatabaseHelper db, int accountId, long cents, String date) {
        Transaction t = new Transaction();
        t.name = t.description = t.note = t.currency = t.party = t.img = t.reminder = "";
        t.sup1Text = t.sup2Text = t.sup3Text = "";
        t.amount = cents;
        t.categoryId = 1;
        t.accountId = accountId;
        t.date = date;
        return db.insertTransaction(t);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds a new row view from the list adapter, so rows can be read without a layout pass.
     */
    static View row(Activity activity, int position) {
        ListView list = activity.findViewById(R.id.lvMain);
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * The idle after the menu action lets dialogs or list reloads it queues take place before the
     * caller checks them.
     */
    static void longPressAndChoose(Activity activity, int position, int itemId) throws Exception {
        ListView list = activity.findViewById(R.id.lvMain);
        list.getOnItemLongClickListener().onItemLongClick(list, row(activity, position), position, 0);
        menuOf(activity).performIdentifierAction(itemId, 0);
        idle();
    }

    /**
     * getDeclaredField on the runtime class needs popupMenu to be declared on the activity class
     * itself, not on a superclass.
     */
    static android.view.Menu menuOf(Activity activity) throws Exception {
        Field field = activity.getClass().getDeclaredField("popupMenu");
        field.setAccessible(true);
        return ((PopupMenu) field.get(activity)).getMenu();
    }

    /**
     * Always presses a button on the most recently shown dialog, then idles so its handler's work
     * completes.
     */
    static void pressDialog(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    private AccountListActivity startList() {
        return Robolectric.buildActivity(AccountListActivity.class,
                new Intent(app, AccountListActivity.class)).setup().get();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void listShowsNameCurrencyBalanceAndMainMark() {
        // Currency id 2 shows as "Euro" and 1 as the first default currency; the second account's
        // name is only a space.
        int wallet = addAccount(db, "Wallet", 2, 0);
        addAccount(db, " ", 1, 0);
        addExpense(db, wallet, 1250, "2024-03-05 10:00:00");

        AccountListActivity activity = startList();

        // Row 0 is the default account and the only one with the main mark.
        assertEquals("(" + app.getString(R.string.main_account) + ")", text(row(activity, 0), R.id.tvIsMainAccount));
        View walletRow = row(activity, 1);
        assertEquals("Wallet", text(walletRow, R.id.tvName));
        assertEquals("Euro", text(walletRow, R.id.tvCurrency));
        // The 12.50 expense shows in brackets with the Euro sign, and a non-main account's mark is
        // empty.
        assertEquals("(€12.50)", text(walletRow, R.id.tvAmount));
        assertEquals("", text(walletRow, R.id.tvIsMainAccount));
        // A name that is only whitespace shows as the no-name string.
        assertEquals(app.getString(R.string.no_name), text(row(activity, 2), R.id.tvName));
    }

    @Test
    public void addedAccountIsSavedAndTheListPassesOkUp() {
        AccountListActivity list = startList();
        // The add item starts AddAccountActivity; that exact intent is then used to build the
        // editor.
        shadowOf(list).clickMenuItem(R.id.action_add_account);
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(AddAccountActivity.class.getName(), open.getComponent().getClassName());

        AddAccountActivity editor = Robolectric.buildActivity(AddAccountActivity.class, open).setup().get();
        ((EditText) editor.findViewById(R.id.txtAccountName)).setText("Cash");
        ((EditText) editor.findViewById(R.id.txtDayBudget)).setText("30.7");
        editor.findViewById(R.id.fabSave).performClick();

        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // Index 1 is the new account, after the default one.
        Account saved = db.getAllAccounts().get(1);
        assertEquals("Cash", saved.name);
        assertEquals(30, saved.dayBudget);

        // Feeding OK back makes the list reload to two rows and set its own RESULT_OK.
        shadowOf(list).receiveResult(open, Activity.RESULT_OK, null);
        assertEquals(2, ((ListView) list.findViewById(R.id.lvMain)).getAdapter().getCount());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
    }

    @Test
    public void blankNameAndNonNumberBudgetAreRefused() {
        AddAccountActivity editor = Robolectric.buildActivity(AddAccountActivity.class,
                new Intent(app, AddAccountActivity.class)).setup().get();
        // An empty name is refused with a toast, and the editor stays open.
        editor.findViewById(R.id.fabSave).performClick();
        assertEquals(app.getString(R.string.please_enter_account_name), ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());

        ((EditText) editor.findViewById(R.id.txtAccountName)).setText("Cash");
        EditText dayBudget = editor.findViewById(R.id.txtDayBudget);
        dayBudget.setText("12abc");
        // Any earlier error is cleared so that the check below can only see one set by this save.
        dayBudget.setError(null);
        editor.findViewById(R.id.fabSave).performClick();

        assertFalse(editor.isFinishing());
        assertNotNull(dayBudget.getError());
        // Only the default account remains, so nothing was inserted.
        assertEquals(1, db.getAllAccounts().size());
    }

    @Test
    public void tappedAccountOpensWithItsValuesAndIsUpdated() {
        // A wallet with currency 2, a day budget of 20 and, after the update, a month budget of
        // 500.
        Account wallet = db.getAccount(addAccount(db, "Wallet", 2, 20));
        wallet.monthBudget = 500;
        db.updateAccount(wallet);

        AccountListActivity list = startList();
        ListView listView = list.findViewById(R.id.lvMain);
        // The tap opens the editor with the account's id in the "id" extra.
        listView.performItemClick(row(list, 1), 1, 0);
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(wallet.id, open.getIntExtra("id", -999));

        AddAccountActivity editor = Robolectric.buildActivity(AddAccountActivity.class, open).setup().get();
        EditText name = editor.findViewById(R.id.txtAccountName);
        EditText monthBudget = editor.findViewById(R.id.txtMonthBudget);
        assertEquals("Wallet", name.getText().toString());
        assertEquals("20", ((EditText) editor.findViewById(R.id.txtDayBudget)).getText().toString());
        assertEquals("500", monthBudget.getText().toString());
        // Currency id 2 sits at spinner position 1, and includeInTotal 1 turns the switch on.
        assertEquals(1, ((Spinner) editor.findViewById(R.id.spinnerCurrency)).getSelectedItemPosition());
        assertTrue(((Switch) editor.findViewById(R.id.switchIncludeInTotal)).isChecked());

        name.setText("Purse");
        monthBudget.setText("600");
        ((Switch) editor.findViewById(R.id.switchIncludeInTotal)).setChecked(false);
        editor.findViewById(R.id.fabSave).performClick();

        Account saved = db.getAccount(wallet.id);
        assertEquals("Purse", saved.name);
        assertEquals(600, saved.monthBudget);
        assertEquals(0, saved.includeInTotal);
        // The currency was not touched, so it stays 2 after saving.
        assertEquals(2, saved.currencyId);
    }

    @Test
    public void deleteRemovesTheAccountAndItsTransactionsButNotTheMainAccount() throws Exception {
        int wallet = addAccount(db, "Wallet", 1, 0);
        long record = addExpense(db, wallet, 100, "2024-03-05 10:00:00");
        AccountListActivity list = startList();

        ListView listView = list.findViewById(R.id.lvMain);
        // Long-pressing the main account disables Delete in its popup.
        listView.getOnItemLongClickListener().onItemLongClick(listView, row(list, 0), 0, 0);
        assertFalse(menuOf(list).findItem(R.id.action_delete).isEnabled());

        // Deleting the wallet also removes its transaction and leaves one row in the list.
        longPressAndChoose(list, 1, R.id.action_delete);
        pressDialog(DialogInterface.BUTTON_POSITIVE);

        assertNull(db.getAccount(wallet));
        assertNull(db.getTransaction((int) record));
        assertEquals(1, listView.getAdapter().getCount());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
    }

    @Test
    public void mainAccountMovesToTheChosenAccount() throws Exception {
        int first = db.getDefaultAccount().id;
        int wallet = addAccount(db, "Wallet", 1, 0);
        AccountListActivity list = startList();

        // Choosing the main-account item on row 1 moves the mark to the wallet and clears it on
        // the former default.
        longPressAndChoose(list, 1, R.id.action_main_account);

        assertEquals(wallet, db.getDefaultAccount().id);
        assertEquals(0, db.getAccount(first).mainAccount);
        assertEquals("(" + app.getString(R.string.main_account) + ")", text(row(list, 1), R.id.tvIsMainAccount));
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
    }

    @Test
    public void firstRunSetupReturns9998() {
        // With bfirst set, the editor titles itself with the initial-account string and edits
        // account 1.
        Intent intent = new Intent(app, AddAccountActivity.class).putExtra("id", 1).putExtra("bfirst", true);
        AddAccountActivity editor = Robolectric.buildActivity(AddAccountActivity.class, intent).setup().get();
        assertEquals(app.getString(R.string.init_account), editor.getTitle().toString());

        ((EditText) editor.findViewById(R.id.txtDayBudget)).setText("40");
        editor.findViewById(R.id.fabSave).performClick();

        // The first-run save returns result code 9998 rather than RESULT_OK and stores the day
        // budget on account 1.
        assertEquals(9998, shadowOf(editor).getResultCode());
        assertEquals(40, db.getAccount(1).dayBudget);
    }

    @Test
    public void currencyIsAddedEditedAndDeleted() throws Exception {
        CurrencyListActivity list = Robolectric.buildActivity(CurrencyListActivity.class,
                new Intent(app, CurrencyListActivity.class)).setup().get();
        // The count taken before adding gives the new currency's position at the end of the list.
        int count = db.getCurrencyCount();
        assertEquals("US Dollar", text(row(list, 0), R.id.txtName));
        assertEquals("$", text(row(list, 0), R.id.txtSign));

        shadowOf(list).clickMenuItem(R.id.action_add_currency);
        Intent open = shadowOf(list).getNextStartedActivity();
        AddCurrencyActivity editor = Robolectric.buildActivity(AddCurrencyActivity.class, open).setup().get();
        // Saving with empty fields toasts for the name first, then for the sign, and saves only
        // once both are filled.
        shadowOf(editor).clickMenuItem(R.id.action_save);
        assertEquals(app.getString(R.string.please_enter_name), ShadowToast.getTextOfLatestToast());
        ((EditText) editor.findViewById(R.id.txtName)).setText("Gold");
        shadowOf(editor).clickMenuItem(R.id.action_save);
        assertEquals(app.getString(R.string.please_enter_sign), ShadowToast.getTextOfLatestToast());
        ((EditText) editor.findViewById(R.id.txtSign)).setText("Au");
        shadowOf(editor).clickMenuItem(R.id.action_save);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());

        // Feeding OK back reloads the list, which then sets RESULT_OK itself.
        shadowOf(list).receiveResult(open, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        assertEquals("Au", text(row(list, count), R.id.txtSign));

        ListView listView = list.findViewById(R.id.lvMain);
        // Tapping the new row opens the editor with its id; the direct SQL update then marks that
        // currency as main before the editor loads it.
        listView.performItemClick(row(list, count), count, 0);
        open = shadowOf(list).getNextStartedActivity();
        // an edit keeps the main-currency mark
        db.getWritableDatabase().execSQL("UPDATE currency SET isMainCurrencyNum = 1 WHERE idpk = ?",
                new Object[]{open.getIntExtra("id", -1)});
        editor = Robolectric.buildActivity(AddCurrencyActivity.class, open).setup().get();
        EditText sign = editor.findViewById(R.id.txtSign);
        assertEquals("Au", sign.getText().toString());
        sign.setText("XAU");
        shadowOf(editor).clickMenuItem(R.id.action_save);
        // The save keeps the new sign and leaves the main mark at 1.
        assertEquals("XAU", db.getCurrency(open.getIntExtra("id", -1)).symbol);
        assertEquals(1, db.getCurrency(open.getIntExtra("id", -1)).isMainCurrency);

        // The default account uses the first currency, so it cannot be deleted.
        listView.getOnItemLongClickListener().onItemLongClick(listView, row(list, 0), 0, 0);
        assertFalse(menuOf(list).findItem(R.id.action_delete).isEnabled());
        // Deleting the added currency after confirmation brings the count back to its value before
        // the add.
        longPressAndChoose(list, count, R.id.action_delete);
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(count, db.getCurrencyCount());
        assertNull(db.getCurrency(open.getIntExtra("id", -1)));
    }
}
