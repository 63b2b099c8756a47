/*
 * Forwards a tap on an account list row to AccountListActivity.editAccount, passing the host
 * activity and the row's adapter position; the tapped view and the row id are not used.
 */
package info.selmevia.expenseManager;

import android.view.View;
import android.widget.AdapterView;

class AccountListItemClickListener implements AdapterView.OnItemClickListener
{
    final AccountListActivity activity;
    AccountListItemClickListener(final AccountListActivity host)
    {
        activity = host;
    }

    @Override
    public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long id)
    {
        AccountListActivity.editAccount(activity, position);
    }
}
