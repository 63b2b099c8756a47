/*
 * Dialog button listener that performs no action for any button; it only keeps a MainActivity
 * reference.
 */
package info.selmevia.expenseManager;

import android.content.DialogInterface;

class EmptyDialogClickListener2 implements DialogInterface.OnClickListener {
	final MainActivity activity;

	EmptyDialogClickListener2(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
