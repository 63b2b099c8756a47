/*
 * Colors every tab indicator of a SlidingTabLayout red, whatever the tab's position.
 */
package info.selmevia.expenseManager;

import android.graphics.Color;

class RedTabColorizer implements SlidingTabLayout.TabColorizer {

    final SelectTypeActivity activity;

    RedTabColorizer(SelectTypeActivity activity){
        this.activity = activity;
    }

    @Override
    public int getIndicatorColor(int position) {
        return Color.RED;
    }
}
