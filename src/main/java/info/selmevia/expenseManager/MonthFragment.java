/*
 * Draws one month page of a pager in one of four modes chosen by viewMode: a calendar grid with
 * daily net amounts and period-start balances, an expense donut or an income donut by category, or
 * running expense and income lines. onCreateView inflates the layout by orientation and has
 * readArguments compute the previous, current and next period bounds and fill the bottom bar, with
 * the period summary when no day is selected and the selected day's transactions otherwise; it
 * then loads the default account's transactions into dayTotals and periodTransactions before
 * drawing the mode. Static fields such as dbHelper, appContext, dayInfoCache and the palette are
 * shared by every page, while gridIndex, calendarDays and the period calendars belong to one page.
 * Day taps, header taps, the pager's visibility changes and mode switches call back into these
 * methods to move between the summary and a selected day.
 */
package info.selmevia.expenseManager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.echo.holographlibrary.Line;
import com.echo.holographlibrary.LineGraph;
import com.echo.holographlibrary.LinePoint;
import com.echo.holographlibrary.PieGraph;
import com.echo.holographlibrary.PieSlice;
import com.safedk.android.utils.Logger;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

/**
 * Pages are created through newInstance so that onCreate can read month, year, day and gridindex
 * from the arguments; the enclosing MonthViewPagerFragment is attached through setHost and is
 * needed by day taps, header taps and visibility changes.
 */
public class MonthFragment extends Fragment {
    /**
     * Day-number colour for the seventh grid column of this month's cells: blue under the Japanese
     * locale, green otherwise, fixed when the first page builds its view.
     */
    private static int colorIncome;
    /**
     * Colour of the Saturday weekday header label.
     */
    private static int colorSaturday;
    /**
     * Default first-event-line colour for this month's weekdays that carry no holiday or lunar
     * text.
     */
    private static int colorHoliday;
    /**
     * Same role as colorHoliday, for weekdays of the neighbouring months.
     */
    private static int colorWeekday;
    /**
     * Day-number colour for this month's cells in grid columns two to six.
     */
    private static int colorTodayText;
    /**
     * Day-number colour for neighbouring-month cells outside the first column.
     */
    private static int colorSundayText;
    /**
     * Background of today's cell, read by both CalendarAdapter and styleDayCell.
     */
    private static int colorSelectedTint;
    /**
     * Shared database helper. Methods recreate it from appContext when it is null, so appContext
     * has to be set before any of them runs.
     */
    static ExpenseDatabaseHelper dbHelper;
    /**
     * Activity of the page that most recently built its view; every page uses it for resources,
     * strings and the database.
     */
    static Context appContext;
    /**
     * Text colour of the Monday to Friday header labels, read from resources once.
     */
    private static int weekdayDescColor;
    /**
     * Red; used for first-column day numbers, holiday labels and holiday day numbers, and its zero
     * value is the flag in onCreateView that the palette still needs setting.
     */
    private static int colorExpense;
    /**
     * Pale red for the Sunday header, for first-column cells of the previous month and for holiday
     * day numbers outside this month.
     */
    private static int colorSundayTint;
    // cache data so that no need to re-compute after view flipping
    public static Hashtable<String, KeyValuePair> dayInfoCache = new Hashtable<>();
    /**
     * Accounts loaded in onCreateView; each page also copies them into its own accountById map.
     */
    private static List<Account> accountCache = new ArrayList<>();
    /**
     * Currencies loaded in onCreateView; each page also copies them into its own currencyById map.
     */
    private static List<Currency2> currencyCache = new ArrayList<>();
    /**
     * Minimum day-number height in pixels, 40 dp times the density; zero also means the range
     * strings below have not been loaded yet.
     */
    private static int minRowHeight = 0;
    /**
     * Connector word inside a formatted date range, replaced by arrowText in Chinese period
     * ranges.
     */
    private static String toText = "";
    /**
     * Arrow resource padded with one space on each side.
     */
    private static String arrowText = "";
    /**
     * Japanese range connector, replaced by arrowText in Japanese period ranges.
     */
    private static String arrowJpText = "";

    /**
     * Adapter of the donut or line stat list for the current mode; replaced each time a chart view
     * is built.
     */
    StatListAdapter statAdapter;
    private CalendarAdapter calendarAdapter;
    private Button expenseButton;
    private Button incomeButton;
    private ListView donutListView;
    public int eventRowHeight;
    private TextView emptyDonutListText;
    public int eventRowHeightSmall;
    private TextView donutListDesc;
    private LinearLayout lineBottomLayout;
    private TextView emptyDonutMainText;
    private LinearLayout monthBottomBarLayout;
    private TextView monthBottomBalance1;
    private TextView monthTitleView;
    private LinearLayout monthBottomBarHolder;
    private ImageButton todayButton;
    private ListView monthStatListView;
    private ImageButton moreButton;
    private TextView monthBottomTitle;
    private LinearLayout monthHolderLayout;
    private TextView monthBottomBalanceDesc1;
    private LinearLayout balanceLineHolderLayout;
    private TextView dayBudgetText;
    private LinearLayout donutHolderLayout;
    private TextView dayBudgetDescText;
    private LinearLayout monthBottomBar1Layout;
    private TodayIcon todayIcon;
    private LinearLayout monthBottomBar2Layout;
    /**
     * Default-account transactions from a week before the month's first day to a week after its
     * last; the only source of dayTotals.
     */
    private List<Transaction> weekTransactions;
    /**
     * Default-account transactions inside the current period; the source of the category totals
     * and stats.
     */
    private List<Transaction> periodTransactions;
    private PopupMenu monthBarPopup;
    private TextView monthBottomBalanceDesc2;
    /**
     * Per-day sums in cents keyed by AppUtils.formatCalendarDate text; calendar cells and the line
     * graph look days up here.
     */
    private Hashtable<String, DailyTotals> dayTotals;
    private TextView monthBottomBalance2;
    private ListView typeStatListView;
    private StatListAdapter typeStatAdapter;
    /**
     * Expense cents per category id for the period, rebuilt by computeCategoryTotals.
     */
    private Hashtable<Integer, Long> expenseTotals;
    private TextView balanceTitleView;
    /**
     * Income cents per category id for the period, rebuilt by computeCategoryTotals.
     */
    private Hashtable<Integer, Long> incomeTotals;
    private TextView donutTitleView;
    View rootView;
    private List<Category> categories;
    private ImageButton donutMoreButton;
    private int month;
    private ImageButton balanceMoreButton;
    private int year;
    private ImageButton donutTodayButton;
    private int day;
    /**
     * Category id to category, used to name and colour stat rows and pie slices.
     */
    private Hashtable<Integer, Category> categoryById;
    private ImageButton balanceTodayButton;
    private GridView donutLegendGrid;
    private PopupMenu transactionPopup;
    private LegendAdapter donutLegendAdapter;
    /**
     * Day before the current period's first day at 00:00:00; readers add one day to get the first
     * day.
     */
    private Calendar periodStart;
    /**
     * Last day of the current period at 23:59:59.
     */
    private Calendar periodEnd;
    private String headerTitle;
    private TransactionListAdapter monthStatAdapter;
    private Calendar prevPeriodStart;
    private Calendar prevPeriodEnd;
    /**
     * Grid cells in row order, seven per week; more than 35 entries means six rows, of which
     * CalendarAdapter shows five.
     */
    private ArrayList<CalendarDay> calendarDays;
    private Calendar nextPeriodStart;
    private TextView donutCenterText;
    private Calendar nextPeriodEnd;
    private TextView bottomPeriodText;
    private LinearLayout weekdayBarLayout;
    private LinearLayout monthBottomBar3Layout;
    /**
     * Date the page was opened on; the month summary and the budget bar are computed from it.
     */
    private Calendar selectedDate;
    private LineGraph lineGraph;
    private TextView donutPeriodText;
    private int todayDay;
    /**
     * Starts as the month widened by a week, then becomes the first day of the current period, the
     * line graph's first point.
     */
    private Calendar rangeStart;
    private TextView lineBottomPeriodText;
    private int todayMonth;
    /**
     * Ends up as the same Calendar object as periodEnd; the line graph's last day.
     */
    private Calendar rangeEnd;
    private TextView topPeriodText;
    private int todayYear;
    private TextView lineExpenseColor;
    private TextView monthBottomTitleDesc;
    private LinearLayout weekLayout;
    private TextView lineIncomeColor;
    private LinearLayout subDonutHolder;
    private TextView weekday1Text;
    private TextView lineIncomeDesc;
    private RelativeLayout donutEmptyLayout;
    private TextView weekday2Text;
    private TextView lineExpenseDesc;
    private TextView donutEmptyText;
    private TextView weekday3Text;
    private TextView lineDate1;
    private long startTimeMillis;
    private TextView weekday4Text;
    private TextView lineDate2;
    private long loadDurationMs;
    private TextView weekday5Text;
    private TextView lineDate3;
    private TextView weekday6Text;
    private PieGraph pieGraph;
    private TextView weekday7Text;
    private ListView lineStatListView;
    private ExpandableHeightGridView gridView;
    private TextView emptyLineListText;
    private int viewMode = 1; // 1 = month, 2 = expense, 3 = income, 4 = balance line graph
    private int lastYear = 0;
    /**
     * Date text to grid index for every cell, refilled while the grid is built.
     */
    private Hashtable<String, Integer> dayPositionIndex = new Hashtable<>();
    /**
     * Last day drawn in the grid, at 23:59:59.
     */
    private Calendar lastDayEnd;
    /**
     * Index in calendarDays of today's cell, or -1 when today is not on this page; set by the
     * CalendarAdapter constructor.
     */
    private int todayIndex;
    /**
     * Index in calendarDays of the selected day, or -1 when nothing is selected and the month
     * summary shows.
     */
    public int gridIndex;
    public int dayCellHeightLandscape;
    public int dayCellHeight;
    public int dayTextSize;
    public int eventTextSize;
    public float lineSpacing;
    public boolean boldDay;
    /**
     * Pager holding this page; it also keeps the selection as selectedId and owns the day cache.
     */
    private MonthViewPagerFragment host;
    private Hashtable<Long, Currency2> currencyById;
    private Hashtable<Long, Account> accountById;
    /**
     * Expense categories of the period as stat rows, largest share first.
     */
    private List<BudgetRecord> expenseStats;
    /**
     * Income categories of the period as stat rows, largest share first.
     */
    private List<BudgetRecord> incomeStats;
    /**
     * Transactions of the selected day. TransactionListAdapter reads this field on every draw, so
     * clearing the list in place empties the shown rows.
     */
    List<Transaction> monthTransactions;
    /**
     * Category by id for transaction rows; when ids repeat, the first category loaded keeps the
     * slot.
     */
    private Hashtable<Integer, Category> categoryLookup;
    Comparator<BudgetRecord> percentComparator;
    /**
     * Period expense total in cents, set by computeCategoryTotals.
     */
    private long expenseTotal;
    /**
     * Period income total in cents, set by computeCategoryTotals.
     */
    private long incomeTotal;
    /**
     * Day budget of the default account in currency units, read in showCalendarView; 0 means no
     * day budget.
     */
    private long dailyBudget;
    /**
     * Monthly budget of the default account in currency units, read in showCalendarView; 0 or less
     * shows no monthly figure.
     */
    private long monthlyBudget;

    /**
     * Sets the defaults used before the view exists: nothing selected, 42 dp cells, 15 dp day and
     * 10 dp event text, and zero totals and budgets.
     */
    public MonthFragment() {
        Calendar.getInstance();
        lastDayEnd = Calendar.getInstance();
        todayIndex = -1;
        gridIndex = -1;
        dayCellHeightLandscape = 42;
        dayCellHeight = 42;
        dayTextSize = 15;
        eventTextSize = 10;
        lineSpacing = 1.0F;
        boldDay = false;
        host = null;
        currencyById = new Hashtable<>();
        accountById = new Hashtable<>();
        expenseStats = new ArrayList<>();
        incomeStats = new ArrayList<>();
        monthTransactions = new ArrayList<>();
        categoryLookup = new Hashtable<>();
        // sort by share, largest first
        percentComparator = new Comparator<BudgetRecord>() {
            @Override
            public int compare(BudgetRecord first, BudgetRecord second) {
                double firstRatio = first.ratio;
                double secondRatio = second.ratio;
                // Orders by ratio descending, so 0.5 sorts before 0.2; equal ratios compare as 0
                // and the stable sort keeps their enumeration order.
                return firstRatio == secondRatio ? 0 : firstRatio > secondRatio ? -1 : 1;
            }
        };
        expenseTotal = 0L;
        incomeTotal = 0L;
        dailyBudget = 0L;
        monthlyBudget = 0L;
    }

