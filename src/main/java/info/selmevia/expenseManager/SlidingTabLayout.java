/*
 * Builds one TextView tab per adapter page in setViewPager and draws an underline beneath the
 * current page's tab in onDraw. Tab clicks move the pager, and a page-change listener calls
 * invalidate so the underline follows swipes. The colour comes from the TabColorizer for the
 * current position, or dark grey without one.
 */
package info.selmevia.expenseManager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A strip of equal-width tabs, one per page of a ViewPager, titled by the adapter's page titles.
 * Tapping a tab shows its page; the current page's tab is underlined in the colorizer's colour.
 */
public class SlidingTabLayout extends LinearLayout {

    /**
     * Gives the underline colour of the tab at a position.
     */
    public interface TabColorizer {
        int getIndicatorColor(int position);
    }

    private ViewPager viewPager;
    private TabColorizer tabColorizer;
    private final Paint indicatorPaint = new Paint();
    private final int indicatorHeight;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // LinearLayout draws nothing of its own unless told to.
        setWillNotDraw(false);
        // 3dp in pixels; the padding above and below each tab is four times this, 12dp.
        indicatorHeight = (int) AppUtils.dpToPx(context, 3.0f);
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        this.tabColorizer = tabColorizer;
        invalidate();
    }

    /**
     * The pager must already have its adapter. The tabs are built once, so later changes to the
     * page count or titles do not show until this is called again.
     */
    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(0, indicatorHeight * 4, 0, indicatorHeight * 4);
            // Copied to a final local so each click listener keeps its own tab's index.
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            // Width 0 with weight 1 splits the width evenly; three tabs each get a third.
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                invalidate();
            }
        });
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (viewPager == null || getChildCount() == 0) {
            return;
        }
        int position = viewPager.getCurrentItem();
        // The position is clamped to the last tab, so a pager with more pages than tabs still
        // draws under an existing tab.
        View tab = getChildAt(Math.min(position, getChildCount() - 1));
        indicatorPaint.setColor(tabColorizer != null ? tabColorizer.getIndicatorColor(position) : Color.DKGRAY);
        // The underline runs from the tab's left to right edge and fills the bottom
        // indicatorHeight pixels of the strip.
        canvas.drawRect(tab.getLeft(), getHeight() - indicatorHeight, tab.getRight(), getHeight(), indicatorPaint);
    }
}
