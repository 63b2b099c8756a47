/*
 * Grid click handler that passes the tapped cell's position to the fragment, which maps it to a
 * category and notifies its listener.
 */
package info.selmevia.expenseManager;

import android.view.View;

import com.origamilabs.library.views.StaggeredGridView;

class TypeSelectItemClickListener implements StaggeredGridView.OnItemClickListener
{
    final TypeSelectFragment fragment;
    TypeSelectItemClickListener(final TypeSelectFragment host)
    {
        fragment = host;
    }

    @Override
    public void onItemClick(final StaggeredGridView staggeredGridView, final View view, final int position, final long id)
    {
        // The grid position is also the index into typeList, since the adapter draws the cells in
        // list order.
        fragment.notifyTypeSelected(position);
    }
}
