/*
 * Dialog button listener that holds a context and, on click, builds an application-details
 * settings intent aimed at the app's own package and starts it from that context.
 */
package info.selmevia.expenseManager;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Opens this app's page in the system settings, where a permission the user refused for good can
 * still be granted. Only the positive button does so.
 */
class AppSettingsListener implements DialogInterface.OnClickListener {
    final Context context;

    AppSettingsListener(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // The details screen expects its target as a package: URI built from the package name.
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
            context.startActivity(intent);
        }
    }
}
