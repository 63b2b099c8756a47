/*
 * Settings screen that hosts a preference fragment over pref_main and watches the default shared
 * preferences while it is open. A PreferenceChangeListener registered in onCreate records which
 * kinds of setting changed, and onPause copies those records into the static flags read after the
 * screen closes and reschedules the reminder. The fragment fills the holiday-region list at
 * runtime, wires the tax, reminder-time and lock rows to their handlers, and pauses, resumes and
 * destroys the ad row along with itself. State shared with the rest of the app lives in public
 * static fields, so a second instance would overwrite the first one's flags.
 */
package info.selmevia.expenseManager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.android.lock.AppLockManager;

/**
 * The settings screen, built from pref_main. MainActivity opens it with request 7 and, on return,
 * reads restartRequired (holidays must be reloaded) and refreshRequired (the screen must be
 * redrawn).
 */
public class AppPreferenceActivity extends AppCompatActivity {
    // Set by PreferenceChangeListener while the screen is open.
    public static boolean holidayChanged = false;
    /**
     * Cleared in onCreate together with holidayChanged, so each visit starts with no recorded
     * change, and copied into refreshRequired in onPause.
     */
    public static boolean colorSchemeChanged = false;
    /**
     * restartRequired and refreshRequired are not cleared in onCreate; every pause overwrites them
     * from the two change flags.
     */
    public static boolean restartRequired = false;
    public static boolean refreshRequired = false;
    public static boolean skipValidation = false;
    /**
     * The application context rather than the activity, so this static field does not keep the
     * screen alive after it is destroyed.
     */
    public static Context appContext;

    /**
     * Kept in a field for the whole time it is registered, because SharedPreferences holds
     * registered listeners only weakly and a listener referenced nowhere else could be collected.
     */
    private PreferenceChangeListener preferenceChangeListener;

    /**
     * Loads the changed settings and the holidays of the region now chosen. Runs off the UI
     * thread.
     */
    public static void reloadPreferences(Context context) {
        AppPreferences.getInstance(context).loadPreferences();
        LunarCalendar.refreshHolidays(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.applyThemeToActivity(this, this);
        appContext = getApplicationContext();
        // Both change flags are cleared before the listener is registered, so only changes made
        // during this visit count.
        holidayChanged = false;
        colorSchemeChanged = false;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        preferenceChangeListener = new PreferenceChangeListener(this);
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(preferenceChangeListener);

        // After a recreation the fragment manager restores the existing fragment, and adding
        // another here would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new PrefsFragment()).commit();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The flags PreferenceChangeListener sets become the ones MainActivity reads on return,
        // and the reminder alarm follows the switch and time chosen here.
        restartRequired = holidayChanged;
        refreshRequired = colorSchemeChanged;
        // Runs on every pause, not only on exit, so leaving for another app also applies the
        // current reminder settings.
        AppUtils.rescheduleReminder(this);
    }

    @Override
    protected void onDestroy() {
        // Matches the registration in onCreate, so the listener stops receiving changes once the
        // screen is gone.
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(preferenceChangeListener);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public static class PrefsFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.pref_main, rootKey);

            // The regions are the ones the start-up holiday picker offers, labelled the same way.
            ListPreference holidayPreference = findPreference("sp_public_holiday_index");
            String lang = getString(R.string.lang);
            // Entries and values are parallel arrays of the same length: row i shows the label
            // chosen below and stores String.valueOf of holiday i's amount.
            String[] items = new String[LunarCalendar.holidays.size()];
            String[] values = new String[LunarCalendar.holidays.size()];
            for (int i = 0; i != LunarCalendar.holidays.size(); ++i) {
                TransactionData holiday = LunarCalendar.holidays.get(i);
                // The two Chinese language strings are checked before the Japanese locale flag, so
                // a zh-cn or zh-hk language string wins even when that flag is set.
                if (lang.equals("zh-cn")) {
                    items[i] = holiday.category;
                } else if (lang.equals("zh-hk")) {
                    items[i] = holiday.note;
                } else if (AppPreferences.japaneseLocale) {
                    items[i] = holiday.date;
                } else {
                    items[i] = holiday.title;
                }
                values[i] = String.valueOf(holiday.amount);
            }
            holidayPreference.setEntries(items);
            holidayPreference.setEntryValues(values);

            Preference taxPreference = findPreference("sp_sale_tax_rate_str");
            PercentPreferenceListener percentListener = new PercentPreferenceListener(this, taxPreference);
            taxPreference.setOnPreferenceChangeListener(percentListener);
            // Called once directly with the stored rate, so the row gets the same handling as
            // after a user edit before any edit happens.
            percentListener.onPreferenceChange(taxPreference, AppPreferences.saleTaxRate);

            findPreference("reminder_time").setOnPreferenceClickListener(this);

            // The lock and the auto backup are sold in the store; their switches work once bought.
            Preference lockPreference = findPreference("sp_use_lock_pattern");
            // A disabled row cannot be toggled, so the lock handler below fires only once the
            // pattern lock has been bought.
            lockPreference.setEnabled(AppPreferences.buyPatternLock);
            lockPreference.setOnPreferenceChangeListener(this);
            // Only the purchase flag decides whether this row is enabled; no change listener is
            // attached to it here.
            findPreference("sp_auto_backup").setEnabled(AppPreferences.buyAutobackup);
        }

        @Override
        public void onResume() {
            super.onResume();
            ((AdPreference) findPreference("sp_ad")).resumeAd();
        }

        @Override
        public void onPause() {
            ((AdPreference) findPreference("sp_ad")).pauseAd();
            // The ad is paused before the fragment's own pause and destroyed before its own
            // destroy, but resumed only after super.onResume.
            super.onPause();
        }

        @Override
        public void onDestroy() {
            ((AdPreference) findPreference("sp_ad")).destroyAd();
            super.onDestroy();
        }

        /**
         * The lock switch: on records a pattern (LockActivity mode 1), off asks for the stored
         * pattern and then removes it (mode 3).
         */
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            Intent intent = new Intent(getActivity(), LockActivity.class);
            // This listener is attached only to the lock switch, whose new value arrives as a
            // Boolean.
            if ((Boolean) newValue) {
                intent.putExtra("ARG_LOCK_MODE", 1);
                startActivity(intent);
            } else if (AppLockManager.getInstance(getActivity()).getLockPattern() != null) {
                intent.putExtra("ARG_LOCK_MODE", 3);
                startActivity(intent);
            }
            // Always true, so the new switch value is saved at once, whether or not LockActivity
            // later completes.
            return true;
        }

        /**
         * The reminder time row opens the time dialog, which saves the hour and minute.
         */
        @Override
        public boolean onPreferenceClick(Preference preference) {
            new ReminderDialogFragment().show(getParentFragmentManager(), "reminder");
            return true;
        }
    }
}
