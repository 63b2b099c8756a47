/*
 * Reacts to every settings change. It marks holiday or colour-scheme changes in static flags on
 * AppPreferenceActivity, reloads AppPreferences, and sets the activity result to RESULT_OK so the
 * caller can tell that settings changed.
 */
package info.selmevia.expenseManager;

import android.app.Activity;
import android.content.SharedPreferences;

class PreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener
{
    final AppPreferenceActivity activity;

    PreferenceChangeListener(AppPreferenceActivity host) {
        activity = host;
    }

    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
        if (key.equals("sp_public_holiday_index")) {
            AppPreferenceActivity.holidayChanged = true;
        }

        if (key.equals("sp_color_scheme_index")) {
            AppPreferenceActivity.colorSchemeChanged = true;
        }

        AppPreferences.getInstance(AppPreferenceActivity.appContext).loadPreferences();
        activity.setResult(Activity.RESULT_OK);
    }
}
