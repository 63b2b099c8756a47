/*
 * A tap on a row opens MonthFragment's transaction menu, passing the tapped row's view and its
 * position.
 */
package info.selmevia.expenseManager;

import android.view.View;
import android.widget.AdapterView;

class ListRowClickListener implements AdapterView.OnItemClickListener {
    final MonthFragment host;

    ListRowClickListener(MonthFragment host) {
        this.host = host;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MonthFragment.showTransactionMenu(host, view, position);
    }
}
