/*
 * Builds the app's shared date formats once, from the stored preferences, the device's 24-hour
 * setting and the default locale, and keeps them in static fields for other code to read. The
 * chinese-locale preference picks fixed patterns with year, month and day markers; otherwise the
 * system date format and locale-based patterns are used. The format fields stay null until
 * initFormats has run, so callers must invoke it first.
 */
package info.selmevia.expenseManager;

import android.content.Context;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateFormats {

    /**
     * Shared by every caller; each format field is null until initFormats runs and is replaced
     * with a new object whenever it runs again.
     */
    public static boolean is24Hour;
    public static DateFormat dateFormat;
    public static SimpleDateFormat monthYearFormat;
    public static SimpleDateFormat weekdayFormat;
    public static SimpleDateFormat yearMonthFormat;
    public static SimpleDateFormat monthDayFormat;
    public static String[] solarTermNames;

    public static void initFormats(Context context, boolean forceLoad) {
        // Work is done only on the first call, detected by a null dateFormat, or when forceLoad is
        // true. Later calls without forceLoad return at once and keep the existing formats even if
        // the locale or device settings have changed since.
        if(dateFormat == null || forceLoad) {
            // Preferences are loaded first because AppPreferences.chineseLocale decides the branch
            // below.
            AppPreferences.getInstance(context).loadPreferences();

            // Follows the device's 12/24-hour setting and selects between the H and h hour
            // patterns below.
            is24Hour = android.text.format.DateFormat.is24HourFormat(context);
            final Locale defLocale = Locale.getDefault();

            SimpleDateFormat longDateFormat = new SimpleDateFormat("yyyy年M月d日 EEE", defLocale); // E = weekday format
            // Set the same way before the branch, so yearMonthFormat and monthDayFormat always use
            // the year, month and day marker characters whatever the locale preference.
            yearMonthFormat = new SimpleDateFormat("yyyy年M月", defLocale);
            SimpleDateFormat dayMonthFormat = new SimpleDateFormat("M月", defLocale);
            monthDayFormat = new SimpleDateFormat("M月d日", defLocale);
            weekdayFormat = new SimpleDateFormat("EEE", defLocale); // E = weekday format

            if(AppPreferences.chineseLocale){
                // A fixed pattern, independent of the date order chosen in the device settings.
                dateFormat = new SimpleDateFormat("yyyy年M月d日", defLocale);
                monthYearFormat = new SimpleDateFormat("MMM yyyy", defLocale);
                weekdayFormat = new SimpleDateFormat("EEE", defLocale); // E = weekday format
                SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy年", defLocale);
                SimpleDateFormat dayFormat = new SimpleDateFormat("d日", defLocale);
                SimpleDateFormat weekdayLabelFormat = new SimpleDateFormat("EEEE", defLocale);
                SimpleDateFormat monthLabelFormat = new SimpleDateFormat("MMMM", defLocale);
                SimpleDateFormat time4LongDateFormat;
                SimpleDateFormat time4ShortDateFormat;
                SimpleDateFormat time4CurrentDayFormat;
                SimpleDateFormat time4OtherDayFormat;
                SimpleDateFormat time4DefaultFormat;
                // The 24-hour patterns drop the AM/PM marker: 16:48 prints as "16:48" instead of a
                // marker followed by "4:48".
                if(is24Hour){
                    time4LongDateFormat = new SimpleDateFormat("yyyy年M月d日 H:mm", defLocale);
                    time4ShortDateFormat = new SimpleDateFormat("M月d日 H:mm", defLocale);
                    time4CurrentDayFormat = new SimpleDateFormat("H:mm", defLocale); // 16:48
                    time4OtherDayFormat = new SimpleDateFormat("H:mm (M月d日)", defLocale);
                    time4DefaultFormat = new SimpleDateFormat("H:mm", defLocale); // 16:48

                }else {
                    time4LongDateFormat = new SimpleDateFormat("yyyy年M月d日 a h:mm", defLocale);
                    time4ShortDateFormat = new SimpleDateFormat("M月d日 a h:mm", defLocale);
                    time4CurrentDayFormat = new SimpleDateFormat("a h:mm", defLocale);
                    time4OtherDayFormat = new SimpleDateFormat("a h:mm (M月d日)", defLocale);
                    time4DefaultFormat = new SimpleDateFormat("h:mm", defLocale); // 4:48
                }
                SimpleDateFormat amPmFormat = new SimpleDateFormat("a", defLocale); // AM PM
                SimpleDateFormat monthNameFormat = new SimpleDateFormat("MMM", defLocale); // Apr etc
                SimpleDateFormat recentFormat = new SimpleDateFormat("M月d日", defLocale);
                SimpleDateFormat shortWeekdayFormat = new SimpleDateFormat("E", defLocale); // weekday
            }else {
                // Uses the date format from the device settings, so field order and separators
                // follow the user's choice.
                dateFormat = android.text.format.DateFormat.getDateFormat(context); // 26.03.2001
                monthYearFormat = new SimpleDateFormat("MMM yyyy", defLocale);
                weekdayFormat = new SimpleDateFormat("EEE", defLocale); // E = weekday format
                SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy", defLocale);
                SimpleDateFormat dayFormat = new SimpleDateFormat("d", defLocale);
                SimpleDateFormat weekdayLabelFormat = new SimpleDateFormat("EEEE", defLocale);
                SimpleDateFormat monthLabelFormat = new SimpleDateFormat("MMMM", defLocale);
                SimpleDateFormat time4LongDateFormat;
                SimpleDateFormat time4ShortDateFormat;
                SimpleDateFormat time4CurrentDayFormat;
                SimpleDateFormat time4OtherDayFormat;
                SimpleDateFormat time4DefaultFormat;
                // For 21:58 on 1 September in an English locale, the short pattern gives "Sep 01
                // 21:58" in this case and "Sep 01 9:58 PM" in the 12-hour case.
                if(is24Hour){
                    time4LongDateFormat = new SimpleDateFormat("MMM dd yyyy H:mm", defLocale);
                    time4ShortDateFormat = new SimpleDateFormat("MMM dd H:mm", defLocale); // Sep 01 21:58
                    time4CurrentDayFormat = new SimpleDateFormat("a H:mm", defLocale);
                    time4OtherDayFormat = new SimpleDateFormat("a H:mm (MMM dd)", defLocale);
                    time4DefaultFormat = new SimpleDateFormat("H:mm", defLocale); // 16:48

                }else {
                    time4LongDateFormat = new SimpleDateFormat("MMM dd yyyy h:mm a", defLocale);
                    time4ShortDateFormat = new SimpleDateFormat("MMM dd h:mm a", defLocale);  // Sep 01 9:58PM
                    time4CurrentDayFormat = new SimpleDateFormat("a h:mm", defLocale);
                    time4OtherDayFormat = new SimpleDateFormat("h:mm a (MMM dd)", defLocale);
                    time4DefaultFormat = new SimpleDateFormat("h:mm", defLocale); // 4:48
                }
                SimpleDateFormat amPmFormat = new SimpleDateFormat("a", defLocale); // AM PM
                SimpleDateFormat monthNameFormat = new SimpleDateFormat("MMM", defLocale); // Apr etc
                SimpleDateFormat recentFormat = (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT, defLocale);
                // Strips the year field and any non-letter characters around it from the locale's
                // short date pattern: "M/d/yy" becomes "M/d" and "dd.MM.yy" becomes "dd.MM".
                recentFormat.applyPattern(recentFormat.toPattern().replaceAll("[^\\p{Alpha}]*y+[^\\p{Alpha}]*", "")); // remove year
                SimpleDateFormat shortWeekdayFormat = new SimpleDateFormat("E", defLocale); // weekday
            }
        }
    }
}
