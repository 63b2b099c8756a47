/*
 * Seeds a fresh database with defaults and transactions through ExpenseDatabaseHelper, starts
 * MainActivity and checks what its menu and header produce: CSV files, print and share intents,
 * the exact-alarm prompt and balances. setUp resets process statics first, and turns off the
 * first-launch, help and rating dialogs so only the dialogs under test appear. add writes one
 * transaction whose date is derived from its type, and addWallet adds an account in a second
 * currency. start builds the activity and lets MainStartTest.settle run its queued work before any
 * check.
 */
package info.selmevia.expenseManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

/**
 * The main screen's export, print and share, the exact-alarm prompt, and the balance header with
 * the account drawer, each run from the main screen over a seeded database.
 */
@RunWith(RobolectricTestRunner.class)
public class MainExportTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private ExpenseDatabaseHelper db;
    private Account main;
    private String category;

    @Before
    public void setUp() throws Exception {
        MainStartTest.freshProcess();
        // A helper and the default account are cached in statics that outlive a test's database.
        ExpenseDatabaseHelper.clearDefaultAccountCache();
        // dbHelper is private, so reflection is used; passing null as the target reaches the
        // static field and sets it to null.
        Field helper = AgeGateHelper.class.getDeclaredField("dbHelper");
        helper.setAccessible(true);
        helper.set(null, null);
        AppPreferences.getInstance(context).setFirstLaunch(false);
        AppPreferences.getInstance(context).setRequireShowHelp(false);
        AppPreferences.getInstance(context).setAskRate(false);
        db = new ExpenseDatabaseHelper(context);
        // populateDefaults makes the default account and the categories that main and category are
        // read from.
        db.populateDefaults();
        main = db.getDefaultAccount();
        category = db.getAllCategories().get(0).name;
    }

    private void add(int accountId, long type, long cents, String note) {
        Transaction t = new Transaction();
        // The chained assignment gives all six text fields an empty string.
        t.name = t.description = t.currency = t.party = t.img = t.reminder = "";
        t.note = note;
        t.type = type;
        t.amount = cents;
        t.categoryId = db.getAllCategories().get(0).id;
        t.accountId = accountId;
        // The type picks the day: 0 gives 2026-03-05 and 1 gives 2026-03-06, so the expense row
        // comes before the income row; the single-digit day only holds for types 0 to 4.
        t.date = "2026-03-0" + (type + 5) + " 12:00:00";
        db.insertTransaction(t);
    }

    /** A second account, in another currency than the main one, with an income of 30.00. */
    private Account addWallet() {
        Account wallet = new Account();
        wallet.name = "Wallet";
        wallet.includeInTotal = 1;
        // Takes the first currency whose symbol differs from the main account's, so the wallet's
        // balance shows another symbol; if none differs, currencyId keeps its default value.
        for (Currency2 c : db.getAllCurrencies()) {
            if (!c.symbol.equals(db.getCurrency((int) main.currencyId).symbol)) {
                wallet.currencyId = c.id;
                break;
            }
        }
        wallet.id = (int) db.insertAccount(wallet);
        // Type 1 with 3000 cents is an income of 30.00.
        add(wallet.id, 1, 3000, "");
        return wallet;
    }

    private static ActivityController<MainActivity> start() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainStartTest.settle();
        return controller;
    }

    private String currency(Account account) {
        return db.getCurrency((int) account.currencyId).name;
    }

    @Test
    public void csvExportWritesBomAndOneUsDigitLinePerTransaction() throws Exception {
        // 123456 cents is 1234.56, written as -1234.56 because it is an expense; the note holds a
        // comma to force quoting.
        add(main.id, 0, 123456, "lunch, drinks");
        Account wallet = addWallet();
        MainActivity activity = start().get();
        File file = new File(context.getCacheDir(), "expense.csv");
        Uri uri = Uri.fromFile(file);

        // Under the German default locale a decimal comma would be used, so setting it around the
        // export checks that amounts still use a dot; the finally restores the locale for later
        // tests.
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            shadowOf(activity).clickMenuItem(R.id.action_export);
            ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.intent.getAction());
            // Request code 9 is what routes the picked Uri back to the CSV writer when
            // receiveResult delivers it.
            assertEquals(9, picker.requestCode);
            shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));
        } finally {
            Locale.setDefault(before);
        }

        // Runs the posted work that shows the success text.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shows(activity.getWindow().getDecorView(), context.getString(R.string.transaction_exported_csv_saf)));
        // 0xEF 0xBB 0xBF is the UTF-8 byte order mark, which the offset 3 skips before the text is
        // compared.
        byte[] bytes = Files.readAllBytes(file.toPath());
        assertEquals((byte) 0xEF, bytes[0]);
        assertEquals((byte) 0xBB, bytes[1]);
        assertEquals((byte) 0xBF, bytes[2]);
        // a field holding a comma is quoted, so it stays one column
        assertEquals("2026-03-05 12:00:00," + main.name + "," + context.getString(R.string.expense) + ",\""
                        + category + " - lunch, drinks\"," + currency(main) + ",-1234.56\n"
                        + "2026-03-06 12:00:00,Wallet," + context.getString(R.string.income) + ","
                        + category + "," + currency(wallet) + ",30.00\n",
                new String(bytes, 3, bytes.length - 3, StandardCharsets.UTF_8));
    }

    /**
     * Depth-first search of the view tree for a TextView whose text matches exactly; the loop
     * condition ends at once for a view that is not a ViewGroup.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void legacyCsvExportKeepsATransactionWhoseAccountIsGoneAndNeedsItsFolder() throws Exception {
        // Account id 99 does not exist, so the row is written with empty account and currency
        // columns, as the expected line shows.
        add(99, 0, 250, "taxi, tip");
        MainActivity activity = start().get();
        // The legacy export writes under external storage, which must be reported as mounted to
        // get past that check.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File csv = new File(Environment.getExternalStorageDirectory(), "money-data/transaction.csv");

        // a plain file where the folder should be: the storage is reported as not ready
        File folder = csv.getParentFile();
        // Removes whatever is at the folder's path, then createNewFile puts a plain file there.
        folder.delete();
        assertTrue(folder.createNewFile());
        MainActivity.exportCsv(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shows(activity.getWindow().getDecorView(), context.getString(R.string.sdcard_not_ready)));
        assertTrue(folder.delete());

        MainActivity.exportCsv(activity);
        assertEquals("\uFEFF2026-03-05 12:00:00,," + context.getString(R.string.expense) + ",\"" + category + " - taxi, tip\",,-2.50\n",
                new String(Files.readAllBytes(csv.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void printHandsTheScreenToThePrintManagerAndShareOffersTheStoreLink() throws Exception {
        MainActivity activity = start().get();

        shadowOf(activity).clickMenuItem(R.id.action_print);
        // Print turns on the content view's drawing cache to take its bitmap.
        assertTrue(activity.findViewById(android.R.id.content).isDrawingCacheEnabled());
        // The host has no print service: PrintManager.print, reached with the screen's bitmap, says so.
        assertEquals("Feature android.software.print not available", ShadowLog.getLogsForTag("PrintManager").get(0).msg);

        shadowOf(activity).clickMenuItem(R.id.action_share);
        // Share starts a chooser wrapping a send intent whose text is the store page for this
        // package.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(context.getString(R.string.invite_friends), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://play.google.com/store/apps/details?id=" + context.getPackageName(),
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void exactAlarmPromptCancelsOrOpensTheExactAlarmSettings() throws Exception {
        // With the reminder preference on and exact alarms refused, start shows the prompt at
        // once.
        AppPreferences.saveBoolean(context, "sp_alarm_reminder", true);
        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        ActivityController<MainActivity> controller = start();

        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.dialog_exact_alarm_desc),
                ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
        // The negative button closes the prompt without starting any activity.
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        MainStartTest.settle();
        assertFalse(prompt.isShowing());
        assertNull(shadowOf(controller.get()).getNextStartedActivity());

        // Pausing and resuming shows the prompt again because exact alarms are still refused; its
        // positive button then opens the exact-alarm settings for this package.
        controller.pause().resume();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MainStartTest.settle();
        Intent settings = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, settings.getAction());
        assertEquals("package:" + context.getPackageName(), settings.getDataString());
    }

    /**
     * Builds a new row view for position from the drawer's adapter, so it reflects the adapter's
     * current data rather than a recycled view.
     */
    private static String row(ListView drawer, int position, int id) {
        View row = drawer.getAdapter().getView(position, null, drawer);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void headerAndDrawerShowBalancesAndFollowTheNewMainAccount() throws Exception {
        // 1250 cents as an expense gives the main account a balance of -12.50, shown in
        // parentheses after its symbol.
        add(main.id, 0, 1250, "");
        Account wallet = addWallet();
        String walletSymbol = db.getCurrency((int) wallet.currencyId).symbol;
        MainActivity activity = start().get();
        TextView header = activity.findViewById(R.id.tvBalance);
        ListView drawer = activity.findViewById(R.id.lvDrawer);

        assertEquals("(" + db.getCurrency((int) main.currencyId).symbol + "12.50)", header.getText().toString());
        assertEquals(2, drawer.getAdapter().getCount());
        assertEquals("(" + db.getCurrency((int) main.currencyId).symbol + "12.50)", row(drawer, 0, R.id.tvAmount));
        // The wallet's income is positive, so it is shown without parentheses in its own symbol.
        assertEquals(walletSymbol + "30.00", row(drawer, 1, R.id.tvAmount));
        assertEquals(currency(wallet), row(drawer, 1, R.id.tvCurrency));

        // Clicking the row's more icon creates the popup that MainActivity keeps in the private
        // accountPopupMenu field, read by reflection to pick the main-account item.
        drawer.getAdapter().getView(1, null, drawer).findViewById(R.id.ivMore).performClick();
        Field popup = MainActivity.class.getDeclaredField("accountPopupMenu");
        popup.setAccessible(true);
        ((PopupMenu) popup.get(activity)).getMenu().performIdentifierAction(R.id.action_main_account, 0);
        MainStartTest.settle();

        // After the switch the header shows the wallet's balance and only row 1 carries the
        // main-account label.
        assertEquals(walletSymbol + "30.00", header.getText().toString());
        assertEquals("(" + context.getString(R.string.main_account) + ")", row(drawer, 1, R.id.tvIsMainAccount));
        assertEquals("", row(drawer, 0, R.id.tvIsMainAccount));
    }
}
