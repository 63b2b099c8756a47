/*
 * Keeps the app's settings in public static fields backed by the default SharedPreferences,
 * reached through one lazily created instance. loadPreferences copies every stored value into the
 * fields, using each field's current value as the fallback, then sets the Chinese and Japanese
 * locale flags and may pick a default public holiday entry. Each setter writes its key with a
 * synchronous commit and then updates the matching field, so field and storage agree after a set.
 * The holiday default needs AppData.holidayRegionList to be non-empty; otherwise it is tried again
 * on a later load.
 */
package info.selmevia.expenseManager;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import java.util.Locale;

public class AppPreferences {
    /**
     * Set by the constructor to the application context; the setters, the save helpers and
     * applyCountryHoliday all use it through getInstance.
     */
    private static Context appContext = null;
    private static AppPreferences instance = null;
    /**
     * Each public static field caches one stored setting, and its initial value is the fallback
     * loadPreferences uses when the key has never been written.
     */
    public static boolean firstLaunch = true;
    public static boolean buyRemoveAd = false;
    public static boolean buyPatternLock = false;
    public static boolean buyAutobackup = false;
    public static boolean askRate = true;
    public static String accountName = "";
    public static boolean useLockPattern = false;
    public static int lockUpdateValue = 0;
    public static boolean chineseLocale = false;
    public static boolean japaneseLocale = false;
    public static int sortingIndex = 0;
    public static int onHour = 20;
    public static int onMin = 0;
    public static boolean alarmReminder = false;
    public static boolean notShowCalendar = true;
    public static int lastMainPageMode = 1;
    public static int lineListMode = 0;
    public static int colorSchemeIndex = 0;
    public static int balanceDateFilterIndex = 0;
    public static int periodStartDay = 1;
    public static boolean requireShowHelp = true;

    public static int publicHolidayIndex = 0;
    public static String saleTaxRate = "0";
    public static boolean askLocationChineseLocale = true;
    public static boolean askLocationSpecialLocale = false;
    public static boolean autoBackup = false;
    public static String lastBackupDbMd5 = "";
    public static long lastAutobackTs = 0;
    public static boolean transSortingAsc = true;
    public static int transSortingIndex = 0;
    public static boolean outsideEea = true;
    /**
     * Long.MAX_VALUE marks "no birthdate recorded"; hasAgeCheckBirthdate tests for exactly this
     * value.
     */
    public static long ageCheckBirthdateTimestamp = Long.MAX_VALUE;
    /**
     * Set only in memory when a locale-based holiday default is applied; no method here writes it
     * to preferences, so it describes the current process only.
     */
    public static boolean localeDefaultApplied = false;
    // When set, MainActivity starts without the consent check.
    public static boolean skipConsentCheck = false;

    public static int themeIndex = 1;
    public static int showModeIndex = 0;

    /**
     * Taken from the first context passed to getInstance; the getters read through it while the
     * setters reopen the same default preferences file via appContext.
     */
    private SharedPreferences preferences;

    /**
     * True for exactly five publicHolidayIndex values and false for every other index, including
     * the unset value 0.
     */
    public static boolean isSpecialHolidayIndex() {
        return publicHolidayIndex == 15
                || publicHolidayIndex == 6
                || publicHolidayIndex == 20
                || publicHolidayIndex == 2
                || publicHolidayIndex == 41;
    }

    public static boolean hasAgeCheckBirthdate() {
        return ageCheckBirthdateTimestamp != Long.MAX_VALUE;
    }

