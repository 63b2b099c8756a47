/*
 * On click, stores line list mode 1 in preferences, then has the month fragment redraw its stat
 * adapter and update its tab buttons.
 */
package info.selmevia.expenseManager;

import android.view.View;

class RefreshClickListener implements android.view.View.OnClickListener
{
    final MonthFragment fragment;

    RefreshClickListener(MonthFragment monthFragment)
    {
        fragment = monthFragment;
    }

    public void onClick(View view)
    {
        AppPreferences.getInstance(MonthFragment.appContext).setLineListMode(1);

        fragment.statAdapter.notifyDataSetChanged();

        fragment.updateTabButtons();
    }
}
