/*
 * Computes the two solar terms that fall in a given month of a given year, each with its name and
 * its date and time to the minute. The moment of each term is estimated as a fractional day count
 * from a closed formula. That count is split into a day of the month by subtracting month lengths,
 * and its fractional part gives the hour and minute.
 */
package info.selmevia.expenseManager;

import java.util.Date;

public class SolarTerms {
    private static final String[] termNames = {"小寒", "大寒", "立春", "雨水", "惊蛰", "春分", "清明", "谷雨", "立夏",
            "小满", "芒种", "夏至", "小暑", "大暑", "立秋", "处暑", "白露", "秋分", "寒露", "霜降", "立冬", "小雪", "大雪", "冬至",};

    /**
     * month must be 1 to 12: month 1 yields terms 1 and 2, named by termNames[0] and [1] and
     * stored at result indexes 0 and 1, while month 0 would read termNames[-2] and throw.
     */
    public static SolarTerm[] computeSolarTerms(int year, int month) throws Exception {
        SolarTerm[] solarTerms = new SolarTerm[2];

        int lastTerm = month * 2;
        for (int i = lastTerm - 1; i <= lastTerm; i++) {
            SolarTerm solarTerm = new SolarTerm();
            double yearValue = year;
            double centuryOffset = year - 100;
            double termIndex = i;
            double sinTermParameter = 0.0003 * yearValue - 0.372781384 - 0.2617913325 * termIndex;
            // Approximate moment of the solar term as a day count from the start of the year
            double D = 15.218427 * termIndex
                    + (365.2423112 - 6.4e-14 * centuryOffset * centuryOffset - centuryOffset * 3.047e-08) * yearValue
                    + 1.72105071301E06
                    + (1.048994 - 2.583e-05 * yearValue)
                    * (Math.sin(sinTermParameter) * 1.945 - Math.sin(sinTermParameter * 2.0) * 0.01206)
                    + Math.sin(yearValue * 2.313908653 - 0.439822951 - 3.0443 * termIndex) * -0.0018
                    - com.android.lock.Utils.julianDay(year, 1, 0)
                    - 1.721425E06;

            double day = Math.floor(D);

            // Subtracts each month's length from day until the day fits; k stops at 12, so any
            // leftover days stay in December.
            int k = 1;
            for (; k <= 12; k++) {
                double days = com.android.lock.Utils.julianDay(year, k + 1, 1) - com.android.lock.Utils.julianDay(year, k, 1);
                if (day <= days || k == 12) {
                    break;
                }
                day -= days;
            }

            double monthDay = (k * 100) + day;

            // Example: a fractional part of 0.5625 gives 13.5 hours, so hour is 13 and minute is
            // 30.
            int hour = (int) Math.floor((D - Math.floor(D)) * 24.0);
            int minute = (int) Math.floor(((D - Math.floor(D)) * 24.0 - hour) * 60.0);

            // The month comes from the term index, not from k: terms 3 and 4 give ceil(1.5) and
            // ceil(2), both 2, so it always equals the month argument and only the day comes from
            // the loop.
            int nMonth = (int) Math.ceil(termIndex / 2.0);
            int nDay = (int) monthDay % 100;

            // The Date constructor takes the year minus 1900 and a zero-based month, and
            // interprets them in the default time zone.
            solarTerm.date = new Date(year - 1900, nMonth - 1, nDay, hour, minute, 0);

            solarTerm.name = termNames[i - 1];

            solarTerms[i - lastTerm + 1] = solarTerm;
        }

        return solarTerms;
    }
}