    /**
     * Reports a request-3 result to MainActivity, the request code openEditTransaction starts
     * with, passing null data instead of the given intent; any exception, such as a page no longer
     * attached to MainActivity, is only printed.
     */
    static void refreshAfterActivityResult(MonthFragment fragment, int resultCode, Intent data) {
        try {
            ((MainActivity) fragment.getActivity()).onActivityResult(3, resultCode, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Appends one cell. Cells go in grid order, so a cell's index is row times seven plus column;
     * weekday holds Calendar.SUNDAY to SATURDAY and month is 0-based.
     */
    private static void addCalendarItem(ArrayList<CalendarDay> calendarItems, int day, int weekday, int month,
            int year, String text, boolean thisMonth, int events, int color, boolean isLunar,
            boolean isPeriodStart, boolean isPeriodEnd, boolean isHoliday, boolean isWorkday,
            boolean isRegionalHoliday) {
        CalendarDay item = new CalendarDay();
        item.day = day;
        item.weekday = weekday;
        item.month = month;
        item.year = year;
        item.color = color;
        item.thisMonth = thisMonth;
        item.text = text;
        item.lunar = isLunar;
        item.periodStart = isPeriodStart;
        item.holiday = isHoliday;
        item.regionalHoliday = isRegionalHoliday;
        item.workday = isWorkday;
        calendarItems.add(item);
    }

    /**
     * Wraps loadDayInfo and returns null instead of throwing; note the argument order day, 0-based
     * month, year, which loadDayInfo reverses.
     */
    public static KeyValuePair getDayInfo(int date, int month, int year) {
        KeyValuePair info;
        try {
            info = loadDayInfo(year, month, date);
        } catch (Exception e) {
            e.printStackTrace();
            info = null;
        }
        return info;
    }

    /**
     * Sets the previous, current and next period bounds around the anchor's month. Each end is one
     * day before the calendar that AgeGateHelper.getLastValidDate returns for the period start
     * day and the following month number, set to 23:59:59. Each start is one day before the
     * calendar for the month itself, set to 00:00:00. So periodStart and its siblings hold the day
     * before the period's first day, and every reader adds one day to get the first day.
     */
    private void computeAdjacentMonthBounds(Calendar anchor) {
        // Works on copies of the anchor so moving them a month back or forward leaves the caller's
        // calendar untouched.
        Calendar prev = Calendar.getInstance();
        prev.setTimeInMillis(anchor.getTimeInMillis());
        prev.add(Calendar.MONTH, -1);
        Calendar current = Calendar.getInstance();
        current.setTimeInMillis(anchor.getTimeInMillis());
        Calendar next = Calendar.getInstance();
        next.setTimeInMillis(anchor.getTimeInMillis());
        next.add(Calendar.MONTH, 1);

        // previous month
        int prevM = prev.get(Calendar.MONTH) + 1 + 1;
        // Adding 1 twice turns the 0-based month into the 1-based number of the month after it; an
        // anchor in November gives 12 for the current block.
        int prevY = prev.get(Calendar.YEAR);
        if (prevM == 13) {
            prevY++;
            prevM = 1;
        } else if (prevM == 0) {
            prevY--;
            prevM = 12;
        }
        // The end is the calendar for the period start day in that following month, set to
        // 23:59:59 and then moved one day back, the last day before the next period begins.
        prevPeriodEnd = AgeGateHelper.getLastValidDate(AppPreferences.periodStartDay, prevM, prevY);
        prevPeriodEnd.set(Calendar.HOUR_OF_DAY, 23);
        prevPeriodEnd.set(Calendar.MINUTE, 59);
        prevPeriodEnd.set(Calendar.SECOND, 59);
        prevPeriodEnd.clear(Calendar.MILLISECOND);
        prevPeriodEnd.add(Calendar.DATE, -1);
        // A month number of 1 has December of the year before as its predecessor.
        if (prevM != 1) {
            prevPeriodStart = AgeGateHelper.getLastValidDate(AppPreferences.periodStartDay, prevM - 1, prevY);
        } else {
            prevPeriodStart = AgeGateHelper.getLastValidDate(AppPreferences.periodStartDay, 12, prevY - 1);
        }
        prevPeriodStart.set(Calendar.HOUR_OF_DAY, 0);
        prevPeriodStart.set(Calendar.MINUTE, 0);
        prevPeriodStart.set(Calendar.SECOND, 0);
        prevPeriodStart.clear(Calendar.MILLISECOND);
        prevPeriodStart.add(Calendar.DATE, -1);

        // current month
        int currM = current.get(Calendar.MONTH) + 1 + 1;
        // Worked example: an anchor in December of year Y gives 13, which the branch below turns
        // into month 1 of year Y+1.
        int currY = current.get(Calendar.YEAR);
        if (currM == 13) {
            currY++;
            currM = 1;
        } else if (currM == 0) {
            currY--;
            currM = 12;
        }
        periodEnd = AgeGateHelper.getLastValidDate(AppPreferences.periodStartDay, currM, currY);
        periodEnd.set(Calendar.HOUR_OF_DAY, 23);
        periodEnd.set(Calendar.MINUTE, 59);
        periodEnd.set(Calendar.SECOND, 59);
        periodEnd.clear(Calendar.MILLISECOND);
        periodEnd.add(Calendar.DATE, -1);
        // Continuing the December example, currM is 1, so the start is computed from month 12 of
        // currY - 1, the anchor's own year.
        if (currM != 1) {
            periodStart = AgeGateHelper.getLastValidDate(AppPreferences.periodStartDay, currM - 1, currY);
        } else {
            periodStart = AgeGateHelper.getLastValidDate(AppPreferences.periodStartDay, 12, currY - 1);
        }
        periodStart.set(Calendar.HOUR_OF_DAY, 0);
        periodStart.set(Calendar.MINUTE, 0);
        periodStart.set(Calendar.SECOND, 0);
        periodStart.clear(Calendar.MILLISECOND);
        periodStart.add(Calendar.DATE, -1);

        // next month
        int nextM = next.get(Calendar.MONTH) + 1 + 1;
        int nextY = next.get(Calendar.YEAR);
        if (nextM == 13) {
            nextY++;
            nextM = 1;
        } else if (nextM == 0) {
            nextY--;
            nextM = 12;
        }
        nextPeriodEnd = AgeGateHelper.getLastValidDate(AppPreferences.periodStartDay, nextM, nextY);
        nextPeriodEnd.set(Calendar.HOUR_OF_DAY, 23);
        nextPeriodEnd.set(Calendar.MINUTE, 59);
        nextPeriodEnd.set(Calendar.SECOND, 59);
        nextPeriodEnd.clear(Calendar.MILLISECOND);
        nextPeriodEnd.add(Calendar.DATE, -1);
        if (nextM != 1) {
            nextPeriodStart = AgeGateHelper.getLastValidDate(AppPreferences.periodStartDay, nextM - 1, nextY);
        } else {
            nextPeriodStart = AgeGateHelper.getLastValidDate(AppPreferences.periodStartDay, 12, nextY - 1);
        }
        nextPeriodStart.set(Calendar.HOUR_OF_DAY, 0);
        nextPeriodStart.set(Calendar.MINUTE, 0);
        nextPeriodStart.set(Calendar.SECOND, 0);
        nextPeriodStart.clear(Calendar.MILLISECOND);
        nextPeriodStart.add(Calendar.DATE, -1);
    }

    /**
     * Builds the locale currency format with the default account's currency symbol and at most two
     * decimals; every amount display and adapter calls it, and each call reads the default account
     * and its currency from the database.
     */
    private NumberFormat getCurrencyFormat() {
        if (dbHelper == null) {
            dbHelper = new ExpenseDatabaseHelper(appContext);
        }
        Account account = dbHelper.getDefaultAccount();
        // The currency id is narrowed to int for the lookup.
        Currency2 currency = dbHelper.getCurrency((int) account.currencyId);
        NumberFormat currencyFormat = NumberFormat.getCurrencyInstance();
        DecimalFormat decimalFormat = (DecimalFormat) currencyFormat;
        DecimalFormatSymbols symbols = decimalFormat.getDecimalFormatSymbols();
        symbols.setCurrencySymbol(currency.symbol);
        decimalFormat.setDecimalFormatSymbols(symbols);
        decimalFormat.setMaximumFractionDigits(2);
        return currencyFormat;
    }

    /**
     * Returns lunar date and festival for a day and caches them under 'year/month/day' with a
     * 1-based month, while the month argument is 0-based. A failure caches empty strings, so the
     * same day is not computed again.
     */
    private static KeyValuePair loadDayInfo(int year, int month, int date) {
        String key = year + "/" + (month + 1) + "/" + date;
        Hashtable<String, KeyValuePair> cache = dayInfoCache;
        if (cache != null && cache.containsKey(key)) {
            return dayInfoCache.get(key);
        }
        // Only year, month and day are set; the time of day stays the current one.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.DATE, date);
        KeyValuePair kv;
        try {
            LunarCalendar lunarCal = new LunarCalendar(cal);
            String lunarDate = lunarCal.getLunarDate();
            String festival = lunarCal.getFestival(year, month, date);
            kv = new KeyValuePair();
            kv.lunarDate = lunarDate;
            kv.festival = festival;
        } catch (Exception e) {
            e.printStackTrace();
            kv = new KeyValuePair();
            kv.lunarDate = "";
            kv.festival = "";
        }
        // All pages share this cache, so a day computed by one page is reused when the pager flips
        // to a neighbour.
        dayInfoCache.put(key, kv);
        return kv;
    }

    /**
     * Month-and-year title; Chinese and Japanese locales use yearMonthFormat, all others
     * monthYearFormat.
     */
    public static String formatHeaderDate(Date date) {
        return !AppPreferences.chineseLocale && !AppPreferences.japaneseLocale ? DateFormats.monthYearFormat.format(date)
                : DateFormats.yearMonthFormat.format(date);
    }

    /**
     * Builds the cell text and holiday flags for a day with a 0-based month. With holidays enabled
     * and lunar data loaded, a listed day becomes a holiday whose shortened label replaces
     * dateText; otherwise dateText comes back unchanged.
     */
    public static PurchaseRecord buildDayCell(String dateText, int date, int month, int year) {
        PurchaseRecord record = new PurchaseRecord();
        record.text = dateText;
        try {
            if (AppPreferences.publicHolidayIndex > 0 && LunarCalendar.instance != null) {
                TextHolder th = AppUtils.lookupLunarDate(date, month, year);
                if (th != null) {
                    record.holiday = true;
                    // A leading '#' marks a regional holiday; the mark is only removed here under
                    // the special holiday index.
                    if (th.text.trim().startsWith("#")) {
                        record.regional = true;
                        if (AppPreferences.isSpecialHolidayIndex()) {
                            // a regional holiday
                            th.text = th.text.replace("#", "");
                        }
                    }
                    String label = AppUtils.shortenLabels(th.text);
                    th.text = label;
                    record.text = label;
                    // A label of '(Work)' or one of three other fixed labels sets workday while
                    // the holiday flag stays set; CalendarAdapter and styleDayCell then draw the
                    // cell with the weekday background.
                    boolean nonHoliday = label.equals("(Work)") || label.equals("(\u4e0a\u73ed)")
                            || label.equals("(\u88dc\u4e0a\u73ed)") || label.equals("(\u8865\u4e0a\u73ed)");
                    if (nonHoliday) {
                        record.workday = true;
                    }
                }
            }
        } catch (Exception e) {
            // An error leaves whatever fields were already set on the record.
            e.printStackTrace();
        }
        return record;
    }

    /**
     * Groups periodTransactions by category into cents, expenses for type 0 and income for every
     * other type. It then builds expenseStats and incomeStats sorted by share. When
     * periodTransactions is null nothing changes and the previous totals stay. Every category id
     * used by a transaction must exist in getAllCategories for the stat loops below.
     */
    private void computeCategoryTotals() {
        // Null periodTransactions keeps the previous totals and stats.
        if (periodTransactions != null) {
            if (dbHelper == null) {
                dbHelper = new ExpenseDatabaseHelper(appContext);
            }
            // Categories are reloaded on every call so new or renamed ones appear in the stats.
            categories = dbHelper.getAllCategories();
            categoryById = new Hashtable<>();
            for (int x = 0; x != categories.size(); x++) {
                Category cat = categories.get(x);
                categoryById.put(cat.id, cat);
            }
            expenseTotals = new Hashtable<>();
            incomeTotals = new Hashtable<>();
            long incomeCategoryTotal = 0L;
            expenseTotal = 0L;
            incomeTotal = 0L;
            for (int x = 0; x != periodTransactions.size(); x++) {
                Transaction trans = periodTransactions.get(x);
                try {
                    int cid = (int) trans.categoryId;
                    // Type 0 is an expense; every other type is counted as income.
                    if (trans.type == 0L) {
                        long currentAmt;
                        if (expenseTotals.containsKey(cid)) {
                            currentAmt = expenseTotals.get(cid).longValue();
                        } else {
                            expenseTotals.put(cid, 0L);
                            currentAmt = 0L;
                        }
                        // Example: expenses of 1200 and 800 cents in one category leave 2000 under
                        // that id and add 2000 to expenseTotal.
                        expenseTotals.put(cid, currentAmt + trans.amount);
                        expenseTotal += trans.amount;
                    } else {
                        long currentAmt;
                        if (incomeTotals.containsKey(cid)) {
                            currentAmt = incomeTotals.get(cid).longValue();
                        } else {
                            incomeTotals.put(cid, 0L);
                            currentAmt = 0L;
                        }
                        incomeTotals.put(cid, currentAmt + trans.amount);
                        incomeTotal += trans.amount;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Hashtable enumeration order is unspecified, so the stat lists get their order only
            // from the sort below.
            Enumeration<Integer> keys = expenseTotals.keys();
            long expenseCategoryTotal = 0L;
            while (keys.hasMoreElements()) {
                Integer key = keys.nextElement();
                expenseCategoryTotal += expenseTotals.get(key).longValue();
            }
            expenseStats = new ArrayList<>();
            keys = expenseTotals.keys();
            while (keys.hasMoreElements()) {
                Integer key = keys.nextElement();
                long amt = expenseTotals.get(key).longValue();
                Category currentCat = categoryById.get(key);
                BudgetRecord br = new BudgetRecord();
                br.name = currentCat.name;
                br.color = currentCat.color;
                br.icon = currentCat.iconId;
                br.amount = amt;
                // Share of the category sum: categories with 3000 and 1000 cents get 0.75 and
                // 0.25.
                br.ratio = (double) amt / expenseCategoryTotal;
                expenseStats.add(br);
            }
            Collections.sort(expenseStats, percentComparator);

            keys = incomeTotals.keys();
            while (keys.hasMoreElements()) {
                Integer key = keys.nextElement();
                incomeCategoryTotal += incomeTotals.get(key).longValue();
            }
            incomeStats = new ArrayList<>();
            keys = incomeTotals.keys();
            while (keys.hasMoreElements()) {
                Integer key = keys.nextElement();
                long amt = incomeTotals.get(key).longValue();
                Category currentCat = categoryById.get(key);
                BudgetRecord br = new BudgetRecord();
                br.name = currentCat.name;
                br.color = currentCat.color;
                br.icon = currentCat.iconId;
                br.amount = amt;
                // Income shares are divided by the income sum, so they also add up to 1.
                br.ratio = (double) amt / incomeCategoryTotal;
                incomeStats.add(br);
            }
            Collections.sort(incomeStats, percentComparator);
            if (viewMode == 2) {
            }
        }
    }

    /**
     * month is 1-based; a gridIndex of -1 opens the page with no day selected.
     */
    public static MonthFragment newInstance(int gridIndex, int day, int month, int year) {
        MonthFragment fragment = new MonthFragment();
        Bundle args = new Bundle();
        args.putInt("month", month);
        args.putInt("year", year);
        args.putInt("day", day);
        args.putInt("gridindex", gridIndex);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Has to run after rootView is inflated and appContext is set, since both branches draw into
     * the bottom bar. When arguments exist it also sets periodStart and periodEnd, which
     * onCreateView reads right afterwards.
     */
    final void readArguments() {
        selectedDate = Calendar.getInstance();
        if (getArguments() != null) {
            // No selection: the page anchors on the 1st and shows the period summary, which
            // computes the period bounds as its first step.
            if (gridIndex == -1) {
                day = 1;
                month = getArguments().getInt("month");
                year = getArguments().getInt("year");
                selectedDate.set(Calendar.YEAR, year);
                selectedDate.set(Calendar.MONTH, month - 1);
                selectedDate.set(Calendar.DAY_OF_MONTH, day);
                getArguments().getInt("sday");
                getArguments().getInt("smonth");
                getArguments().getInt("syear");
                showMonthSummary(selectedDate);
            } else {
                day = getArguments().getInt("day");
                month = getArguments().getInt("month");
                year = getArguments().getInt("year");
                selectedDate.set(Calendar.YEAR, year);
                selectedDate.set(Calendar.MONTH, month - 1);
                selectedDate.set(Calendar.DAY_OF_MONTH, day);
                getArguments().getInt("sday");
                getArguments().getInt("smonth");
                getArguments().getInt("syear");
                // Bounds come from the 1st of the selected day's month so they match the ones used
                // when nothing is selected.
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(selectedDate.getTimeInMillis());
                cal.set(Calendar.DAY_OF_MONTH, 1);
                computeAdjacentMonthBounds(cal);
                showTransactionList(selectedDate);
            }
        } else {
            // Without arguments the fields take today's date, and no period bounds are computed
            // here.
            day = selectedDate.get(Calendar.DAY_OF_MONTH);
            month = selectedDate.get(Calendar.MONTH) + 1;
            year = selectedDate.get(Calendar.YEAR);
        }
        // Today's day, 1-based month and year let the CalendarAdapter constructor find today's
        // cell.
        Calendar today = Calendar.getInstance();
        todayDay = today.get(Calendar.DATE);
        todayMonth = today.get(Calendar.MONTH) + 1;
        todayYear = today.get(Calendar.YEAR);
    }

    /**
     * The month summary lists expense categories (type 0) under the grid; a selected day shows its
     * transaction list instead.
     */
    private void setupTypeStatList() {
        if (gridIndex == -1) {
            typeStatAdapter = new StatListAdapter(appContext, R.layout.line_list_row, 0);
            typeStatListView.setAdapter(typeStatAdapter);
            typeStatListView.setVisibility(View.VISIBLE);
            monthStatListView.setVisibility(View.GONE);
        } else {
            typeStatListView.setVisibility(View.GONE);
            monthStatListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * size - 1 is the index of the cell just appended, so this has to be called right after
     * addCalendarItem.
     */
    private void putDayIndex(int date, int month, int year, int size) {
        dayPositionIndex.put(AppUtils.formatDate(date, month, year), size - 1);
    }

    /**
     * Fills the second bottom bar. With no selection it compares the period's expense with
     * monthlyBudget; with a day selected it shows the day's holiday, lunar or relative-date label
     * and compares the day's expense with dailyBudget. Transaction amounts are cents and are
     * divided by 100 before being compared with budgets in currency units.
     */
    private void updateBudgetBar(Calendar dateSelected) {
        boolean isPortrait = AppUtils.isPortraitSafe(appContext);
        dayBudgetDescText = (TextView) rootView.findViewById(R.id.tvMonthDayBudgetDesc);
        dayBudgetText = (TextView) rootView.findViewById(R.id.tvMonthDayBudget);
        monthBottomBar1Layout = (LinearLayout) rootView.findViewById(R.id.monthBottomBar1Layout);
        monthBottomBar2Layout = (LinearLayout) rootView.findViewById(R.id.monthBottomBar2Layout);
        monthBottomBalanceDesc2 = (TextView) rootView.findViewById(R.id.tvMonthBottomBalanceDesc2);
        monthBottomBalance2 = (TextView) rootView.findViewById(R.id.tvMonthBottomBalance2);
        monthBottomBalance2.setMaxLines(1);
        monthBottomBalance2.setEllipsize(TextUtils.TruncateAt.END);
        dayBudgetText.setMaxLines(1);
        dayBudgetText.setEllipsize(TextUtils.TruncateAt.END);

        NumberFormat currencyFormat = getCurrencyFormat();
        dbHelper = new ExpenseDatabaseHelper(appContext);
        // Only transactions of the default account count towards either total.
        String whereClause = " accountIdfk = " + dbHelper.getDefaultAccount().id;
        List<Transaction> transactionList = dbHelper.getTransactionsBetween(dateSelected, dateSelected, whereClause);
        long expense = 0L;
        for (int x = 0; x != transactionList.size(); x++) {
            Transaction trans = transactionList.get(x);
            if (trans.type == 0L) {
                expense += trans.amount;
            }
        }
        // Cents to currency units: 1250 becomes 12.5.
        double expenseValue = expense / 100.0;

        if (dbHelper == null) {
            dbHelper = new ExpenseDatabaseHelper(appContext);
        }
        String monthWhereClause = " accountIdfk = " + dbHelper.getDefaultAccount().id;

        Calendar startDate = Calendar.getInstance();
        startDate.setTime(dateSelected.getTime());
        startDate.set(Calendar.DATE, 1);
        startDate.set(Calendar.HOUR_OF_DAY, 0);
        startDate.set(Calendar.MINUTE, 0);
        startDate.set(Calendar.SECOND, 0);
        startDate.set(Calendar.MILLISECOND, 0);
        int days = startDate.getActualMaximum(Calendar.DATE);
        Calendar endDate = Calendar.getInstance();
        endDate.setTime(startDate.getTime());
        endDate.set(Calendar.DATE, days);
        endDate.set(Calendar.HOUR_OF_DAY, 23);
        endDate.set(Calendar.MINUTE, 59);
        endDate.set(Calendar.SECOND, 59);

        // periodStart is the day before the period, so one day is added to reach its first day.
        Calendar periodFirstDay = Calendar.getInstance();
        periodFirstDay.setTimeInMillis(periodStart.getTimeInMillis());
        periodFirstDay.add(Calendar.DATE, 1);
        List<Transaction> transactionListMonth = dbHelper.getTransactionsBetween(periodFirstDay, periodEnd, monthWhereClause);
        long expenseMonth = 0L;
        for (int x = 0; x != transactionListMonth.size(); x++) {
            Transaction trans = transactionListMonth.get(x);
            if (trans.type == 0L) {
                expenseMonth += trans.amount;
            }
        }
        double expenseMonthValue = expenseMonth / 100.0;

        String dayDiffText = "";
        if (gridIndex == -1) {
            // show the monthly budget for the whole period
            long budget = monthlyBudget;
            if (budget > 0L) {
                if (expenseMonthValue <= budget) {
                    if (isPortrait) {
                        dayBudgetDescText.setText(appContext.getString(R.string.month_budget));
                    } else {
                        dayBudgetDescText.setText(appContext.getString(R.string.month_budget_short));
                    }
                    dayBudgetText.setTextColor(Color.GRAY);
                    dayBudgetText.setText(String.format("%.2f", expenseMonthValue / monthlyBudget * 100.0) + "%");
                } else {
                    if (isPortrait) {
                        dayBudgetDescText.setText(appContext.getString(R.string.over_budget));
                    } else {
                        dayBudgetDescText.setText(appContext.getString(R.string.over_budget_short));
                    }
                    dayBudgetText.setTextColor(Color.RED);
                    dayBudgetText.setText(currencyFormat.format(expenseMonthValue - monthlyBudget));
                }
            } else {
                dayBudgetText.setText("");
                dayBudgetDescText.setText("");
            }
            monthBottomBar2Layout.setVisibility(View.VISIBLE);
        } else {
            // Month is 0-based here, the same form buildDayCell passes to the holiday lookup.
            int dayIndex = dateSelected.get(Calendar.DATE);
            int monthIndex = dateSelected.get(Calendar.MONTH);
            int yearIndex = dateSelected.get(Calendar.YEAR);
            String holidayText;
            try {
                if (AppPreferences.publicHolidayIndex > 0 && LunarCalendar.instance != null) {
                    TextHolder th = AppUtils.lookupLunarDate(dayIndex, monthIndex, yearIndex);
                    if (th != null) {
                        holidayText = th.text;
                    } else {
                        holidayText = "";
                    }
                } else {
                    holidayText = "";
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                holidayText = "";
            }

            // showSummary ends false only when the lunar lookup throws, since an empty festival
            // falls back to the lunar month name joined with a space, which is never empty.
            boolean showSummary;
            if (!holidayText.equals("")) {
                String label = AppUtils.shortenLabels(holidayText);
                monthBottomBalance2.setText(label);
                monthBottomBalance2.setTextColor(colorExpense);
                monthBottomBalance2.setTypeface(Typeface.create(monthBottomBalance2.getTypeface(), Typeface.NORMAL));
                showSummary = true;
            } else if (AppPreferences.chineseLocale) {
                try {
                    LunarCalendar lunar = new LunarCalendar(dateSelected);
                    String monthName = lunar.getLunarMonthName();
                    String dateText = lunar.getFestival(yearIndex, monthIndex, dayIndex);
                    if (dateText == null || dateText.equals("")) {
                        dateText = appContext.getString(R.string.lunar_name) + " " + monthName;
                    }
                    if (!dateText.equals("")) {
                        monthBottomBalance2.setText(dateText);
                        monthBottomBalance2.setTextColor(Color.BLACK);
                        monthBottomBalance2.setTypeface(Typeface.create(monthBottomBalance2.getTypeface(), Typeface.NORMAL));
                        showSummary = true;
                    } else {
                        showSummary = false;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    showSummary = false;
                }
            } else {
                // relative distance from today
                Calendar now = Calendar.getInstance();
                Calendar today = Calendar.getInstance();
                Calendar target = Calendar.getInstance();
                today.setTime(now.getTime());
                target.setTime(dateSelected.getTime());
                today.set(Calendar.HOUR_OF_DAY, 0);
                today.set(Calendar.MINUTE, 0);
                today.set(Calendar.SECOND, 0);
                today.set(Calendar.MILLISECOND, 0);
                target.set(Calendar.HOUR_OF_DAY, 0);
                target.set(Calendar.MINUTE, 0);
                target.set(Calendar.SECOND, 0);
                target.set(Calendar.MILLISECOND, 0);
                // Both ends are set to midnight first, so the difference counts whole days; two
                // days ahead gives 2. Rounding keeps a day that a clock change made 23 or 25
                // hours long a whole day.
                long diff = Math.round((target.getTimeInMillis() - today.getTimeInMillis()) / 86400000.0);
                // Examples: 400 days ahead gives '+1' plus the year suffix (400 / 365 truncated),
                // 3 days ahead '+3' plus the day suffix, and 3 days back '-3', as the cast keeps
                // the sign.
                if (diff > 365L) {
                    dayDiffText = "+" + (int) (diff / 365.0F) + appContext.getString(R.string.year_short_format);
                } else if (diff > 1L) {
                    dayDiffText = "+" + (int) diff + appContext.getString(R.string.day_short_format);
                } else if (diff == 1L) {
                    dayDiffText = appContext.getString(R.string.tomorrow);
                } else if (diff == 0L) {
                    dayDiffText = appContext.getString(R.string.today);
                } else if (diff == -1L) {
                    dayDiffText = appContext.getString(R.string.yesterday);
                } else if (diff < -365L) {
                    // 400 days back truncates towards zero, -1.09 becoming -1 years.
                    dayDiffText = (int) (diff / 365.0F) + appContext.getString(R.string.year_short_format);
                } else if (diff < -1L) {
                    dayDiffText = (int) diff + appContext.getString(R.string.day_short_format);
                }
                monthBottomBalance2.setText(dayDiffText);
                monthBottomBalance2.setTypeface(Typeface.create(monthBottomBalance2.getTypeface(), Typeface.NORMAL));
                monthBottomBalance2.setTextColor(Color.BLACK);
                showSummary = true;
            }

            // monthBottomTitle is bound by showTransactionList or showMonthSummary; when neither
            // has run it is null and the day expense title is skipped.
            if (monthBottomTitle != null) {
                if (isPortrait) {
                    monthBottomTitleDesc.setText(appContext.getString(R.string.expense));
                } else {
                    monthBottomTitleDesc.setText(appContext.getString(R.string.expense_short));
                }
                if (expenseValue == 0.0) {
                    monthBottomTitle.setText("-");
                } else {
                    monthBottomTitle.setText(currencyFormat.format(expenseValue));
                }
                monthBottomTitle.setMaxLines(1);
                monthBottomTitle.setEllipsize(TextUtils.TruncateAt.END);
            }

            // The bar hides only when there is no label to show and either no day budget or no
            // spending on that day.
            if (dailyBudget == 0L && !showSummary) {
                monthBottomBar2Layout.setVisibility(View.GONE);
            } else if (expenseValue == 0.0 && !showSummary) {
                monthBottomBar2Layout.setVisibility(View.GONE);
            } else {
                // Example with a day budget of 50: 20.00 spent shows '40.00%', 60.00 spent shows
                // the 10.00 overrun in red, and nothing spent shows '-'.
                long budget = dailyBudget;
                if (budget > 0L) {
                    if (expenseValue <= budget) {
                        if (isPortrait) {
                            dayBudgetDescText.setText(appContext.getString(R.string.day_budget));
                        } else {
                            dayBudgetDescText.setText(appContext.getString(R.string.day_budget_short));
                        }
                        dayBudgetText.setTextColor(Color.GRAY);
                        if (expenseValue == 0.0) {
                            dayBudgetText.setText("-");
                        } else {
                            dayBudgetText.setText(String.format("%.2f", expenseValue / dailyBudget * 100.0) + "%");
                        }
                    } else {
                        if (isPortrait) {
                            dayBudgetDescText.setText(appContext.getString(R.string.over_budget));
                        } else {
                            dayBudgetDescText.setText(appContext.getString(R.string.over_budget_short));
                        }
                        dayBudgetText.setTextColor(Color.RED);
                        dayBudgetText.setText(currencyFormat.format(expenseValue - dailyBudget));
                    }
                } else {
                    if (isPortrait) {
                        dayBudgetDescText.setText(appContext.getString(R.string.day_budget));
                    } else {
                        dayBudgetDescText.setText(appContext.getString(R.string.day_budget_short));
                    }
                    dayBudgetText.setText("-");
                    dayBudgetText.setTextColor(Color.GRAY);
                }
                monthBottomBar2Layout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Switches the display mode. When the pager and its activity exist, the mode is stored in
     * AppPreferences, which onCreateView reads for every page, before the reload; this page
     * then only rebinds its holders. Without them, the matching view is rendered here directly.
     * Calling with the current mode only rebinds the holders.
     */
    static void changeViewMode(MonthFragment f, int mode) {
        // With a live activity, reloadAll rebuilds the pages and each one reads the stored mode in
        // onCreateView, so this page does not draw the mode itself.
        if (mode != f.viewMode) {
            f.viewMode = mode;
            MonthViewPagerFragment pager = f.host;
            if (pager != null) {
                MainActivity activity = pager.mainActivity;
                if (activity != null) {
                    AppPreferences.getInstance(appContext).setLastMainPageMode(f.viewMode);
                    activity.reloadAll(false);
                    f.bindDonutViews();
                    return;
                }
            }
            // Without the activity the mode is drawn here; the chart methods need rootView and,
            // for the line view, rangeStart, rangeEnd and dayTotals from onCreateView.
            if (mode == 1) {
                f.showCalendarView();
            } else if (mode == 2) {
                f.showExpenseView();
            } else if (mode == 3) {
                f.showIncomeView();
            } else if (mode == 4) {
                f.showLineView();
            }
            AppPreferences.getInstance(appContext).setLastMainPageMode(f.viewMode);
        }
        // Shows the holder that matches the mode now in viewMode.
        f.bindDonutViews();
    }

    /**
     * lineListMode 0 highlights the expense tab and any other value the income tab.
     * StatListAdapter with type -1 reads the same flag.
     */
    final void updateTabButtons() {
        if (AppPreferences.lineListMode == 0) {
            expenseButton.setTextColor(Color.BLACK);
            expenseButton.setTypeface(null, Typeface.BOLD);
            incomeButton.setTextColor(Color.DKGRAY);
            incomeButton.setTypeface(null, Typeface.NORMAL);
        } else {
            expenseButton.setTextColor(Color.DKGRAY);
            expenseButton.setTypeface(null, Typeface.NORMAL);
            incomeButton.setTextColor(Color.BLACK);
            incomeButton.setTypeface(null, Typeface.BOLD);
        }
    }

    /**
     * Shows the help image in a dialog that only closes through its OK button; it needs an
     * attached activity for the inflater and appContext for the strings.
     */
    static void showHelpDialog(MonthFragment f) {
        if (f.getActivity() != null) {
            Context context = appContext;
            if (context != null) {
                String okLabel = context.getString(R.string.ok);
                View layout = f.getActivity().getLayoutInflater().inflate(R.layout.layout_help, null);
                ImageView imageView = (ImageView) layout.findViewById(R.id.imageView1);
                ViewGroup toolbar = (Toolbar) layout.findViewById(R.id.toolbar);
                // The dialog's toolbar is hidden outside portrait.
                if (!AppUtils.isPortrait(appContext)) {
                    toolbar.setVisibility(View.GONE);
                }
                AppUtils.loadBitmapInto(appContext, imageView, R.drawable.help);
                IgnoreDialogListener okListener = new IgnoreDialogListener(f);
                AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
                builder.setView(layout);
                builder.setTitle("");
                builder.setCancelable(false);
                builder.setPositiveButton(okLabel, okListener);
                builder.show();
            }
        }
    }

    /**
     * Rebinds the three top-level holders and shows only the one for viewMode; modes 2 and 3 share
     * the donut holder. Tapping the donut period text opens the period-start picker.
     */
    private void bindDonutViews() {
        subDonutHolder = (LinearLayout) rootView.findViewById(R.id.subDonutHolderLayout);
        donutEmptyLayout = (RelativeLayout) rootView.findViewById(R.id.newDonutEmptyLayout);
        monthHolderLayout = (LinearLayout) rootView.findViewById(R.id.monthHolderLayout);
        donutHolderLayout = (LinearLayout) rootView.findViewById(R.id.donutHolderLayout);
        balanceLineHolderLayout = (LinearLayout) rootView.findViewById(R.id.balanceLineHolderLayout);
        emptyDonutMainText = (TextView) rootView.findViewById(R.id.emptyDonutMainView);
        donutPeriodText = (TextView) rootView.findViewById(R.id.tvDonutBottomPeriodRange);
        AppUtils.underline(donutPeriodText);
        donutPeriodText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });
        // A mode outside 1 to 4 leaves the holders' visibility as it was.
        int mode = viewMode;
        if (mode == 1) {
            monthHolderLayout.setVisibility(View.VISIBLE);
            donutHolderLayout.setVisibility(View.GONE);
            balanceLineHolderLayout.setVisibility(View.GONE);
        } else if (mode == 4) {
            monthHolderLayout.setVisibility(View.GONE);
            donutHolderLayout.setVisibility(View.GONE);
            balanceLineHolderLayout.setVisibility(View.VISIBLE);
        } else if (mode == 2) {
            monthHolderLayout.setVisibility(View.GONE);
            donutHolderLayout.setVisibility(View.VISIBLE);
            balanceLineHolderLayout.setVisibility(View.GONE);
        } else if (mode == 3) {
            monthHolderLayout.setVisibility(View.GONE);
            donutHolderLayout.setVisibility(View.VISIBLE);
            balanceLineHolderLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Dismisses any earlier popup so only one month-bar menu is open at a time;
     * ChartMenuItemListener handles the chosen item.
     */
    static void showMonthMenu(MonthFragment f, View v) {
        PopupMenu popup = f.monthBarPopup;
        if (popup != null) {
            popup.dismiss();
        }
        f.monthBarPopup = new PopupMenu(appContext, v);
        f.monthBarPopup.getMenuInflater().inflate(R.menu.popup_monthbar, f.monthBarPopup.getMenu());
        f.monthBarPopup.setOnMenuItemClickListener(new ChartMenuItemListener(f));
        f.monthBarPopup.show();
    }

    /**
     * month is 1-based and a day of 0 counts as the 1st. showDay gives a full date, otherwise the
     * month-and-year title. The text goes to all three holders' titles, so balanceTitleView and
     * donutTitleView must be bound first.
     */
    private void updateTitle(boolean showDay, int day, int month, int year) {
        Calendar monthCal = Calendar.getInstance();
        monthCal.set(Calendar.DATE, day == 0 ? 1 : day);
        monthCal.set(Calendar.MONTH, month - 1);
        monthCal.set(Calendar.YEAR, year);
        if (showDay) {
            if (AppPreferences.chineseLocale) {
                headerTitle = DateFormats.dateFormat.format(monthCal.getTime());
            } else {
                headerTitle = DateFormats.dateFormat.format(monthCal.getTime());
            }
        } else {
            headerTitle = formatHeaderDate(monthCal.getTime());
        }
        monthTitleView = (TextView) rootView.findViewById(R.id.tvMonthTitle);
        monthTitleView.setText(headerTitle);
        balanceTitleView.setText(headerTitle);
        donutTitleView.setText(headerTitle);
    }

    /**
     * Handles a tap on visible grid position 'position'. It needs calendarDays, which only
     * calendar mode builds, and a host set through setHost.
     */
    static void onDayClicked(MonthFragment f, int position) {
        if (f.calendarDays != null) {
            // The tapped position is mapped with the old selection, so it matches the five rows on
            // screen; with the first row hidden, position 3 is cell 10.
            int adjustedIndex = f.adjustGridIndex(position);
            CalendarDay cday = f.calendarDays.get(adjustedIndex);
            int oldIndex = f.gridIndex; // used to unselect the old box
            f.gridIndex = adjustedIndex;
            // also stored in the pager as the instance field is not retained after screen rotation
            f.host.selectedId = adjustedIndex;
            // cday.month is 0-based, so the title gets month + 1 while makeCalendar gets the raw
            // value.
            f.updateTitle(true, cday.day, cday.month + 1, cday.year);
            Calendar cal = AppUtils.makeCalendar(cday.day, cday.month, cday.year);
            CalendarHolder dateHolder = new CalendarHolder();
            dateHolder.calendar = cal;
            MonthViewPagerFragment pager = f.host;
            int selectedDay = f.day;
            int selectedMonth = f.month - 1;
            int selectedYear = f.year;
            // The pager's day cache ends with one entry, keyed by this page's stored day, month
            // and year and holding the tapped date.
            pager.dayCache.clear();
            String key = AppUtils.formatDate(selectedDay, selectedMonth + 1, selectedYear);
            pager.dayCache.put(key, dateHolder);
            pager.selectedDay = dateHolder;
            // Six-row grids redraw every cell, since the hidden row follows gridIndex through
            // adjustGridIndex.
            if (f.calendarDays.size() > 35) {
                f.calendarAdapter.notifyDataSetChanged();
            } else {
                // With five rows or fewer only the old and the new cell are restyled, and the cell
                // index is used directly as the grid child index.
                if (oldIndex != -1) {
                    f.styleDayCell(oldIndex);
                }
                int row = f.gridIndex;
                int color = f.getResources().getColor(R.color.calendar_box_selected_pale_bg);
                f.adjustGridIndex(row);
                View gridCell = f.gridView.getChildAt(row);
                if (f.calendarDays.size() > 35 && row > 21) {
                    GridView grid = f.gridView;
                    row -= 7;
                    gridCell = grid.getChildAt(row);
                }
                ((FrameLayout) gridCell.findViewById(R.id.holderLayout)).setBackgroundColor(color);
            }
            // The selected day's transactions replace the category list under the grid, and the
            // third bottom bar is hidden.
            f.showTransactionList(cal);
            if (f.typeStatListView == null) {
                f.typeStatListView = (ListView) f.rootView.findViewById(R.id.lvMonthTypeStat);
            }
            f.typeStatListView.setVisibility(View.GONE);
            f.monthStatListView.setVisibility(View.VISIBLE);
            f.monthBottomBar3Layout = (LinearLayout) f.rootView.findViewById(R.id.monthBottomBar3Layout);
            f.monthBottomBar3Layout.setVisibility(View.GONE);
        }
    }

    /**
     * Landscape returns at once and keeps whatever is shown. In portrait the chart is swapped for
     * a 'no income' or 'no expense' panel when the current mode's period total is 0.
     */
    private void updateDonutEmptyState() {
        try {
            if (!AppUtils.isPortraitSafe(appContext)) {
                return;
            }
            subDonutHolder = (LinearLayout) rootView.findViewById(R.id.subDonutHolderLayout);
            donutEmptyLayout = (RelativeLayout) rootView.findViewById(R.id.newDonutEmptyLayout);
            donutEmptyText = (TextView) rootView.findViewById(R.id.tvNewDonutEmptyView);
            if ((viewMode == 3 && incomeTotal == 0L) || (viewMode == 2 && expenseTotal == 0L)) {
                subDonutHolder.setVisibility(View.GONE);
                donutEmptyLayout.setVisibility(View.VISIBLE);
                if (viewMode == 3) {
                    donutEmptyText.setText(appContext.getString(R.string.no_income));
                } else if (viewMode == 2) {
                    donutEmptyText.setText(appContext.getString(R.string.no_expense));
                }
            } else {
                subDonutHolder.setVisibility(View.VISIBLE);
                donutEmptyLayout.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns a page to the month summary after its selection was cleared, and only once the
     * calendar grid exists; the pager's cache is cleared afterwards.
     */
    static void refreshAll(MonthFragment f) {
        if (f.calendarDays != null) {
            f.showMonthSummary(f.selectedDate);
            f.setupTypeStatList();
            f.calendarAdapter.notifyDataSetChanged();
            f.updateTitle(false, 1, f.month, f.year);
            f.updateBudgetBar(f.selectedDate);
            MonthViewPagerFragment pager = f.host;
            if (pager != null) {
                pager.clearCache();
            }
        }
    }

    /**
     * Portrait lets the ring and its centre text fill their parent. Landscape gives both the
     * height AppUtils.dpToPx returns for the screen height divided by 2.2, so 800 gives 363.
     */
    private void adjustChartHeights() {
        if (AppUtils.isPortraitSafe(appContext)) {
            pieGraph.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT));
            donutCenterText.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT));
        } else {
            Context context = appContext;
            float h = AppUtils.dpToPx(context, AppUtils.getScreenHeightDp(context));
            int height = (int) (h / 2.2F);
            pieGraph.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height));
            donutCenterText.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height));
        }
    }

    /**
     * Same pattern as showMonthMenu: one row popup at a time, with the row index handed to
     * RowPopupMenuListener.
     */
    static void showTransactionMenu(MonthFragment f, View v, int index) {
        PopupMenu popup = f.transactionPopup;
        if (popup != null) {
            popup.dismiss();
        }
        f.transactionPopup = new PopupMenu(appContext, v);
        f.transactionPopup.getMenuInflater().inflate(R.menu.popup_transaction_row, f.transactionPopup.getMenu());
        f.transactionPopup.setOnMenuItemClickListener(new RowPopupMenuListener(f, index));
        f.transactionPopup.show();
    }

    /**
     * Wires one holder's today and more buttons; onCreateView calls it once for each of the three
     * holders.
     */
    private void bindTopBar(ImageButton todayButton, ImageButton moreButton) {
        todayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The background step is empty; the task orders a toast in onPreExecute before
                    // onPostExecute asks the host activity to show the month page.
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... params) {
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void result) {
                            super.onPostExecute(result);
                            // The host or its activity may be gone by the time this runs, and then
                            // nothing happens.
                            if (host != null && host.mainActivity != null) {
                                host.mainActivity.showMonthFragment();
                            }
                        }

                        @Override
                        protected void onPreExecute() {
                            // Only calendar mode waits 300 ms before the toast; onPreExecute runs
                            // on the thread that called execute.
                            if (viewMode == 1) {
                                // just wait a while for the UI flow
                                try {
                                    Thread.sleep(300L);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                Toast.makeText(appContext, appContext.getString(R.string.go_to_today),
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(appContext, appContext.getString(R.string.go_to_today),
                                        Toast.LENGTH_SHORT).show();
                            }
                            super.onPreExecute();
                        }
                    }.execute();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        // The more button opens the month-bar menu anchored on itself.
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMonthMenu(MonthFragment.this, v);
            }
        });
    }

    /**
     * Asks before deleting; index is the row in monthTransactions and goes to
     * DeleteRecordListener, while CancelDialogListener handles the cancel button.
     */
    static void confirmDeleteTransaction(MonthFragment f, int index) {
        String confirmMsg = appContext.getString(R.string.confirm_delete_transaction);
        String confirmDesc = appContext.getString(R.string.confirm_delete_transaction_desc);
        String okLabel = appContext.getString(R.string.ok);
        String cancelLabel = appContext.getString(R.string.cancel);
        DeleteRecordListener okListener = new DeleteRecordListener(f, index);
        CancelDialogListener cancelListener = new CancelDialogListener(f);
        AppUtils.showConfirmDialog(appContext, confirmMsg, confirmDesc, okLabel, cancelLabel, okListener,
                cancelListener);
    }

    /**
     * Opens the editor for a row of the selected day's list, passing its id as the 'id' extra;
     * request code 3 is the one refreshAfterActivityResult forwards. A bad index or a detached
     * activity is only printed.
     */
    static void openEditTransaction(MonthFragment f, int index) {
        try {
            int recordId = f.monthTransactions.get(index).id;
            Intent intent = new Intent();
            intent.setClass(appContext, AddTransactionActivity.class);
            intent.putExtra("id", recordId);
            startFragmentActivityForResult(f.getActivity(), intent, 3);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tapping a weekday header clears the selection in both the page and the pager and returns to
     * the month summary.
     */
    private void bindResetOnClick(TextView tv) {
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MonthFragment f = MonthFragment.this;
                f.gridIndex = -1; // unselected
                f.host.selectedId = -1;
                refreshAll(MonthFragment.this);
            }
        });
    }

    /**
     * Fills the bottom bar for a selected day: the account balance at that date, then
     * updateBudgetBar, then the day's transactions in monthStatListView. Taps and long presses on
     * rows go to ListRowClickListener and ListRowLongClickListener.
     */
    private void showTransactionList(Calendar selectedDate) {
        boolean isPortrait = AppUtils.isPortraitSafe(appContext);
        monthBottomBarLayout = (LinearLayout) rootView.findViewById(R.id.monthBottomBarLayout);
        monthBottomBarHolder = (LinearLayout) rootView.findViewById(R.id.monthBottomBarHolderLayout);
        monthBottomTitle = (TextView) rootView.findViewById(R.id.tvMonthBottomTitle);
        monthBottomBalance1 = (TextView) rootView.findViewById(R.id.tvMonthBottomBalance1);
        monthBottomBalanceDesc1 = (TextView) rootView.findViewById(R.id.tvMonthBottomBalanceDesc1);
        monthBottomBalance2 = (TextView) rootView.findViewById(R.id.tvMonthBottomBalance2);
        monthBottomBalanceDesc2 = (TextView) rootView.findViewById(R.id.tvMonthBottomBalanceDesc2);
        monthBottomTitleDesc = (TextView) rootView.findViewById(R.id.tvMonthBottomTitleDesc);
        monthBottomTitleDesc.setVisibility(View.VISIBLE);
        monthBottomTitle.setText(appContext.getString(R.string.transaction_detail));
        monthBottomTitle.setTextColor(Color.DKGRAY);
        if (isPortrait) {
            monthBottomBalanceDesc1.setText(appContext.getString(R.string.balance));
        } else {
            monthBottomBalanceDesc1.setText(appContext.getString(R.string.balance_short));
        }
        if (dbHelper == null) {
            dbHelper = new ExpenseDatabaseHelper(appContext);
        }
        Account acct = dbHelper.getDefaultAccount();
        // Balance of the default account at the selected date; a negative value is shown as its
        // absolute amount in brackets and in the expense colour.
        double currentBalance = AgeGateHelper.getAccountAmountAtDate(appContext, selectedDate, acct.id);
        NumberFormat currencyFormat = getCurrencyFormat();
        if (currentBalance < 0.0) {
            double val = Math.abs(currentBalance);
            monthBottomBalance1.setText("(" + currencyFormat.format(val) + ")");
            monthBottomBalance1.setTextColor(ThemeColors.getExpenseColor());
        } else {
            monthBottomBalance1.setText(currencyFormat.format(currentBalance));
            ThemeColors.getBlack();
            monthBottomBalance1.setTextColor(Color.BLACK);
        }
        monthBottomBalance2.setText("");
        monthBottomBalanceDesc2.setText("");
        monthBottomBarHolder.setVisibility(View.VISIBLE);
        updateBudgetBar(selectedDate);

        if (dbHelper == null) {
            dbHelper = new ExpenseDatabaseHelper(appContext);
        }
        Account a = dbHelper.getDefaultAccount();
        String whereClause = " accountIdfk = " + a.id;
        // Start and end are the same date; the helper decides which times of that day are
        // included.
        monthTransactions = dbHelper.getTransactionsBetween(selectedDate, selectedDate, whereClause);
        monthStatListView = (ListView) rootView.findViewById(R.id.lvMonthStat);
        categories = dbHelper.getAllCategories();
        // Rebuilt on each call so renamed categories show their new names.
        categoryLookup.clear();
        for (int x = 0; x != categories.size(); x++) {
            Category cat = categories.get(x);
            if (!categoryLookup.containsKey(cat.id)) {
                categoryLookup.put(cat.id, cat);
            }
        }
        // The adapter reads the monthTransactions field on each draw rather than a copy.
        monthStatAdapter = new TransactionListAdapter(appContext, R.layout.monthstat_list_row);
        monthStatListView.setAdapter(monthStatAdapter);
        monthStatListView.setOnItemClickListener(new ListRowClickListener(this));
        monthStatListView.setOnItemLongClickListener(new ListRowLongClickListener(this));
    }

    /**
     * Fills the bottom bar for the month with no selection: the period range text, the default
     * account's opening and closing balances and the net change between them. It recomputes the
     * period bounds from todayDate, which also makes it the bounds step for readArguments.
     */
    private void showMonthSummary(Calendar todayDate) {
        Calendar lastMonth = Calendar.getInstance();
        lastMonth.setTime(todayDate.getTime());
        lastMonth.set(Calendar.DAY_OF_MONTH, lastMonth.getActualMaximum(Calendar.DAY_OF_MONTH));
        lastMonth.set(Calendar.HOUR_OF_DAY, 23);
        lastMonth.set(Calendar.MINUTE, 59);
        lastMonth.set(Calendar.SECOND, 59);
        lastMonth.clear(Calendar.MILLISECOND);
        Calendar firstDateOfLastMonth = Calendar.getInstance();
        firstDateOfLastMonth.setTime(lastMonth.getTime());
        firstDateOfLastMonth.set(Calendar.DAY_OF_MONTH, 1);
        firstDateOfLastMonth.set(Calendar.HOUR_OF_DAY, 0);
        firstDateOfLastMonth.set(Calendar.MINUTE, 0);
        firstDateOfLastMonth.set(Calendar.SECOND, 0);
        firstDateOfLastMonth.clear(Calendar.MILLISECOND);
        firstDateOfLastMonth.add(Calendar.DATE, -1);
        // Has to run before the range text and balances below, which read periodStart and
        // periodEnd.
        computeAdjacentMonthBounds(todayDate);

        monthBottomBarLayout = (LinearLayout) rootView.findViewById(R.id.monthBottomBarLayout);
        monthBottomBarHolder = (LinearLayout) rootView.findViewById(R.id.monthBottomBarHolderLayout);
        monthBottomTitle = (TextView) rootView.findViewById(R.id.tvMonthBottomTitle);
        monthBottomBalance1 = (TextView) rootView.findViewById(R.id.tvMonthBottomBalance1);
        monthBottomBalanceDesc1 = (TextView) rootView.findViewById(R.id.tvMonthBottomBalanceDesc1);
        monthBottomBalance2 = (TextView) rootView.findViewById(R.id.tvMonthBottomBalance2);
        monthBottomBalanceDesc2 = (TextView) rootView.findViewById(R.id.tvMonthBottomBalanceDesc2);
        bottomPeriodText = (TextView) rootView.findViewById(R.id.tvMonthBottomPeriodRange);
        topPeriodText = (TextView) rootView.findViewById(R.id.tvMonthTopPeriodRange);
        monthBottomBar3Layout = (LinearLayout) rootView.findViewById(R.id.monthBottomBar3Layout);
        monthBottomTitleDesc = (TextView) rootView.findViewById(R.id.tvMonthBottomTitleDesc);
        monthBottomTitleDesc.setText(appContext.getString(R.string.net_change));
        monthBottomTitle.setText("");

        AppUtils.underline(bottomPeriodText);
        bottomPeriodText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });
        topPeriodText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });

        Calendar periodFirstDay = Calendar.getInstance();
        periodFirstDay.setTimeInMillis(periodStart.getTimeInMillis());
        periodFirstDay.add(Calendar.DATE, 1);
        // Range without years, from the period's first day to periodEnd.
        String thisMonthText = DateUtils.formatDateRange(appContext, periodFirstDay.getTimeInMillis(),
                periodEnd.getTimeInMillis(),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_ABBREV_ALL);
        try {
            // Removes only the current, previous and next year suffixes, so ranges in other years
            // keep theirs.
            if (AppPreferences.chineseLocale || AppPreferences.japaneseLocale) {
                // drop the years around the current one for Chinese and Japanese dates
                String year1 = Calendar.getInstance().get(Calendar.YEAR)
                        + appContext.getString(R.string.year_short_format);
                String year2 = Calendar.getInstance().get(Calendar.YEAR) - 1
                        + appContext.getString(R.string.year_short_format);
                String year3 = Calendar.getInstance().get(Calendar.YEAR) + 1
                        + appContext.getString(R.string.year_short_format);
                thisMonthText = thisMonthText.replace(year1, "");
                thisMonthText = thisMonthText.replace(year2, "");
                thisMonthText = thisMonthText.replace(year3, "");
                if (AppPreferences.japaneseLocale) {
                    thisMonthText = thisMonthText.replace(arrowJpText, arrowText);
                } else {
                    thisMonthText = thisMonthText.replace(toText, arrowText);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The third bottom bar belongs to the selected-day view and is hidden in the summary.
        monthBottomBar3Layout.setVisibility(View.GONE);
        bottomPeriodText.setText(thisMonthText);
        topPeriodText.setText(thisMonthText);
        topPeriodText.setVisibility(View.VISIBLE);

        if (dbHelper == null) {
            dbHelper = new ExpenseDatabaseHelper(appContext);
        }
        Account acct = dbHelper.getDefaultAccount();
        NumberFormat currencyFormat = getCurrencyFormat();
        monthBottomBalanceDesc1.setText(appContext.getString(R.string.balance_open_range));
        // Opening balance is the amount at periodStart, the day before the period.
        double firstDateTotal = AgeGateHelper.getAccountAmountAtDate(appContext, periodStart, acct.id);
        if (firstDateTotal < 0.0) {
            double val = Math.abs(firstDateTotal);
            monthBottomBalance1.setText("(" + currencyFormat.format(val) + ")");
            monthBottomBalance1.setTextColor(ThemeColors.getExpenseColor());
        } else {
            monthBottomBalance1.setText(currencyFormat.format(firstDateTotal));
            monthBottomBalance1.setTextColor(Color.GRAY);
        }
        monthBottomBalanceDesc2.setText(appContext.getString(R.string.balance_end_range));
        double lastDateTotal = AgeGateHelper.getAccountAmountAtDate(appContext, periodEnd, acct.id);
        if (lastDateTotal < 0.0) {
            double val = Math.abs(lastDateTotal);
            monthBottomBalance2.setText("(" + currencyFormat.format(val) + ")");
            monthBottomBalance2.setTextColor(ThemeColors.getExpenseColor());
        } else {
            monthBottomBalance2.setText(currencyFormat.format(lastDateTotal));
            ThemeColors.getBlack();
            monthBottomBalance2.setTextColor(Color.BLACK);
        }
        monthBottomBarHolder.setVisibility(View.VISIBLE);
        // A month summary shows no day rows; the list shared with the adapter is emptied in place.
        if (monthStatAdapter != null) {
            monthTransactions.clear();
            monthStatAdapter.notifyDataSetChanged();
        }
        // Example: 1200 at the start and 950 at the end give -250 in the expense colour; a gain
        // shows with '+' in the income colour.
        double total = lastDateTotal - firstDateTotal;
        if (total > 0.0) {
            monthBottomTitle.setText("+" + currencyFormat.format(total));
            monthBottomTitle.setTextColor(ThemeColors.getIncomeColor());
            monthBottomTitleDesc.setVisibility(View.VISIBLE);
        } else if (total < 0.0) {
            monthBottomTitle.setText(currencyFormat.format(total));
            monthBottomTitle.setTextColor(ThemeColors.getExpenseColor());
            monthBottomTitleDesc.setVisibility(View.VISIBLE);
        } else {
            // No change shows a neutral heading and hides the 'net change' label.
            monthBottomTitle.setText(appContext.getString(R.string.overview));
            monthBottomTitle.setTextColor(Color.DKGRAY);
            monthBottomTitleDesc.setVisibility(View.GONE);
        }
        monthBottomBalance2.setTypeface(Typeface.create(monthBottomBalance2.getTypeface(), Typeface.BOLD_ITALIC));
    }

    /**
     * Draws the expense donut for the period: totals are recomputed, then one slice per category,
     * a list of category rows and the total in the centre.
     */
    private void showExpenseView() {
        computeCategoryTotals();
        donutListView = (ListView) rootView.findViewById(R.id.lvDonutStat);
        emptyDonutListText = (TextView) rootView.findViewById(R.id.emptyDonutListView);
        donutListView.setEmptyView(emptyDonutListText);
        statAdapter = new StatListAdapter(appContext, R.layout.line_list_row, 0);
        donutListView.setAdapter(statAdapter);
        if (pieGraph == null) {
            pieGraph = (PieGraph) rootView.findViewById(R.id.piegraph);
        }
        pieGraph.removeSlices();
        Enumeration<Integer> keys = expenseTotals.keys();
        int count = expenseTotals.keySet().size();
        while (keys.hasMoreElements()) {
            Integer key = keys.nextElement();
            long amt = expenseTotals.get(key).longValue();
            Category currentCat = categoryById.get(key);
            PieSlice slice = new PieSlice();
            slice.setColor(Color.parseColor(currentCat.color));
            // Slice values are whole currency units: integer division turns 1999 cents into 19,
            // and a category under 100 cents gets a zero slice.
            slice.setValue(amt / 100L);
            pieGraph.addSlice(slice);
        }
        pieGraph.postInvalidate();
        // With no categories, a single grey slice of 1 keeps the ring visible.
        if (count == 0) {
            PieSlice slice = new PieSlice();
            slice.setColor(Color.LTGRAY);
            slice.setValue(1.0F);
            pieGraph.addSlice(slice);
        }
        pieGraph.setThickness((int) AppUtils.dpToPx(appContext, 20.0F));
        donutListDesc = (TextView) rootView.findViewById(R.id.tvDonutListDesc);
        donutCenterText = (TextView) rootView.findViewById(R.id.tvDonutCenter);
        donutListDesc.setText(appContext.getString(R.string.expense));
        donutLegendGrid = (GridView) rootView.findViewById(R.id.lvDonut);
        donutLegendAdapter = new LegendAdapter(appContext, R.layout.donut_legend_row, 2);
        donutLegendGrid.setAdapter(donutLegendAdapter);
        donutLegendGrid.setVisibility(View.GONE);
        NumberFormat currencyFormat = getCurrencyFormat();
        // Divided as float, so the centre total keeps its cents: 123456 shows as 1234.56.
        donutCenterText.setText(appContext.getString(R.string.expense) + "\n"
                + currencyFormat.format(expenseTotal / 100.0F));
        donutCenterText.setTextColor(ThemeColors.getExpenseColor());
        adjustChartHeights();
        // The legend grid is shown only when the period has some expense.
        if (expenseTotal == 0L) {
            donutLegendGrid.setVisibility(View.GONE);
        } else {
            donutLegendGrid.setVisibility(View.VISIBLE);
        }
        donutPeriodText = (TextView) rootView.findViewById(R.id.tvDonutBottomPeriodRange);
        donutPeriodText.setVisibility(View.GONE);
        updateDonutEmptyState();
    }

    /**
     * Income counterpart of showExpenseView, with the list and legend types set for income.
     */
    private void showIncomeView() {
        computeCategoryTotals();
        donutListView = (ListView) rootView.findViewById(R.id.lvDonutStat);
        emptyDonutListText = (TextView) rootView.findViewById(R.id.emptyDonutListView);
        donutListView.setEmptyView(emptyDonutListText);
        statAdapter = new StatListAdapter(appContext, R.layout.line_list_row, 1);
        donutListView.setAdapter(statAdapter);
        if (pieGraph == null) {
            pieGraph = (PieGraph) rootView.findViewById(R.id.piegraph);
        }
        pieGraph.removeSlices();
        Enumeration<Integer> keys = incomeTotals.keys();
        int count = incomeTotals.keySet().size();
        while (keys.hasMoreElements()) {
            Integer key = keys.nextElement();
            long amt = incomeTotals.get(key).longValue();
            Category currentCat = categoryById.get(key);
            PieSlice slice = new PieSlice();
            slice.setColor(Color.parseColor(currentCat.color));
            slice.setValue(amt / 100L);
            pieGraph.addSlice(slice);
        }
        if (count == 0) {
            PieSlice slice = new PieSlice();
            slice.setColor(Color.LTGRAY);
            slice.setValue(1.0F);
            pieGraph.addSlice(slice);
        }
        pieGraph.setThickness((int) AppUtils.dpToPx(appContext, 20.0F));
        donutListDesc = (TextView) rootView.findViewById(R.id.tvDonutListDesc);
        donutCenterText = (TextView) rootView.findViewById(R.id.tvDonutCenter);
        donutListDesc.setText(appContext.getString(R.string.income));
        donutLegendGrid = (GridView) rootView.findViewById(R.id.lvDonut);
        donutLegendAdapter = new LegendAdapter(appContext, R.layout.donut_legend_row, 3);
        donutLegendGrid.setAdapter(donutLegendAdapter);
        // The visibility chosen from expenseStats here is replaced a few lines below, so
        // incomeTotal decides it.
        List<BudgetRecord> stats = this.expenseStats;
        if (stats != null && stats.size() == 0) {
            donutLegendGrid.setVisibility(View.GONE);
        } else {
            donutLegendGrid.setVisibility(View.VISIBLE);
        }
        NumberFormat currencyFormat = getCurrencyFormat();
        donutCenterText.setText(appContext.getString(R.string.income) + "\n"
                + currencyFormat.format(incomeTotal / 100.0F));
        donutCenterText.setTextColor(ThemeColors.getIncomeColor());
        adjustChartHeights();
        if (incomeTotal == 0L) {
            donutLegendGrid.setVisibility(View.GONE);
        } else {
            donutLegendGrid.setVisibility(View.VISIBLE);
        }
        donutPeriodText = (TextView) rootView.findViewById(R.id.tvDonutBottomPeriodRange);
        donutPeriodText.setVisibility(View.GONE);
        updateDonutEmptyState();
    }

    /**
     * Draws running totals of expense and income per day from rangeStart to rangeEnd, with the
     * account's monthly budget as the limit line. Needs rangeStart, rangeEnd and dayTotals from
     * onCreateView.
     */
    private void showLineView() {
        computeCategoryTotals();
        expenseButton = (Button) rootView.findViewById(R.id.btnExpense);
        incomeButton = (Button) rootView.findViewById(R.id.btnIncome);
        lineStatListView = (ListView) rootView.findViewById(R.id.lvLineStat);
        emptyLineListText = (TextView) rootView.findViewById(R.id.emptyLineListView);
        lineStatListView.setEmptyView(emptyLineListText);
        statAdapter = new StatListAdapter(appContext, R.layout.line_list_row, -1);
        lineStatListView.setAdapter(statAdapter);
        // The two tabs switch which category list the type -1 adapter shows.
        expenseButton.setOnClickListener(new ExpenseTabClick(this));
        incomeButton.setOnClickListener(new RefreshClickListener(this));
        updateTabButtons();
        NumberFormat currencyFormat = getCurrencyFormat();

        lineDate1 = (TextView) rootView.findViewById(R.id.tvLineDate1);
        lineDate2 = (TextView) rootView.findViewById(R.id.tvLineDate2);
        lineDate3 = (TextView) rootView.findViewById(R.id.tvLineDate3);
        // Middle label date is rangeStart plus half the whole days between the ends; a range from
        // the 1st to the 30th at 23:59:59 counts 29 days, so the label shows the 15th.
        Calendar midCal = Calendar.getInstance();
        midCal.setTime(rangeStart.getTime());
        Date d1 = rangeStart.getTime();
        midCal.add(Calendar.DATE, (int) Math.abs((rangeEnd.getTime().getTime() - d1.getTime()) / 86400000L) / 2);
        String monthDate1 = DateUtils.formatDateTime(appContext, rangeStart.getTimeInMillis(),
                DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_ABBREV_ALL);
        lineDate1.setText(monthDate1);
        String monthDate2 = DateUtils.formatDateTime(appContext, midCal.getTimeInMillis(),
                DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_ABBREV_ALL);
        lineDate2.setText(monthDate2);
        String monthDate3 = DateUtils.formatDateTime(appContext, rangeEnd.getTimeInMillis(),
                DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_ABBREV_ALL);
        lineDate3.setText(monthDate3);

        lineExpenseColor = (TextView) rootView.findViewById(R.id.tvLineExpenseColor);
        lineIncomeColor = (TextView) rootView.findViewById(R.id.tvLineIncomeColor);
        lineExpenseDesc = (TextView) rootView.findViewById(R.id.tvLineExpenseDesc);
        lineIncomeDesc = (TextView) rootView.findViewById(R.id.tvLineIncomeDesc);
        lineExpenseColor.setBackgroundColor(ThemeColors.getExpenseColor());
        lineIncomeColor.setBackgroundColor(ThemeColors.getIncomeColor());
        lineGraph = (LineGraph) rootView.findViewById(R.id.linegraph);
        lineGraph.setUsingDips(true);
        lineGraph.setLimitLabel(appContext.getString(R.string.budget));

        Calendar calD = Calendar.getInstance();
        calD.setTime(rangeStart.getTime());
        calD.set(Calendar.HOUR_OF_DAY, 0);
        calD.set(Calendar.MINUTE, 0);
        calD.set(Calendar.SECOND, 0);
        calD.clear(Calendar.MILLISECOND);

        // running totals, expenses shown as positive amounts
        Line expenseLine = new Line();
        long maxAmt = 0L;
        int expenseAmt = 0;
        long expenseCents = 0L;
        int count = 0;
        // do-while adds at least one point. calD starts at midnight and rangeEnd is at 23:59:59,
        // so the last day is included.
        do {
            String dateString = AppUtils.formatCalendarDate(calD);
            LinePoint point = new LinePoint();
            if (dayTotals.containsKey(dateString)) {
                // Each day is truncated to whole units before adding: days of 1050 and 2075 cents
                // plot 10 and then 30, while expenseCents keeps the exact 3125 for the caption.
                long value = dayTotals.get(dateString).expenseTotal / 100L;
                expenseCents += dayTotals.get(dateString).expenseTotal;
                expenseAmt = (int) (expenseAmt + value);
                point.setY(expenseAmt);
                if (value > maxAmt) {
                    maxAmt = value;
                }
                point.setX(count++);
            } else {
                point.setY(expenseAmt);
                point.setX(count++);
            }
            calD.add(Calendar.DATE, 1);
            expenseLine.addPoint(point);
            expenseLine.setColor(ThemeColors.getExpenseColor());
        } while (!calD.after(rangeEnd));

        // The income pass restarts from the same first day so both lines share the same x values.
        calD.setTime(rangeStart.getTime());
        Line incomeLine = new Line();
        int incomeAmt = 0;
        long incomeCents = 0L;
        count = 0;
        do {
            String dateString = AppUtils.formatCalendarDate(calD);
            LinePoint point = new LinePoint();
            if (dayTotals.containsKey(dateString)) {
                long value = dayTotals.get(dateString).incomeTotal / 100L;
                incomeCents += dayTotals.get(dateString).incomeTotal;
                incomeAmt = (int) (incomeAmt + value);
                point.setY(incomeAmt);
                if (value > maxAmt) {
                    maxAmt = value;
                }
                point.setX(count++);
            } else {
                point.setY(incomeAmt);
                point.setX(count++);
            }
            calD.add(Calendar.DATE, 1);
            incomeLine.addPoint(point);
            incomeLine.setColor(ThemeColors.getIncomeColor());
        } while (!calD.after(rangeEnd));

        if (dbHelper == null) {
            dbHelper = new ExpenseDatabaseHelper(appContext);
        }
        Account account = dbHelper.getDefaultAccount();
        float fontSize = appContext.getResources().getDimension(R.dimen.chart_text);
        lineGraph.setTextSize(fontSize);
        lineGraph.setLimitValue(account.monthBudget);
        lineGraph.addLine(expenseLine);
        lineGraph.addLine(incomeLine);
        // The Y range is twice the budget when the budget is the largest of the three values,
        // otherwise 1.45 times the larger total; an expense total of 1200 against a budget of 1000
        // passes 1740 to AppUtils.roundUpToHundred.
        long highestValue = Math.max(Math.max(incomeAmt, expenseAmt), account.monthBudget);
        if (highestValue == account.monthBudget) {
            int roundedPoint = AppUtils.roundUpToHundred((int) (highestValue * 2L));
            lineGraph.setRangeY(0.0F, roundedPoint);
        } else {
            int roundedPoint = AppUtils.roundUpToHundred((int) (highestValue * 1.45F));
            lineGraph.setRangeY(0.0F, roundedPoint);
        }
        if (expenseAmt > 0) {
            lineGraph.setLineToFill(0);
        }
        // Captions use the exact cent sums, not the truncated plotted values.
        lineExpenseDesc.setText(appContext.getString(R.string.expense) + " " + currencyFormat.format(expenseCents / 100.0));
        lineIncomeDesc.setText(appContext.getString(R.string.income) + " " + currencyFormat.format(incomeCents / 100.0));
        lineExpenseDesc.setTextColor(ThemeColors.getExpenseColor());
        lineIncomeDesc.setTextColor(ThemeColors.getIncomeColor());
        lineBottomLayout = (LinearLayout) rootView.findViewById(R.id.lineBottomlayout);
        lineBottomPeriodText = (TextView) rootView.findViewById(R.id.tvLineBottomPeriodRange);
        lineBottomPeriodText.setVisibility(View.GONE);
    }

    /**
     * Builds the calendar grid for this page's month: weekday headers, the budget bar, then cells
     * for the previous month's tail, this month and the next month's head until the last row holds
     * seven, and finally the adapter and the category list under the grid.
     */
    private void showCalendarView() {
        Log.d("moneybb", "prepareCalendar: (" + month + ")");
        weekdayBarLayout = (LinearLayout) rootView.findViewById(R.id.weekdayBarLayout);
        weekdayBarLayout.setVisibility(View.VISIBLE);
        dayBudgetDescText = (TextView) rootView.findViewById(R.id.tvMonthDayBudgetDesc);
        dayBudgetText = (TextView) rootView.findViewById(R.id.tvMonthDayBudget);
        monthBottomBar1Layout = (LinearLayout) rootView.findViewById(R.id.monthBottomBar1Layout);
        monthBottomBar2Layout = (LinearLayout) rootView.findViewById(R.id.monthBottomBar2Layout);
        monthBottomBalanceDesc2 = (TextView) rootView.findViewById(R.id.tvMonthBottomBalanceDesc2);
        monthBottomBalance2 = (TextView) rootView.findViewById(R.id.tvMonthBottomBalance2);
        weekLayout = (LinearLayout) rootView.findViewById(R.id.monthWeekLayout);
        weekday1Text = (TextView) rootView.findViewById(R.id.txtDW1);
        weekday2Text = (TextView) rootView.findViewById(R.id.txtDW2);
        weekday3Text = (TextView) rootView.findViewById(R.id.txtDW3);
        weekday4Text = (TextView) rootView.findViewById(R.id.txtDW4);
        weekday5Text = (TextView) rootView.findViewById(R.id.txtDW5);
        weekday6Text = (TextView) rootView.findViewById(R.id.txtDW6);
        weekday7Text = (TextView) rootView.findViewById(R.id.txtDW7);
        double scale = 1.0F;
        AppUtils.scaleTextSize(appContext, weekday1Text, scale);
        AppUtils.scaleTextSize(appContext, weekday2Text, scale);
        AppUtils.scaleTextSize(appContext, weekday3Text, scale);
        AppUtils.scaleTextSize(appContext, weekday4Text, scale);
        AppUtils.scaleTextSize(appContext, weekday5Text, scale);
        AppUtils.scaleTextSize(appContext, weekday6Text, scale);
        AppUtils.scaleTextSize(appContext, weekday7Text, scale);

        if (dbHelper == null) {
            dbHelper = new ExpenseDatabaseHelper(appContext);
        }
        Account account = dbHelper.getDefaultAccount();
        dailyBudget = account.dayBudget;
        monthlyBudget = account.monthBudget;
        // Called here because dailyBudget and monthlyBudget are only read from the account just
        // above; readArguments had already drawn the bar with their earlier values.
        updateBudgetBar(selectedDate);

        gridView = (ExpandableHeightGridView) rootView.findViewById(R.id.gridview);
        gridView.setOnItemClickListener(new AdapterItemClickListener(this));
        gridView.setOnItemLongClickListener(new ListItemLongClickListener(this));
        // Refilled as the cells below are built.
        dayPositionIndex.clear();

        Context c = appContext;
        int day = this.day;
        int month = this.month;
        int year = this.year;
        long monthStartTime = System.currentTimeMillis();
        // Lunar text for the Chinese locale is only computed on devices with more than two cores.
        boolean isMediumPerf = Runtime.getRuntime().availableProcessors() > 2;

        DateFormats.initFormats(appContext, false);
        if (!AppPreferences.chineseLocale) {
            Calendar vCal = Calendar.getInstance();
            vCal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
            String sun1 = DateFormats.weekdayFormat.format(vCal.getTime());
            vCal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
            String mon2 = DateFormats.weekdayFormat.format(vCal.getTime());
            vCal.set(Calendar.DAY_OF_WEEK, Calendar.TUESDAY);
            String tue3 = DateFormats.weekdayFormat.format(vCal.getTime());
            vCal.set(Calendar.DAY_OF_WEEK, Calendar.WEDNESDAY);
            String wed4 = DateFormats.weekdayFormat.format(vCal.getTime());
            vCal.set(Calendar.DAY_OF_WEEK, Calendar.THURSDAY);
            String thu5 = DateFormats.weekdayFormat.format(vCal.getTime());
            vCal.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
            String fri6 = DateFormats.weekdayFormat.format(vCal.getTime());
            vCal.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
            String sat7 = DateFormats.weekdayFormat.format(vCal.getTime());

            // When the locale's abbreviations are 'Sun' or 'Mon', one-letter headers are used;
            // other locales keep their own abbreviations.
            if (sun1.equals("Sun") || mon2.equals("Mon")) {
                weekday1Text.setText("S");
                weekday2Text.setText("M");
                weekday3Text.setText("T");
                weekday4Text.setText("W");
                weekday5Text.setText("T");
                weekday6Text.setText("F");
                weekday7Text.setText("S");
            } else {
                weekday1Text.setText(sun1);
                weekday2Text.setText(mon2);
                weekday3Text.setText(tue3);
                weekday4Text.setText(wed4);
                weekday5Text.setText(thu5);
                weekday6Text.setText(fri6);
                weekday7Text.setText(sat7);
            }
        } else {
            weekday1Text.setText(c.getString(R.string.sun));
            weekday2Text.setText(c.getString(R.string.mon));
            weekday3Text.setText(c.getString(R.string.tue));
            weekday4Text.setText(c.getString(R.string.wed));
            weekday5Text.setText(c.getString(R.string.thu));
            weekday6Text.setText(c.getString(R.string.fri));
            weekday7Text.setText(c.getString(R.string.sat));
        }
        // The first column is Sunday and the last Saturday.
        weekday1Text.setTextColor(colorSundayTint);
        weekday2Text.setTextColor(weekdayDescColor);
        weekday3Text.setTextColor(weekdayDescColor);
        weekday4Text.setTextColor(weekdayDescColor);
        weekday5Text.setTextColor(weekdayDescColor);
        weekday6Text.setTextColor(weekdayDescColor);
        weekday7Text.setTextColor(colorSaturday);

        ArrayList<CalendarDay> calendarItems = new ArrayList<>();
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.DAY_OF_MONTH, day);
        // From here cal and month use a 0-based month.
        month--;
        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);

        // first and last day texts of the previous, current and next periods
        Calendar lastMonthStartDate = Calendar.getInstance();
        Calendar thisMonthStartDate = Calendar.getInstance();
        Calendar nextMonthStartDate = Calendar.getInstance();
        String lastMonthEndDateText;
        String lastMonthStartDateText;
        // Each period's first day (stored day plus one) and last day as text, compared with every
        // cell's date below; the text stays empty when those bounds were never computed.
        if (prevPeriodStart != null) {
            lastMonthStartDate.setTimeInMillis(prevPeriodStart.getTimeInMillis());
            lastMonthStartDate.add(Calendar.DATE, 1);
            lastMonthStartDateText = AppUtils.formatCalendarDate(lastMonthStartDate);
            lastMonthEndDateText = AppUtils.formatCalendarDate(prevPeriodEnd);
        } else {
            lastMonthStartDateText = "";
            lastMonthEndDateText = "";
        }
        String thisMonthStartDateText;
        String thisMonthEndDateText;
        if (periodStart != null) {
            thisMonthStartDate.setTimeInMillis(periodStart.getTimeInMillis());
            thisMonthStartDate.add(Calendar.DATE, 1);
            thisMonthStartDateText = AppUtils.formatCalendarDate(thisMonthStartDate);
            thisMonthEndDateText = AppUtils.formatCalendarDate(periodEnd);
        } else {
            thisMonthStartDateText = "";
            thisMonthEndDateText = "";
        }
        String nextMonthStartDateText;
        String nextMonthEndDateText;
        if (nextPeriodStart != null) {
            nextMonthStartDate.setTimeInMillis(nextPeriodStart.getTimeInMillis());
            nextMonthStartDate.add(Calendar.DATE, 1);
            nextMonthStartDateText = AppUtils.formatCalendarDate(nextMonthStartDate);
            nextMonthEndDateText = AppUtils.formatCalendarDate(nextPeriodEnd);
        } else {
            nextMonthStartDateText = "";
            nextMonthEndDateText = "";
        }

        // Lunar data is loaded once per year shown by this page, tracked by lastYear.
        if (year != lastYear && year != 1931) {
            LunarCalendar.loadYear(year);
        }
        lastYear = year;
        headerTitle = formatHeaderDate(cal.getTime());
        monthTitleView = (TextView) rootView.findViewById(R.id.tvMonthTitle);
        monthTitleView.setText(headerTitle);
        balanceTitleView.setText(headerTitle);
        donutTitleView.setText(headerTitle);

        // Works from the 1st at midnight; monthStartDay is Calendar.SUNDAY (1) to SATURDAY (7).
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.clear(Calendar.MINUTE);
        cal.clear(Calendar.SECOND);
        cal.clear(Calendar.MILLISECOND);
        int monthStartDay = cal.get(Calendar.DAY_OF_WEEK);
        int monthDays = cal.getActualMaximum(Calendar.DAY_OF_MONTH);

        Calendar lastMonthCal = Calendar.getInstance();
        lastMonthCal.setTime(cal.getTime());
        // Steps back to the Sunday that starts the first row; a month starting on a Wednesday (4)
        // goes back 3 days.
        lastMonthCal.add(Calendar.DATE, -monthStartDay + 1);
        if (lastMonthCal.get(Calendar.MONTH) == cal.get(Calendar.MONTH)) {
            // move an additional row to show last month's days
            lastMonthCal.add(Calendar.DATE, -7);
        }
        if (monthStartDay == 0) {
            monthStartDay = 7;
        }
        int lastMonthY = lastMonthCal.get(Calendar.YEAR);
        int lastMonthM = lastMonthCal.get(Calendar.MONTH) + 1;
        int thisMonthY = cal.get(Calendar.YEAR);
        int thisMonthM = cal.get(Calendar.MONTH) + 1;
        // column counts the cells already placed in the current row.
        boolean recordedFirstDay = false;
        String text = "";
        int column = 0;

        // last month's final days for spacing
        for (int l = 1; l < monthStartDay; l++) {
            // monthStartDay - 1 leading cells: Sunday to Tuesday for a month starting on a
            // Wednesday, none for a month starting on a Sunday.
            int prevDay = lastMonthCal.get(Calendar.DAY_OF_MONTH);
            int prevWeekday = lastMonthCal.get(Calendar.DAY_OF_WEEK);
            // The first column (Sunday) gets the pale red tint, the others light grey.
            int secondaryColor = column != 0 ? colorSundayText : colorSundayTint;
            boolean isLunar;
            // A festival, when present, takes the first event line and marks the cell as lunar;
            // otherwise the lunar date is used.
            if (isMediumPerf && AppPreferences.chineseLocale) {
                KeyValuePair kvPair = getDayInfo(prevDay, lastMonthM - 1, lastMonthY);
                if (kvPair != null) {
                    String festival = kvPair.festival;
                    if (festival != null) {
                        // store the lunar festivals in 1st line for room
                        if (!festival.equals("")) {
                            text = kvPair.festival;
                            isLunar = true;
                        } else {
                            text = kvPair.lunarDate;
                            isLunar = false;
                        }
                    } else {
                        isLunar = false;
                    }
                } else {
                    isLunar = false;
                }
            } else if (AppPreferences.japaneseLocale) {
                // Japanese holiday names come from LunarCalendar by 0-based month and day; a
                // non-empty name is drawn like a lunar festival.
                text = LunarCalendar.getJapaneseHoliday(lastMonthM - 1, prevDay);
                isLunar = !text.equals("");
            } else {
                text = "";
                isLunar = false;
            }
            int prevM = lastMonthM - 1;
            PurchaseRecord cell = buildDayCell(text, prevDay, prevM, lastMonthY);
            text = cell.text;
            if (!recordedFirstDay) {
                AppUtils.makeCalendar(prevDay, prevM, lastMonthY);
                recordedFirstDay = true;
            }
            // formatDate takes a 1-based month, and its text has to equal
            // AppUtils.formatCalendarDate output for the period boundaries to match.
            String thisDate = AppUtils.formatDate(prevDay, lastMonthM, lastMonthY);
            boolean isPeriodStart;
            boolean isPeriodEnd;
            if (!lastMonthStartDateText.equals("")) {
                isPeriodStart = thisDate.equals(lastMonthStartDateText);
                isPeriodEnd = thisDate.equals(lastMonthEndDateText);
            } else {
                isPeriodStart = false;
                isPeriodEnd = false;
            }
            // thisMonth false marks a neighbouring-month cell, which CalendarAdapter draws in a
            // dim box.
            addCalendarItem(calendarItems, prevDay, prevWeekday, prevM, lastMonthY, text, false, 0, secondaryColor, isLunar,
                    isPeriodStart, isPeriodEnd, cell.holiday, cell.workday, cell.regional);
            putDayIndex(prevDay, lastMonthM, lastMonthY, calendarItems.size());
            lastMonthCal.add(Calendar.DATE, 1);
            column++;
        }

        // the days of this month
        for (int date = 1; date <= monthDays; date++) {
            // A new row starts after seven cells.
            if (column == 7) {
                column = 0;
            }
            String dayText;
            boolean isLunar;
            if (isMediumPerf && AppPreferences.chineseLocale) {
                KeyValuePair kvPair = getDayInfo(date, thisMonthM - 1, thisMonthY);
                if (kvPair.festival.equals("")) {
                    dayText = kvPair.lunarDate;
                    isLunar = false;
                } else {
                    dayText = kvPair.festival;
                    isLunar = true;
                }
            } else if (AppPreferences.japaneseLocale) {
                dayText = LunarCalendar.getJapaneseHoliday(thisMonthM - 1, date);
                isLunar = !dayText.equals("");
            } else {
                dayText = "";
                isLunar = false;
            }
            int monthIndex = thisMonthM - 1;
            PurchaseRecord cell = buildDayCell(dayText, date, monthIndex, thisMonthY);
            String cellText = cell.text;
            // Colour by grid column before it advances: 0 (Sunday) red, 6 (Saturday) colorIncome,
            // the rest black.
            int daySecondary = column != 0 ? (column != 6 ? colorTodayText : colorIncome) : colorExpense;
            if (!recordedFirstDay) {
                AppUtils.makeCalendar(date, monthIndex, thisMonthY);
                recordedFirstDay = true;
            }
            String thisDate = AppUtils.formatDate(date, thisMonthM, thisMonthY);
            boolean isPeriodStart;
            boolean isPeriodEnd;
            if (!thisMonthStartDateText.equals("")) {
                isPeriodStart = thisDate.equals(thisMonthStartDateText);
                isPeriodEnd = thisDate.equals(thisMonthEndDateText);
            } else {
                isPeriodStart = false;
                isPeriodEnd = false;
            }
            // After the increment column is 1 to 7 and is stored as the weekday, matching
            // Calendar.SUNDAY to SATURDAY in this Sunday-first grid.
            column++;
            addCalendarItem(calendarItems, date, column, monthIndex, thisMonthY, cellText, true, 0, daySecondary,
                    isLunar, isPeriodStart, isPeriodEnd, cell.holiday, cell.workday, cell.regional);
            putDayIndex(date, thisMonthM, thisMonthY, calendarItems.size());
        }

        // next month's first days to fill the last row
        cal.add(Calendar.MONTH, 1);
        cal.get(Calendar.DAY_OF_WEEK);
        // Next month's cells fill the last row: a 31-day month starting on a Wednesday has 3 + 31
        // = 34 cells, so only the 1st is added; starting on a Friday, 5 + 31 = 36 adds six, giving
        // 42 cells and a six-row grid.
        int nextMonthDays = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        int nextY = cal.get(Calendar.YEAR);
        int nextM = cal.get(Calendar.MONTH) + 1;
        int nextDay = 1;
        while (nextDay <= nextMonthDays) {
            if (column != 7) {
                // column is at least 1 here, so these cells take colorSundayText.
                int daySecondary = column != 0 ? colorSundayText : colorSundayTint;
                String dayText;
                boolean isLunar;
                if (isMediumPerf && AppPreferences.chineseLocale) {
                    KeyValuePair kvPair = getDayInfo(nextDay, nextM - 1, nextY);
                    if (kvPair.festival.equals("")) {
                        dayText = kvPair.lunarDate;
                        isLunar = false;
                    } else {
                        dayText = kvPair.festival;
                        isLunar = true;
                    }
                } else if (AppPreferences.japaneseLocale) {
                    dayText = LunarCalendar.getJapaneseHoliday(nextM - 1, nextDay);
                    isLunar = !dayText.equals("");
                } else {
                    dayText = "";
                    isLunar = false;
                }
                int monthIndex = nextM - 1;
                PurchaseRecord cell = buildDayCell(dayText, nextDay, monthIndex, nextY);
                String cellText = cell.text;
                String thisDate = AppUtils.formatDate(nextDay, nextM, nextY);
                boolean isPeriodStart;
                boolean isPeriodEnd;
                if (!nextMonthStartDateText.equals("")) {
                    isPeriodStart = thisDate.equals(nextMonthStartDateText);
                    isPeriodEnd = thisDate.equals(nextMonthEndDateText);
                } else {
                    isPeriodStart = false;
                    isPeriodEnd = false;
                }
                column++;
                addCalendarItem(calendarItems, nextDay, column, monthIndex, nextY, cellText, false, 0, daySecondary,
                        isLunar, isPeriodStart, isPeriodEnd, cell.holiday, cell.workday, cell.regional);
                putDayIndex(nextDay, nextM, nextY, calendarItems.size());
                nextDay++;
                continue;
            }
            // Row full: records the last drawn day. When the month itself ends on a Saturday no
            // next-month cell is added, nextDay is 1, and the result is this month's last day.
            Calendar dayEnd = Calendar.getInstance();
            dayEnd.set(Calendar.DAY_OF_MONTH, nextDay);
            dayEnd.set(Calendar.MONTH, nextM - 1);
            dayEnd.set(Calendar.YEAR, nextY);
            dayEnd.set(Calendar.HOUR_OF_DAY, 23);
            dayEnd.set(Calendar.MINUTE, 59);
            dayEnd.set(Calendar.SECOND, 59);
            lastDayEnd = dayEnd;
            // dayEnd is the object just stored, so moving it back one day also moves lastDayEnd to
            // the last drawn day.
            dayEnd.add(Calendar.DATE, -1);
            break;
        }

        long timedifference = System.currentTimeMillis() - monthStartTime;
        Log.d("moneybb", "computeMonthview -  M: (" + this.month + ") - " + timedifference + "ms");

        // calendarDays has to be assigned before the adapter is built, because its constructor
        // scans calendarDays for today's cell.
        calendarDays = calendarItems;
        calendarAdapter = new CalendarAdapter(appContext, calendarDays);
        gridView.setAdapter(calendarAdapter);
        gridView.getFirstVisiblePosition();
        gridView.expanded = false;
        // Tapping any weekday header clears the selection.
        if (weekday1Text != null) {
            bindResetOnClick(weekday1Text);
            bindResetOnClick(weekday2Text);
            bindResetOnClick(weekday3Text);
            bindResetOnClick(weekday4Text);
            bindResetOnClick(weekday5Text);
            bindResetOnClick(weekday6Text);
            bindResetOnClick(weekday7Text);
        }
        weekLayout.setVisibility(View.VISIBLE);
        // Category totals and the type list follow the grid, so the list under the calendar shows
        // the period's expenses.
        computeCategoryTotals();
        setupTypeStatList();
    }

    /**
     * Opens the period-start day picker, and ContextHolder receives the choice; nothing happens
     * while the page is detached.
     */
    protected void showDatePicker() {
        if (getActivity() != null && appContext != null) {
            FragmentManager manager = getActivity().getSupportFragmentManager();
            PeriodStartDialog dialog = new PeriodStartDialog();
            dialog.show(manager, "fragment_pick_day");
            dialog.setListener(new ContextHolder(this));
        }
    }

    /**
     * Maps a visible grid position (0 to 34) to an index in calendarDays. A six-row month shows
     * the first five rows while the selection is in row one or two (index 13 or less), the last
     * five when it is in row four or later (21 or more), and otherwise the last five only if today
     * lies there. A selection at 25 maps position 18 to 25.
     */
    public int adjustGridIndex(int p) {
        if (calendarDays.size() > 35) {
            // the grid hides one row, rows after it need an offset
            if (gridIndex >= 21) {
                p += 7;
                return p;
            }
            // A selection in the first two rows keeps the first five rows.
            if (gridIndex != -1 && gridIndex <= 13) {
                return p;
            }
            // With no selection, or one in the third row, today's position decides.
            if (todayIndex >= 21) {
                p += 7;
            }
        }
        return p;
    }

    /**
     * Recomputes the period bounds around this page's month, e.g. after the period start day
     * changed.
     */
    void updatePeriod() {
        computeAdjacentMonthBounds(selectedDate);
    }

    /**
     * Has to be called before the page is used: day taps, header taps and visibility changes reach
     * the selection through host.
     */
    public void setHost(MonthViewPagerFragment host) {
        this.host = host;
    }

    public void styleDayCell(int position) {
        // position is an index in calendarDays. Which row a six-row month hides depends on the
        // selection, so there the whole grid is redrawn instead.
        if (calendarDays.size() > 35) {
            calendarAdapter.notifyDataSetChanged();
            return;
        }
        // Restores an unselected cell in a grid of five rows or fewer with the same order as
        // CalendarAdapter: today first, then holiday or weekend colours for this month and dim
        // backgrounds for other months, with a workday going back to the weekday colour.
        int sundayCellColor = getResources().getColor(R.color.calendar_box_sunday_pale_bg);
        int sundayDimColor = getResources().getColor(R.color.calendar_box_sunday_not_this_month_pale_bg);
        int saturdayColor = AppPreferences.japaneseLocale
                ? getResources().getColor(R.color.calendar_box_saturday_pale_bg_jp)
                : getResources().getColor(R.color.calendar_box_saturday_pale_bg);
        int weekdayBgColor = getResources().getColor(R.color.calendar_box_weekday_pale_bg);
        getResources().getColor(R.color.calendar_box_selected_pale_bg);
        int todayColor = colorSelectedTint;
        // adjustGridIndex returns position unchanged in this case, so p and position name the same
        // cell.
        int p = adjustGridIndex(position);
        View gridCell = gridView.getChildAt(position);
        FrameLayout frame = (FrameLayout) (calendarDays.size() > 35 && position > 21
                ? gridView.getChildAt(position - 7) : gridCell).findViewById(R.id.holderLayout);
        CalendarDay day = calendarDays.get(p);
        if (todayIndex == p) {
            frame.setBackgroundColor(todayColor);
        } else if (day.thisMonth) {
            if (day.holiday) {
                frame.setBackgroundColor(sundayCellColor);
                // A holiday that is also a workday ends with the plain weekday colour.
                if (day.workday) {
                    frame.setBackgroundColor(weekdayBgColor);
                }
            } else {
                int weekday = day.weekday;
                if (weekday == Calendar.SUNDAY) {
                    frame.setBackgroundColor(sundayCellColor);
                } else if (weekday == Calendar.SATURDAY) {
                    frame.setBackgroundColor(saturdayColor);
                } else {
                    frame.setBackgroundColor(weekdayBgColor);
                }
            }
        } else {
            if (day.holiday) {
                frame.setBackgroundColor(sundayDimColor);
            } else {
                frame.setBackgroundResource(R.drawable.calendar_day_box_not_this_month);
            }
            // A workday outside this month also ends with the weekday colour, over the dim box.
            if (day.workday) {
                frame.setBackgroundColor(weekdayBgColor);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Reads the page date and selection from the arguments; without arguments the page opens on
     * the current month with day 0 and no selection.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            month = getArguments().getInt("month");
            year = getArguments().getInt("year");
            day = getArguments().getInt("day");
            gridIndex = getArguments().getInt("gridindex");
        } else {
            Calendar now = Calendar.getInstance();
            month = now.get(Calendar.MONTH) + 1;
            year = now.get(Calendar.YEAR);
            day = 0;
            gridIndex = -1;
        }
    }

    /**
     * Builds the page: layout by orientation, shared palette and strings on first use,
     * readArguments for the bottom bar and period bounds, account and currency maps, transactions
     * for the month and the period, the chosen mode, calendar cell sizes, and finally the three
     * top bars and titles. Logs the time taken.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        startTimeMillis = System.currentTimeMillis();
        // Each page's view creation replaces the context shared by all pages.
        appContext = getActivity();
        if (AppUtils.isPortraitSafe(appContext)) {
            rootView = inflater.inflate(R.layout.monthview, container, false);
        } else {
            rootView = inflater.inflate(R.layout.monthview_land, container, false);
        }
        // One drawable showing today's day number is shared by all three today buttons.
        if (todayIcon == null) {
            todayIcon = new TodayIcon(appContext);
        }
        todayIcon.setDay(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        Log.d("moneybb", "monthfragment (changeappearance): " + day + "/" + month + "/" + year);
        // The stored mode decides what this page draws, so a mode change takes effect when pages
        // are rebuilt.
        viewMode = AppPreferences.getInstance(appContext).getLastMainPageMode();

        Context context = appContext;
        // Runs once per process, as minRowHeight stays non-zero afterwards; 40 dp at a density of
        // 2.0 gives 80 px.
        if (context != null && minRowHeight == 0) {
            minRowHeight = (int) (context.getResources().getDisplayMetrics().density * 40.0F);
            toText = appContext.getString(R.string.to_text);
            arrowJpText = appContext.getString(R.string.arrow_jp);
            arrowText = " " + appContext.getString(R.string.arrow) + " ";
        }

        // colorExpense stays 0 until this block runs, so the colours are set once for all pages,
        // using the Japanese preference at that moment, before readArguments draws with them.
        if (colorExpense == 0) {
            ThemeColors.getPureRed();
            colorExpense = Color.RED;
            colorSundayTint = Color.argb(80, 255, 0, 0);
            if (AppPreferences.japaneseLocale) {
                // utilize Japan convention
                colorIncome = Color.parseColor("#0B41BE");
                colorSaturday = Color.parseColor("#6993b3");
            } else {
                colorIncome = Color.argb(255, 82, 167, 82);
                colorSaturday = Color.parseColor("#8bb594");
            }
            colorHoliday = Color.parseColor("#bdbdbd");
            colorWeekday = Color.LTGRAY;
            colorTodayText = Color.BLACK;
            colorSundayText = Color.LTGRAY;
            colorSelectedTint = Color.parseColor("#a2f78d");
            weekdayDescColor = appContext.getResources().getColor(R.color.weekday_desc_color);
        }
        // Needs rootView and the palette above; it also sets periodStart and periodEnd for the
        // queries below.
        readArguments();

        if (dbHelper == null) {
            dbHelper = new ExpenseDatabaseHelper(appContext);
        }
        // Reloads all accounts and currencies and keys them by id, widened to long, in this page's
        // maps.
        if (accountCache != null) {
            accountCache = dbHelper.getAllAccounts();
            for (int i = 0; i != accountCache.size(); i++) {
                Account acct = accountCache.get(i);
                accountById.put((long) acct.id, acct);
            }
        }
        if (currencyCache != null) {
            currencyCache = dbHelper.getAllCurrencies();
            for (int i = 0; i != currencyCache.size(); i++) {
                Currency2 currency = currencyCache.get(i);
                currencyById.put((long) currency.id, currency);
            }
        }

        dayBudgetDescText = (TextView) rootView.findViewById(R.id.tvMonthDayBudgetDesc);
        dayBudgetText = (TextView) rootView.findViewById(R.id.tvMonthDayBudget);
        monthBottomBar1Layout = (LinearLayout) rootView.findViewById(R.id.monthBottomBar1Layout);
        monthBottomBar2Layout = (LinearLayout) rootView.findViewById(R.id.monthBottomBar2Layout);
        monthBottomBalanceDesc2 = (TextView) rootView.findViewById(R.id.tvMonthBottomBalanceDesc2);
        monthBottomBalance2 = (TextView) rootView.findViewById(R.id.tvMonthBottomBalance2);
        weekLayout = (LinearLayout) rootView.findViewById(R.id.monthWeekLayout);
        typeStatListView = (ListView) rootView.findViewById(R.id.lvMonthTypeStat);
        monthStatListView = (ListView) rootView.findViewById(R.id.lvMonthStat);
        weekday1Text = (TextView) rootView.findViewById(R.id.txtDW1);
        weekday2Text = (TextView) rootView.findViewById(R.id.txtDW2);
        weekday3Text = (TextView) rootView.findViewById(R.id.txtDW3);
        weekday4Text = (TextView) rootView.findViewById(R.id.txtDW4);
        weekday5Text = (TextView) rootView.findViewById(R.id.txtDW5);
        weekday6Text = (TextView) rootView.findViewById(R.id.txtDW6);
        weekday7Text = (TextView) rootView.findViewById(R.id.txtDW7);
        monthTitleView = (TextView) rootView.findViewById(R.id.tvMonthTitle);
        monthHolderLayout = (LinearLayout) rootView.findViewById(R.id.monthHolderLayout);
        donutHolderLayout = (LinearLayout) rootView.findViewById(R.id.donutHolderLayout);
        balanceLineHolderLayout = (LinearLayout) rootView.findViewById(R.id.balanceLineHolderLayout);
        emptyDonutMainText = (TextView) rootView.findViewById(R.id.emptyDonutMainView);
        // Each holder has its own title view under the same id, so the titles are looked up inside
        // their holders.
        balanceTitleView = (TextView) balanceLineHolderLayout.findViewById(R.id.tvMonthTitle);
        donutTitleView = (TextView) donutHolderLayout.findViewById(R.id.tvMonthTitle);

        if (dbHelper == null) {
            dbHelper = new ExpenseDatabaseHelper(appContext);
        }

        // one week around the month for the calendar grid
        rangeStart = Calendar.getInstance();
        // Example: for a 30-day month the query runs from 7 days before the 1st to 7 days after
        // the 30th at midnight, so neighbouring-month cells also get amounts.
        rangeEnd = Calendar.getInstance();
        rangeStart.set(Calendar.MONTH, month - 1);
        rangeStart.set(Calendar.YEAR, year);
        rangeStart.set(Calendar.DATE, 1);
        rangeStart.set(Calendar.HOUR_OF_DAY, 0);
        rangeStart.set(Calendar.MINUTE, 0);
        rangeStart.set(Calendar.SECOND, 0);
        rangeStart.set(Calendar.MILLISECOND, 0);
        int lastDay = rangeStart.getActualMaximum(Calendar.DAY_OF_MONTH);
        rangeEnd.set(Calendar.MONTH, month - 1);
        rangeEnd.set(Calendar.YEAR, year);
        rangeEnd.set(Calendar.DATE, lastDay);
        rangeEnd.set(Calendar.HOUR_OF_DAY, 0);
        rangeEnd.set(Calendar.MINUTE, 0);
        rangeEnd.set(Calendar.SECOND, 0);
        rangeEnd.set(Calendar.MILLISECOND, 0);
        rangeStart.add(Calendar.DAY_OF_MONTH, -7);
        rangeEnd.add(Calendar.DAY_OF_MONTH, 7);
        // Days outside this stretch get no entry in dayTotals.
        weekTransactions = dbHelper.getTransactionsBetweenInDefaultAccount(rangeStart, rangeEnd);

        // The period runs from the day after periodStart to periodEnd.
        Calendar periodFrom = Calendar.getInstance();
        periodFrom.setTimeInMillis(periodStart.getTimeInMillis());
        periodFrom.add(Calendar.DATE, 1);
        rangeStart = periodFrom;
        // rangeEnd becomes the same object as periodEnd, so a change to one shows in the other;
        // from here rangeStart and rangeEnd bound the period for the line graph.
        Calendar periodTo = rangeEnd = periodEnd;
        periodTransactions = dbHelper.getTransactionsBetweenInDefaultAccount(periodFrom, periodTo);

        // Sums each day in cents: an expense of 2500 and an income of 1000 on one day give
        // expenseTotal 2500, incomeTotal 1000 and netChange -1500. A transaction whose date cannot
        // be parsed is skipped.
        dayTotals = new Hashtable<>();
        for (int x = 0; x != weekTransactions.size(); x++) {
            Transaction trans = weekTransactions.get(x);
            String dateString = trans.date;
            try {
                Date d = AppUtils.parseDateTime(dateString);
                Calendar cal = Calendar.getInstance();
                cal.setTime(d);
                String key = AppUtils.formatCalendarDate(cal);
                DailyTotals summary;
                if (!dayTotals.containsKey(key)) {
                    summary = new DailyTotals();
                    dayTotals.put(key, summary);
                } else {
                    summary = dayTotals.get(key);
                }
                if (trans.type == 0L) {
                    summary.netChange -= trans.amount;
                    summary.expenseTotal += trans.amount;
                } else {
                    summary.netChange += trans.amount;
                    summary.incomeTotal += trans.amount;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Each mode needs dayTotals, periodTransactions, rangeStart and rangeEnd from above.
        switch (viewMode) {
            case 1:
                showCalendarView();
                break;

            case 2:
                showExpenseView();
                break;

            case 3:
                showIncomeView();
                break;

            case 4:
                showLineView();
                break;

            default:
                break;
        }

        // Cell and text sizes are only set in calendar mode; the adapter reads these fields when
        // its cells are drawn, after this method returns.
        if (viewMode == 1) {
            if (rootView != null) {
                monthBottomBarLayout = (LinearLayout) rootView.findViewById(R.id.monthBottomBarLayout);
                // Dimensions come back in pixels; dividing by the density gives the dp values used
                // with COMPLEX_UNIT_DIP.
                dayTextSize = (int) (getResources().getDimension(R.dimen.calendar_day_text_size_dp)
                        / getResources().getDisplayMetrics().density);
                eventTextSize = (int) (getResources().getDimension(R.dimen.event_text_size_dp)
                        / getResources().getDisplayMetrics().density);
                lineSpacing = 1.0F;

                FragmentActivity activity = getActivity();
                // A nearly square window, width over height between 0.8 and 1.25, counts as 1x1;
                // before API 30 it also needs a width above 600 dp.
                boolean is1x1 = false;
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        if (activity != null) {
                            Rect rect = activity.getWindowManager().getMaximumWindowMetrics().getBounds();
                            double ratio = (float) rect.width() / rect.height();
                            is1x1 = ratio >= 0.8 && ratio <= 1.25;
                        }
                    } else {
                        if (activity != null) {
                            int h = activity.getResources().getConfiguration().screenHeightDp;
                            int w = activity.getResources().getConfiguration().screenWidthDp;
                            double ratio = (float) w / h;
                            is1x1 = ratio >= 0.8 && ratio <= 1.25 && w > 600;
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    is1x1 = false;
                }

                if (AppUtils.isPortraitSafe(appContext)) {
                    int w = AppUtils.getScreenWidthDp(appContext);
                    int h = AppUtils.getScreenHeightDp(appContext);
                    boolean isTablet = AppUtils.isLargeScreen(appContext);
                    float ratio = (float) h / w;
                    // Portrait heights are in dp; dayCellHeight holds the cell height
                    // used for eventRowHeight. A 1x1 window or a tablet gets height / 13, e.g.
                    // 1000 dp gives 76. On a tall phone, height/width of 1.89 or more gives 51 dp
                    // and 1.6 or more gives 48 dp; otherwise the default 42 stays.
                    if (is1x1) {
                        dayCellHeight = h / 13;
                    } else if (isTablet) {
                        dayCellHeight = h / 13;
                        dayTextSize += 2;
                        eventTextSize++;
                        lineSpacing = 0.9F;
                    } else {
                        if (ratio >= 1.89) {
                            dayCellHeight = 51;
                            dayTextSize++;
                            eventTextSize += 2;
                            lineSpacing = 0.9F;
                        } else if (ratio >= 1.6 && !isTablet) {
                            dayCellHeight = 48;
                            dayTextSize++;
                            eventTextSize += 2;
                            lineSpacing = 0.9F;
                        }
                    }
                    // eventRowHeight is the portrait cell height in pixels, and the bottom bar
                    // gets at least 1.4 cell heights.
                    eventRowHeight = (int) AppUtils.dpToPx(appContext, dayCellHeight);
                    monthBottomBarLayout.setMinimumHeight((int) AppUtils.dpToPx(appContext,
                            dayCellHeight * 1.4F));
                } else {
                    int h = AppUtils.getScreenHeightDp(appContext);
                    // action bar height from the theme
                    TypedValue tv = new TypedValue();
                    // Action bar height in pixels from the theme, 0 when the attribute does not
                    // resolve.
                    int actionBarHeight = appContext.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)
                            ? TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics()) : 0;
                    int actionBarHeightDp = (int) (actionBarHeight / appContext.getResources().getDisplayMetrics().density);
                    // Landscape splits the height left after the action bar and 35 dp over about
                    // five rows: 360 dp with a 56 dp bar gives 269 / 5.1, so 52 dp.
                    dayCellHeightLandscape = (int) ((h - actionBarHeightDp - 35) / (h >= 330 ? 5.1F : 5.25F));
                    eventRowHeightSmall = (int) AppUtils.dpToPx(appContext, dayCellHeightLandscape);
                }
            }
        }

        monthHolderLayout = (LinearLayout) rootView.findViewById(R.id.monthHolderLayout);
        donutHolderLayout = (LinearLayout) rootView.findViewById(R.id.donutHolderLayout);
        balanceLineHolderLayout = (LinearLayout) rootView.findViewById(R.id.balanceLineHolderLayout);
        moreButton = (ImageButton) rootView.findViewById(R.id.ivMonthBarMore);
        donutMoreButton = (ImageButton) donutHolderLayout.findViewById(R.id.ivMonthBarMore);
        balanceMoreButton = (ImageButton) balanceLineHolderLayout.findViewById(R.id.ivMonthBarMore);
        todayButton = (ImageButton) rootView.findViewById(R.id.ivToday);
        donutTodayButton = (ImageButton) donutHolderLayout.findViewById(R.id.ivToday);
        balanceTodayButton = (ImageButton) balanceLineHolderLayout.findViewById(R.id.ivToday);
        todayButton.setImageDrawable(todayIcon);
        donutTodayButton.setImageDrawable(todayIcon);
        balanceTodayButton.setImageDrawable(todayIcon);
        // Each holder has its own today and more buttons, and all three pairs are wired the same
        // way.
        bindTopBar(todayButton, moreButton);
        bindTopBar(donutTodayButton, donutMoreButton);
        bindTopBar(balanceTodayButton, balanceMoreButton);

        Calendar monthCal = Calendar.getInstance();
        monthCal.set(Calendar.DAY_OF_MONTH, day);
        monthCal.set(Calendar.MONTH, month - 1);
        monthCal.set(Calendar.YEAR, year);
        monthCal.set(Calendar.HOUR_OF_DAY, 0);
        monthCal.set(Calendar.MINUTE, 0);
        monthCal.set(Calendar.SECOND, 0);
        headerTitle = formatHeaderDate(monthCal.getTime());
        monthTitleView = (TextView) rootView.findViewById(R.id.tvMonthTitle);
        monthTitleView.setText(headerTitle);
        balanceTitleView.setText(headerTitle);
        donutTitleView.setText(headerTitle);

        // Shows the holder for the chosen mode.
        bindDonutViews();

        loadDurationMs = System.currentTimeMillis() - startTimeMillis;
        Log.d("moneybb", "monthfragment load time: " + loadDurationMs);
        return rootView;
    }

    /**
     * The pager shows a page's menu when that page becomes current. Becoming visible hides the
     * activity's loading indicator; losing visibility with a day selected clears the selection and
     * redraws the month summary, so a page that comes back starts unselected.
     */
    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);
        if (visible) {
            Fragment pager = host;
            if (pager != null) {
                MainActivity activity = (MainActivity) pager.getActivity();
                if (activity != null) {
                    activity.hideLoading();
                }
            }
        }
        if (!visible) {
            MonthViewPagerFragment pager = host;
            if (pager != null && gridIndex != -1) {
                gridIndex = -1;
                int oldIndex = pager.selectedId; // used to unselect the old box
                pager.selectedId = -1;
                try {
                    // Restores the old cell before the summary is redrawn; failures, such as a
                    // page without a calendar grid, are only printed.
                    styleDayCell(oldIndex);
                    if (calendarDays != null) {
                        showMonthSummary(selectedDate);
                        setupTypeStatList();
                        updateTitle(false, 1, month, year);
                        updateBudgetBar(selectedDate);
                        MonthViewPagerFragment current = host;
                        if (current != null) {
                            current.clearCache();
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Starts an activity for a result from the given activity after logging a fixed message
     * through Logger.d; a null intent starts nothing.
     */
    public static void startFragmentActivityForResult(FragmentActivity that, Intent data, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/fragment/app/FragmentActivity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (data == null) {
            return;
        }
        that.startActivityForResult(data, requestCode);
    }

    /**
     * Rows of the selected day's transactions: description, or the category name when the
     * description is empty, then the amount and the time.
     */
    class TransactionListAdapter extends ArrayAdapter<Transaction> {
        /**
         * Built once per adapter, so a currency change only shows once the adapter is recreated.
         */
        private NumberFormat currencyFormat = getCurrencyFormat();
        Context context;
        int layoutId;

        public TransactionListAdapter(Context context, int textViewResourceId) {
            // The list handed to ArrayAdapter is the current monthTransactions, but getCount and
            // getView read the field again each time.
            super(context, textViewResourceId, monthTransactions);
            this.context = context;
            this.layoutId = textViewResourceId;
        }

        @Override
        public int getCount() {
            if (monthTransactions == null) {
                return 0;
            }
            return monthTransactions.size();
        }

        @Override
        public View getView(int position, View row, ViewGroup parent) {
            TransactionViewHolder viewHolder;
            if (row == null) {
                row = View.inflate(getContext(), layoutId, null);
                viewHolder = new TransactionViewHolder(row);
                row.setTag(viewHolder);
            } else {
                viewHolder = (TransactionViewHolder) row.getTag();
            }
            Transaction item = monthTransactions.get(position);
            // An empty description falls back to the category name, and an unknown category to an
            // empty label.
            if (!item.description.equals("")) {
                viewHolder.typeText.setText(item.description);
            } else if (categoryLookup.containsKey((int) item.categoryId)) {
                Category cat = categoryLookup.get((int) item.categoryId);
                viewHolder.typeText.setText(cat.name);
            } else {
                viewHolder.typeText.setText("");
            }
            // Type 1 uses the income colour and every other type the expense colour; amounts are
            // cents, so 1250 shows as 12.50.
            if (item.type == 1L) {
                viewHolder.balanceText.setTextColor(ThemeColors.getIncomeColor());
                String digitText = currencyFormat.format(item.amount / 100.0);
                viewHolder.balanceText.setText(digitText);
            } else {
                viewHolder.balanceText.setTextColor(ThemeColors.getExpenseColor());
                String digitText = currencyFormat.format(item.amount / 100.0);
                viewHolder.balanceText.setText(digitText);
            }
            // Only the time is shown, since every row belongs to the same day.
            Date d = AppUtils.parseDateTime(item.date);
            String dateString = DateUtils.formatDateTime(context, d.getTime(),
                    DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_ALL);
            viewHolder.timeText.setText(dateString);
            return row;
        }
    }

    /**
     * Caches the views of one transaction row.
     */
    static class TransactionViewHolder {
        public TextView timeText;
        public TextView typeText;
        public TextView balanceText;
        public ImageView image;

        public TransactionViewHolder(View v) {
            timeText = (TextView) v.findViewById(R.id.tvTime);
            typeText = (TextView) v.findViewById(R.id.tvType);
            balanceText = (TextView) v.findViewById(R.id.tvBalance);
            image = (ImageView) v.findViewById(R.id.image);
        }
    }

    /**
     * Category share rows. type -1 follows lineListMode (0 is expense), 0 is expense, and
     * anything else is income. Reads the expenseStats and incomeStats fields at draw time.
     */
    class StatListAdapter extends ArrayAdapter<BudgetRecord> {
        /**
         * Built from the default account's currency when the adapter is created.
         */
        private NumberFormat numberFormat = getCurrencyFormat();
        private int statType = -1;
        private Context context;
        private int layoutId;

        public StatListAdapter(Context context, int textViewResourceId, int type) {
            super(context, textViewResourceId, expenseStats);
            this.context = context;
            this.layoutId = textViewResourceId;
            this.statType = type;
        }

        @Override
        public int getCount() {
            int type = statType;
            if (type == -1) {
                if (AppPreferences.lineListMode == 0) {
                    if (expenseStats == null) {
                        return 0;
                    }
                    return expenseStats.size();
                }
                if (incomeStats == null) {
                    return 0;
                }
                return incomeStats.size();
            }
            if (type == 0) {
                if (expenseStats == null) {
                    return 0;
                }
                return expenseStats.size();
            }
            if (incomeStats == null) {
                return 0;
            }
            return incomeStats.size();
        }

        @Override
        public View getView(int position, View row, ViewGroup parent) {
            StatViewHolder viewHolder;
            if (row == null) {
                row = View.inflate(getContext(), layoutId, null);
                viewHolder = new StatViewHolder(row);
                row.setTag(viewHolder);
            } else {
                viewHolder = (StatViewHolder) row.getTag();
            }
            int type = statType;
            BudgetRecord item;
            if (type == -1) {
                if (AppPreferences.lineListMode == 0) {
                    item = expenseStats.get(position);
                    viewHolder.numberText.setText(numberFormat.format(item.amount / 100.0F));
                    viewHolder.numberText.setTextColor(ThemeColors.getExpenseColor());
                } else {
                    item = incomeStats.get(position);
                    viewHolder.numberText.setText(numberFormat.format(item.amount / 100.0F));
                    viewHolder.numberText.setTextColor(ThemeColors.getIncomeColor());
                }
            } else if (type == 0) {
                item = expenseStats.get(position);
                viewHolder.numberText.setText(numberFormat.format(item.amount / 100.0F));
                viewHolder.numberText.setTextColor(ThemeColors.getExpenseColor());
            } else {
                item = incomeStats.get(position);
                viewHolder.numberText.setText(numberFormat.format(item.amount / 100.0F));
                viewHolder.numberText.setTextColor(ThemeColors.getIncomeColor());
            }
            TextView percentText = viewHolder.percentText;
            percentText.setTypeface(percentText.getTypeface(), Typeface.NORMAL);
            viewHolder.percentText.setTextColor(Color.DKGRAY);
            // Share with one decimal: a ratio of 0.3333 shows '(33.3%)'.
            viewHolder.percentText.setText("(" + String.format("%.1f", item.ratio * 100.0) + "%)");
            viewHolder.nameText.setText(item.name);
            viewHolder.colorText.setBackgroundColor(Color.parseColor(item.color));
            int id = AppUtils.getDrawableId(context, (int) item.icon);
            viewHolder.image.setImageResource(id);
            viewHolder.image.setColorFilter(Color.parseColor(item.color));
            return row;
        }
    }

    /**
     * Caches the views of one category stat row.
     */
    static class StatViewHolder {
        public TextView nameText;
        public TextView colorText;
        public TextView numberText;
        public TextView percentText;
        public ImageView image;

        public StatViewHolder(View v) {
            nameText = (TextView) v.findViewById(R.id.tvName);
            colorText = (TextView) v.findViewById(R.id.tvColor);
            numberText = (TextView) v.findViewById(R.id.tvNumber);
            percentText = (TextView) v.findViewById(R.id.tvPercentage);
            image = (ImageView) v.findViewById(R.id.image);
        }
    }

    /**
     * Legend cells of the donut: type 2 reads expenseStats and any other type incomeStats, both
     * read at draw time.
     */
    class LegendAdapter extends ArrayAdapter<BudgetRecord> {
        private int legendType = 2;
        private Context context;
        private int layoutId;

        public LegendAdapter(Context context, int textViewResourceId, int type) {
            super(context, textViewResourceId, expenseStats);
            this.context = context;
            this.layoutId = textViewResourceId;
            this.legendType = type;
        }

        @Override
        public int getCount() {
            if (legendType == 2) {
                if (expenseStats == null) {
                    return 0;
                }
                return expenseStats.size();
            }
            if (incomeStats == null) {
                return 0;
            }
            return incomeStats.size();
        }

        @Override
        public View getView(int position, View row, ViewGroup parent) {
            LegendViewHolder viewHolder;
            if (row == null) {
                row = View.inflate(getContext(), layoutId, null);
                viewHolder = new LegendViewHolder(row);
                row.setTag(viewHolder);
            } else {
                viewHolder = (LegendViewHolder) row.getTag();
            }
            BudgetRecord item;
            if (legendType == 2) {
                item = expenseStats.get(position);
            } else {
                item = incomeStats.get(position);
            }
            viewHolder.nameText.setText(item.name);
            viewHolder.colorText.setBackgroundColor(Color.parseColor(item.color));
            // Two decimals: 0.25 shows ' 25.00%'; shares of 20% or more are bold black and smaller
            // ones dark grey.
            viewHolder.numberText.setText(String.format(" %.2f", item.ratio * 100.0) + "%");
            if (item.ratio * 100.0 >= 20.0) {
                TextView numberText = viewHolder.numberText;
                numberText.setTypeface(numberText.getTypeface(), Typeface.BOLD);
                viewHolder.numberText.setTextColor(Color.BLACK);
            } else {
                TextView numberText = viewHolder.numberText;
                numberText.setTypeface(numberText.getTypeface(), Typeface.NORMAL);
                viewHolder.numberText.setTextColor(Color.DKGRAY);
            }
            AppUtils.getDrawableId(context, (int) item.icon);
            return row;
        }
    }

    /**
     * Caches the views of one legend cell.
     */
    static class LegendViewHolder {
        public TextView nameText;
        public TextView colorText;
        public TextView numberText;

        public LegendViewHolder(View v) {
            nameText = (TextView) v.findViewById(R.id.tvName);
            colorText = (TextView) v.findViewById(R.id.tvColor);
            numberText = (TextView) v.findViewById(R.id.tvNumber);
        }
    }

    /**
     * Draws one calendar cell per visible position. A cell shows the day number, up to three event
     * lines (holiday or lunar text, a period-start balance, the day's net amount), an over-budget
     * mark and a background chosen from selection, today, holiday and weekday. It reads dayTotals,
     * gridIndex, todayIndex and the fragment's size fields at draw time.
     */
    public class CalendarAdapter extends ArrayAdapter<CalendarDay> {
        private LayoutInflater inflater;
        /**
         * Set when the top arrow is drawn in the current pass so the bottom arrow is skipped;
         * reset at position 0.
         */
        private boolean rowBreakShown;
        private boolean isPortrait;
        private Account account;
        private Context context;
        private ArrayList<CalendarDay> days;
        private int sundayColor;
        private int sundayDimColor;
        private int saturdayColor;
        private int weekdayColor;
        private int selectedColor;
        private int todayColor;
        private int holidayColor;
        private int holidayDimColor;

        /**
         * Finds today's cell and loads the colours once; calendarDays must already hold the same
         * list as days.
         */
        public CalendarAdapter(Context context, ArrayList<CalendarDay> days) {
            super(context, 0);
            rowBreakShown = false;
            isPortrait = AppUtils.isPortraitSafe(appContext);
            account = null;
            this.context = context;
            this.days = days;
            if (dbHelper == null) {
                dbHelper = new ExpenseDatabaseHelper(appContext);
            }
            account = dbHelper.getDefaultAccount();
            todayIndex = -1;
            for (int i = 0; i != calendarDays.size(); i++) {
                CalendarDay cday = calendarDays.get(i);
                // cday.month is 0-based and todayMonth 1-based, hence the + 1.
                if (cday.day == todayDay && cday.month + 1 == todayMonth && cday.year == todayYear) {
                    todayIndex = i;
                    break;
                }
            }
            sundayColor = getResources().getColor(R.color.calendar_box_sunday_pale_bg);
            sundayDimColor = getResources().getColor(R.color.calendar_box_sunday_not_this_month_pale_bg);
            if (AppPreferences.japaneseLocale) {
                saturdayColor = getResources().getColor(R.color.calendar_box_saturday_pale_bg_jp);
            } else {
                saturdayColor = getResources().getColor(R.color.calendar_box_saturday_pale_bg);
            }
            weekdayColor = getResources().getColor(R.color.calendar_box_weekday_pale_bg);
            selectedColor = getResources().getColor(R.color.calendar_box_selected_pale_bg);
            todayColor = colorSelectedTint;
            holidayColor = getResources().getColor(R.color.calendar_box_regional_holiday_bg);
            holidayDimColor = getResources().getColor(R.color.calendar_box_regional_holiday_not_this_month_bg);
        }

        /**
         * At most 35 cells, five rows; adjustGridIndex picks which five of six rows they are.
         */
        @Override
        public int getCount() {
            int c = days != null ? days.size() : 0;
            // limit to 5 rows
            if (days.size() >= 35) {
                return 35;
            }
            return c;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row;
            DayViewHolder holder;
            if (convertView == null) {
                if (inflater == null) {
                    inflater = ((Activity) context).getLayoutInflater();
                }
                row = inflater.inflate(R.layout.calendar_day_item, parent, false);
                holder = new DayViewHolder(row);
                row.setTag(holder);
                holder.event1Text.setLines(1);
                holder.event1Text.setEllipsize(TextUtils.TruncateAt.END);
                holder.event2Text.setLines(1);
                holder.event2Text.setEllipsize(TextUtils.TruncateAt.END);
                holder.event3Text.setLines(1);
                holder.event3Text.setEllipsize(TextUtils.TruncateAt.END);
            } else {
                holder = (DayViewHolder) convertView.getTag();
                row = convertView;
            }
            // A new drawing pass starts at position 0.
            if (position == 0) {
                rowBreakShown = false;
            }
            // Data index for this visible position under the fragment's current selection.
            int p = adjustGridIndex(position);
            CalendarDay day = days.get(p);
            if (holder.topMoreButton != null) {
                holder.topMoreButton.setVisibility(View.GONE);
            }
            if (holder.bottomMoreButton != null) {
                holder.bottomMoreButton.setVisibility(View.GONE);
            }

            // set defaults
            holder.event1Text.setText("");
            holder.event2Text.setText("");
            holder.event3Text.setText("");
            String txtDay = String.valueOf(day.text);
            holder.event1Text.setBackgroundColor(Color.TRANSPARENT);
            holder.event2Text.setBackgroundColor(Color.TRANSPARENT);
            holder.event3Text.setBackgroundColor(Color.TRANSPARENT);
            holder.event1Text.setTextColor(Color.GRAY);
            holder.event2Text.setTextColor(Color.GRAY);
            holder.event3Text.setTextColor(Color.GRAY);
            holder.event3Text.setPadding(holder.event3Text.getPaddingLeft(), holder.event3Text.getPaddingTop(), 0,
                    holder.event3Text.getPaddingBottom());
            holder.dayText.setMinHeight(minRowHeight);
            // The first line only carries holiday or lunar text; other days start it empty.
            if (day.holiday) {
                holder.event1Text.setText(txtDay);
            } else if (day.lunar) {
                holder.event1Text.setText(txtDay);
            } else {
                holder.event1Text.setText("");
            }
            if (day.holiday) {
                holder.event1Text.setTextColor(colorExpense);
            } else if (day.lunar) {
                // Lunar text takes the cell's colour only when that colour is red, the
                // seventh-column colour or the pale Sunday tint; otherwise it keeps the grey
                // default.
                if (day.color == colorExpense || day.color == colorIncome || day.color == colorSundayTint) {
                    holder.event1Text.setTextColor(day.color);
                }
            } else {
                // Plain weekdays get a grey event colour, lighter outside this month, while
                // weekend days take the cell's colour.
                int weekday = day.weekday;
                if (weekday != Calendar.SUNDAY && weekday != Calendar.SATURDAY) {
                    if (day.thisMonth) {
                        holder.event1Text.setTextColor(colorHoliday);
                    } else {
                        holder.event1Text.setTextColor(colorWeekday);
                    }
                } else {
                    holder.event1Text.setTextColor(day.color);
                }
            }

            // Unit for balances of a million or more; the branch below switches it to 'k' for
            // thousands.
            String unit = "m";
            if (day.periodStart) {
                // first day of a period shows the opening balance
                holder.quoteStart1Text.setVisibility(View.GONE);
                holder.quoteStart2Text.setVisibility(View.GONE);
                holder.quoteStart1Text.setBackgroundColor(Color.GRAY);
                holder.quoteStart1Text.setVisibility(View.VISIBLE);
                if (!isPortrait) {
                    holder.quoteStart1Text.setMinHeight(eventRowHeightSmall);
                    holder.quoteStart1Text.setHeight(eventRowHeightSmall);
                    holder.quoteStart2Text.setMinHeight(eventRowHeightSmall);
                    holder.quoteStart2Text.setHeight(eventRowHeightSmall);
                } else {
                    holder.quoteStart1Text.setMinHeight(eventRowHeight);
                    holder.quoteStart1Text.setHeight(eventRowHeight);
                    holder.quoteStart2Text.setMinHeight(eventRowHeight);
                    holder.quoteStart2Text.setHeight(eventRowHeight);
                }
                // Balance at the end of the previous day, the opening balance of the period;
                // day.month is 0-based.
                Calendar dayStart = AppUtils.makeCalendar(day.day, day.month, day.year);
                dayStart.add(Calendar.DATE, -1);
                double dayBal = AgeGateHelper.getAccountAmountAtDate(appContext, dayStart, account.id);
                TextView ref;
                if (holder.event1Text.getText().equals("")) {
                    ref = holder.event1Text;
                } else if (holder.event2Text.getText().equals("")) {
                    ref = holder.event2Text;
                } else if (holder.event3Text.getText().equals("")) {
                    ref = holder.event3Text;
                } else {
                    ref = holder.event1Text;
                }
                ref.setTextColor(Color.parseColor("#7C4DFF"));
                ref.setTypeface(ref.getTypeface(), Typeface.BOLD_ITALIC);
                boolean isNegative = dayBal < 0.0;
                double absBal = Math.abs(dayBal);
                String money;
                // Compact form: a value of 12345 becomes '12.3k' and 2500000 '2.5m', with
                // negatives in brackets. Grouping ',' and decimal '.' are forced and the currency
                // symbol is blanked whatever the locale.
                if (absBal >= 1000.0) {
                    double n = absBal / 1000.0;
                    if (n >= 1000.0) {
                        n /= 1000.0;
                    } else {
                        unit = "k";
                    }
                    DecimalFormatSymbols symbols = ((DecimalFormat) NumberFormat.getCurrencyInstance())
                            .getDecimalFormatSymbols();
                    symbols.setCurrencySymbol("");
                    symbols.setGroupingSeparator(',');
                    symbols.setMonetaryDecimalSeparator('.');
                    DecimalFormat df = new DecimalFormat("\u00a4###,###.#");
                    df.setMinimumFractionDigits(1);
                    df.setDecimalFormatSymbols(symbols);
                    money = !isNegative ? df.format(n) + unit : "(" + df.format(n) + unit + ")";
                } else {
                    DecimalFormatSymbols symbols = ((DecimalFormat) NumberFormat.getCurrencyInstance())
                            .getDecimalFormatSymbols();
                    symbols.setCurrencySymbol("");
                    symbols.setGroupingSeparator(',');
                    symbols.setMonetaryDecimalSeparator('.');
                    DecimalFormat df;
                    // Under 1000 up to one decimal is kept, so 250.5 shows '250.5' and 250 shows
                    // '250'.
                    if (absBal < 1000.0) {
                        df = new DecimalFormat("\u00a4###,###.#");
                        df.setMinimumFractionDigits(0);
                    } else {
                        df = new DecimalFormat("\u00a4###,###");
                        df.setMinimumFractionDigits(0);
                    }
                    df.setDecimalFormatSymbols(symbols);
                    money = !isNegative ? df.format(absBal) : "(" + df.format(absBal) + ")";
                }
                ref.setText(money);
                ref.setVisibility(View.VISIBLE);
            } else {
                ((TextView) row.findViewById(R.id.tvQuoteStart1)).setVisibility(View.GONE);
            }

            TextView amtView = holder.event3Text;
            if (holder.event1Text.getText().equals("")) {
                amtView = holder.event1Text;
            } else if (holder.event2Text.getText().equals("")) {
                amtView = holder.event2Text;
            }
            // Key 'day/month/year' with a 1-based month; a day is only found when this text
            // matches what AppUtils.formatCalendarDate built in onCreateView.
            String dateStr = day.day + "/" + (day.month + 1) + "/" + day.year;
            if (dayTotals.containsKey(dateStr)) {
                DailyTotals totals = dayTotals.get(dateStr);
                // Exact cents to units through BigDecimal with the sign removed: -123456 cents
                // gives 1234.56, which shows as '-1.2k'.
                double dblAmt = Math.abs(new BigDecimal(totals.netChange).divide(new BigDecimal(100)).doubleValue());
                String sign;
                if (totals.netChange < 0L) {
                    amtView.setTextColor(ThemeColors.getExpenseColor());
                    sign = "-";
                } else if (totals.netChange > 0L) {
                    amtView.setTextColor(ThemeColors.getIncomeColor());
                    sign = "+";
                } else {
                    amtView.setTextColor(ThemeColors.getIncomeColor());
                    sign = "";
                }
                String n;
                if (Math.abs(dblAmt) >= 1000.0) {
                    double d = dblAmt / 1000.0;
                    String amountUnit;
                    if (d >= 1000.0) {
                        d /= 1000.0;
                        amountUnit = "m";
                    } else {
                        amountUnit = "k";
                    }
                    DecimalFormatSymbols symbols = ((DecimalFormat) NumberFormat.getCurrencyInstance())
                            .getDecimalFormatSymbols();
                    symbols.setCurrencySymbol("");
                    symbols.setGroupingSeparator(',');
                    symbols.setMonetaryDecimalSeparator('.');
                    DecimalFormat df = new DecimalFormat("\u00a4###,###.#");
                    df.setMinimumFractionDigits(1);
                    df.setDecimalFormatSymbols(symbols);
                    n = df.format(d) + amountUnit;
                } else {
                    DecimalFormatSymbols symbols = ((DecimalFormat) NumberFormat.getCurrencyInstance())
                            .getDecimalFormatSymbols();
                    symbols.setCurrencySymbol("");
                    symbols.setGroupingSeparator(',');
                    symbols.setMonetaryDecimalSeparator('.');
                    DecimalFormat df;
                    if (dblAmt < 1000.0) {
                        df = new DecimalFormat("\u00a4###,###.#");
                        df.setMinimumFractionDigits(0);
                    } else {
                        df = new DecimalFormat("\u00a4###,###");
                        df.setMinimumFractionDigits(0);
                    }
                    df.setDecimalFormatSymbols(symbols);
                    n = df.format(dblAmt);
                }
                amtView.setText(sign + n);
                // A zero net shows nothing on a day without movements, and '+0' when income and
                // expense cancel out, such as 500 cents of each.
                if (totals.netChange == 0L) {
                    if (totals.expenseTotal <= 0L && totals.incomeTotal <= 0L) {
                        amtView.setText("");
                    } else {
                        amtView.setText("+0");
                    }
                }
                // Marks on days outside this month are drawn at lower alpha.
                if (!day.thisMonth) {
                    holder.image1.setAlpha(100);
                    holder.image2.setAlpha(100);
                } else {
                    holder.image1.setAlpha(255);
                    holder.image2.setAlpha(255);
                }
                long budget = account.dayBudget;
                if (budget > 0L) {
                    // totals.expenseTotal is in cents and the daily budget is compared in currency units.
                    // With a budget of 50, 6000 cents (60.00) triggers the red mark.
                    if ((double) (totals.expenseTotal / 100.0F) > budget) {
                        holder.image1.setColorFilter(Color.RED);
                        holder.image1.setVisibility(View.VISIBLE);
                        holder.image2.setVisibility(View.GONE);
                        boolean allLinesUsed = holder.event1Text.getText().toString().length() > 0
                                && holder.event2Text.getText().toString().length() > 0
                                && holder.event3Text.getText().toString().length() > 0;
                        if (allLinesUsed) {
                            // leave room for the over-budget mark
                            holder.event3Text.setPadding(holder.event3Text.getPaddingLeft(),
                                    holder.event3Text.getPaddingTop(), 30, holder.event3Text.getPaddingBottom());
                        }
                    } else {
                        holder.image1.setVisibility(View.GONE);
                        holder.image2.setVisibility(View.GONE);
                    }
                } else {
                    holder.image1.setVisibility(View.GONE);
                    holder.image2.setVisibility(View.GONE);
                }
            } else {
                holder.image1.setVisibility(View.GONE);
                holder.image2.setVisibility(View.GONE);
            }

            holder.dayText.setText(String.valueOf(day.day));
            holder.dayText.setTextColor(day.color);
            // Other months get the dim box first; the selection, today and holiday branches below
            // may override it.
            if (!day.thisMonth) {
                holder.holderLayout.setBackgroundResource(R.drawable.calendar_day_box_not_this_month);
            }
            // Sizes come from onCreateView and are in dp.
            holder.dayText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dayTextSize);
            if (boldDay) {
                holder.dayText.setTypeface(null, Typeface.BOLD);
            }
            holder.event1Text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, eventTextSize);
            holder.event2Text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, eventTextSize);
            holder.event3Text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, eventTextSize);
            holder.event1Text.setLineSpacing(0.0F, lineSpacing);

            MonthFragment fragment = MonthFragment.this;
            // Background order: selected, then today, then this month's regional holiday, holiday
            // or weekday colours, then other months' holiday colours.
            if (fragment.gridIndex == p) {
                holder.holderLayout.setBackgroundColor(selectedColor);
                if (day.holiday) {
                    if (day.thisMonth) {
                        holder.dayText.setTextColor(colorExpense);
                    } else {
                        holder.dayText.setTextColor(colorSundayTint);
                    }
                }
            } else if (fragment.todayIndex == p) {
                holder.holderLayout.setBackgroundColor(todayColor);
            } else if (day.thisMonth) {
                // the day is from current month
                if (day.regionalHoliday && AppPreferences.isSpecialHolidayIndex()) {
                    holder.holderLayout.setBackgroundColor(holidayColor);
                    holder.dayText.setTextColor(colorExpense);
                } else if (day.holiday) {
                    holder.holderLayout.setBackgroundColor(sundayColor);
                    holder.dayText.setTextColor(colorExpense);
                } else {
                    int weekday = day.weekday;
                    if (weekday == Calendar.SUNDAY) {
                        holder.holderLayout.setBackgroundColor(sundayColor);
                    } else if (weekday == Calendar.SATURDAY) {
                        holder.holderLayout.setBackgroundColor(saturdayColor);
                    } else {
                        holder.holderLayout.setBackgroundColor(weekdayColor);
                    }
                }
            } else if (day.regionalHoliday && AppPreferences.isSpecialHolidayIndex()) {
                // the day is from other month
                holder.holderLayout.setBackgroundColor(holidayDimColor);
                holder.dayText.setTextColor(colorExpense);
            } else if (day.holiday) {
                holder.holderLayout.setBackgroundColor(sundayDimColor);
                holder.dayText.setTextColor(colorSundayTint);
            }

            // A workday ends with black text and the today or weekday background, which also
            // replaces the selected colour.
            if (day.workday) {
                holder.dayText.setTextColor(Color.BLACK);
                if (todayIndex == p) {
                    holder.holderLayout.setBackgroundColor(todayColor);
                } else {
                    holder.holderLayout.setBackgroundColor(weekdayColor);
                }
            }

            // Landscape uses the small height; portrait ends with eventRowHeight for both the cell
            // and the day number.
            if (!isPortrait) {
                holder.holderLayout.setMinimumHeight(eventRowHeightSmall);
                if (holder.subHolderLayout != null) {
                    holder.subHolderLayout.setMinimumHeight(eventRowHeightSmall);
                }
            } else {
                holder.holderLayout.setMinimumHeight(eventRowHeightSmall);
                if (holder.subHolderLayout != null) {
                    holder.subHolderLayout.setMinimumHeight(eventRowHeightSmall);
                }
                holder.holderLayout.setMinimumHeight(eventRowHeight);
                holder.dayText.setMinHeight(eventRowHeight);
            }

            // Empty event lines are hidden, and a lone first line may wrap to two lines.
            boolean line1Empty = holder.event1Text.getText().toString().trim().isEmpty();
            boolean line2Empty = holder.event2Text.getText().toString().trim().isEmpty();
            boolean line3Empty = holder.event3Text.getText().toString().trim().isEmpty();
            holder.event1Text.setVisibility(View.VISIBLE);
            holder.event2Text.setVisibility(View.VISIBLE);
            holder.event3Text.setVisibility(View.VISIBLE);
            holder.event1Text.setMaxLines(1);
            holder.event2Text.setMaxLines(1);
            holder.event3Text.setMaxLines(1);
            if (line2Empty && line3Empty) {
                holder.event1Text.setMaxLines(2);
                holder.event2Text.setVisibility(View.GONE);
                holder.event3Text.setVisibility(View.GONE);
            }
            if (line2Empty) {
                holder.event2Text.setVisibility(View.GONE);
            }
            if (line3Empty) {
                holder.event3Text.setVisibility(View.GONE);
            }
            if (!line1Empty && !line2Empty && !line3Empty) {
                holder.event1Text.setMaxLines(1);
                holder.event2Text.setMaxLines(1);
                holder.event3Text.setMaxLines(1);
            }

            // Only six-row months draw arrows towards the hidden row.
            try {
                if (days.size() > 35) {
                    // a sixth row is hidden, show an arrow towards it
                    if (position == 6 && p != position && p == 13) {
                        // Position 6 mapping to 13 means the first row is hidden, so the top arrow
                        // shows; otherwise position 34 shows the bottom arrow, relying on position
                        // 6 being drawn earlier in the same pass.
                        rowBreakShown = true;
                        if (holder.topMoreButton != null) {
                            holder.topMoreButton.setVisibility(View.VISIBLE);
                        }
                        if (holder.bottomMoreButton != null) {
                            holder.bottomMoreButton.setVisibility(View.GONE);
                        }
                    } else if (!rowBreakShown && position == 34 && days.size() > 35 && position == 34) {
                        if (holder.topMoreButton != null) {
                            holder.topMoreButton.setVisibility(View.GONE);
                        }
                        if (holder.bottomMoreButton != null) {
                            holder.bottomMoreButton.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (holder.topMoreButton != null) {
                            holder.topMoreButton.setVisibility(View.GONE);
                        }
                        if (holder.bottomMoreButton != null) {
                            holder.bottomMoreButton.setVisibility(View.GONE);
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Portrait sets the minimum heights once more at the end, after all the blocks above.
            if (AppUtils.isPortrait(context)) {
                holder.holderLayout.setMinimumHeight(eventRowHeight);
                holder.quoteStart1Text.setMinHeight(eventRowHeight);
                holder.quoteStart2Text.setMinHeight(eventRowHeight);
            }
            return row;
        }
    }

    /**
     * Caches the views of one calendar cell so a recycled cell skips findViewById.
     */
    static class DayViewHolder {
        private TextView dayText;
        private TextView event1Text;
        private TextView event2Text;
        private TextView event3Text;
        private FrameLayout holderLayout;
        private RelativeLayout subHolderLayout;
        private ImageView topMoreButton;
        private ImageView bottomMoreButton;
        private TextView quoteStart1Text;
        private TextView quoteStart2Text;
        private ImageView image1;
        private ImageView image2;

        public DayViewHolder(View v) {
            dayText = (TextView) v.findViewById(R.id.txtDay);
            event1Text = (TextView) v.findViewById(R.id.txtEvent1);
            event2Text = (TextView) v.findViewById(R.id.txtEvent2);
            event3Text = (TextView) v.findViewById(R.id.txtEvent3);
            holderLayout = (FrameLayout) v.findViewById(R.id.holderLayout);
            subHolderLayout = (RelativeLayout) v.findViewById(R.id.subHolderLayout);
            topMoreButton = (ImageView) v.findViewById(R.id.btnTopMore);
            bottomMoreButton = (ImageView) v.findViewById(R.id.btnBottomMore);
            quoteStart1Text = (TextView) v.findViewById(R.id.tvQuoteStart1);
            quoteStart2Text = (TextView) v.findViewById(R.id.tvQuoteStart2);
            image1 = (ImageView) v.findViewById(R.id.image1);
            image2 = (ImageView) v.findViewById(R.id.image2);
        }
    }
}
