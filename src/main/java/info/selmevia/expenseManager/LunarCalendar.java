/*
 * Gives the month view its labels for each day: a lunar date, a festival or solar term, and
 * holiday names read from JSON assets. init stores the application context and loads the holidays;
 * refreshHolidays and loadYear fill the shared static festivals map, which callers read directly,
 * while getJapaneseHoliday reads a separate table for the last year loaded. setLunarYear computes
 * the solar-term days for a year and caches them until another year is asked for. Each instance
 * holds one converted lunar day for getLunarDate and getLunarMonthName; all tables are static and
 * shared by every instance.
 */
package info.selmevia.expenseManager;

import android.content.Context;

import com.nlf.calendar.Lunar;
import com.nlf.calendar.Solar;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

/**
 * Chinese lunar dates and festivals (the conversion is handed on to cn.6tail:lunar), the 24 solar
 * terms, and the public holidays of the chosen region, read from the assets year_code.json.
 */
public class LunarCalendar {
    /**
     * Set by init; holidays are only looked up once it is set.
     */
    public static LunarCalendar instance;
    /**
     * The holiday index whose holidays festivals holds; loadYear starts afresh when the chosen
     * index differs.
     */
    public static int holidayIndex = 0;
    /**
     * Entries whose amount equals holidayIndex belong to the chosen region, and their account is
     * the suffix of that region's asset file.
     */
    public static List<TransactionData> holidays = AppData.holidayRegionList;
    /**
     * Key "year/month/day" with a 1-based month and no padding, for every year loaded. A leading
     * '#' marks a regional holiday; "(Work)" and the like mark make-up working days.
     */
    public static Map<String, String> festivals = new Hashtable<>();

    private static Map<String, String> japaneseHolidays = new Hashtable<>();
    /**
     * The year prefix getJapaneseHoliday puts on its keys; the table keeps older years too.
     */
    private static int japaneseYear;
    private static Context appContext;
    /**
     * "month/day" to the name of the solar term on that day of lunarYear.
     */
    private static Map<String, String> solarTermDays = new Hashtable<>();
    /**
     * Starts at 0, so the first setLunarYear call always computes.
     */
    private static int lunarYear;

    private final Lunar lunar;

    public LunarCalendar(Calendar calendar) {
        // Calendar months are 0-based, so 1 is added for Solar.fromYmd.
        lunar = Solar.fromYmd(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DATE)).getLunar();
    }

    public static void init(Context context) {
        // The application context is kept because this static field outlives any activity that
        // passes itself in.
        appContext = context.getApplicationContext();
        instance = new LunarCalendar(Calendar.getInstance());
        refreshHolidays(true);
    }

    /**
     * Loads the chosen region's holidays for this year and the next; the next year goes first so
     * that this year is the one getJapaneseHoliday answers for.
     */
    public static void refreshHolidays(boolean clear) {
        if (clear) {
            festivals.clear();
        }
        // Setting the index before loading keeps loadYear from clearing festivals a second time.
        holidayIndex = AppPreferences.publicHolidayIndex;
        int year = Calendar.getInstance().get(Calendar.YEAR);
        loadYear(year + 1);
        loadYear(year);
    }

    /**
     * Adds that year's holidays of the chosen region to festivals, and takes that year's Japanese
     * holidays for getJapaneseHoliday.
     */
    public static void loadYear(int year) {
        // A region changed since the last load drops every year's entries, so old-region holidays
        // never mix with the new ones.
        if (holidayIndex != AppPreferences.publicHolidayIndex) {
            festivals.clear();
            holidayIndex = AppPreferences.publicHolidayIndex;
        }
        for (int i = 0; i != holidays.size(); i++) {
            if (holidays.get(i).amount == holidayIndex) {
                // Example: for year Y and a matching entry whose account is A, the file read is
                // "Y_A.json".
                readHolidays(year + "_" + holidays.get(i).account + ".json", festivals);
            }
        }
        readHolidays(year + "_jp.json", japaneseHolidays);
        japaneseYear = year;
    }

    /**
     * Only the files FileNameRegistry names are shipped, so other years simply have no holidays.
     */
    private static void readHolidays(String fileName, Map<String, String> table) {
        // Called before every read. A missing context means init has not run yet, and then nothing
        // is loaded.
        FileNameRegistry.loadFileNames();
        if (appContext == null || !FileNameRegistry.files.containsKey(fileName)) {
            return;
        }
        try {
            InputStream in = appContext.getAssets().open(fileName);
            // The "\\A" delimiter makes the Scanner return the whole stream as one token, which is
            // parsed as a single JSON object.
            JSONObject json = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            in.close();
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Entries are added only after the whole file has parsed, and keys that already
                // exist are overwritten.
                table.put(key, json.getString(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * month is 0-based; "" when the day is no Japanese holiday in the year last loaded.
     */
    public static String getJapaneseHoliday(int month, int day) {
        // Example: month 0, day 1 looks up "japaneseYear/1/1".
        String name = japaneseHolidays.get(japaneseYear + "/" + (month + 1) + "/" + day);
        return name == null ? "" : name;
    }

    /**
     * Works out the days of that year's 24 solar terms, named from R.array.season24Array once
     * DateFormats holds it.
     */
    public static void setLunarYear(int year) {
        if (year == lunarYear) {
            return;
        }
        // The days are built in a new map and swapped in at the end, so readers never see a table
        // that is only half filled.
        Map<String, String> days = new Hashtable<>();
        try {
            for (int month = 1; month <= 12; month++) {
                SolarTerm[] terms = SolarTerms.computeSolarTerms(year, month);
                for (int i = 0; i != terms.length; i++) {
                    // Two names per month: month 1 takes indexes 0 and 1, and month 12 takes 22
                    // and 23.
                    String name = DateFormats.solarTermNames == null ? terms[i].name : DateFormats.solarTermNames[month * 2 - 2 + i];
                    // The key uses the term's day of the month and the loop's month, in the same
                    // "month/day" form that getFestival looks up.
                    days.put(month + "/" + terms[i].date.getDate(), name);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // After an exception, the terms computed so far are kept and the year still counts as
        // done.
        solarTermDays = days;
        lunarYear = year;
    }

    /**
     * The lunar day (初八), or on the first day of a month the month's name (正月, 闰四月).
     */
    public String getLunarDate() {
        return lunar.getDay() == 1 ? getLunarMonthName() : lunar.getDayInChinese();
    }

    public String getLunarMonthName() {
        return lunar.getMonthInChinese() + "月";
    }

    /**
     * month is 0-based, as in Calendar. A lunar festival comes first, then the solar term, then a
     * Gregorian festival; "" when the day has none.
     */
    public String getFestival(int year, int month, int day) {
        Solar solar = Solar.fromYmd(year, month + 1, day);
        List<String> names = solar.getLunar().getFestivals();
        if (names.size() > 0) {
            return names.get(0);
        }
        // Only reached when there is no lunar festival, so the solar-term table is built lazily.
        setLunarYear(year);
        // Example: month 3, day 5 (April 5) looks up "4/5".
        String term = solarTermDays.get((month + 1) + "/" + day);
        if (term != null) {
            return term;
        }
        names = solar.getFestivals();
        return names.size() > 0 ? names.get(0) : "";
    }
}
