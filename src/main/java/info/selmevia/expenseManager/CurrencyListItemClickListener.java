/*
 * Forwards a tap on a currency list row to CurrencyListActivity.openCurrencyEditor, passing the
 * host activity and the row's adapter position; the view and the row id are not used.
 */
package info.selmevia.expenseManager;

import android.view.View;
import android.widget.AdapterView;

class CurrencyListItemClickListener implements AdapterView.OnItemClickListener
{
    final CurrencyListActivity activity;
    CurrencyListItemClickListener(final CurrencyListActivity host)
    {
        activity = host;
    }

    @Override
    public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long id)
    {
        CurrencyListActivity.openCurrencyEditor(activity, position);
    }
}
