package info.selmevia.expenseManager;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;

/**
 * Dialog button handler that starts the system permission request for the stored permissions.
 */
class PermissionRequestListener implements DialogInterface.OnClickListener {
    final Activity activity;
    final String[] permissions;
    final int requestCode;

    PermissionRequestListener(Activity activity, String[] strArr, int i) {
        this.activity = activity;
        this.permissions = strArr;
        this.requestCode = i;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialogInterface, int i) {
        // Only the positive button triggers the request; any other button just lets the dialog
        // close. The result comes back to the activity under requestCode.
        if (i == DialogInterface.BUTTON_POSITIVE) {
            ActivityCompat.requestPermissions(this.activity, this.permissions, this.requestCode);
        }
    }
}
