/*
 * Drives the launcher activity through Robolectric on a fresh install and checks what its start
 * leaves behind: the action bar and menu, a page for the current month, the balance bar, the
 * first-run account setup, the daily alarm, and the lock state once the app leaves the front.
 * Static preference fields outlive a test in one class loader, so setUp resets them through
 * freshProcess before every test. start resolves the launcher from the manifest, builds it through
 * its whole start-up, then calls settle so that work posted from other threads has run before any
 * assertion.
 */
package info.selmevia.expenseManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.android.lock.AppLockManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Calendar;

/**
 * The start: the launcher activity on a fresh install, with its menu, the month pager and the
 * balance bar, and the first-run account setup.
 */
@RunWith(RobolectricTestRunner.class)
public class MainStartTest {

    /**
     * A new process on a fresh install: no AppPreferences instance, the statics at their initial
     * values.
     */
    static void freshProcess() throws Exception {
        // Reflection reaches the singleton's private static field and sets it to null, as a new
        // process would have it.
        Field instance = AppPreferences.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        AppPreferences.firstLaunch = true;
        AppPreferences.requireShowHelp = true;
        AppPreferences.askRate = true;
        AppPreferences.themeIndex = 1;
        AppPreferences.publicHolidayIndex = 0;
        AppPreferences.askLocationChineseLocale = true;
        AppPreferences.askLocationSpecialLocale = false;
        AppPreferences.localeDefaultApplied = false;
        AppPreferences.useLockPattern = false;
        AppPreferences.alarmReminder = false;
        AppPreferences.colorSchemeIndex = 0;
        AppPreferences.buyPatternLock = false;
        AppPreferences.saleTaxRate = "0";
        AppPreferences.lastMainPageMode = 1;
    }

    /**
     * Starts the launcher activity and lets the delayed start-up runnable (at most 230 ms) run.
     */
    static MainActivity start() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // The class comes from the manifest's launch intent rather than being named here, so a
        // launcher that is not a MainActivity makes asSubclass throw ClassCastException and fails
        // the test.
        Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        MainActivity activity = (MainActivity) Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(MainActivity.class), launch).setup().get();
        settle();
        return activity;
    }

    /**
     * Waits for work that the app hands to its own threads and then runs what they posted back.
     */
    static void settle() throws Exception {
        // The sleep gives the app's own threads time to finish; idle then runs on the main thread
        // whatever they posted that is due by now.
        Thread.sleep(400);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void setUp() throws Exception {
        freshProcess();
    }

    @Test
    public void launcherShowsMenuMonthPageOfTodayAndBalanceBar() throws Exception {
        MainActivity activity = start();

        assertTrue(activity.getSupportActionBar().isShowing());
        Menu menu = shadowOf(activity).getOptionsMenu();
        assertTrue(menu.findItem(R.id.action_add_transaction).isVisible());
        assertNotNull(menu.findItem(R.id.action_settings));

        assertNotNull(activity.monthFragment);
        assertTrue(activity.monthFragment.isAdded());
        Fragment page = null;
        // If several resumed month pages exist, the last one in the fragment list is kept.
        for (Fragment f : activity.monthFragment.getChildFragmentManager().getFragments()) {
            if (f instanceof MonthFragment && f.isResumed()) {
                page = f;
            }
        }
        assertNotNull("no month page is shown", page);
        Calendar today = Calendar.getInstance();
        // Calendar.MONTH counts from zero and the page argument from one, so in June the expected
        // month is 5 + 1 = 6.
        assertEquals(today.get(Calendar.MONTH) + 1, page.getArguments().getInt("month"));
        assertEquals(today.get(Calendar.YEAR), page.getArguments().getInt("year"));

        assertEquals(View.VISIBLE, activity.findViewById(R.id.dragBarLayout).getVisibility());
        assertTrue(((TextView) activity.findViewById(R.id.tvBalance)).getText().length() > 0);
    }

    @Test
    public void freshDatabaseOpensAccountSetup() throws Exception {
        MainActivity activity = start();

        // getNextStartedActivity returns the earliest intent not yet taken, so the account setup
        // must be the first screen started.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddAccountActivity.class.getName(), next.getComponent().getClassName());
        // The defaults 0 and false make a missing extra fail the assertion instead of passing by
        // chance.
        assertEquals(1, next.getIntExtra("id", 0));
        assertTrue(next.getBooleanExtra("bfirst", false));
    }

    @Test
    public void dailyAlarmIsSetOnlyWithTheReminderOn() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        AlarmManager alarms = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        start();
        // freshProcess turned the reminder off, so the first start must schedule nothing.
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());

        AppPreferences.saveBoolean(ctx, "sp_alarm_reminder", true);
        start();
        // The shadow keeps alarms from both starts, so exactly one means the reminder start added
        // a single alarm and the first start none.
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
    }

    @Test
    public void leavingTheAppArmsTheLockAgain() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        AppLockManager.lockShown = true;

        // another screen of the app comes to the front: still unlocked
        MainActivity.isForeground = true;
        main.pause();
        // idleFor advances the main looper clock by 200 ms so that work the pause posted with a
        // delay runs before the flag is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(AppLockManager.lockShown);

        // nothing of the app is in front any more
        MainActivity.isForeground = false;
        // The activity is already paused, so it is resumed first to let pause run again with the
        // changed flag.
        main.resume().pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(AppLockManager.lockShown);
    }
}
