/*
 * Checks CalculatorActivity's arithmetic and its equals-then-done key. Each test writes the
 * tax-rate preference and starts the activity with a starting value and the "$" symbol. It then
 * presses buttons by id and reads the txtNumber display. The first equals press evaluates the
 * expression, and a second press returns the amount as the activity result.
 */
package info.selmevia.expenseManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ToolsCalculatorTest {

    @Before
    public void newProcess() throws Exception {
        // AppPreferences keeps the context it first got, and each test has a new application.
        Field instance = AppPreferences.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The field is static, so both the receiver and the value are null; the next
        // AppPreferences use builds a fresh instance on this test's application.
        instance.set(null, null);
    }

    /**
     * commit() writes synchronously, so the rate is already stored when the activity's onCreate
     * reads it.
     */
    private CalculatorActivity start(String value, String taxRate) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("sp_sale_tax_rate_str", taxRate).commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CalculatorActivity.class)
                .putExtra("value", value).putExtra("symbol", "$");
        return Robolectric.buildActivity(CalculatorActivity.class, intent).setup().get();
    }

    private static void press(Activity activity, int... ids) {
        for (int id : ids) {
            activity.findViewById(id).performClick();
            // The main looper is idled after every click, so each key's posted update lands before
            // the next key.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static String display(Activity activity) {
        return ((TextView) activity.findViewById(R.id.txtNumber)).getText().toString();
    }

    @Test
    public void evaluatesTheExpressionThenReturnsTheAmount() {
        CalculatorActivity activity = start("0", "0");
        press(activity, R.id.btn1, R.id.btn2, R.id.btnAdd, R.id.btn6, R.id.btnDivide, R.id.btn4);
        // The display shows the expression as typed, with the division sign in place of "/".
        assertEquals("12+6\u00F74", display(activity));

        press(activity, R.id.btnEqual);
        // Division comes before addition: 6÷4 = 1.5, and 12 + 1.5 = 13.5.
        assertEquals("13.5", display(activity));
        assertFalse(activity.isFinishing());

        // With a plain result on the display, equals now acts as done: it returns "13.5" as the
        // string extra "amount" and finishes.
        press(activity, R.id.btnEqual);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("13.5", shadowOf(activity).getResultIntent().getStringExtra("amount"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void negativeResultIsRefusedAndTheButtonReadsEquals() {
        CalculatorActivity activity = start("0", "0");
        Button equal = activity.findViewById(R.id.btnEqual);
        press(activity, R.id.btn5);
        // The key reads done while the display holds a plain number and switches to "=" once an
        // operator is pending.
        assertEquals(activity.getString(R.string.done), equal.getText().toString());
        press(activity, R.id.btnSubstract, R.id.btn8);
        assertEquals("=", equal.getText().toString());

        press(activity, R.id.btnEqual);
        // 5 − 8 would give −3, so the expression stays on the display and the action-bar title
        // shows the refusal.
        assertEquals("5\u22128", display(activity));
        assertEquals(activity.getString(R.string.negative_not_allow), activity.getSupportActionBar().getTitle().toString());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void minusOnZeroThenMultiplyKeepsTheMinus() {
        CalculatorActivity activity = start("0", "0");
        press(activity, R.id.btnSubstract, R.id.btnMultiple);
        // On a lone minus, the multiply key is dropped rather than replacing it.
        assertEquals("\u2212", display(activity));
    }

    @Test
    public void taxKeyAppliesTheRateFromSettings() {
        CalculatorActivity activity = start("100", "5");
        Button tax = activity.findViewById(R.id.btnTax);
        // The key's label shows the rate read from the settings.
        assertEquals(activity.getString(R.string.apply_tax) + " (5%)", tax.getText().toString());

        press(activity, R.id.btnTax);
        // 100 plus 5% gives 105, shown without decimals.
        assertEquals("105", display(activity));
    }

    @Test
    public void taxKeyWithoutRateLeavesTheAmount() {
        CalculatorActivity activity = start("100", "0");
        press(activity, R.id.btnTax);
        // With a rate of "0", the tax key leaves 100 as it was.
        assertEquals("100", display(activity));
    }
}
