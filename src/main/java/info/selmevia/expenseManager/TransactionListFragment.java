/*
 * Shows one account's transactions for one year in a list with sticky month headers, a running
 * balance per row, and a marker on days whose expenses exceed the account's daily budget.
 * setupList loads the rows and computes balances from the account amount on the day before the
 * first transaction. It then sums per-day totals, reverses the list for descending order and
 * builds the adapter. reload repeats the data steps and refreshes the existing adapter, which
 * reads the fragment's fields directly. A static context set in onCreateView serves the static
 * helpers.
 */
package info.selmevia.expenseManager;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.safedk.android.utils.Logger;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class TransactionListFragment extends Fragment {
    /**
     * Argument key for the account id; the year uses the key "year".
     */
    private static final String ARG_ACCOUNT_ID = "accountIdfk";

    private int accountId = 0;
    private View rootView;
    private StickyListHeadersListView listView;
    private TextView emptyView;
    private TransactionAdapter adapter;
    private PopupMenu popupMenu;
    private SimpleDateFormat dayNameFormat;
    /**
     * The weekend colors stay 0 until onCreate fills them from ThemeColors.
     */
    private int sundayColor;
    private int saturdayColor;
    /**
     * Per-day sums keyed by AppUtils.formatCalendarDate. They hold the raw stored amounts, which
     * the rows show only after dividing by 100.
     */
    private Hashtable<String, DailyTotals> dailyTotals;

    /**
     * Package-visible so the delete listener can pick a transaction by position. Each load assigns
     * a new list, and the adapter reads this field every time.
     */
    List<Transaction> transactions = new ArrayList<Transaction>();
    /**
     * Created lazily from the static context wherever it is first needed.
     */
    ExpenseDatabaseHelper database;
    /**
     * Account amount at the start of the day before the first loaded transaction, or 0 when there
     * are none.
     */
    private double openingBalance;
    private List<Currency2> currencies = new ArrayList<>();
    private List<Category> categories = new ArrayList<>();
    /**
     * Id lookups filled in setupList. put replaces an id already present, nothing is ever removed,
     * and reload leaves them as they are.
     */
    private Hashtable<Integer, Currency2> currenciesById = new Hashtable<>();
    private Hashtable<Integer, Category> categoriesById = new Hashtable<>();
    private int year = 0;

    /**
     * Set to the host activity in onCreateView and shared by every instance, so it holds the
     * activity of the most recently created view.
     */
    static Context context;

    public TransactionListFragment() {
        new ArrayList<>();
        dailyTotals = new Hashtable<>();
        // The year defaults to the current one until onCreate reads the arguments.
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        sundayColor = 0;
        saturdayColor = 0;
        year = currentYear;
    }

    private void setupList() {
        if (database == null)
            database = new ExpenseDatabaseHelper(context);

        // Balances accumulate in the order returned here.
        transactions = database.getTransactionsByAccountAndYear(accountId, year);
        database.getAllAccounts();

        currencies = database.getAllCurrencies();
        categories = database.getAllCategories();

        if (transactions.size() > 0) {
            Date startDate = AppUtils.parseDateTime(transactions.get(0).date);
            Date endDate = AppUtils.parseDateTime(transactions.get(transactions.size()-1).date);

            Calendar firstCalendar = Calendar.getInstance();
            firstCalendar.setTime(startDate);
            // The cutoff is midnight of the day before the first transaction; a first transaction
            // on the 10th gives 00:00:00.000 on the 9th.
            firstCalendar.add(Calendar.DAY_OF_MONTH, -1);
            firstCalendar.set(Calendar.HOUR_OF_DAY, 0);
            firstCalendar.set(Calendar.MINUTE, 0);
            firstCalendar.set(Calendar.SECOND, 0);
            firstCalendar.clear(Calendar.MILLISECOND);

            Calendar lastCalendar = Calendar.getInstance();
            lastCalendar.setTime(endDate);

            Account account = database.getAccount(accountId);
            computeRunningBalance(firstCalendar, account);

            computeDailyTotals();

            // Reversal happens after balances and totals, so each row keeps the balance computed
            // in load order and descending order only changes what is displayed.
            if (!AppPreferences.transSortingAsc) {
                Collections.reverse(transactions);
            }
        } else {
            openingBalance = 0;
            // An empty year resets the opening balance and drops day totals left from an earlier
            // load.
            if (dailyTotals != null) {
                dailyTotals.clear();
            }
        }

        // build the category and currency lookup hashtables
        for (int i = 0; i != categories.size(); i++) {
            Category category = categories.get(i);
            categoriesById.put(category.id, category);
        }
        for (int i = 0; i != currencies.size(); i++) {
            Currency2 currency = currencies.get(i);
            currenciesById.put(currency.id, currency);
        }

        // Needs rootView, so setupList can only run after onCreateView has inflated it.
        emptyView = rootView.findViewById(R.id.emptyView);
        listView = rootView.findViewById(R.id.lvMain);
        listView.setEmptyView(emptyView);
        // A new adapter is made on every call; it fixes the account's currency symbol at this
        // moment.
        adapter = new TransactionAdapter(context,
                R.layout.transaction_list_row);
        listView.setAdapter(adapter);
        // A tap opens the editor for the row. A long press opens the row menu and returns true, so
        // the tap is not also delivered.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                TransactionListFragment.editTransaction(TransactionListFragment.this, position);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                TransactionListFragment.showRowMenu(TransactionListFragment.this, view, position);
                return true;
            }
        });
    }

    /**
     * Starts from the account amount at firstCalendar and walks the list in its current order.
     * Type 0 subtracts amount/100, any other type adds it, and each transaction stores the result.
     * For example, an opening of 50.00, then an expense of 1250, then an income of 500 gives
     * balances of 37.50 and 42.50.
     */
    private void computeRunningBalance(Calendar firstCalendar, Account account) {
        // The account must exist, because its id is read without a null check.
        double balance = AgeGateHelper.getAccountAmountAtDate(context, firstCalendar, account.id);
        openingBalance = balance;

        for (int i = 0; i != transactions.size(); i++) {
            Transaction t = transactions.get(i);

            if (t.type == 0) {
                balance = balance - (t.amount / 100.0);
            } else {
                balance = balance + (t.amount / 100.0);
            }

            t.balance = balance;
        }
    }

    /**
     * Rebuilds the map from scratch, so days from an earlier load never linger. For each
     * transaction, the day's expenseTotal or incomeTotal grows and netChange moves by the raw
     * amount; expenses of 1000 and 250 on one day give expenseTotal 1250 and netChange -1250.
     */
    private void computeDailyTotals() {
        dailyTotals = new Hashtable<>();

        for (int i = 0; i != transactions.size(); i++) {
            Transaction t = transactions.get(i);
            String dateStr = t.date;

            // A transaction whose date fails to parse is printed and skipped without stopping the
            // others.
            try {
                Date date = AppUtils.parseDateTime(dateStr);
                Calendar cal = Calendar.getInstance();

                cal.setTime(date);

                String dateKey = AppUtils.formatCalendarDate(cal);

                DailyTotals totals = null;
                // init item
                if (!dailyTotals.containsKey(dateKey)) {
                    totals = new DailyTotals();
                    dailyTotals.put(dateKey, totals);
                } else {
                    totals = dailyTotals.get(dateKey);
                }

                if (t.type == 0) {
                    totals.netChange = totals.netChange - t.amount;
                    totals.expenseTotal = totals.expenseTotal + t.amount;
                } else {
                    totals.netChange = totals.netChange + t.amount;
                    totals.incomeTotal = totals.incomeTotal + t.amount;
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }


    /**
     * Repeats setupList's data steps but keeps the existing adapter, refreshing its account and
     * notifying it. The currency and category lookups are not rebuilt.
     */
    static void reload(TransactionListFragment f) {
        if (f.database == null)
            f.database = new ExpenseDatabaseHelper(context);

        // A new list is assigned to the field, and the existing adapter's getCount and getView
        // read that field, so the adapter needs no new list handed to it.
        f.transactions = f.database.getTransactionsByAccountAndYear(f.accountId, f.year);

        if (f.transactions.size() > 0) {
            Date startDate = AppUtils.parseDateTime(f.transactions.get(0).date);
            Date endDate = AppUtils.parseDateTime(f.transactions.get(f.transactions.size()-1).date);

            Calendar firstCalendar = Calendar.getInstance();
            firstCalendar.setTime(startDate);
            firstCalendar.add(Calendar.DAY_OF_MONTH, -1);
            firstCalendar.set(Calendar.HOUR_OF_DAY, 0);
            firstCalendar.set(Calendar.MINUTE, 0);
            firstCalendar.set(Calendar.SECOND, 0);
            firstCalendar.clear(Calendar.MILLISECOND);

            Calendar lastCalendar = Calendar.getInstance();
            lastCalendar.setTime(endDate);

            Account account = f.database.getAccount(f.accountId);
            f.computeRunningBalance(firstCalendar, account);
            f.computeDailyTotals();

            if (!AppPreferences.transSortingAsc) {
                Collections.reverse(f.transactions);
            }
        } else {
            f.openingBalance = 0;
            // dailyTotals is not null here, because the constructor creates it and
            // computeDailyTotals only replaces it.
            f.dailyTotals.clear();
        }

        if (f.adapter != null) {
            // No adapter exists before the first setupList, and in that case only the data fields
            // change.
            f.adapter.refreshAccount();
            f.adapter.notifyDataSetChanged();
        }
    }

    static void showRowMenu(final TransactionListFragment f, View view, final int position) {
        // Any earlier popup is dismissed, so only one row menu is open at a time.
        if (f.popupMenu != null) {
            f.popupMenu.dismiss();
        }

        // show popup menu
        f.popupMenu = new PopupMenu(context, view);
        MenuInflater inflater = f.popupMenu.getMenuInflater();
        inflater.inflate(R.menu.popup_transaction_row, f.popupMenu.getMenu());
        // The listener keeps the position from this press and uses it when an item is chosen.
        f.popupMenu.setOnMenuItemClickListener(
                new TransactionMenuItemClickListener(f, position));
        f.popupMenu.show();
    }


    /**
     * Looks up the row's id in the list as displayed, so a reversed list still maps the position
     * to the right transaction. It launches AddTransactionActivity with that id under the extra
     * "id" and request code 0. An invalid position or a missing activity is printed instead of
     * crashing.
     */
    static void editTransaction(TransactionListFragment f, int position) {
        try {
            Transaction t = f.transactions.get(position);
            int id = t.id;

            Intent intent = new Intent();
            intent.setClass(context, AddTransactionActivity.class);
            intent.putExtra("id", id);
            // The request goes through the activity, so the result arrives in the activity's
            // onActivityResult rather than in this fragment.
            startActivityForResultSafely(f.getActivity(), intent, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the static context for the strings and the dialog. Confirming deletes through
     * DeleteTransactionClickListener, and cancelling goes to DismissDialogClickListener.
     */
    static void confirmDelete(TransactionListFragment f, int position) {
        String title = context.getString(R.string.confirm_delete_transaction);
        String msg = context.getString(R.string.confirm_delete_transaction_desc);
        String ok = context.getString(R.string.ok);
        String cancel = context.getString(R.string.cancel);

        AppUtils.showConfirmDialog(context, title, msg, ok, cancel,
                new DeleteTransactionClickListener(f, position),
                new DismissDialogClickListener(f));
    }


    /**
     * Builds a default-locale currency formatter with the symbol blanked and at most 2 fraction
     * digits, so amounts print as plain grouped numbers; 1234.5 becomes 1,234.50 in US English.
     * The header adds the symbol separately.
     */
    static NumberFormat getAmountFormat(TransactionListFragment f) {
        if (f.database == null)
            f.database = new ExpenseDatabaseHelper(context);

        NumberFormat format = NumberFormat.getCurrencyInstance();
        // The cast relies on the platform's currency instance being a DecimalFormat.
        DecimalFormat df = (DecimalFormat)format;
        DecimalFormatSymbols symbols = df.getDecimalFormatSymbols();
        symbols.setCurrencySymbol("");
        df.setDecimalFormatSymbols(symbols);
        df.setMaximumFractionDigits(2);

        return format;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When arguments are present, a missing key reads as 0, which replaces the current-year
        // default.
        if (getArguments() != null) {
            accountId = getArguments().getInt(ARG_ACCOUNT_ID);
            year = getArguments().getInt("year");
        }

        // The pattern "E" gives the short weekday name in the device locale.
        dayNameFormat = new SimpleDateFormat("E", Locale.getDefault());
        saturdayColor = ThemeColors.getGreen();
        sundayColor = ThemeColors.getRed();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Must be set before setupList, which builds the database helper and the adapter from it.
        context=getActivity();
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_tranaction_list, container, false);
        setupList();
        return rootView;
    }

    /**
     * Does nothing for a null intent; otherwise it starts the intent for a result on the given
     * activity.
     */
    public static void startActivityForResultSafely(FragmentActivity activity, Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/fragment/app/FragmentActivity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }



    /**
     * Adapter over the fragment's transactions that also supplies the month section headers. Rows
     * and headers read the outer fields directly, and the currency symbol is fixed when the
     * adapter is built.
     */
    class TransactionAdapter extends ArrayAdapter<Transaction> implements se.emilsjolander.stickylistheaders.StickyListHeadersAdapter {
        Context context;
        int rowLayout;
        private NumberFormat amountFormat;
        private boolean showTypeIcon = false;
        /**
         * The account's currency symbol, or an empty string when the account or currency cannot be
         * read.
         */
        private String currency = "";
        private Account account = null;

        public TransactionAdapter(Context context, int rowLayoutResourceId) {
            // The superclass receives the list current at construction, but the counts and rows
            // come from the outer field.
            super(context, rowLayoutResourceId, transactions);
            amountFormat = getAmountFormat(TransactionListFragment.this);
            this.context = context;
            rowLayout = rowLayoutResourceId;

            // get accout
            refreshAccount();

            try {
                // init currency prop
                if (database == null)
                    database = new ExpenseDatabaseHelper(this.context);
                // A missing account makes this line throw, which leaves the symbol empty.
                currency = database.getCurrency((int) account.currencyId).symbol;
            } catch (Exception e) {
                e.printStackTrace();
                currency = "";
            }
        }

        /**
         * Resets the sorting index to 0, flips the ascending flag and rebuilds everything.
         * setupList makes a new adapter and assigns it to the outer field, so the lines after it
         * attach and notify that new adapter, not this one.
         */
        void toggleSortOrder() {
            if (context == null)
                return;

            listView.setAdapter(null);
            AppPreferences.getInstance(context).setTransSortingIndex(0);
            // The new value is the negation of the static flag as read before this call.
            AppPreferences.getInstance(context).setTransSortingAsc(!AppPreferences.transSortingAsc);

            setupList();
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }

        public void refreshAccount() {
            if (database == null)
                database = new ExpenseDatabaseHelper(context);

            // Called again on every reload, so the dayBudget checks use the current account row.
            account = database.getAccount(accountId);
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            final SectionHeaderHolder holder;
            View rowView = convertView;

            if (rowView == null) {
                // Get new View and new list of views
                rowView = View.inflate(getContext(), R.layout.transaction_section_header, null);

                // Get references to all those views
                holder = new SectionHeaderHolder(rowView);

                // Set holder as tag
                rowView.setTag(holder);
            } else {
                // this is old view. re-use it
                holder = (SectionHeaderHolder) convertView.getTag();
            }

            Transaction t = transactions.get(position);
            Date date = AppUtils.parseDateTime(t.date);
            String headerTxt = MonthFragment.formatHeaderDate(date);

            // Each column caption gets the account's currency symbol appended after a space.
            holder.amountText.setText(context.getString(R.string.amount_very_short) + " " + currency);
            holder.balanceText.setText(context.getString(R.string.balance_very_short) + " " + currency);
            holder.monthText.setText(headerTxt);

            if (AppPreferences.transSortingAsc)
                holder.sortOrderIcon.setImageResource(R.drawable.ic_sorting_asc);
            else
                holder.sortOrderIcon.setImageResource(R.drawable.ic_sorting_desc);

            // Only the header at position 0 shows the sort icon, so the toggle appears once at the
            // top of the list.
            if (position != 0)
                holder.sortOrderIcon.setVisibility(View.INVISIBLE);
            else
                holder.sortOrderIcon.setVisibility(View.VISIBLE);

            // Both the icon and the month title flip the sort order.
            holder.sortOrderIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleSortOrder();
                }
            });

            holder.monthText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleSortOrder();
                }
            });

            return rowView;
        }

        @Override
        public long getHeaderId(int position) {
            Transaction t = transactions.get(position);
            Date date = AppUtils.parseDateTime(t.date);

            Calendar cal = Calendar.getInstance();
            cal.setTime(date);

            // Joins the year and the 1-based month as text without padding, so each month of a
            // year gets its own id: month 3 appends 3 and month 12 appends 12 to the year's
            // digits.
            return Long.parseLong("" + cal.get(Calendar.YEAR) + (cal.get(Calendar.MONTH) + 1));
        }


        @Override
        public int getCount() {
            if (transactions == null)
                return 0;
            return transactions.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RowViewHolder holder = null;
            View rowView = convertView;

            if (rowView == null) {
                // Get new View and new list of views
                rowView = View.inflate(getContext(), rowLayout, null);

                // Get references to all those views
                holder = new RowViewHolder(rowView);

                // Set holder as tag
                rowView.setTag(holder);
            } else {
                holder = (RowViewHolder) convertView.getTag();
            }

            Transaction t = transactions.get(position);
            double balance = t.balance;

            // Non-negative balances show in black. Negative balances show their absolute value in
            // parentheses in the expense color, so -12.5 appears as (12.50).
            if (balance >= 0) {
                holder.balanceText.setText(amountFormat.format(balance));
                ThemeColors.getBlack();
                holder.balanceText.setTextColor(Color.BLACK);
            } else {
                double absBalance = Math.abs(balance);
                String balanceStr = "(" + amountFormat.format(absBalance) + ")";
                holder.balanceText.setText(balanceStr);
                holder.balanceText.setTextColor(ThemeColors.getExpenseColor());
            }

            Date date = AppUtils.parseDateTime(t.date);
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);

            int year = cal.get(Calendar.YEAR);
            int month = cal.get(Calendar.MONTH) + 1;
            int day = cal.get(Calendar.DAY_OF_MONTH);
            int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);

            String calendarDate = AppUtils.formatCalendarDate(cal);

            // show the day budget icon when the expenses exceed the account's limit
           if (dailyTotals.containsKey(calendarDate)) {
                DailyTotals totals = dailyTotals.get(calendarDate);
                // dayBudget is compared in whole units against the day's expense total divided by
                // 100. With a budget of 50, expenses of 5200 give 52.0, which exceeds it and shows
                // the red icon; a budget of 0 or less never shows it.
                long expMaxTotal = account.dayBudget;

                // set alert icon for this row
               if (expMaxTotal > 0) {
                   float totalf = totals.expenseTotal / 100.0F;
                   if ((double)totalf > expMaxTotal) {
                       holder.dayBudgetIcon.setColorFilter(Color.RED);
                       holder.dayBudgetIcon.setVisibility(View.VISIBLE);
                   } else {
                       holder.dayBudgetIcon.setVisibility(View.INVISIBLE);
                   }
               }  else {
                   holder.dayBudgetIcon.setVisibility(View.INVISIBLE);
               }
           } else {
               holder.dayBudgetIcon.setVisibility(View.INVISIBLE);
           }

            // The monthly icon is always hidden in this view.
            holder.monthBudgetIcon.setVisibility(View.GONE);

            boolean sameDayIsTrue = false;
            // Each row is compared with the previous row in display order, so after a reversal the
            // day grouping still follows what is on screen.
            if (position > 0) {
                Transaction lastTransaction = transactions.get(position - 1);
                Date lastDate = AppUtils.parseDateTime(lastTransaction.date);

                Calendar lastCal = Calendar.getInstance();
                lastCal.setTime(lastDate);

                int lastYr = lastCal.get(Calendar.YEAR);
                int lastMonth = lastCal.get(Calendar.MONTH) + 1;
                int lastDay = lastCal.get(Calendar.DAY_OF_MONTH);

                sameDayIsTrue = lastYr == year && lastMonth == month && lastDay == day;
            }

            String weekday = dayNameFormat.format(date);

            // Only the first row of each day shows the day number, divider and budget icon; later
            // rows of the same day hide them whatever the budget check decided.
            if (sameDayIsTrue) {
                holder.dayText.setVisibility(View.INVISIBLE);
                holder.weekdayText.setVisibility(View.GONE);
                holder.balanceSplitter.setVisibility(View.GONE);
                holder.dayBudgetIcon.setVisibility(View.INVISIBLE);
            } else {
                holder.dayText.setVisibility(View.VISIBLE);
                holder.weekdayText.setVisibility(View.GONE);
                holder.balanceSplitter.setVisibility(View.VISIBLE);
            }

            holder.dayText.setText(String.valueOf(day));
            holder.weekdayText.setText(weekday);

            if (dayOfWeek == 1) { // if Sunday, use red
                holder.dayText.setTextColor(sundayColor);
                holder.weekdayText.setTextColor(sundayColor);
            } else if (dayOfWeek == 7) { // if Saturday, use green
                holder.dayText.setTextColor(saturdayColor);
                holder.weekdayText.setTextColor(saturdayColor);
            } else {
                holder.dayText.setTextColor(Color.BLACK);
                holder.weekdayText.setTextColor(Color.GRAY);
            }

            // Both types show amount/100, so 1250 appears as 12.50; only the color tells an
            // expense from an income.
            if (t.type == 0) {
                holder.amountText.setText(amountFormat.format(t.amount / 100.0));
                holder.amountText.setTextColor(ThemeColors.getExpenseColor());
            } else {
                holder.amountText.setText(amountFormat.format(t.amount / 100.0));
                holder.amountText.setTextColor(ThemeColors.getIncomeColor());
            }

            int categoryId = (int)t.categoryId;
            if (categoriesById.containsKey(categoryId)) {
                Category category = categoriesById.get(categoryId);

                // showTypeIcon is false and nothing here changes it, so rows take the text path:
                // the note when it is non-empty, otherwise the category name.
                if (showTypeIcon) {
                    int iconRes = AppUtils.getDrawableId(context, (int) category.iconId);
                    holder.typeIcon.setImageResource(iconRes);
                    holder.typeIcon.setColorFilter(Color.parseColor(category.color));
                    holder.typeIcon.setVisibility(View.VISIBLE);
                } else {
                    if (t.note.equals("")) {
                        holder.typeText.setText(category.name);
                    } else {
                        holder.typeText.setText(t.note);
                    }
                    holder.typeIcon.setVisibility(View.GONE);
                }
            } else {
                // No category to show: the note alone, so a recycled row keeps nothing of its last one.
                holder.typeText.setText(t.note);
                holder.typeIcon.setVisibility(View.GONE);
            }

            return rowView;
        }
    }

    /**
     * Caches a row layout's child views so that recycled rows skip findViewById.
     */
    static class RowViewHolder {
        public TextView amountText;
        public TextView balanceText;
        public TextView dayText;
        public TextView weekdayText;
        public TextView typeText;
        public View balanceSplitter;
        public ImageView typeIcon;
        public ImageView dayBudgetIcon; // daily budget exceeded icon
        public ImageView monthBudgetIcon; // monthly budget exceeded icon

        public RowViewHolder(View rowView) {
            amountText = rowView.findViewById(R.id.tvAmount);
            balanceText = rowView.findViewById(R.id.tvBalance);
            dayText = rowView.findViewById(R.id.tvDay);
            weekdayText = rowView.findViewById(R.id.tvWeekday);
            typeText = rowView.findViewById(R.id.tvType);
            this.balanceSplitter = rowView.findViewById(R.id.balanceSplitter);
            this.typeIcon = rowView.findViewById(R.id.image);
            dayBudgetIcon = rowView.findViewById(R.id.imageDayBudget);
            monthBudgetIcon = rowView.findViewById(R.id.imageMonthBudget);
        }
    }

    /**
     * The same caching for the month section header.
     */
    static class SectionHeaderHolder {
        public TextView monthText;
        public TextView amountText;
        public TextView balanceText;
        public ImageView sortOrderIcon;

        public SectionHeaderHolder(View rowView) {
            monthText = rowView.findViewById(R.id.tvMonth);
            amountText = rowView.findViewById(R.id.tvAmountDesc);
            balanceText = rowView.findViewById(R.id.tvBalanceDesc);
            sortOrderIcon = rowView.findViewById(R.id.ivSortingOrder);
        }
    }
}
