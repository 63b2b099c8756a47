/*
 * Long-press handler for the account list that opens the row menu for the pressed row and reports
 * the press as handled.
 */
package info.selmevia.expenseManager;

import android.view.View;
import android.widget.AdapterView;

class AccountListLongClickListener implements AdapterView.OnItemLongClickListener
{
    final AccountListActivity activity;
    AccountListLongClickListener(final AccountListActivity host)
    {
        activity = host;
    }

    @Override
    public boolean onItemLongClick(final AdapterView<?> adapterView, final View view, final int position, final long id)
    {
        // The menu is anchored to the row's tvIsMainAccount child, not to the whole row, so it
        // appears next to that view.
        AccountListActivity.showRowMenu(activity, view.findViewById(R.id.tvIsMainAccount), position);
        // Returning true consumes the long press, so the list does not also deliver a normal item
        // click for it.
        return true;
    }
}
