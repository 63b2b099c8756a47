/*
 * Dialog click handler for a MainActivity dialog button that ignores the click entirely.
 */
package info.selmevia.expenseManager;

import android.content.DialogInterface;

class NoOpDialogClickListener implements DialogInterface.OnClickListener {
  final MainActivity activity;

  NoOpDialogClickListener(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // no op
  }
}
