// Stand-in for com.origamilabs.library.views.StaggeredGridView (a staggered grid view library that
// no registry serves). Only the members the app calls. The category rows all have the same minimum
// height, so a plain GridView lays them out as the staggered grid would.
package com.origamilabs.library.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

public class StaggeredGridView extends GridView {

    public interface OnItemClickListener {
        void onItemClick(StaggeredGridView parent, View view, int position, long id);
    }

    public StaggeredGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColumnCount(int columnCount) {
        setNumColumns(columnCount);
    }

    public void setOnItemClickListener(final OnItemClickListener listener) {
        super.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listener.onItemClick(StaggeredGridView.this, view, position, id);
            }
        });
    }
}
