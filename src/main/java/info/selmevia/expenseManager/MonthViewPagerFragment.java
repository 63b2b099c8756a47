/*
 * Hosts a ViewPager of 2401 month pages whose middle page is the current month; getItem turns a
 * position into a month by adding it to firstMonth. MainActivity and the pages share selectedId,
 * selectedDay and dayCache, and getItem reads them so that a rebuilt page for the selected day's
 * month comes back with that day selected. refreshCalendar rebuilds every page, and after
 * clearCache the rebuilt pages open on day 1 with nothing selected.
 */
package info.selmevia.expenseManager;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.Calendar;
import java.util.Hashtable;

/**
 * The month pager of the main screen: one MonthFragment a month, opening at the current month,
 * swiped to the previous and next months. It keeps the selected day for MainActivity and for the
 * pages that are rebuilt.
 */
public class MonthViewPagerFragment extends Fragment {
    // pages on each side of the current month
    private static final int MONTHS_AROUND = 1200;

    /**
     * Filled from getActivity in onCreateView only if nothing set it earlier.
     */
    MainActivity mainActivity;
    /**
     * Index in calendarDays of the selected day on the page holding it, -1 for none.
     */
    int selectedId = -1;
    /**
     * The selected day, keyed by its page's day/month/year.
     */
    Hashtable<String, CalendarHolder> dayCache = new Hashtable<>();
    CalendarHolder selectedDay;
    MonthPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private Calendar firstMonth;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        if (mainActivity == null) {
            mainActivity = (MainActivity) getActivity();
        }
        View view = inflater.inflate(R.layout.fragment_month_pager, container, false);
        viewPager = (ViewPager) view.findViewById(R.id.monthPager);
        firstMonth = Calendar.getInstance();
        // The day is set to 1 before going back 1200 months, so adding months never has to clamp
        // the day; firstMonth is position 0, and position 1200 is the current month.
        firstMonth.set(Calendar.DAY_OF_MONTH, 1);
        firstMonth.add(Calendar.MONTH, -MONTHS_AROUND);
        pagerAdapter = new MonthPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        // false skips the scroll animation, so the pager opens straight on the current month.
        viewPager.setCurrentItem(MONTHS_AROUND, false);
        return view;
    }

    /**
     * Drops the selected day; the pages keep theirs until they are rebuilt or swiped away.
     */
    void clearCache() {
        dayCache.clear();
        selectedDay = null;
        selectedId = -1;
    }

    /**
     * Rebuilds every page, e.g. after the view mode or the data changed.
     */
    void refreshCalendar() {
        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
        }
    }

    void setPagerVisible(boolean visible) {
        if (viewPager != null) {
            viewPager.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    class MonthPagerAdapter extends FragmentStatePagerAdapter {
        MonthPagerAdapter() {
            // Only the page on screen is resumed; its neighbours stay merely started.
            super(getChildFragmentManager(), BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {
            // firstMonth is cloned because every call shares it. Example: position 1201 gives the
            // month after the current one.
            Calendar cal = (Calendar) firstMonth.clone();
            cal.add(Calendar.MONTH, position);
            // Calendar months are 0-based; pages, formatDate and newInstance use 1-based months.
            int month = cal.get(Calendar.MONTH) + 1;
            int year = cal.get(Calendar.YEAR);
            // A rebuilt page keeps its selected day when the day belongs to that page's month.
            if (selectedId != -1 && selectedDay != null && selectedDay.calendar != null
                    && selectedDay.calendar.get(Calendar.MONTH) + 1 == month
                    && selectedDay.calendar.get(Calendar.YEAR) == year) {
                int day = selectedDay.calendar.get(Calendar.DATE);
                // The cache must still hold the page's first-day key or the day's own key; after
                // clearCache neither exists, so the page opens with no selection.
                if (dayCache.containsKey(AppUtils.formatDate(1, month, year))
                        || dayCache.containsKey(AppUtils.formatDate(day, month, year))) {
                    return MonthFragment.newInstance(selectedId, day, month, year);
                }
            }
            // Every other page opens on day 1 with nothing selected (-1).
            return MonthFragment.newInstance(-1, 1, month, year);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super returns either a new fragment from getItem or one restored from saved state,
            // so setting the host here covers both cases.
            MonthFragment page = (MonthFragment) super.instantiateItem(container, position);
            page.setHost(MonthViewPagerFragment.this);
            return page;
        }

        @Override
        public int getItemPosition(Object object) {
            // every page is made again on notifyDataSetChanged
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public int getCount() {
            // 1200 + 1 + 1200 = 2401 pages, about a hundred years each way.
            return MONTHS_AROUND * 2 + 1;
        }
    }
}
