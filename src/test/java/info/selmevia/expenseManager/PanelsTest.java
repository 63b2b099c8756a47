/*
 * Exercises the balance panel of MainActivity, SelectTypeActivity's category grid and
 * TransactionListActivity's per-account pages, seeding rows through a new ExpenseDatabaseHelper.
 * The balance panel is opened with showSlidingFragment and found in slidingMainFrame, and its rows
 * are rendered straight from the adapter. Deletes go through longPressDelete: it calls the
 * long-click listener, runs Delete on the popup menu read by reflection from the given field, and
 * confirms the dialog. The sorting and date filter preferences are static and change between
 * steps, so each assertion depends on the order of the calls before it.
 */
package info.selmevia.expenseManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.origamilabs.library.views.StaggeredGridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * The balance panel of the main screen, the category picker and the transaction list per account
 * and year, each driven through its real screen and the app's database.
 */
@RunWith(RobolectricTestRunner.class)
public class PanelsTest {

    @Before
    public void forgetCachedHelpers() throws Exception {
        // Both cache a database helper or row in a static, which would outlive the test's database.
        ExpenseDatabaseHelper.clearDefaultAccountCache();
        // The field is reached by reflection and set to null.
        Field helper = AgeGateHelper.class.getDeclaredField("dbHelper");
        helper.setAccessible(true);
        helper.set(null, null);
    }

