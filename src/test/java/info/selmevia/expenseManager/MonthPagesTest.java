/*
 * Drives the main screen's month pager under Robolectric against the app's real database, then
 * reads the shown page's views, freshly built grid cells and private fields reached by reflection.
 * setUp resets static singletons and caches and fixes the preferences, so every test starts in
 * mode 1 with periods starting on the 1st and the launch prompts switched off. Rows are seeded
 * through the helpers before start() is called. start() and the other waits poll the main looper
 * through waitFor until the wanted page or dialog appears. page() always returns the pager's
 * current, resumed child page, so callers look it up again after any change of page or mode.
 */
package info.selmevia.expenseManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

/**
 * The main screen's month pages as a user meets them: the calendar grid, the period summary, a
 * selected day with its row menu, today, the view modes, the period start and the help.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class MonthPagesTest {
    /**
     * Built fresh in setUp; tests seed rows through it and read results back from it.
     */
    private ExpenseDatabaseHelper db;
    private Account account;
    /**
     * Id of the first category whose transactionTypeId is 0, found in setUp; it stays 0 if no such
     * category exists.
     */
    private int expenseCategory;
    /**
     * Taken once when the test object is built, so every date derived in one test uses the same
     * instant.
     */
    private final Calendar today = Calendar.getInstance();

    @Before
    public void setUp() throws Exception {
        // Statics that a real process starts without, or that would point at an earlier test's
        // database.
        Field instance = AppPreferences.class.getDeclaredField("instance");
        // setAccessible lets the reflective write reach the field whatever its access modifier.
        instance.setAccessible(true);
        instance.set(null, null);
        Field ageHelper = AgeGateHelper.class.getDeclaredField("dbHelper");
        ageHelper.setAccessible(true);
        ageHelper.set(null, null);
        // The default account, MonthFragment's static helper and its day cache are all static too,
        // so they are reset alongside the two reflective fields.
        ExpenseDatabaseHelper.clearDefaultAccountCache();
        MonthFragment.dbHelper = null;
        MonthFragment.dayInfoCache.clear();

        // These preferences set the baseline the tests assume: mode 1, line list mode 0, periods
        // starting on day 1, and the first-launch, help, rate and location asks turned off.
        AppPreferences prefs = AppPreferences.getInstance(RuntimeEnvironment.getApplication());
        prefs.setFirstLaunch(false);
        prefs.setRequireShowHelp(false);
        prefs.setAskRate(false);
        prefs.setLastMainPageMode(1);
        prefs.setLineListMode(0);
        prefs.setPeriodStartDay(1);
        prefs.setAskLocationChineseLocale(false);
        prefs.setAskLocationSpecialLocale(false);
        prefs.setPublicHolidayIndex(0);

        db = new ExpenseDatabaseHelper(RuntimeEnvironment.getApplication());
        // populateDefaults supplies the categories and default account that the next lines read.
        db.populateDefaults();
        account = db.getDefaultAccount();
        // Keeps the first category of type 0 in list order; addExpense files every seeded row
        // under it.
        for (Category c : db.getAllCategories()) {
            if (c.transactionTypeId == 0) {
                expenseCategory = c.id;
                break;
            }
        }
    }

    /**
     * Inserts a type 0 row for the given day and returns the id from insertTransaction. The time
     * is always the literal 12:00:00, because the digits and colons in the pattern are not
     * SimpleDateFormat letters. Amounts are in cents: 1250 later shows as "-12.5".
     */
    private long addExpense(Calendar day, long cents, String description) {
        Transaction t = new Transaction();
        t.name = "";
        t.description = description;
        t.note = "";
        t.amount = cents;
        t.type = 0;
        t.categoryId = expenseCategory;
        t.accountId = account.id;
        t.date = new SimpleDateFormat("yyyy-MM-dd 12:00:00", Locale.US).format(day.getTime());
        return db.insertTransaction(t);
    }

    /**
     * Makes up to 200 rounds. Each one sleeps 20 ms of real time so work on other threads can
     * progress, then advances the main looper by 50 ms. The final assert turns a condition that
     * never comes true into a "timed out" failure instead of a hang.
     */
    private static void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * setup() takes the activity through create, start, resume and visible; the wait then holds
     * until the current page exists and has its view.
     */
    private MainActivity start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> page(activity) != null && page(activity).getView() != null);
        return activity;
    }

    /** The page the pager shows. */
    private static MonthFragment page(MainActivity activity) {
        // The pager host may be missing or not yet attached straight after launch or while it is
        // being replaced; null tells waitFor to keep polling.
        if (activity.monthFragment == null || !activity.monthFragment.isAdded()) {
            return null;
        }
        // The child manager also holds the neighbouring pages the pager keeps; requiring menu
        // visibility and the resumed state picks the one shown.
        for (Fragment f : activity.monthFragment.getChildFragmentManager().getFragments()) {
            if (f instanceof MonthFragment && f.isMenuVisible() && f.isResumed()) {
                return (MonthFragment) f;
            }
        }
        return null;
    }

    private static TextView text(MonthFragment page, int id) {
        return (TextView) page.getView().findViewById(id);
    }

    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /**
     * Builds a new view from the adapter with no view to reuse, so the cell can be checked whether
     * or not the grid has laid that position out.
     */
    private static View cell(MonthFragment page, int position) {
        GridView grid = (GridView) page.getView().findViewById(R.id.gridview);
        return grid.getAdapter().getView(position, null, grid);
    }

    /** The grid position of today's cell. */
    private static int todayPosition(MonthFragment page) throws Exception {
        int index = (Integer) field(page, "todayIndex");
        for (int p = 0; p < 35; p++) {
            if (page.adjustGridIndex(p) == index) {
                return p;
            }
        }
        return -1;
    }

    /**
     * Joins the three event lines with "|" so one contains check can test adjacent lines, as in
     * "(2.0k)|-12.5".
     */
    private static String cellLines(View cell) {
        return ((TextView) cell.findViewById(R.id.txtEvent1)).getText() + "|"
                + ((TextView) cell.findViewById(R.id.txtEvent2)).getText() + "|"
                + ((TextView) cell.findViewById(R.id.txtEvent3)).getText();
    }

    /**
     * The icon is clicked first so monthBarPopup is read only after the bar's menu has been
     * opened; the item is then run straight on the popup's menu.
     */
    private static void clickMonthMenu(MonthFragment page, int itemId) throws Exception {
        page.getView().findViewById(R.id.ivMonthBarMore).performClick();
        ((PopupMenu) field(page, "monthBarPopup")).getMenu().performIdentifierAction(itemId, 0);
    }

    /** Taps today's cell and lays out the day list. */
    private static ListView selectToday(MonthFragment page) throws Exception {
        // Taps a freshly built view of today's cell at its grid position, then advances the looper
        // 100 ms so the day list below it is filled.
        GridView grid = (GridView) page.getView().findViewById(R.id.gridview);
        int position = todayPosition(page);
        grid.performItemClick(cell(page, position), position, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return (ListView) page.getView().findViewById(R.id.lvMonthStat);
    }

    /**
     * Always acts on row 0 of the day list: it taps the row, then runs the chosen item on the
     * page's transactionPopup menu.
     */
    private static void rowMenu(MonthFragment page, ListView dayList, int itemId) throws Exception {
        dayList.performItemClick(dayList.getChildAt(0), 0, 0);
        ((PopupMenu) field(page, "transactionPopup")).getMenu().performIdentifierAction(itemId, 0);
    }

    /**
     * Uses the app's own DateFormats, so the expected title follows the same pattern and locale as
     * the page.
     */
    private static String monthTitle(Calendar month) {
        return DateFormats.monthYearFormat.format(month.getTime());
    }

    @Test
    public void monthGridShowsTodayNetAmountPeriodStartAndSwipes() throws Exception {
        // today starts the period, so its cell also carries the opening balance
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).setPeriodStartDay(today.get(Calendar.DATE));
        // Yesterday falls before today's period, so its 2000.00 rent appears in today's cell as
        // the compact "(2.0k)" line, followed by "-12.5" for the 12.50 lunch.
        Calendar yesterday = (Calendar) today.clone();
        yesterday.add(Calendar.DATE, -1);
        addExpense(yesterday, 200000, "rent");
        addExpense(today, 1250, "lunch");
        MainActivity activity = start();
        MonthFragment page = page(activity);

        assertEquals(monthTitle(today), text(page, R.id.tvMonthTitle).getText().toString());
        View todayCell = cell(page, todayPosition(page));
        // Compares the exact ARGB value of the holder background set for today's cell.
        assertEquals(0xffa2f78d, ((ColorDrawable) todayCell.findViewById(R.id.holderLayout).getBackground()).getColor());
        assertEquals(String.valueOf(today.get(Calendar.DATE)), ((TextView) todayCell.findViewById(R.id.txtDay)).getText());
        String lines = cellLines(todayCell);
        assertTrue(lines, lines.contains("(2.0k)|-12.5"));
        assertEquals(0xff7c4dff, ((TextView) todayCell.findViewById(R.id.txtEvent1)).getCurrentTextColor());

        // Changes page without smooth scrolling, then waits until page() returns a different
        // fragment from the one held in page.
        ViewPager pager = (ViewPager) activity.monthFragment.getView().findViewById(R.id.monthPager);
        pager.setCurrentItem(pager.getCurrentItem() + 1, false);
        waitFor(() -> page(activity) != page);
        // The title depends only on month and year, so the first day of the next month gives the
        // expected text.
        Calendar next = (Calendar) today.clone();
        next.set(Calendar.DATE, 1);
        next.add(Calendar.MONTH, 1);
        assertEquals(monthTitle(next), text(page(activity), R.id.tvMonthTitle).getText().toString());
    }

    @Test
    public void periodSummaryShowsBalancesNetChangeBudgetAndCategories() throws Exception {
        // The month budget is in whole units while amounts are in cents: 2500 cents is 25.00, and
        // 25.00 of 100 shows as "25.00%".
        account.monthBudget = 100;
        db.updateAccount(account);
        // The default account is cached statically, so the cache is cleared after the update so
        // that the new budget is read.
        ExpenseDatabaseHelper.clearDefaultAccountCache();
        // The first of the month lies inside the period that starts on day 1, so the rent counts
        // toward this page's totals.
        Calendar first = (Calendar) today.clone();
        first.set(Calendar.DATE, 1);
        addExpense(first, 2500, "rent");
        MainActivity activity = start();
        MonthFragment page = page(activity);

        assertEquals(activity.getString(R.string.balance_open_range), text(page, R.id.tvMonthBottomBalanceDesc1).getText());
        assertEquals(activity.getString(R.string.balance_end_range), text(page, R.id.tvMonthBottomBalanceDesc2).getText());
        assertTrue(text(page, R.id.tvMonthBottomBalance2).getText().toString().contains("25.00"));
        assertTrue(text(page, R.id.tvMonthBottomTitle).getText().toString().contains("25.00"));
        assertEquals("25.00%", text(page, R.id.tvMonthDayBudget).getText().toString());
        ListView categories = (ListView) page.getView().findViewById(R.id.lvMonthTypeStat);
        // The single expense gives exactly one category row.
        assertEquals(1, categories.getAdapter().getCount());
    }

    @Test
    public void selectedDayListsItsTransactionsAndDatesTheNewOne() throws Exception {
        addExpense(today, 990, "coffee");
        MainActivity activity = start();
        MonthFragment page = page(activity);

        // Selecting today copies the page's gridIndex into the pager host's selectedId and sets
        // its selectedDay.
        ListView dayList = selectToday(page);
        assertEquals(page.gridIndex, activity.monthFragment.selectedId);
        assertEquals(today.get(Calendar.DATE), activity.monthFragment.selectedDay.calendar.get(Calendar.DATE));
        // With today selected, the lower balance slot shows the today string instead of an amount.
        assertEquals(activity.getString(R.string.today), text(page, R.id.tvMonthBottomBalance2).getText());
        assertEquals(View.VISIBLE, dayList.getVisibility());
        assertEquals(1, dayList.getAdapter().getCount());

        // The add button's intent carries id -999 and the selected day of the month.
        activity.findViewById(R.id.btnAdd).performClick();
        Intent add = shadowOf(activity).getNextStartedActivity();
        assertEquals(-999, add.getIntExtra("id", 0));
        assertEquals(today.get(Calendar.DATE), add.getIntExtra("day", 0));

        // Tapping txtDW1 clears the selection: selectedId goes back to -1 and the day list is
        // hidden.
        text(page, R.id.txtDW1).performClick();
        assertEquals(-1, activity.monthFragment.selectedId);
        assertEquals(View.GONE, dayList.getVisibility());
    }

    @Test
    public void dayTwoDaysAwayAcrossAClockChangeIsLabelledTwoDaysAway() throws Exception {
        // The clocks go forward on the day between today and the chosen day, two days back (or
        // ahead early in the month), so the span between the two midnights is 47 hours.
        TimeZone zone = TimeZone.getDefault();
        // step is -1 unless today is the 1st or 2nd, so the chosen day two steps away stays in the
        // same month. With today the 15th, summer time starts at 01:00 on the 14th and the chosen
        // day is the 13th.
        Calendar now = Calendar.getInstance();
        int step = now.get(Calendar.DATE) > 2 ? -1 : 1;
        now.add(Calendar.DATE, step);
        // Offset 0 with summer time from the adjacent day, start day-of-week 0 meaning that exact
        // date. It runs until the 1st of the month six months later, wrapped with % 12, so the
        // label must still read two days.
        TimeZone.setDefault(new SimpleTimeZone(0, "Clock change", now.get(Calendar.MONTH), now.get(Calendar.DATE),
                0, 3600000, (now.get(Calendar.MONTH) + 6) % 12, 1, 0, 3600000));
        try {
            MainActivity activity = start();
            MonthFragment page = page(activity);
            GridView grid = (GridView) page.getView().findViewById(R.id.gridview);
            // Two cells before or after today in the grid, matching the direction of step.
            int position = todayPosition(page) + 2 * step;
            grid.performItemClick(cell(page, position), position, 0);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            assertEquals((step < 0 ? "-2" : "+2") + activity.getString(R.string.day_short_format),
                    text(page, R.id.tvMonthBottomBalance2).getText().toString());
        } finally {
            // Put back in finally so the synthetic zone never leaks into later tests, even when
            // the assertion fails.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void rowMenuViewsAndDeletesTheDaysTransaction() throws Exception {
        // The returned row id is checked against the view intent's int extra, hence the cast later
        // on.
        long id = addExpense(today, 700, "bus");
        MainActivity activity = start();
        MonthFragment page = page(activity);
        ListView dayList = selectToday(page);

        // View starts an activity for result with request code 3 and the row's id.
        rowMenu(page, dayList, R.id.action_view);
        ShadowActivity.IntentForResult view = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(3, view.requestCode);
        assertEquals((int) id, view.intent.getIntExtra("id", 0));

        // Delete first shows a confirmation dialog; the row goes only after its positive button
        // and a looper idle.
        rowMenu(page, dayList, R.id.action_delete);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, db.getTransactionCount());
    }

    @Test
    public void todayButtonReturnsToTheCurrentMonth() throws Exception {
        MainActivity activity = start();
        ViewPager pager = (ViewPager) activity.monthFragment.getView().findViewById(R.id.monthPager);
        MonthFragment first = page(activity);
        // Jumps three months back; today's button should lead from there to the current month.
        pager.setCurrentItem(pager.getCurrentItem() - 3, false);
        waitFor(() -> page(activity) != first);
        // The today button swaps in a new pager host, so the old one is kept in order to wait for
        // the replacement.
        MonthViewPagerFragment oldPager = activity.monthFragment;
        ImageView todayButton = (ImageView) page(activity).getView().findViewById(R.id.ivToday);
        // The today button's image is the TodayIcon drawable.
        assertTrue(todayButton.getDrawable() instanceof TodayIcon);

        todayButton.performClick();
        waitFor(() -> activity.monthFragment != oldPager && page(activity) != null && page(activity).getView() != null);
        assertEquals(monthTitle(today), text(page(activity), R.id.tvMonthTitle).getText().toString());
    }

    @Test
    public void viewModesAreStoredAndShownAfterRestart() throws Exception {
        // 40.00 plus 12.50 gives the 52.50 expected in both the donut centre and the line chart
        // text.
        addExpense(today, 4000, "food");
        addExpense(today, 1250, "food");
        MainActivity activity = start();

        MonthFragment monthPage = page(activity);
        // Choosing the donut stores mode 2 in the static preference and rebuilds the page, so the
        // wait is for a new fragment.
        clickMonthMenu(monthPage, R.id.action_donut_expense_mode);
        waitFor(() -> page(activity) != monthPage && page(activity) != null && page(activity).getView() != null);
        assertEquals(2, AppPreferences.lastMainPageMode);
        assertEquals(View.VISIBLE, page(activity).getView().findViewById(R.id.donutHolderLayout).getVisibility());
        assertTrue(text(page(activity), R.id.tvDonutCenter).getText().toString().contains("52.50"));

        MonthFragment donutPage = page(activity);
        clickMonthMenu(donutPage, R.id.action_line_chart);
        waitFor(() -> page(activity) != donutPage && page(activity) != null && page(activity).getView() != null);
        MonthFragment linePage = page(activity);
        assertEquals(View.VISIBLE, linePage.getView().findViewById(R.id.balanceLineHolderLayout).getVisibility());
        assertTrue(text(linePage, R.id.tvLineExpenseDesc).getText().toString().contains("52.50"));
        // Income mode stores 1 and leaves the list empty, since only expenses were seeded; expense
        // mode stores 0 and shows one row, because both expenses share one category.
        linePage.getView().findViewById(R.id.btnIncome).performClick();
        assertEquals(1, AppPreferences.lineListMode);
        assertEquals(0, ((ListView) linePage.getView().findViewById(R.id.lvLineStat)).getAdapter().getCount());
        linePage.getView().findViewById(R.id.btnExpense).performClick();
        assertEquals(0, AppPreferences.lineListMode);
        assertEquals(1, ((ListView) linePage.getView().findViewById(R.id.lvLineStat)).getAdapter().getCount());

        // A second launch reads the stored mode, so the line chart is showing again.
        MainActivity restarted = start();
        assertEquals(View.VISIBLE, page(restarted).getView().findViewById(R.id.balanceLineHolderLayout).getVisibility());
    }

    @Test
    public void periodStartDayMovesThePeriods() throws Exception {
        MainActivity activity = start();
        // The period dialog is a fragment tagged "fragment_pick_day"; idle lets its transaction
        // commit before the lookup.
        clickMonthMenu(page(activity), R.id.action_define_period);
        shadowOf(Looper.getMainLooper()).idle();
        PeriodStartDialog dialog = (PeriodStartDialog) activity.getSupportFragmentManager().findFragmentByTag("fragment_pick_day");
        ((NumberPicker) dialog.getView().findViewById(R.id.numberPicker)).setValue(10);
        // Kept so the wait below holds until the page has been rebuilt for the new period start.
        MonthFragment before = page(activity);
        ((Button) dialog.getView().findViewById(R.id.btnOK)).performClick();

        // The OK button stores the picked day in the static preference.
        assertEquals(10, AppPreferences.periodStartDay);
        waitFor(() -> page(activity) != null && page(activity) != before && page(activity).getView() != null);
        // this month's period now runs from the 10th to the 9th of the next month
        Calendar from = (Calendar) today.clone();
        from.set(Calendar.DATE, 10);
        Calendar to = (Calendar) from.clone();
        to.add(Calendar.MONTH, 1);
        to.add(Calendar.DATE, -1);
        // The expected text comes from the platform's formatDateRange with a fixed flags value, so
        // it follows the device locale.
        assertEquals(DateUtils.formatDateRange(activity, from.getTimeInMillis(), to.getTimeInMillis(), 524312),
                text(page(activity), R.id.tvMonthTopPeriodRange).getText().toString());
    }

    @Test
    public void helpShowsTheHelpImage() throws Exception {
        MainActivity activity = start();
        // The latest dialog is remembered so the wait holds until a newer one is created.
        Dialog before = ShadowDialog.getLatestDialog();
        clickMonthMenu(page(activity), R.id.action_help);
        waitFor(() -> ShadowDialog.getLatestDialog() != before);
        Dialog help = ShadowDialog.getLatestDialog();
        assertNotNull(((ImageView) help.findViewById(R.id.imageView1)).getDrawable());
        assertTrue(help.isShowing());
    }
}
