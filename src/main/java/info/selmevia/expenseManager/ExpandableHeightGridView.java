package info.selmevia.expenseManager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * A GridView that, when expanded, measures to the full height of its rows instead of scrolling
 * within a fixed height.
 */
public class ExpandableHeightGridView extends GridView {
    /**
     * Off by default, so the grid measures like a plain GridView until this is set.
     */
    boolean expanded = false;

    public ExpandableHeightGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (expanded) {
            // Calculate entire height by providing a very large height hint.
            // But do not use the highest 2 bits of this integer; those are
            // reserved for the MeasureSpec mode.
            int expandSpec = View.MeasureSpec.makeMeasureSpec(MEASURED_SIZE_MASK, View.MeasureSpec.AT_MOST);
            // AT_MOST with the largest size lets the grid report the total height of all rows.
            super.onMeasure(widthMeasureSpec, expandSpec);

        } else {
            // Non-expanded.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

}
