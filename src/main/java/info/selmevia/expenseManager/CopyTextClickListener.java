/*
 * Copies the activity's chineseText field to the clipboard as plain text labelled "chinese" and
 * confirms with a short toast. A field showing "-" is not copied. Any failure, such as a missing
 * clipboard service, is printed and the click does nothing.
 */
package info.selmevia.expenseManager;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

class CopyTextClickListener implements View.OnClickListener {
	final ChequeNumberActivity activity;

	CopyTextClickListener(ChequeNumberActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		try {
			String text = this.activity.chineseText.getText().toString();
			if (!text.equals("-")) {
				ClipboardManager clipboard = (ClipboardManager) this.activity.getSystemService(
					Context.CLIPBOARD_SERVICE);
				ClipData clip = ClipData.newPlainText("chinese", text);
				clipboard.setPrimaryClip(clip);
				Toast.makeText(this.activity, this.activity.getString(R.string.text_copied), Toast.LENGTH_SHORT)
																		 .show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
