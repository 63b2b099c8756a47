/*
 * Robolectric tests of AppPreferences, which keeps its values in static fields and a singleton
 * instance. newProcess clears the singleton by reflection and resets the statics, so the next
 * getInstance and loadPreferences must read from storage rather than from values already in
 * memory. Other test classes call newProcess as well. Running it both before and after each test
 * keeps preference state from leaking between tests and test classes.
 */
package info.selmevia.expenseManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * AppPreferences: the defaults on a fresh install, and a changed value read back by a new
 * instance, as after a restart of the process.
 */
@RunWith(RobolectricTestRunner.class)
public class DataPreferencesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * A new process: no instance yet and the static fields at their initial values.
     */
    static void newProcess() throws Exception {
        Field instance = AppPreferences.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The first argument is null because the field is static.
        instance.set(null, null);
        // These match the fresh-install defaults checked below: 20:00, every flag off and no
        // account.
        AppPreferences.onHour = 20;
        AppPreferences.onMin = 0;
        AppPreferences.alarmReminder = false;
        AppPreferences.autoBackup = false;
        AppPreferences.buyAutobackup = false;
        AppPreferences.accountName = "";
        AppPreferences.lastAutobackTs = 0;
        AppPreferences.lastBackupDbMd5 = "";
    }

    @Before
    @After
    public void setUp() throws Exception {
        newProcess();
    }

    @Test
    public void freshInstallLoadsTheDefaults() {
        AppPreferences.getInstance(context).loadPreferences();
        assertEquals(20, AppPreferences.onHour);
        assertEquals(0, AppPreferences.onMin);
        assertFalse(AppPreferences.buyAutobackup);
        assertFalse(AppPreferences.autoBackup);
        assertEquals("", AppPreferences.accountName);
        assertEquals(20, AppPreferences.getInstance(context).getOnHour());
    }

    @Test
    public void changedValuesSurviveANewInstance() throws Exception {
        AppPreferences.getInstance(context).setOnHour(7);
        AppPreferences.getInstance(context).setOnMin(45);
        // The setters must persist the values, otherwise newProcess would drop them and the
        // assertions after it would fail.
        AppPreferences.getInstance(context).setAccountName("someone@example.com");

        newProcess();
        AppPreferences.getInstance(context).loadPreferences();
        assertEquals(7, AppPreferences.onHour);
        assertEquals(45, AppPreferences.onMin);
        assertEquals("someone@example.com", AppPreferences.accountName);
    }
}
