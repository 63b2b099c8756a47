/*
 * Switches the month screen's line chart to its expense list: mode 0 is saved to the preferences,
 * then the chart adapter and the tab buttons are refreshed.
 */
package info.selmevia.expenseManager;

import android.view.View;

class ExpenseTabClick implements android.view.View.OnClickListener
{
    final MonthFragment fragment;

    ExpenseTabClick(MonthFragment monthFragment)
    {
        fragment = monthFragment;
    }

    /**
     * The expense tab of the line chart: the mode is saved first so that the redraw shows the
     * expense categories.
     */
    public void onClick(View view)
    {
        AppPreferences.getInstance(MonthFragment.appContext).setLineListMode(0);

        fragment.statAdapter.notifyDataSetChanged();

        // Runs after the mode is saved, so the highlighted tab matches the list now shown.
        fragment.updateTabButtons();
    }
}
