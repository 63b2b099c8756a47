/*
 * Slide listener for the main screen's sliding-up panel that reacts only to full expansion by
 * asking MainActivity to show its sliding fragment; all other panel events are ignored.
 */
package info.selmevia.expenseManager;

import android.view.View;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

class PanelExpandListener implements SlidingUpPanelLayout.PanelSlideListener {
    final MainActivity mainActivity;

    PanelExpandListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {
    }

    @Override
    public void onPanelExpanded(View v) {
        // Runs on every expansion, not just the first.
        this.mainActivity.showSlidingFragment();
    }

    @Override
    public void onPanelCollapsed(View v) {
    }

    @Override
    public void onPanelAnchored(View v) {
    }

    @Override
    public void onPanelHidden(View v) {
    }

}
