/*
 * Lists the default account's transactions from a spinner-chosen start date onward under month
 * headers, each row with its running balance, above a line chart of the balance per day.
 * refreshData and refreshAfterEdit both load categories and transactions, compute balances from
 * the amount on the day before the start, reverse the list when sorting descending, and rebuild
 * the chart and its per-day totals. The inner adapter reads the fragment's transactions,
 * categoriesById and dailyTotalsByDate fields directly. Tapping a row opens AddTransactionActivity
 * with request code 0, and a long press offers a delete item leading to confirmDeleteTransaction.
 */
package info.selmevia.expenseManager;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;

import com.echo.holographlibrary.LineGraph;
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

public class BalanceFragment extends Fragment
{
	/**
	 * Static, so it is shared by every instance; onCreateView sets it to the host activity, and
	 * refreshData, the adapter and the dialogs all read it, so none of them should run before the
	 * view is created.
	 */
	static Context context;
	private View rootView;
	private StickyListHeadersListView listView;
	private TextView emptyView;
	private ArrayAdapter<String> dateFilterAdapter;
	/**
	 * Static and loaded from resources only on the first onCreateView, then reused by later
	 * instances.
	 */
	private static String[] dateFilterLabels;
	private Spinner dateFilterSpinner;
	private BalanceListAdapter balanceAdapter;
	private LinearLayout balanceLineHolder;
	/**
	 * Keyed by AppUtils.formatCalendarDate. It is rebuilt by updateLineChart and read by
	 * getView for the day budget icon. It is left as it was when the range has no transactions,
	 * because updateLineChart returns before rebuilding it.
	 */
	private Hashtable<String, DailyTotals> dailyTotalsByDate;
	private List<Category> categories;
	/**
	 * Replaced by each refresh; the adapter's getView, getCount and getHeaderId read this field
	 * instead of keeping a list of their own, and its order is the display order.
	 */
	List<Transaction> transactions = new ArrayList<Transaction>();
	/**
	 * Category by id, rebuilt on each refresh for the adapter's category lookups.
	 */
	private Hashtable<Integer, Category> categoriesById = new Hashtable<Integer, Category>();
	private int sundayTextColor = 0;
	private int saturdayTextColor = 0;
	private PopupMenu rowPopupMenu;
	private SimpleDateFormat weekdayFormat;
	ExpenseDatabaseHelper expenseDb;
	private TextView lineDate1;
	private TextView lineDate2;
	private TextView lineDate3;
	private LineGraph lineGraph;
	private TextView axisLabel;
	/**
	 * Account balance on the day before the range starts, set by calculateBalances and used as the
	 * chart's first value.
	 */
	private double openingBalance = 0.0;

	/**
	 * Only request code 0 from editTransaction with RESULT_OK triggers a reload, and only once an
	 * adapter exists, because refreshAfterEdit updates that adapter in place.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if(requestCode == 0 && resultCode == Activity.RESULT_OK && balanceAdapter != null)
		{
			refreshAfterEdit(resultCode, data);
		}

		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		// Must come first: refreshData and the adapter read this static context.
		context = this.getActivity();
		rootView = inflater.inflate(R.layout.fragment_main_balance, container,false);
		weekdayFormat = new SimpleDateFormat("E", Locale.getDefault());
		saturdayTextColor = ThemeColors.getGreen();
		sundayTextColor = ThemeColors.getRed();

		if(dateFilterLabels == null)
		{
			dateFilterLabels = context.getResources().getStringArray(R.array.balanceDateFilterArray);
		}
		dateFilterSpinner = (Spinner) rootView.findViewById(R.id.spinnerDateFilter);
		dateFilterAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, dateFilterLabels); //selected item will look like a spinner set from XML
		dateFilterAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		dateFilterSpinner.setAdapter(dateFilterAdapter);
		dateFilterSpinner.setOnItemSelectedListener(new info.selmevia.expenseManager.SpinnerItemSelectListener(this));
		// Restores the filter index saved in preferences; getStartDate reads the same value.
		dateFilterSpinner.setSelection(AppPreferences.balanceDateFilterIndex);

		refreshData();
		return rootView;
	}

	/**
	 * Full reload: besides the data it wires the list's click listeners and creates a new adapter,
	 * which is why toggleSortOrder also goes through here.
	 */
	final void refreshData()
	{
		Calendar startCal = getStartDate();
		Calendar endCal = getMaxDate();

		if(expenseDb == null)
		{
			expenseDb = new ExpenseDatabaseHelper(context);
		}

		categories = expenseDb.getAllCategories();
		// A fresh table each time, so removed categories drop out; a repeated id keeps the last
		// category read.
		categoriesById = new Hashtable<Integer, Category>();
		for(int i=0;i!=categories.size();i++)
		{
			Category category = categories.get(i);
			categoriesById.put(category.id, category);
		}


		transactions = expenseDb.getTransactionsBetweenInDefaultAccount(startCal, endCal);
		// The opening balance is read for the day before the start date; calculateBalances then
		// applies the range's own transactions on top of it.
		Calendar previousBalanceCal = Calendar.getInstance();
		previousBalanceCal.setTime(startCal.getTime());
		previousBalanceCal.add(Calendar.DAY_OF_MONTH, -1);
		Account account = expenseDb.getDefaultAccount();
		calculateBalances(previousBalanceCal, account);

		boolean transSortingAsc = AppPreferences.transSortingAsc;
		// Reversal comes after calculateBalances, so each row keeps the running balance computed
		// in the query's order.
		if(!transSortingAsc)
		{
			Collections.reverse(transactions);
		}

		this.emptyView = (TextView)rootView.findViewById(R.id.emptyView);
		this.axisLabel = (TextView)rootView.findViewById(R.id.tvLineAxis);
		listView = (StickyListHeadersListView) rootView.findViewById(R.id.lvBalance);
		// The list shows emptyView whenever the adapter has no rows.
		listView.setEmptyView(emptyView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				editTransaction(position);
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
			{
				showRowMenu(view, position);
				return true;
			}
		});

