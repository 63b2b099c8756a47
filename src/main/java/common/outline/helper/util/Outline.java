package common.outline.helper.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Small helpers that callers share: a toast of a string resource and a StringBuilder start.
 */
public class Outline {
    public static StringBuilder newBuilder(String text) {
        return new StringBuilder(text);
    }

    /**
     * Shows the string resId for the given duration (Toast.LENGTH_SHORT or LENGTH_LONG).
     */
    public static void showToast(Context context, int resId, Context unused, int duration) {
        Toast.makeText(context, resId, duration).show();
    }
}
