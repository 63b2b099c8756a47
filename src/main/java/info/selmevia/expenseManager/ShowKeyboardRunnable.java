/*
 * Toggles the soft keyboard with SHOW_FORCED for an activity; validateBirthDateFields posts it
 * with a delay after focusing the month field.
 */
package info.selmevia.expenseManager;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

class ShowKeyboardRunnable implements Runnable
{
    final Context context;

    ShowKeyboardRunnable(Context context) {
        this.context = context;
    }

    public void run() {
        try
        {
            // Does nothing when the context is not an Activity or the activity is finishing.
            // toggleSoftInput flips the keyboard state, so it would hide a keyboard that is
            // already shown. Exceptions are printed and swallowed.
            if (context instanceof Activity && !((Activity) context).isFinishing()) {
                if (this.context != null)
                {
                    try
                    {
                        ((InputMethodManager) this.context.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }
}
