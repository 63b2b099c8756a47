/*
 * Robolectric tests of LockActivity's pattern pad in its three modes: recording (1), verifying (2)
 * and removing (3). They draw on the pad with synthetic touch events and read the message line.
 * They then check the stored pattern in AppLockManager and the static lockShown flag.
 * CalculatorActivity stands in for a screen that opens the verify mode on resume. Both
 * AppPreferences' singleton and lockShown are static, so newProcess clears them before every test
 * to keep one test's state out of the next.
 */
package info.selmevia.expenseManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import com.android.lock.AppLockManager;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ToolsLockTest {

    /**
     * Setting the private static "instance" to null through reflection makes AppPreferences start
     * over with this test's application. lockShown must start false because the verify part
     * expects the calculator to ask for the lock, and only sets it true by unlocking.
     */
    @Before
    public void newProcess() throws Exception {
        // AppPreferences keeps the context it first got, and each test has a new application.
        Field instance = AppPreferences.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        AppLockManager.lockShown = false;
    }

    /**
     * Mode 1 is sent by leaving ARG_LOCK_MODE out, so recording relies on LockActivity treating a
     * missing extra as mode 1. setup() runs create, start and resume before the activity is
     * returned.
     */
    private static LockActivity start(int mode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LockActivity.class);
        if (mode != 1) {
            intent.putExtra("ARG_LOCK_MODE", mode);
        }
        return Robolectric.buildActivity(LockActivity.class, intent).setup().get();
    }

    // Draws through the pad's dots, numbered 1 to 9 by rows.
    private static void draw(LockActivity activity, int... dots) {
        // Runs pending main-looper work first, so layout and fragment transactions are done and
        // the pad has the width and height that the coordinates below are scaled from.
        shadowOf(Looper.getMainLooper()).idle();
        // The content frame's first child is the page; on it child 0 is the message text (read by
        // message()) and child 1 is the pad.
        ViewGroup page = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.content)).getChildAt(0);
        View pad = page.getChildAt(1);
        long now = SystemClock.uptimeMillis();
        for (int i = 0; i < dots.length; i++) {
            // The first dot is a DOWN and each later one a MOVE, all with the same timestamp; UP
            // comes at the last dot, so a single dot gives DOWN then UP.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            // Aims at the centre of each dot's third of the pad. For dot 6, (6-1)%3 = 2 gives x =
            // width*5/6, and (6-1)/3 = 1 gives y = height*3/6, the middle row.
            float x = pad.getWidth() * ((dots[i] - 1) % 3 * 2 + 1) / 6f;
            float y = pad.getHeight() * ((dots[i] - 1) / 3 * 2 + 1) / 6f;
            pad.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
            if (i == dots.length - 1) {
                pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
        // Runs whatever the pad posted in response (message change, saving, finish) before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String message(LockActivity activity) {
        ViewGroup page = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.content)).getChildAt(0);
        return ((TextView) page.getChildAt(0)).getText().toString();
    }

    @Test
    public void recordVerifyAndRemoveAPattern() {
        LockActivity record = start(1);
        draw(record, 1, 2, 3, 6);
        // Saving goes through the menu item; the pattern is stored as the dot numbers in drawing
        // order, here "1236".
        shadowOf(record).clickMenuItem(R.id.action_save_lock);
        assertEquals(record.getString(R.string.msg_pattern_recorded), ShadowToast.getTextOfLatestToast());
        assertTrue(record.isFinishing());
        assertEquals("1236", AppLockManager.getInstance(record).getLockPattern());

        // With the lock on, a screen that checks it opens the verify mode on resume.
        PreferenceManager.getDefaultSharedPreferences(record).edit().putBoolean("sp_use_lock_pattern", true).commit();
        Intent calculator = new Intent(record, CalculatorActivity.class).putExtra("value", "0");
        CalculatorActivity screen = Robolectric.buildActivity(CalculatorActivity.class, calculator).setup().get();
        // Robolectric does not launch started activities; the intent is captured here and built by
        // hand below.
        Intent lock = shadowOf(screen).getNextStartedActivity();
        assertEquals(2, lock.getIntExtra("ARG_LOCK_MODE", 0));

        LockActivity verify = Robolectric.buildActivity(LockActivity.class, lock).setup().get();
        // A wrong pattern, here only the first three dots of the stored one, must change the
        // message and leave the activity open.
        draw(verify, 1, 2, 3);
        assertEquals(verify.getString(R.string.lock_wrong_pattern), message(verify));
        assertFalse(verify.isFinishing());
        draw(verify, 1, 2, 3, 6);
        assertTrue(verify.isFinishing());
        assertTrue(AppLockManager.lockShown);

        // Unlocked, the screen doesn't ask again.
        Robolectric.buildActivity(CalculatorActivity.class, calculator).setup();
        // A null here means no new lock intent was queued by the second calculator.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // Removing takes the current pattern to be drawn again; afterwards getLockPattern returns
        // null.
        LockActivity remove = start(3);
        draw(remove, 1, 2, 3, 6);
        assertTrue(remove.isFinishing());
        assertNull(AppLockManager.getInstance(remove).getLockPattern());
    }

    @Test
    public void recordModeOpensOverAnEmptyStoredPattern() {
        AppLockManager.getInstance(RuntimeEnvironment.getApplication()).saveLock(1, "");
        LockActivity record = start(1);
        // The lock fragment is found under tag FRAGMENT_LOCK and the activity is not finishing, so
        // record mode stays open.
        assertNotNull(record.getSupportFragmentManager().findFragmentByTag("FRAGMENT_LOCK"));
        assertFalse(record.isFinishing());
    }

    @Test
    public void incompletePatternAsksBeforeLeaving() {
        LockActivity record = start(1);
        // Two dots make too short a pattern; saving it opens a dialog instead of finishing.
        draw(record, 1, 2);
        shadowOf(record).clickMenuItem(R.id.action_save_lock);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertFalse(record.isFinishing());

        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The button's click may post its work, so the looper is run before checking that the
        // activity finishes without storing anything.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(record.isFinishing());
        assertNull(AppLockManager.getInstance(record).getLockPattern());
    }
}
