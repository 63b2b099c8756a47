/*
 * Checks lunar dates, solar terms and regional holidays through the static state that
 * MonthFragment and LunarCalendar share. setUp builds a screen so the names are loaded, calls
 * LunarCalendar.init, and clears MonthFragment.dayInfoCache so a day read in an earlier test
 * cannot answer a later one. Holidays appear only after a region index is stored and loadYear runs
 * for a year. A later loadYear with another index replaces what was loaded before rather than
 * adding to it.
 */
package info.selmevia.expenseManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

/**
 * Lunar dates, festivals and solar terms as the month page shows them, and the public holidays of
 * the chosen region as MonthFragment reads them after loadYear.
 */
@RunWith(RobolectricTestRunner.class)
public class LunarCalendarTest {

    private Activity activity;

    @Before
    public void setUp() {
        // A screen's start loads the holiday file names and the solar-term names
        // (AppUtils.applyThemeToActivity); MainActivity.onCreate then runs LunarCalendar.init.
        activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        LunarCalendar.init(activity);
        MonthFragment.dayInfoCache.clear();
    }

    /**
     * As the holiday picker does with the region chosen.
     */
    private void chooseRegion(int index) {
        // Stores the index in preferences, then refreshHolidays(true) makes LunarCalendar use it.
        AppPreferences.getInstance(activity).setPublicHolidayIndex(index);
        LunarCalendar.refreshHolidays(true);
    }

    @Test
    public void lunarNewYearDayShowsFirstMonthAndSpringFestival() {
        // Calendar months start at 0, so Calendar.FEBRUARY is 1; 10 February 2024 is the first day
        // of the first lunar month.
        KeyValuePair newYear = MonthFragment.getDayInfo(10, Calendar.FEBRUARY, 2024);
        // The first day of a lunar month shows the month's name; other days show the day.
        assertEquals("正月", newYear.lunarDate);
        assertEquals("春节", newYear.festival);
        assertEquals("初二", MonthFragment.getDayInfo(11, Calendar.FEBRUARY, 2024).lunarDate);

        Calendar day = Calendar.getInstance();
        day.set(2024, Calendar.FEBRUARY, 10);
        assertEquals("正月", new LunarCalendar(day).getLunarMonthName());
    }

    @Test
    public void solarTermIsTheFestivalOfItsDay() {
        String[] terms = activity.getResources().getStringArray(R.array.season24Array);
        // terms[23] is the last of the array's entries and falls on 21 December 2024; the day
        // before gives an empty string, not null.
        assertEquals(terms[23], MonthFragment.getDayInfo(21, Calendar.DECEMBER, 2024).festival);
        assertEquals("", MonthFragment.getDayInfo(20, Calendar.DECEMBER, 2024).festival);
    }

    @Test
    public void loadedRegionGivesHolidaysAndMakeUpWorkdays() {
        // With index 3 loaded for 2024, 12 February is a non-working holiday labelled with the
        // festival and 18 February a make-up workday.
        chooseRegion(3);
        LunarCalendar.loadYear(2024);

        PurchaseRecord springFestival = MonthFragment.buildDayCell("", 12, Calendar.FEBRUARY, 2024);
        assertTrue(springFestival.holiday);
        assertFalse(springFestival.workday);
        assertEquals("春节", springFestival.text);
        assertTrue(MonthFragment.buildDayCell("", 18, Calendar.FEBRUARY, 2024).workday);
        // The holiday file for 2025 is registered too.
        LunarCalendar.loadYear(2025);
        assertTrue(MonthFragment.buildDayCell("", 26, Calendar.JANUARY, 2025).workday);
    }

    @Test
    public void anotherRegionReplacesTheHolidaysLoadedBefore() {
        chooseRegion(3);
        LunarCalendar.loadYear(2024);
        // Changed in the settings: the next month page to load a year starts afresh.
        AppPreferences.getInstance(activity).setPublicHolidayIndex(15);
        LunarCalendar.loadYear(2024);

        // Null for 18 February shows the earlier region's entry was dropped, not merged with the
        // new ones.
        assertNull(AppUtils.lookupLunarDate(18, Calendar.FEBRUARY, 2024));
        // Index 15 marks 6 January as a regional holiday with its own name.
        PurchaseRecord epiphany = MonthFragment.buildDayCell("", 6, Calendar.JANUARY, 2024);
        assertTrue(epiphany.regional);
        assertEquals("Epiphany", epiphany.text);
    }

    @Test
    public void japaneseHolidaysFollowTheYearLastLoaded() {
        // getJapaneseHoliday takes no year and answers for the year given to the last loadYear:
        // the same name sits on 8 January for 2024 and on 13 January once 2025 is loaded.
        LunarCalendar.loadYear(2024);
        assertEquals("成人の日", LunarCalendar.getJapaneseHoliday(Calendar.JANUARY, 8));
        assertEquals("", LunarCalendar.getJapaneseHoliday(Calendar.JANUARY, 13));

        LunarCalendar.loadYear(2025);
        assertEquals("成人の日", LunarCalendar.getJapaneseHoliday(Calendar.JANUARY, 13));
    }
}