    private AppPreferences(Context context) {
        appContext = context.getApplicationContext();
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Only the first call builds the instance; later calls ignore their context argument and
     * return the same object.
     */
    public static AppPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new AppPreferences(context);
        }
        return instance;
    }

    // Picks a default public holiday entry from the device country when none has been chosen yet.
    private void applyCountryHoliday() {
        // Runs only when the UI language is neither Chinese nor Japanese, the ask flag is still
        // set and no holiday index has been chosen (0).
        if (!chineseLocale && !japaneseLocale && askLocationChineseLocale && publicHolidayIndex == 0) {
            String countryCode = Locale.getDefault().getCountry().toLowerCase(Locale.US);
            // Returning here leaves askLocationChineseLocale set, so the lookup is attempted again
            // on the next loadPreferences call.
            if (AppData.holidayRegionList.size() == 0) {
                return;
            }
            // Three countries are looked up under fixed region codes instead of the country code.
            // The lookup compares each entry's account field case-insensitively and stores the
            // entry's amount as the holiday index.
            if (countryCode.equals("au")) {
                int index = 0;
                while (index != AppData.holidayRegionList.size()) {
                    TransactionData transactionData = AppData.holidayRegionList.get(index);
                    if (transactionData.account.toLowerCase(Locale.US).equals("au_atc")) {
                        AppPreferences.getInstance(appContext).setPublicHolidayIndex(transactionData.amount);
                        // The special-locale flag changes only when a matching entry is found.
                        AppPreferences.getInstance(appContext).setAskLocationSpecialLocale(true);
                        localeDefaultApplied = true;
                        break;
                    }
                    index++;
                }
                // The ask flag is cleared whether or not a match was found, so the lookup runs at
                // most once per non-empty region list.
                AppPreferences.getInstance(appContext).setAskLocationChineseLocale(false);
            } else if (countryCode.equals("ie")) {
                int index = 0;
                while (index != AppData.holidayRegionList.size()) {
                    TransactionData transactionData = AppData.holidayRegionList.get(index);
                    if (transactionData.account.toLowerCase(Locale.US).equals("ir")) {
                        AppPreferences.getInstance(appContext).setPublicHolidayIndex(transactionData.amount);
                        AppPreferences.getInstance(appContext).setAskLocationSpecialLocale(false);
                        localeDefaultApplied = true;
                        break;
                    }
                    index++;
                }
                AppPreferences.getInstance(appContext).setAskLocationChineseLocale(false);
            } else if (countryCode.equals("gb") || countryCode.equals("uk")) {
                int index = 0;
                while (index != AppData.holidayRegionList.size()) {
                    TransactionData transactionData = AppData.holidayRegionList.get(index);
                    if (transactionData.account.toLowerCase(Locale.US).equals("uk1")) {
                        AppPreferences.getInstance(appContext).setPublicHolidayIndex(transactionData.amount);
                        AppPreferences.getInstance(appContext).setAskLocationSpecialLocale(true);
                        localeDefaultApplied = true;
                        break;
                    }
                    index++;
                }
                AppPreferences.getInstance(appContext).setAskLocationChineseLocale(false);
            } else {
                // Other countries match the lowercased country code directly. For example, a
                // device country of "US" becomes "us" and selects the entry whose account is "us"
                // in any case.
                int index = 0;
                while (index != AppData.holidayRegionList.size()) {
                    TransactionData transactionData = AppData.holidayRegionList.get(index);
                    if (transactionData.account.toLowerCase(Locale.US).equals(countryCode)) {
                        AppPreferences.getInstance(appContext).setPublicHolidayIndex(transactionData.amount);
                        localeDefaultApplied = true;
                        break;
                    }
                    index++;
                }
                AppPreferences.getInstance(appContext).setAskLocationChineseLocale(false);
                // Unlike the three fixed-code branches, this one clears the special-locale flag
                // even when no entry matched.
                AppPreferences.getInstance(appContext).setAskLocationSpecialLocale(false);
            }
        }
    }

    public void setLastAutobackTs(final long value) {
        // commit writes synchronously before the field is updated; its boolean result is not
        // checked.
        PreferenceManager.getDefaultSharedPreferences(appContext).edit().putLong("sp_last_autoback_ts_num", value).commit();
        lastAutobackTs = value;
    }

    public void setLastBackupDbMd5(String value) {
        saveString(appContext, "sp_last_backup_db_md5", value);
        lastBackupDbMd5 = value;
    }

    public void setLastMainPageMode(int value) {
        saveInt(appContext, "sp_last_main_page_mode_num", value);
        lastMainPageMode = value;
    }

    public void setLineListMode(int value) {
        // Stored as a string because loadPreferences reads it with getString and parseInt. Writing
        // it with saveInt would make that getString call throw ClassCastException.
        saveString(appContext, "sp_line_list_mode_num", String.valueOf(value));
        lineListMode = value;
    }

    public void setLockUpdateValue(int value) {
        saveInt(appContext, "sp_lock_update_value", value);
        lockUpdateValue = value;
    }

    public void setOnHour(int value) {
        saveInt(appContext, "sp_on_hour_value", value);
        onHour = value;
    }

    public void setOnMin(int value) {
        saveInt(appContext, "sp_on_min_value", value);
        onMin = value;
    }

    public void setOutsideEea(boolean value) {
        saveBoolean(appContext, "sp_outside_eea", value);
        outsideEea = value;
    }

    public void setPeriodStartDay(int value) {
        saveInt(appContext, "sp_period_start_day_num", value);
        periodStartDay = value;
    }

    public void setPublicHolidayIndex(int value) {
        // The index is also stored as a string, matching the parseInt read in loadPreferences; if
        // the save throws, the cached index falls back to 0.
        try {
            saveString(appContext, "sp_public_holiday_index", String.valueOf(value));
            publicHolidayIndex = value;
        } catch (Exception e) {
            e.printStackTrace();
            publicHolidayIndex = 0;
        }
    }

    public void setRequireShowHelp(boolean value) {
        saveBoolean(appContext, "sp_require_show_help", value);
        requireShowHelp = value;
    }

    public void setSaleTaxRate(String value) {
        saveString(appContext, "sp_sale_tax_rate_str", value);
        saleTaxRate = value;
    }

    public void setThemeIndex(int value) {
        saveInt(appContext, "sp_theme_index", value);
        themeIndex = value;
    }

    public void setTransSortingAsc(boolean value) {
        saveBoolean(appContext, "sp_trans_sorting_asc", value);
        transSortingAsc = value;
    }

    public void setTransSortingIndex(int value) {
        saveInt(appContext, "sp_trans_sorting_index", value);
        transSortingIndex = value;
    }

    public String getAccountName() {
        // Returns the stored value, or the cached field when the key is absent.
        return preferences.getString("sp_account_name", accountName);
    }

    public int getColorSchemeIndex() {
        // Parses a string-stored value; a non-numeric stored string throws NumberFormatException,
        // which is not caught here.
        return Integer.parseInt(preferences.getString("sp_color_scheme_index", String.valueOf(colorSchemeIndex)));
    }

    public int getLastMainPageMode() {
        return preferences.getInt("sp_last_main_page_mode_num", lastMainPageMode);
    }

    public int getOnHour() {
        return preferences.getInt("sp_on_hour_value", onHour);
    }

    public int getOnMin() {
        return preferences.getInt("sp_on_min_value", onMin);
    }

    public int getThemeIndex() {
        return preferences.getInt("sp_theme_index", themeIndex);
    }

    public void loadPreferences() {
        int holidayIndex;
        // Runs before any read so that keys declared in pref_main get their XML defaults. With
        // readAgain false, those defaults are applied only if they have not been applied before.
        PreferenceManager.setDefaultValues(appContext, R.xml.pref_main, false);
        themeIndex = getThemeIndex();
        firstLaunch = preferences.getBoolean("sp_first_launch", firstLaunch);
        buyRemoveAd = preferences.getBoolean("sp_buy_remove_ad", buyRemoveAd);
        buyPatternLock = preferences.getBoolean("sp_buy_pattern_lock", buyPatternLock);
        buyAutobackup = preferences.getBoolean("sp_buy_autobackup", buyAutobackup);
        askRate = preferences.getBoolean("sp_ask_rate", askRate);
        showModeIndex = preferences.getInt("sp_show_mode_index", showModeIndex);
        accountName = getAccountName();
        useLockPattern = preferences.getBoolean("sp_use_lock_pattern", useLockPattern);
        lockUpdateValue = preferences.getInt("sp_lock_update_value", lockUpdateValue);
        try {
            // Only the language of the current resource configuration decides the two flags; any
            // failure clears both.
            String language = appContext.getResources().getConfiguration().locale.getLanguage().toString();
            if (language.equals("zh")) {
                chineseLocale = true;
                japaneseLocale = false;
            } else if (language.equals("ja")) {
                chineseLocale = false;
                japaneseLocale = true;
            } else {
                chineseLocale = false;
                japaneseLocale = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            chineseLocale = false;
            japaneseLocale = false;
        }
        sortingIndex = preferences.getInt("sp_sorting_index", sortingIndex);
        onHour = getOnHour();
        onMin = getOnMin();
        alarmReminder = preferences.getBoolean("sp_alarm_reminder", alarmReminder);
        notShowCalendar = preferences.getBoolean("sp_not_show_calendar", notShowCalendar);
        lastMainPageMode = preferences.getInt("sp_last_main_page_mode_num", lastMainPageMode);
        // These two ints are stored as strings and parsed; a non-numeric value throws here, unlike
        // the holiday index below.
        lineListMode = Integer.parseInt(preferences.getString("sp_line_list_mode_num", String.valueOf(lineListMode)));
        colorSchemeIndex = Integer.parseInt(preferences.getString("sp_color_scheme_index", String.valueOf(colorSchemeIndex)));
        balanceDateFilterIndex = preferences.getInt("sp_balance_date_filter_index", balanceDateFilterIndex);
        periodStartDay = preferences.getInt("sp_period_start_day_num", periodStartDay);
        requireShowHelp = preferences.getBoolean("sp_require_show_help", requireShowHelp);
        try {
            // A non-numeric stored holiday index falls back to 0, which counts as "not chosen" for
            // the default logic below.
            holidayIndex = Integer.parseInt(preferences.getString("sp_public_holiday_index", String.valueOf(publicHolidayIndex)));
        } catch (NumberFormatException e) {
            e.printStackTrace();
            holidayIndex = 0;
        }
        publicHolidayIndex = holidayIndex;
        saleTaxRate = preferences.getString("sp_sale_tax_rate_str", saleTaxRate);
        askLocationChineseLocale = preferences.getBoolean("sp_ask_location_chinese_locale", askLocationChineseLocale);
        askLocationSpecialLocale = preferences.getBoolean("sp_ask_location_special_locale", askLocationSpecialLocale);
        autoBackup = preferences.getBoolean("sp_auto_backup", autoBackup);
        lastBackupDbMd5 = preferences.getString("sp_last_backup_db_md5", lastBackupDbMd5);
        lastAutobackTs = preferences.getLong("sp_last_autoback_ts_num", lastAutobackTs);
        transSortingAsc = preferences.getBoolean("sp_trans_sorting_asc", transSortingAsc);
        transSortingIndex = preferences.getInt("sp_trans_sorting_index", transSortingIndex);
        outsideEea = preferences.getBoolean("sp_outside_eea", outsideEea);
        ageCheckBirthdateTimestamp = preferences.getLong("sp_age_check_birthdate_timestamp_num", ageCheckBirthdateTimestamp);
        // A Japanese UI never reaches the country lookup. If the ask flag is still set and the
        // index is 0, index 7 is stored and the flag cleared, so a second load keeps 7 and skips
        // this block.
        boolean japanese = japaneseLocale;
        if (japanese) {
            if (japanese && askLocationChineseLocale && publicHolidayIndex == 0) {
                AppPreferences.getInstance(appContext).setAskLocationChineseLocale(false);
                AppPreferences.getInstance(appContext).setPublicHolidayIndex(7);
                localeDefaultApplied = true;
                return;
            }
            return;
        }
        // Every field is loaded by this point, so an exception during the holiday lookup is logged
        // without losing any of them.
        try {
            applyCountryHoliday();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setAccountName(String value) {
        saveString(appContext, "sp_account_name", value);
        accountName = value;
    }

    public void setAgeCheckBirthdateTimestamp(final long value) {
        PreferenceManager.getDefaultSharedPreferences(appContext).edit().putLong("sp_age_check_birthdate_timestamp_num", value).commit();
        ageCheckBirthdateTimestamp = value;
    }

    public void setAskLocationChineseLocale(boolean value) {
        saveBoolean(appContext, "sp_ask_location_chinese_locale", value);
        askLocationChineseLocale = value;
    }

    public void setAskLocationSpecialLocale(boolean value) {
        saveBoolean(appContext, "sp_ask_location_special_locale", value);
        askLocationSpecialLocale = value;
    }

    public void setAskRate(boolean value) {
        saveBoolean(appContext, "sp_ask_rate", value);
        askRate = value;
    }

    public void setAutoBackup(boolean value) {
        saveBoolean(appContext, "sp_auto_backup", value);
        autoBackup = value;
    }

    public void setBalanceDateFilterIndex(int value) {
        saveInt(appContext, "sp_balance_date_filter_index", value);
        balanceDateFilterIndex = value;
    }

    public void setBuyAutobackup(boolean z) {
        saveBoolean(appContext, "sp_buy_autobackup", z);
        buyAutobackup = z;
    }

    public void setBuyPatternLock(boolean z) {
        saveBoolean(appContext, "sp_buy_pattern_lock", z);
        buyPatternLock = z;
    }

    public void setBuyRemoveAd(boolean z) {
        saveBoolean(appContext, "sp_buy_remove_ad", z);
        buyRemoveAd = z;
    }

    public void setFirstLaunch(boolean value) {
        saveBoolean(appContext, "sp_first_launch", value);
        firstLaunch = value;
    }

    /**
     * Each helper writes one key with a synchronous commit and ignores the result; callers update
     * their cached field afterwards.
     */
    public static void saveBoolean(Context context, final String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).commit();
    }

    public static void saveInt(Context context, final String key, int value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).commit();
    }

    public static void saveString(Context context, final String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).commit();
    }
}
