/*
 * Dialog handler that asks for the given permissions only when the positive button is pressed.
 * Other buttons do nothing, and the result reaches the activity's onRequestPermissionsResult with
 * the stored request code.
 */
package info.selmevia.expenseManager;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;

class PermissionRequestListener implements DialogInterface.OnClickListener {
    final Activity activity;
    final String[] permissions;
    final int requestCode;

    PermissionRequestListener(Activity activity, String[] permissions, int requestCode) {
        this.activity = activity;
        this.permissions = permissions;
        this.requestCode = requestCode;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        if (i == DialogInterface.BUTTON_POSITIVE) {
            ActivityCompat.requestPermissions(this.activity, this.permissions, this.requestCode);
        }
    }
}