		// The adapter is built over the current transactions field, so it has to be created after
		// the list is loaded and reversed.
		balanceAdapter = new BalanceListAdapter(context, R.layout.balance_list_row);
		listView.setAdapter(balanceAdapter);
		// Also rebuilds dailyTotalsByDate, which getView reads for the day budget icon.
		updateLineChart(startCal, endCal);

	}

	/**
	 * Walks transactions in loaded order, before any reversal, storing on each the balance after
	 * it. Amounts are in cents and balances in whole units; type 0 subtracts and any other type
	 * adds. Example: opening 100.0, then an expense of 2550 and an income of 1000, give 74.5 and
	 * 84.5.
	 */
	private void calculateBalances(Calendar previousBalanceCal, Account account)
	{
		double balance = AgeGateHelper.getAccountAmountAtDate(context, previousBalanceCal, account.id);
		openingBalance = balance;
		for(int i=0;i!=transactions.size();i++)
		{
			Transaction trans = transactions.get(i);

			if(trans.type == 0)
			{
				//expense
				balance -= trans.amount / 100.0;
			}
			else
			{
				balance += trans.amount / 100.0;
			}

			trans.balance = balance;
		}
	}

	/**
	 * Same loading as refreshData, but it keeps the existing list view, listeners and adapter: the
	 * adapter reloads the account settings and is notified, then the result is passed on to
	 * MainActivity as request code 3. balanceAdapter must be non-null, as onActivityResult checks.
	 */
	final void refreshAfterEdit(int resultCode, Intent data)
	{
		Calendar startCal = getStartDate();
		Calendar endCal = getMaxDate();

		if(expenseDb == null)
		{
			expenseDb = new ExpenseDatabaseHelper(context);
		}

		categories = expenseDb.getAllCategories();
		categoriesById = new Hashtable<Integer, Category>();
		for(int i=0;i!=categories.size();i++)
		{
			Category category = categories.get(i);
			categoriesById.put(category.id, category);
		}


		transactions = expenseDb.getTransactionsBetweenInDefaultAccount(startCal, endCal);
		Calendar previousBalanceCal = Calendar.getInstance();
		previousBalanceCal.setTime(startCal.getTime());
		previousBalanceCal.add(Calendar.DAY_OF_MONTH, -1);
		Account account = expenseDb.getDefaultAccount();
		calculateBalances(previousBalanceCal, account);

		boolean transSortingAsc = AppPreferences.transSortingAsc;
		if(!transSortingAsc)
		{
			Collections.reverse(transactions);
		}

		updateLineChart(startCal, endCal);

		balanceAdapter.reloadSettings();
		balanceAdapter.notifyDataSetChanged();
		
		((MainActivity)getActivity()).onActivityResult(3, resultCode, data);
	}

	/**
	 * Builds the chart and dailyTotalsByDate from transactions. It changes the caller's max
	 * calendar, adds one point per day from midnight of the start day through the later of the
	 * last transaction's day and today, and sets the Y range from the highest and lowest plotted
	 * balance.
	 */
	private void updateLineChart(Calendar startCal, Calendar max)
	{
		this.balanceLineHolder = (LinearLayout)rootView.findViewById(R.id.balanceLineHolderLayout);
		if(transactions.size() ==0)
		{
			this.balanceLineHolder.setVisibility(View.GONE);
			return;
		}

		this.balanceLineHolder.setVisibility(View.VISIBLE);

		this.lineDate1 = (TextView) rootView.findViewById(R.id.tvLineDate1);
		this.lineDate2 = (TextView) rootView.findViewById(R.id.tvLineDate2);
		this.lineDate3 = (TextView) rootView.findViewById(R.id.tvLineDate3);

		// The list is already reversed when sorting descending, so the oldest is then at the end.
		Transaction firstTrans = transactions.get(AppPreferences.transSortingAsc ? 0 : transactions.size() - 1);
		Transaction lastTrans = transactions.get(AppPreferences.transSortingAsc ? transactions.size() - 1 : 0);

		Date firstTransDate = AppUtils.parseDateTime(firstTrans.date);
		Date lastTransDate = AppUtils.parseDateTime(lastTrans.date);

		Calendar firstDateCal = Calendar.getInstance();
		Calendar lastDateCal = Calendar.getInstance();

		firstDateCal.setTime(firstTransDate);
		lastDateCal.setTime(lastTransDate);

		// Overwrites the caller's calendar: max becomes the last transaction's time when that lies
		// in the future, otherwise the end of today, and the right-hand date label shows it.
		if(lastTransDate.after(Calendar.getInstance().getTime()))
		{
			//last transaction is later than today
			//therefore, use last transaction date
			max.setTime(lastTransDate);
		}
		else
		{
			//latest date is earlier than today
			//therefore, set max to today
			max.setTime(Calendar.getInstance().getTime());
			max.set(Calendar.HOUR_OF_DAY, 23);
			max.set(Calendar.MINUTE, 59);
			max.set(Calendar.SECOND, 59);
			max.clear(Calendar.MILLISECOND);
		}

		// Only the two ends of the axis are labelled; the middle label is set empty.
		String sDate1 = DateUtils.formatDateTime(context, startCal.getTimeInMillis(),
				DateUtils.FORMAT_SHOW_DATE // date
						| DateUtils.FORMAT_ABBREV_ALL // abbreviated names
				);
		String sDate2 = "";
		String sDate3 = DateUtils.formatDateTime(context, max.getTimeInMillis(),
				DateUtils.FORMAT_SHOW_DATE // date
						| DateUtils.FORMAT_ABBREV_ALL // abbreviated names
				);

		this.lineDate1.setText(sDate1);
		this.lineDate2.setText(sDate2);
		this.lineDate3.setText(sDate3);

        // Sums are kept per calendar day in cents; the keys match the ones the walk below and
        // getView build with AppUtils.formatCalendarDate.
        this.dailyTotalsByDate = new Hashtable<String, DailyTotals>();

		for (int r = 0; r != transactions.size(); r++)
		{
			Transaction trans = transactions.get(r);

			String strDate = trans.date;
			// Any exception while handling one transaction is printed, and only that transaction
			// is left out of the day totals.
			try
			{
				Date date = AppUtils.parseDateTime(strDate);
				Calendar cal = Calendar.getInstance();
				cal.setTime(date);

				String strCalDate = AppUtils.formatCalendarDate(cal);

				DailyTotals dailyTotals;
				if (!this.dailyTotalsByDate.containsKey(strCalDate)) {
					dailyTotals = new DailyTotals();
					dailyTotalsByDate.put(strCalDate, dailyTotals);
				}
				else
				{
					dailyTotals = this.dailyTotalsByDate.get(strCalDate);
				}

				if(trans.type == 0) //expense
				{
					dailyTotals.netChange -= trans.amount;
					dailyTotals.expenseTotal += trans.amount;
				}
				else
				{
					dailyTotals.netChange += trans.amount;
					dailyTotals.incomeTotal += trans.amount;
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}

		// Drops the old lines before a new line is added to the same layout view.
		if(this.lineGraph != null)
		{
			this.lineGraph.removeAllLines();
			this.lineGraph = null;
		}

		this.lineGraph = (LineGraph) rootView.findViewById(R.id.linegraph);
		this.lineGraph.setUsingDips(true);

		Calendar walkDate = Calendar.getInstance();
		Date firstDate = AppUtils.parseDateTime(firstTrans.date);
		Date lastDate = AppUtils.parseDateTime(lastTrans.date);

		// Starting at midnight makes each step land on a day boundary, so formatCalendarDate
		// matches the day keys even though getStartDate keeps the current time of day.
		walkDate.setTime(startCal.getTime());
		walkDate.set(Calendar.HOUR_OF_DAY, 0);
		walkDate.set(Calendar.MINUTE, 0);
		walkDate.set(Calendar.SECOND, 0);
		walkDate.clear(Calendar.MILLISECOND);

		Calendar lastCal = Calendar.getInstance();
		lastCal.setTime(lastDate);

		// When the last transaction is not after max, the walk runs to 23:59:59 of max's day.
		// Example: a range starting on day D with today at D+5 gives six points, x 0 to 5, since
		// walkDate passes lastCal only after today's point.
		if(lastCal.before(max))
		{
			lastCal.setTime(max.getTime());
			lastCal.set(Calendar.HOUR_OF_DAY, 23);
			lastCal.set(Calendar.MINUTE, 59);
			lastCal.set(Calendar.SECOND, 59);
			lastCal.clear(Calendar.MILLISECOND);
		}

		int index = 0;
		com.echo.holographlibrary.Line line = new com.echo.holographlibrary.Line();
		// The balance is kept in cents and each point is its whole-unit part, so cents add up
		// across days instead of being cut off per day. Example: 40.75 plus a day with
		// incomeTotal 1250 and expenseTotal 399 gives 49.26, plotted as 49.
		long runningCents = Math.round(this.openingBalance * 100);
		long runningTotal = runningCents / 100;

		// Sentinels replaced on the first day with transactions; days without any just repeat the
		// last total and leave these unchanged.
		long highest = -9999999;
		long lowest = 9999999;

		while (true)
		{
			String workingDate = AppUtils.formatCalendarDate(walkDate);
			com.echo.holographlibrary.LinePoint point = new com.echo.holographlibrary.LinePoint();

			if (dailyTotalsByDate.containsKey(workingDate))
			{
				DailyTotals dailyTotals = dailyTotalsByDate.get(workingDate);
				runningCents += dailyTotals.incomeTotal - dailyTotals.expenseTotal;
				// Division truncates toward zero, so -4926 cents plot as -49.
				runningTotal = runningCents / 100;

				point.setY(runningTotal);

				if (runningTotal > highest)
				{
					highest = runningTotal;
				}
				if (runningTotal < lowest)
				{
					lowest = runningTotal;
				}

				point.setX(index++);

			}
			else
			{
				point.setY(runningTotal);
				point.setX(index++);
			}

			// Stepping before the check means at least one point is always added, even if lastCal
			// is before the start.
			walkDate.add(Calendar.DAY_OF_MONTH, 1);

			line.addPoint(point);

			if (walkDate.after(lastCal))
			{
				break;
			}
		}

		// Points are drawn only on screens at least 360 dp wide and for filter index 0; otherwise
		// the line is drawn without them.
		if (line.getPoints() != null)
		{
			int screenWidthDp = AppUtils.getScreenWidthDp(context);

			if (screenWidthDp >= 360)
			{
				if (AppPreferences.balanceDateFilterIndex >= 1)
				{
					line.setShowingPoints(false);
				}
				else
				{
					line.setShowingPoints(true);
				}
			}
			else
			{
				line.setShowingPoints(false);
			}
		}

		// The colour follows the final day's balance: the expense colour when it ends below zero.
		int line_color;
		if(runningTotal < 0)
		{
			line_color = ThemeColors.getExpenseColor();
		}
		else
		{
			line_color = ThemeColors.getBlack();
		}
		line.setColor(line_color);
		this.lineGraph.addLine(line);

		// When no point is below zero, this passes 0 and highest times 1.5 rounded by
		// AppUtils.roundUpToHundred. Example: 820 becomes 1230 before rounding.
		if (lowest >= 0)
		{
			int highestRounded = AppUtils.roundUpToHundred((int) (highest * 1.5f));
			this.lineGraph.setRangeY(0, highestRounded);
			// The linechart_axis_both drawable is used only when no point is below zero; the other
			// two branches use linechart_axis_left.
			this.axisLabel.setBackgroundResource(R.drawable.linechart_axis_both);
		}
		else if ( highest <= 0)
		{
			// Every plotted value is at or below zero here: the range runs from lowest times 1.2,
			// rounded by AppUtils.roundUpToHundred, up to 0.
			int highestRounded = AppUtils.roundUpToHundred((int) (highest * 1.2f));
			int lowestRounded = AppUtils.roundUpToHundred((int) (lowest * 1.2f));
			this.lineGraph.setRangeY(lowestRounded, 0);
			this.axisLabel.setBackgroundResource(R.drawable.linechart_axis_left);
		}
		else
		{
			// highest would be positive, lowest would be negative
			int highestRounded = AppUtils.roundUpToHundred((int) (highest * 1.2f));
			int lowestRounded = AppUtils.roundUpToHundred((int) (lowest * 1.2f));
			// Mixed signs use the bounds lowest times 1.1 and highest times 1.2 directly. Example:
			// -200 and 500 give -220 to 600.
			this.lineGraph.setRangeY(lowest * 1.1f, highest * 1.2f);
			this.axisLabel.setBackgroundResource(R.drawable.linechart_axis_left);
		}

		this.lineGraph.setLineToFill(0);
		this.lineGraph.showHorizontalGrid(true);
		this.lineGraph.showMinAndMaxValues(true);
		this.lineGraph.setTextColor(Color.BLACK);
		this.lineGraph.setGridColor(Color.GRAY);
		Resources r = context.getResources();
		// getDimension returns the size in pixels, already scaled for the screen density.
		float textSize = r.getDimension(R.dimen.chart_text);

		this.lineGraph.setTextSize(textSize);
	}

	/**
	 * The position indexes transactions in display order, already reversed for descending sort.
	 * The id goes as the extra "id", and request code 0 ties the result back to onActivityResult;
	 * any exception, such as a stale position, is printed and nothing opens.
	 */
	private void editTransaction(int pos)
	{
		try
		{
			Transaction t = this.transactions.get(pos);
			int transId = t.id;

			Intent intent = new Intent();
			intent.setClass(context, AddTransactionActivity.class);
			intent.putExtra("id", transId);
    		safeStartActivityForResult(this, intent, 0);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * Dismisses any earlier popup so only one row menu is open; the listener keeps the row
	 * position for the delete item.
	 */
	private void showRowMenu(View view, int position)
	{
		if (rowPopupMenu != null)
		{
			rowPopupMenu.dismiss();
		}

		rowPopupMenu = new PopupMenu(context, view);
		MenuInflater inflater = rowPopupMenu.getMenuInflater();
		inflater.inflate(R.menu.popup_transaction_row, rowPopupMenu.getMenu());
		rowPopupMenu.setOnMenuItemClickListener(new RowMenuItemClickListener(this, position));
		rowPopupMenu.show();
	}

	/**
	 * The end is always ten years from now, whatever the filter; updateLineChart later narrows it
	 * for the chart.
	 */
	private Calendar getMaxDate()
	{
		Calendar calendar = Calendar.getInstance();
		int dateFilterIndex = AppPreferences.balanceDateFilterIndex;

		calendar.add(Calendar.YEAR, 10);

		return calendar;
	}

	/**
	 * Counts back from the current moment, keeping its time of day: indices 0 to 3 go back 1, 2, 3
	 * or 6 months and 4 goes back 10 years; any other index leaves the start at now.
	 */
	private Calendar getStartDate()
	{
		Calendar calendar = Calendar.getInstance();
		int dateFilterIndex = AppPreferences.balanceDateFilterIndex;

		if(dateFilterIndex == 0) //last month
		{
			calendar.add(Calendar.MONTH, -1);
		}
		else if(dateFilterIndex == 1) //Last 2 months
		{
			calendar.add(Calendar.MONTH, -2);
		}
		else if(dateFilterIndex == 2) //Last 3 months
		{
			calendar.add(Calendar.MONTH, -3);
		}
		else if(dateFilterIndex == 3) //Last 6 months
		{
			calendar.add(Calendar.MONTH, -6);
		}
		else if(dateFilterIndex == 4) //Last 10 years
		{
			calendar.add(Calendar.YEAR, -10);
		}

		return calendar;
	}

	/**
	 * Logs a trace line, then starts the activity from the fragment so the result returns to its
	 * onActivityResult; a null intent starts nothing.
	 */
	public static void safeStartActivityForResult(Fragment fragment, Intent intent, int requestCode)
	{
		Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/fragment/app/Fragment;->startActivityForResult(Landroid/content/Intent;I)V");
		if (intent == null)
		{
			return;
		}
		fragment.startActivityForResult(intent, requestCode);
	}

	/**
	 * Caches a header's views in its tag so recycled headers skip the lookups.
	 */
	static class BalanceHeaderViewHolder
	{
		public TextView monthText;
		public TextView amountDesc;
		public TextView balanceDesc;
		public ImageView sortingIcon;

		public BalanceHeaderViewHolder(View row)
		{
			this.monthText = (TextView)row.findViewById(R.id.tvMonth);
			this.amountDesc = (TextView)row.findViewById(R.id.tvAmountDesc);
			this.balanceDesc = (TextView)row.findViewById(R.id.tvBalanceDesc);
			this.sortingIcon = (ImageView)row.findViewById(R.id.ivSortingOrder);
		}
	}

	/**
	 * Same caching for rows: all nine views are found once per inflated row.
	 */
	static class BalanceRowViewHolder
	{
		public TextView amountText;
		public TextView balanceText;
		public TextView dayText;
		public TextView weekdayText;
		public TextView typeText;
		public View balanceSplitter;
		public ImageView categoryIcon;
		public ImageView dayBudgetIcon;
		public ImageView monthBudgetIcon;

		public BalanceRowViewHolder(View row)
		{
			this.amountText = (TextView)row.findViewById(R.id.tvAmount);
			this.balanceText = (TextView)row.findViewById(R.id.tvBalance);
			this.dayText = (TextView)row.findViewById(R.id.tvDay);
			this.weekdayText = (TextView)row.findViewById(R.id.tvWeekday);
			this.typeText = (TextView)row.findViewById(R.id.tvType);
			this.balanceSplitter = row.findViewById(R.id.balanceSplitter);
			this.categoryIcon = (ImageView)row.findViewById(R.id.image);
			this.dayBudgetIcon = (ImageView)row.findViewById(R.id.imageDayBudget);
			this.monthBudgetIcon = (ImageView)row.findViewById(R.id.imageMonthBudget);
		}
	}


	/**
	 * Adapter over the fragment's transactions field; rows show running balance, amount, day and
	 * category or note, and month headers carry the sort toggle.
	 */
	class BalanceListAdapter extends ArrayAdapter<Transaction> implements
			se.emilsjolander.stickylistheaders.StickyListHeadersAdapter
	{
		private Context context;
		private int rowLayoutId;
		/**
		 * Currency format with a blank symbol; the symbol appears once in the header labels
		 * instead.
		 */
		private NumberFormat amountFormat = getAmountFormat();
		private boolean showCategoryIcons = false;
		private String currencySymbol = "";
		/**
		 * The default account, which supplies dayBudget and currencyId; refreshed by
		 * reloadSettings.
		 */
		private Account settings = null;

		/**
		 * reloadSettings must run first, since the currency lookup reads settings.currencyId; any
		 * failure there leaves the symbol empty.
		 */
		public BalanceListAdapter(Context context, int rowLayoutId)
		{
			super(context, rowLayoutId, transactions);
			this.context = context;
			this.rowLayoutId = rowLayoutId;
			this.reloadSettings();

			try
			{
				if (expenseDb == null)
				{
					expenseDb = new ExpenseDatabaseHelper(this.context);
				}

				this.currencySymbol = expenseDb.getCurrency((int) this.settings.currencyId).symbol;
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
				this.currencySymbol = "";
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			BalanceRowViewHolder viewHolder;
			View resultView = convertView;

			// A new row stores its holder as tag; a recycled row reuses the holder and keeps
			// whatever the previous row left in its views unless set again below.
			if (resultView == null)
			{
				resultView = View.inflate(getContext(), rowLayoutId, null);
				viewHolder = new BalanceRowViewHolder(resultView);
				resultView.setTag(viewHolder);
			}
			else
			{
				viewHolder = (BalanceRowViewHolder) resultView.getTag();
			}

			Transaction t = transactions.get(position);

			{
				double balance = t.balance;

				// Negative balances show their absolute value in parentheses in the expense
				// colour, so -12.5 appears as the formatted 12.5 wrapped in parentheses.
				if (balance >= 0)
				{
					viewHolder.balanceText.setText(amountFormat.format(balance));
					viewHolder.balanceText.setTextColor(ThemeColors.getBlack());
				}
				else
				{
					balance = Math.abs(balance);
					viewHolder.balanceText.setText("(" + amountFormat.format(balance) + ")");
					viewHolder.balanceText.setTextColor(ThemeColors.getExpenseColor());
				}
			}

			Date date = AppUtils.parseDateTime(t.date);
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			int year = cal.get(Calendar.YEAR);
			int month = cal.get(Calendar.MONTH) + 1;
			int day = cal.get(Calendar.DAY_OF_MONTH);
			int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
			String dateKey = AppUtils.formatCalendarDate(cal);

			// The icon turns red when the day's expenses in whole units exceed a positive daily
			// budget. Example: dayBudget 30 and expenseTotal 3550 give 35.5, so it shows.
			if (dailyTotalsByDate.containsKey(dateKey))
			{
				DailyTotals dailyTotals = dailyTotalsByDate.get(dateKey);

				double budget = settings.dayBudget;

				if (budget > 0L)
				{
					double dayExpense = dailyTotals.expenseTotal / 100f;
					if (dayExpense > budget)
					{
						viewHolder.dayBudgetIcon.setColorFilter(0xffff0000);
						viewHolder.dayBudgetIcon.setVisibility(View.VISIBLE);
					}
					else
					{
						viewHolder.dayBudgetIcon.setVisibility(View.INVISIBLE);
					}
				}
				else
				{
					viewHolder.dayBudgetIcon.setVisibility(View.INVISIBLE);
				}
			}
			else
			{
				viewHolder.dayBudgetIcon.setVisibility(View.INVISIBLE);
			}

			// Compares with the previous row in display order; later rows of the same day hide the
			// day number, splitter and budget icon, so those appear only on a day's first row.
			boolean sameDate = false;
			if (position > 0)
			{
				Transaction t2 = transactions.get(position - 1);
				Date date2 = AppUtils.parseDateTime(t2.date);
				Calendar cal2 = Calendar.getInstance();
				cal2.setTime(date2);

				int year2 = cal2.get(Calendar.YEAR);
				int month2 = cal2.get(Calendar.MONTH) + 1;
				int day2 = cal2.get(Calendar.DAY_OF_MONTH);

				if ((year == year2) && (month == month2) && (day == day2))
				{
					sameDate = true;
				}
			}

			String sWeekday = weekdayFormat.format(date);
			if (sameDate)
			{
				viewHolder.dayText.setVisibility(View.INVISIBLE);
				viewHolder.weekdayText.setVisibility(View.GONE);
				viewHolder.balanceSplitter.setVisibility(View.GONE);
				viewHolder.dayBudgetIcon.setVisibility(View.INVISIBLE);

			}
			else
			{
				viewHolder.dayText.setVisibility(View.VISIBLE);
				viewHolder.weekdayText.setVisibility(View.GONE);
				viewHolder.balanceSplitter.setVisibility(View.VISIBLE);
			}


			// With no daily budget the icon is GONE instead of INVISIBLE, so it takes no space.
			if(settings.dayBudget == 0L)
			{
				viewHolder.dayBudgetIcon.setVisibility(View.GONE);
			}

			viewHolder.monthBudgetIcon.setVisibility(View.GONE);

			viewHolder.dayText.setText(String.valueOf(day));
			viewHolder.weekdayText.setText(sWeekday);
			// Calendar numbers Sunday as 1 and Saturday as 7.
			if (dayOfWeek == 1) //Sunday
			{
				viewHolder.dayText.setTextColor(sundayTextColor);
				viewHolder.weekdayText.setTextColor(sundayTextColor);
			}
			else if (dayOfWeek == 7) //Saturday
			{
				viewHolder.dayText.setTextColor(saturdayTextColor);
				viewHolder.weekdayText.setTextColor(saturdayTextColor);
			}
			else
			{
				viewHolder.dayText.setTextColor(Color.BLACK);
				viewHolder.weekdayText.setTextColor(Color.GRAY);
			}


			// Both kinds show the positive amount in units; only the colour tells expense from
			// income.
			if (t.type == 0)
			{
				double expense = t.amount;
				expense /= 100.00f;
				viewHolder.amountText.setText(amountFormat.format(expense));
				viewHolder.amountText.setTextColor(ThemeColors.getExpenseColor());
			}
			else
			{
				double income = t.amount;
				income /= 100.00f;
				viewHolder.amountText.setText(amountFormat.format(income));
				viewHolder.amountText.setTextColor(ThemeColors.getIncomeColor());
			}

			int categoryId = (int)t.categoryId;
			// With category icons on, only the icon is set and typeText keeps its previous text;
			// otherwise an empty note falls back to the category name.
			if(categoriesById.containsKey(categoryId))
			{
				Category category = categoriesById.get(categoryId);

				if (this.showCategoryIcons)
				{
					int drawableId = AppUtils.getDrawableId(context, (int) category.iconId);
					viewHolder.categoryIcon.setImageResource(drawableId);
					viewHolder.categoryIcon.setColorFilter(Color.parseColor(category.color));
					viewHolder.categoryIcon.setVisibility(View.VISIBLE);
				}
				else
				{
					if(t.note.equals(""))
					{
						//no note entered, show the category name
						viewHolder.typeText.setText(category.name);
					}
					else
					{
						viewHolder.typeText.setText(t.note);
					}

					viewHolder.categoryIcon.setVisibility(View.GONE);
				}
			}
			else
			{
				// No category to show: the note alone, so a recycled row keeps nothing of its last one.
				viewHolder.typeText.setText(t.note);
				viewHolder.categoryIcon.setVisibility(View.GONE);
			}



			return resultView;
		}

		/**
		 * Joins the year and month digits into one number, so rows of the same month share a
		 * header. Example: month 3 appends 3 and month 12 appends 12 to the four-digit year.
		 */
		@Override
		public long getHeaderId(int position)
		{
			Transaction t = transactions.get(position);
			Date date = AppUtils.parseDateTime(t.date);
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);

			int year = cal.get(Calendar.YEAR);
			int month = cal.get(Calendar.MONTH) + 1;

			return Long.parseLong(year + "" + month);
		}

		@Override
		public View getHeaderView(int position, View convertView, ViewGroup parent)
		{
			BalanceHeaderViewHolder holder;
			if (convertView == null)
			{
				convertView = View.inflate(getContext(), R.layout.main_balance_section_header, null);
				holder = new BalanceHeaderViewHolder(convertView);
				convertView.setTag(holder);
			}
			else
			{
				holder = (BalanceHeaderViewHolder) convertView.getTag();
			}

			Transaction t = transactions.get(position);
			Date date = AppUtils.parseDateTime(t.date);
			// MonthFragment.formatHeaderDate gives the month title; the currency symbol loaded in
			// the constructor labels both columns.
			String month = MonthFragment.formatHeaderDate(date);

			holder.amountDesc.setText(context.getString(R.string.amount_very_short) + " " + this.currencySymbol);
			holder.balanceDesc.setText(context.getString(R.string.balance_very_short) + " " + this.currencySymbol);
			holder.monthText.setText(month);

			boolean sortingAsc = AppPreferences.transSortingAsc;
			if (sortingAsc)
			{
				holder.sortingIcon.setImageResource(R.drawable.ic_sorting_asc);
			}
			else
			{
				holder.sortingIcon.setImageResource(R.drawable.ic_sorting_desc);
			}

			holder.sortingIcon.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					toggleSortOrder();
				}
			});

			holder.monthText.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					toggleSortOrder();
				}
			});

			// Only the header for position 0, the top of the list, shows the sort icon; the month
			// text toggles sorting on every header.
			if (position == 0)
			{
				holder.sortingIcon.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.sortingIcon.setVisibility(View.INVISIBLE);
			}

			return convertView;
		}

		@Override
		public int getCount()
		{
			if(transactions == null)
			{
				return 0;
			}

			return transactions.size();
		}

		private BalanceFragment outerFragment()
		{
			return BalanceFragment.this;
		}

		/**
		 * Detaches the adapter, resets the sort index to 0 and flips ascending order in
		 * preferences, then reloads. refreshData puts a new adapter into balanceAdapter, so the
		 * adapter set back here is that new one, not this one.
		 */
		void toggleSortOrder()
		{
			if (this.context != null)
			{
				outerFragment().listView.setAdapter(null);

				AppPreferences.getInstance(this.context).setTransSortingIndex(0);
				AppPreferences.getInstance(this.context).setTransSortingAsc(!AppPreferences.transSortingAsc);
				outerFragment().refreshData();

				outerFragment().listView.setAdapter(outerFragment().balanceAdapter);
				outerFragment().balanceAdapter.notifyDataSetChanged();
			}
		}

		/**
		 * Reads the default account again so budget and currency changes show after an edit.
		 */
		public void reloadSettings()
		{
        	if(expenseDb == null)
        	{
        		expenseDb = new ExpenseDatabaseHelper(this.context);
        	}

        	this.settings = expenseDb.getDefaultAccount();
		}
	}

	/**
	 * Default-locale currency format with an empty symbol and at most two fraction digits; the
	 * cast relies on the currency instance being a DecimalFormat.
	 */
	public NumberFormat getAmountFormat()
	{
		if(expenseDb == null)
		{
			expenseDb = new ExpenseDatabaseHelper(context);
		}
		NumberFormat format = NumberFormat.getCurrencyInstance();
		DecimalFormat decimalFormat = (DecimalFormat) format;
		DecimalFormatSymbols decimalFormatSymbols = decimalFormat.getDecimalFormatSymbols();
		decimalFormatSymbols.setCurrencySymbol("");
		decimalFormat.setDecimalFormatSymbols(decimalFormatSymbols);
		decimalFormat.setMaximumFractionDigits(2);
		return format;
	}

	/**
	 * Shows an OK/cancel dialog; the row position goes to ConfirmDeleteClickListener, which is
	 * attached to the OK button.
	 */
	void confirmDeleteTransaction(final int pos)
	{
		String title = context.getString(R.string.confirm_delete_transaction);
		String message = context.getString(R.string.confirm_delete_transaction_desc);
	    	   
		String yesText = context.getString(R.string.ok);
		String noText = context.getString(R.string.cancel);
		
		DialogInterface.OnClickListener okListener = new ConfirmDeleteClickListener(this, pos);
				
		DialogInterface.OnClickListener cancelListener = new ConfirmCancelClickListener(this);
		
		AppUtils.showConfirmDialog(context, title, message,
				yesText, noText, okListener, cancelListener);
	}
}
