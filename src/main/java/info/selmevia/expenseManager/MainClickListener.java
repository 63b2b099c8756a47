package info.selmevia.expenseManager;

import android.view.View;

class MainClickListener implements View.OnClickListener
{
    final MainActivity activity;
    MainClickListener(final MainActivity host)
    {
        activity = host;
    }

    @Override
    public void onClick(final View view)
    {
        // Every click, whatever the view, goes to startAddTransaction.
        activity.startAddTransaction();
    }
}
