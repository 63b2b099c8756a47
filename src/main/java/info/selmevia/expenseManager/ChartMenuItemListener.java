/*
 * Routes the month screen's popup menu choices to MonthFragment. The month, expense donut, income
 * donut and line chart items switch the view mode to 1, 2, 3 and 4, and help opens the help
 * dialog, each through AppUtils.runDelayedOnUi with a delay of 300. The define-period item opens
 * the date picker at once.
 */
package info.selmevia.expenseManager;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

class ChartMenuItemListener implements PopupMenu.OnMenuItemClickListener
{
    final MonthFragment fragment;

    ChartMenuItemListener(MonthFragment monthFragment) { fragment = monthFragment; }

    public boolean onMenuItemClick(MenuItem item)
    {
        if (item.getItemId() == R.id.action_month_mode)
        {
            // The fragment's activity is read at click time, before the delayed runnable is
            // scheduled.
            AppUtils.runDelayedOnUi(fragment.getActivity(), 300, new Runnable()
            {
                public void run() { MonthFragment.changeViewMode(fragment,1); }
            });

        }
        else if (item.getItemId() == R.id.action_donut_expense_mode)
        {
            AppUtils.runDelayedOnUi(fragment.getActivity(), 300, new Runnable()
            {
                public void run() { MonthFragment.changeViewMode(fragment,2); }
            });
        }
        else if (item.getItemId() == R.id.action_donut_income_mode)
        {
            AppUtils.runDelayedOnUi(fragment.getActivity(), 300, new Runnable()
            {
                public void run() { MonthFragment.changeViewMode(fragment,3); }
            });
        }
        else if (item.getItemId() == R.id.action_line_chart)
        {
            AppUtils.runDelayedOnUi(fragment.getActivity(), 300, new Runnable()
            {
                public void run() { MonthFragment.changeViewMode(fragment,4); }
            });
        }
        else if (item.getItemId() == R.id.action_help)
        {
            AppUtils.runDelayedOnUi(fragment.getActivity(), 300, new Runnable()
            {
                public void run() { MonthFragment.showHelpDialog(fragment); }
            });
        }
        else if (item.getItemId() == R.id.action_define_period)
        {
            fragment.showDatePicker();
        }
        // Every click, including an id not listed here, is reported as handled.
        return true;
    }
}
