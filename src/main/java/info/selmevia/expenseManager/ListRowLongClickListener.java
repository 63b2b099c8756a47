/*
 * A long press on a row opens the same transaction menu as a tap. It returns true, so the long
 * press counts as consumed.
 */
package info.selmevia.expenseManager;

import android.view.View;
import android.widget.AdapterView;

class ListRowLongClickListener implements AdapterView.OnItemLongClickListener {
    final MonthFragment host;

    ListRowLongClickListener(MonthFragment host) {
        this.host = host;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        MonthFragment.showTransactionMenu(host, view, position);
        return true;
    }
}
