/*
 * Validates a percentage setting before it is stored and shows the accepted value as the
 * preference summary. Empty input is accepted with summary "-". Numeric text is accepted with its
 * formatted value plus "%". Anything else is rejected, so the old value stays. When
 * AppPreferenceActivity.skipValidation is true, every change passes unchecked, and any error is
 * printed and rejects the change.
 */
package info.selmevia.expenseManager;

import androidx.preference.Preference;

class PercentPreferenceListener implements Preference.OnPreferenceChangeListener
{
    final Preference preference;
    
    PercentPreferenceListener(AppPreferenceActivity.PrefsFragment appPreferenceFragment, Preference preference)
    {
        this.preference = preference;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue)
    {
        if(AppPreferenceActivity.skipValidation==true)
            return true;

        try
        {
            String value = newValue.toString();

            if (value != null && !newValue.equals(""))
            {
                boolean matchesNumber = false;

                // The pattern allows an optional minus and an optional fraction with digits on
                // both sides of the dot: "12.5" and "-3" pass, while ".5", "5." and "1e3" are
                // rejected.
                matchesNumber = value.matches("-?\\d+(\\.\\d+)?");

                if (matchesNumber)
                {
                    boolean isNum = false;
                    float num = 0;
                    try
                    {
                        num = Float.parseFloat(value);
                        isNum = true;
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        isNum = false;
                    }

                    if (isNum)
                    {
                        String newVal = AppUtils.formatNumber(value);

                        this.preference.setSummary(newVal + "%");
                        return true;
                    }
                }

                return false;
            }
            else
            {
                // Clearing the field is allowed and shown as "-".
                this.preference.setSummary("-");
                return true;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }
}
