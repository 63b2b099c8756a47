/*
 * Long-press handler for the currency list that opens the row menu for the pressed row.
 */
package info.selmevia.expenseManager;

import android.view.View;
import android.widget.AdapterView;

class CurrencyListItemLongClickListener implements AdapterView.OnItemLongClickListener
{
    final CurrencyListActivity activity;
    CurrencyListItemLongClickListener(final CurrencyListActivity host)
    {
        activity = host;
    }

    @Override
    public boolean onItemLongClick(final AdapterView<?> adapterView, final View view, final int position, final long id)
    {
        // The whole row view is passed as the menu anchor.
        CurrencyListActivity.showRowMenu(activity, view, position);
        // Returning true consumes the press, so no normal item click follows it.
        return true;
    }
}