    /**
     * Runs every task already queued on the main looper without moving its clock forward.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Negative days give a future date, as daysAgo(-20) does below. Only the hour is fixed at 12;
     * the minutes and seconds keep the current clock's values.
     */
    private static String daysAgo(int days) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH, -days);
        cal.set(Calendar.HOUR_OF_DAY, 12);
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(cal.getTime());
    }

    /**
     * Files every row under the first category in list order, whatever the type, and returns the
     * new id cast to int.
     */
    private static int insert(ExpenseDatabaseHelper db, int accountId, long type, long amount, String date) {
        Transaction t = new Transaction();
        t.name = "";
        t.description = "";
        t.note = "";
        t.amount = amount;
        t.type = type;
        t.categoryId = db.getAllCategories().get(0).id;
        t.accountId = accountId;
        t.date = date;
        return (int) db.insertTransaction(t);
    }

    /**
     * The idle lets the sliding fragment's transaction commit before it is looked up in
     * slidingMainFrame.
     */
    private static StickyListHeadersListView balanceList(MainActivity activity) {
        activity.showSlidingFragment();
        idle();
        Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.slidingMainFrame);
        return (StickyListHeadersListView) f.getView().findViewById(R.id.lvBalance);
    }

    /**
     * Renders a new row view inside a throwaway FrameLayout parent, so no on-screen layout is
     * needed.
     */
    private static String rowText(StickyListHeadersListView list, int position, int id) {
        View row = list.getAdapter().getView(position, null, new FrameLayout(list.getContext()));
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Long-presses the first row, picks Delete in the row popup and confirms with OK.
     */
    private static void longPressDelete(StickyListHeadersListView list, Fragment f, String popupField) throws Exception {
        // The long-click listener sits on the wrapped inner list, so it is called there directly
        // with a freshly built row view.
        AdapterView<?> rows = list.getWrappedList();
        View row = list.getAdapter().getView(0, null, list);
        rows.getOnItemLongClickListener().onItemLongClick(rows, row, 0, 0);
        // Each fragment keeps its popup in a differently named field, passed in by the caller;
        // getDeclaredField only finds it on the fragment's own class.
        Field menuField = f.getClass().getDeclaredField(popupField);
        menuField.setAccessible(true);
        ((PopupMenu) menuField.get(f)).getMenu().performIdentifierAction(R.id.action_delete, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the work queued by the confirmation run before the caller checks the database.
        idle();
    }

    @Test
    public void balancePanelShowsRunningBalanceUnderMonthHeadersFilteredAndSorted() {
        ExpenseDatabaseHelper db = new ExpenseDatabaseHelper(RuntimeEnvironment.getApplication());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        int accountId = db.getDefaultAccount().id;
        // In cents: income of 100.00 forty days ago, income of 50.00 three days ago and an expense
        // of 25.50 yesterday, so the running balances are 100.00, 150.00 and 124.50.
        insert(db, accountId, 1, 10000, daysAgo(40));
        insert(db, accountId, 1, 5000, daysAgo(3));
        insert(db, accountId, 0, 2550, daysAgo(1));

        StickyListHeadersListView list = balanceList(activity);
        // Ascending order is stored before the filter is applied, so the reload below lists the
        // oldest row first.
        AppPreferences.getInstance(activity).setTransSortingAsc(true);
        // "Last month" leaves out the income of 40 days ago but starts from the balance it made.
        Spinner filter = (Spinner) activity.findViewById(R.id.spinnerDateFilter);
        // Position 0 leaves out the row from forty days ago, so two rows remain and the first
        // already shows 150.00.
        filter.getOnItemSelectedListener().onItemSelected(filter, null, 0, 0);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("150.00", rowText(list, 0, R.id.tvBalance).trim());
        assertEquals("124.50", rowText(list, 1, R.id.tvBalance).trim());

        // Position 1 is stored as the filter index and shows all three rows, the oldest first at
        // 100.00.
        filter.getOnItemSelectedListener().onItemSelected(filter, null, 1, 1);
        assertEquals(1, AppPreferences.balanceDateFilterIndex);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("100.00", rowText(list, 0, R.id.tvBalance).trim());

        // The first header is built with a throwaway parent and must carry the month of the oldest
        // row, formatted by MonthFragment.formatHeaderDate.
        StickyListHeadersAdapter adapter = list.getAdapter();
        View header = adapter.getHeaderView(0, null, new FrameLayout(activity));
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH, -40);
        assertEquals(MonthFragment.formatHeaderDate(cal.getTime()),
                ((TextView) header.findViewById(R.id.tvMonth)).getText().toString());

        // The sort icon of the first header flips the order; each row keeps its own balance.
        header.findViewById(R.id.ivSortingOrder).performClick();
        // Descending order puts yesterday's expense first, still showing 124.50.
        assertEquals(false, AppPreferences.transSortingAsc);
        assertEquals("124.50", rowText(list, 0, R.id.tvBalance).trim());
    }

    @Test
    public void balanceChartEndsAtTheLatestTransactionWhateverTheSortOrder() {
        ExpenseDatabaseHelper db = new ExpenseDatabaseHelper(RuntimeEnvironment.getApplication());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Income dated twenty days ahead is the latest row even though it lies in the future.
        String future = daysAgo(-20);
        insert(db, db.getDefaultAccount().id, 1, 10000, future);
        insert(db, db.getDefaultAccount().id, 0, 100, daysAgo(2));
        // Descending order is stored before the panel opens, so the chart's end date cannot come
        // from the list order alone.
        AppPreferences.getInstance(activity).setTransSortingAsc(false);

        balanceList(activity);
        View panel = activity.getSupportFragmentManager().findFragmentById(R.id.slidingMainFrame).getView();
        Calendar cal = Calendar.getInstance();
        cal.setTime(AppUtils.parseDateTime(future));
        // The expected date uses abbreviated date-only formatting of the future row's time.
        String expected = android.text.format.DateUtils.formatDateTime(activity, cal.getTimeInMillis(),
                android.text.format.DateUtils.FORMAT_SHOW_DATE | android.text.format.DateUtils.FORMAT_ABBREV_ALL);
        assertEquals(expected, ((TextView) panel.findViewById(R.id.tvLineDate3)).getText().toString());
    }

    @Test
    public void balanceRowTapEditsAndLongPressDeletesAfterConfirmation() throws Exception {
        ExpenseDatabaseHelper db = new ExpenseDatabaseHelper(RuntimeEnvironment.getApplication());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        int id = insert(db, db.getDefaultAccount().id, 0, 700, daysAgo(1));
        StickyListHeadersListView list = balanceList(activity);
        AdapterView<?> rows = list.getWrappedList();
        // Activities started during launch are cleared so the next started intent is the one from
        // the tap.
        shadowOf(activity).clearNextStartedActivities();

        // The click listener gets a null view; only the position picks the row to edit.
        rows.getOnItemClickListener().onItemClick(rows, null, 0, 0);
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddTransactionActivity.class.getName(), edit.getComponent().getClassName());
        // The edit intent carries the row's id.
        assertEquals(id, edit.getIntExtra("id", -1));

        // The balance panel keeps its row popup in rowPopupMenu.
        longPressDelete(list, activity.getSupportFragmentManager().findFragmentById(R.id.slidingMainFrame), "rowPopupMenu");
        assertNull(db.getTransaction(id));
        // The list reloads after the delete and is empty.
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void categoryPickerReturnsTheTappedIncomeCategory() {
        ExpenseDatabaseHelper db = new ExpenseDatabaseHelper(RuntimeEnvironment.getApplication());
        db.populateDefaults();
        Category first = null;
        // Keeps the first category of type 1 in list order, which the picker is expected to show
        // in the first cell of its second tab.
        for (Category c : db.getAllCategories()) {
            if (c.transactionTypeId == 1 && first == null) {
                first = c;
            }
        }
        SelectTypeActivity activity = Robolectric.buildActivity(SelectTypeActivity.class).setup().get();
        ((SlidingTabLayout) activity.findViewById(R.id.slidingTabs)).getChildAt(1).performClick();
        idle();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
        assertEquals(1, pager.getCurrentItem());
        // FragmentPagerAdapter tags its items "android:switcher:<pager id>:<position>", which
        // finds the second tab's fragment.
        Fragment page = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":1");
        StaggeredGridView grid = (StaggeredGridView) page.getView().findViewById(R.id.staggeredGridView);
        ListAdapter adapter = grid.getAdapter();
        grid.performItemClick(adapter.getView(0, null, grid), 0, 0);

        // The picker returns OK with the category's type, id, name, colour and icon, then
        // finishes.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(1, result.getIntExtra("transactionTypeIdfk", -1));
        assertEquals(first.id, result.getIntExtra("typeIdfk", -1));
        assertEquals(first.name, result.getStringExtra("name"));
        assertEquals(first.color, result.getStringExtra("color"));
        assertEquals((int) first.iconId, result.getIntExtra("icon", -1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void transactionListShowsAPagePerAccountForTheChosenYear() throws Exception {
        ExpenseDatabaseHelper db = new ExpenseDatabaseHelper(RuntimeEnvironment.getApplication());
        db.populateDefaults();
        // A second account in the default account's currency; its id is taken from the last entry
        // of getAllAccounts.
        Account second = new Account();
        second.name = "Savings";
        second.currencyId = db.getDefaultAccount().currencyId;
        db.insertAccount(second);
        List<Account> accounts = db.getAllAccounts();
        int secondId = accounts.get(accounts.size() - 1).id;
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // One expense this year and two incomes last year, all on the second account.
        int thisYear = insert(db, secondId, 0, 1200, year + "-01-02 10:00:00");
        insert(db, secondId, 1, 3400, (year - 1) + "-06-01 10:00:00");
        insert(db, secondId, 1, 5600, (year - 1) + "-07-01 10:00:00");

        TransactionListActivity activity = Robolectric.buildActivity(TransactionListActivity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
        // There is one page per account; the last page belongs to the new account.
        assertEquals(accounts.size(), activity.pagerAdapter.getCount());
        pager.setCurrentItem(accounts.size() - 1);
        idle();
        // Only this year's row is on the page at first.
        assertEquals(1, page(activity, secondId).transactions.size());

        Spinner years = (Spinner) activity.findViewById(R.id.spinnerYear);
        // Finds the spinner position of last year's label, then calls the selection listener
        // directly, as a user's pick would.
        int lastYearPos = ((android.widget.ArrayAdapter<String>) years.getAdapter()).getPosition(String.valueOf(year - 1));
        years.getOnItemSelectedListener().onItemSelected(years, null, lastYearPos, lastYearPos);
        idle();
        // Last year's two incomes replace this year's single row.
        assertEquals(year - 1, activity.selectedYear);
        assertEquals(2, page(activity, secondId).transactions.size());

        // Deleting from a page asks first, then removes the row and marks the result for the main screen.
        years.getOnItemSelectedListener().onItemSelected(years, null, 0, 0);
        idle();
        // The page is looked up again after the year change rather than reusing an earlier
        // reference.
        TransactionListFragment f = page(activity, secondId);
        StickyListHeadersListView list = (StickyListHeadersListView) f.getView().findViewById(R.id.lvMain);
        longPressDelete(list, f, "popupMenu");
        assertNull(db.getTransaction(thisYear));
        assertEquals(0, f.transactions.size());
        // The list activity sets RESULT_OK once a row has gone.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    /**
     * Matches the accountIdfk argument and requires a view, skipping pages that are not built;
     * returns null when none matches.
     */
    private static TransactionListFragment page(TransactionListActivity activity, int accountId) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof TransactionListFragment && f.getArguments().getInt("accountIdfk") == accountId
                    && f.getView() != null) {
                return (TransactionListFragment) f;
            }
        }
        return null;
    }
}
