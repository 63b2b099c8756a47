/*
 * Checks ChequeNumberActivity, which turns a keyed amount into grouped numerals plus English and
 * Chinese wording, and copies either wording to the clipboard when it is tapped. Each test stores
 * a holiday-index preference before the activity starts; the first test expects index "1" to show
 * the symbol "HK$". Keys are clicked in a batch, and the main looper is idled once afterwards, so
 * the assertions see only the final state.
 */
package info.selmevia.expenseManager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ToolsChequeTest {

    @Before
    public void newProcess() throws Exception {
        // AppPreferences keeps the context it first got, and each test has a new application.
        Field instance = AppPreferences.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The field is static, so both the receiver and the value are null; the next
        // AppPreferences use builds a fresh instance on this test's application.
        instance.set(null, null);
    }

    private ChequeNumberActivity start(String holidayIndex) {
        // commit() writes synchronously, so onCreate reads the index just stored.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("sp_public_holiday_index", holidayIndex).commit();
        return Robolectric.buildActivity(ChequeNumberActivity.class).setup().get();
    }

    private static void press(ChequeNumberActivity activity, int... ids) {
        for (int id : ids) {
            activity.findViewById(id).performClick();
        }
        // A single idle after the whole batch means the intermediate states of the keys are never
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(ChequeNumberActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void amountInWordsAndNumeralsIsCopied() {
        ChequeNumberActivity activity = start("1");
        assertEquals("HK$", text(activity, R.id.tvSymbol));
        press(activity, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5, R.id.btnDot, R.id.btn0, R.id.btn5);
        // 12345.05 is shown grouped with a comma, and the English line names both dollars and
        // cents.
        assertEquals("12,345.05", text(activity, R.id.txtNumber));
        assertEquals("Twelve Thousand Three Hundred Forty-five Dollars and Five Cents Only", text(activity, R.id.tvEnglish));
        assertEquals("壹萬貳仟叁佰肆拾伍元伍分", text(activity, R.id.tvChinese));

        // Tapping the Chinese line must put exactly its text on the clipboard and show the copied
        // toast.
        press(activity, R.id.tvChinese);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("壹萬貳仟叁佰肆拾伍元伍分", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(activity.getString(R.string.text_copied), ShadowToast.getTextOfLatestToast());
        // Tapping the English line replaces the clip with the English text.
        press(activity, R.id.tvEnglish);
        assertEquals(text(activity, R.id.tvEnglish), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void keysBackDoubleZeroAndClear() {
        ChequeNumberActivity activity = start("6");
        // Back removes the last digit, 1234 becomes 123, and with no decimal part the English line
        // carries no cents.
        press(activity, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btnBack);
        assertEquals("123", text(activity, R.id.txtNumber));
        assertEquals("One Hundred Twenty-three Only", text(activity, R.id.tvEnglish));

        // Dot followed by the double-zero key gives two decimals, 123.00.
        press(activity, R.id.btnDot, R.id.btn00);
        assertEquals("123.00", text(activity, R.id.txtNumber));
        assertEquals("壹佰貳拾叁元整", text(activity, R.id.tvChinese));

        // Clear then dot leaves "0.", and a zero amount shows "-" on both word lines.
        press(activity, R.id.btnClear, R.id.btnDot);
        assertEquals("0.", text(activity, R.id.txtNumber));
        assertEquals("-", text(activity, R.id.tvEnglish));
        assertEquals("-", text(activity, R.id.tvChinese));
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void simplifiedChineseLocaleShowsTraditionalCharacters() {
        ChequeNumberActivity activity = start("3");
        press(activity, R.id.btn3);
        assertEquals("叄元整", text(activity, R.id.tvChinese));
    }
}
