/*
 * Copies the text of ChequeNumberActivity's englishText view to the system clipboard, labelled
 * "english", when the view is clicked, and confirms with a short toast. Any failure is printed
 * rather than thrown.
 */
package info.selmevia.expenseManager;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

class CopyTextClickListener2 implements View.OnClickListener {
  final ChequeNumberActivity activity;

  CopyTextClickListener2(ChequeNumberActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View view) {
    try {
      String englishText = activity.englishText.getText().toString();
      // A text of exactly "-" is skipped, so neither the clipboard nor the toast changes.
      if(!englishText.equals("-")) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("english", englishText);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(activity, activity.getString(R.string.text_copied), Toast.LENGTH_SHORT).show();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

}
