/*
 * Forwards a tap on an adapter item to MonthFragment.onDayClicked with the tapped position; the
 * view and row id are ignored.
 */
package info.selmevia.expenseManager;

import android.view.View;
import android.widget.AdapterView;

class AdapterItemClickListener implements AdapterView.OnItemClickListener {
    final MonthFragment host;

    AdapterItemClickListener(MonthFragment host) {
        this.host = host;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MonthFragment.onDayClicked(host, position);
    }
}
