/*
 * Robolectric tests of the daily reminder alarm, its notification and time dialog, boot handling,
 * BGService start-up and the entry widget. Each test writes the reminder settings straight into
 * SharedPreferences with reminder() and then calls the code that reads them, such as
 * AppUtils.rescheduleReminder or a receiver. The next alarm is then inspected through the shadow
 * AlarmManager. AppPreferences and the default-account cache are reset before and after every
 * test.
 */
package info.selmevia.expenseManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.app.job.JobScheduler;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/**
 * The daily reminder (alarm, notification, time dialog, boot), the background service and the
 * home-screen widget.
 */
@RunWith(RobolectricTestRunner.class)
public class DataReminderTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private ShadowAlarmManager alarms;

    @Before
    @After
    public void setUp() throws Exception {
        DataPreferencesTest.newProcess();
        ExpenseDatabaseHelper.clearDefaultAccountCache();
        alarms = shadowOf(context.getSystemService(AlarmManager.class));
    }

    /**
     * Writes the reminder's on/off flag, hour and minute under the keys the app reads.
     * AppPreferences' static fields are not refreshed here.
     */
    private void reminder(boolean on, int hour, int min) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("sp_alarm_reminder", on)
                .putInt("sp_on_hour_value", hour).putInt("sp_on_min_value", min).commit();
    }

    /**
     * Checks only the hour and minute of the next alarm in the default time zone, not its date,
     * and that the alarm targets AlarmOnReceiver.
     */
    private void assertAlarmAt(int hour, int min) {
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertNotNull(alarm);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(hour, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(min, at.get(Calendar.MINUTE));
        assertEquals(AlarmOnReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void reminderAlarmFollowsTheSettingAndPostsTheNotification() {
        reminder(true, 7, 30);
        // Reads the settings just written and arms the alarm for 07:30.
        AppUtils.rescheduleReminder(context);
        assertAlarmAt(7, 30);

        AppUtils.createNotificationChannels(context);
        // Delivers the alarm's broadcast by hand, as if it had fired.
        new AlarmOnReceiver().onReceive(context, new Intent(context, AlarmOnReceiver.class));
        // The notification is looked up by id 2. It must be on the "reminder" channel created
        // above, and tapping it must open MainActivity.
        Notification notification = shadowOf(context.getSystemService(NotificationManager.class)).getNotification(2);
        assertEquals("reminder", notification.getChannelId());
        assertEquals(context.getString(R.string.time_to_record_expense), shadowOf(notification).getContentTitle());
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // re-armed for the next day
        assertAlarmAt(7, 30);
        // Still 07:30, but now strictly in the future.
        assertTrue(alarms.peekNextScheduledAlarm().getTriggerAtMs() > System.currentTimeMillis());

        reminder(false, 7, 30);
        AppUtils.rescheduleReminder(context);
        // With the setting off, rescheduling leaves no alarm pending.
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void reminderDialogSavesTheNewTimeAndMovesTheAlarm() {
        reminder(true, 20, 0);
        AppUtils.rescheduleReminder(context);
        // The activity serves as the host that the dialog fragment needs.
        DriveRESTBackupActivity host = Robolectric.buildActivity(DriveRESTBackupActivity.class).setup().get();
        new ReminderDialogFragment().show(host.getSupportFragmentManager(), "reminder");
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        Button time = (Button) dialog.findViewById(R.id.btnTimeWest);
        // The button shows the saved time. "20:00" here and "6:45" below show that the minutes are
        // two digits and the hour is not padded.
        assertEquals("20:00", time.getText().toString());

        time.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(6, 45);
        // The picker's choice appears on the button; the saved time and the moved alarm are
        // checked after the outer dialog's OK.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("6:45", time.getText().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(6, AppPreferences.getInstance(context).getOnHour());
        assertEquals(45, AppPreferences.getInstance(context).getOnMin());
        assertAlarmAt(6, 45);
    }

    @Test
    public void bootRearmsTheReminderAndTheBackupJob() {
        reminder(true, 21, 15);
        // A boot broadcast re-arms the 21:15 reminder and schedules the auto-backup job.
        new BootReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertAlarmAt(21, 15);
        assertNotNull(context.getSystemService(JobScheduler.class).getPendingJob(DriveRESTBackupActivity.AUTO_BACKUP_JOB_ID));
    }

    @Test
    public void backgroundServiceCreatesChannelsAndArmsReminderBackupAndScreenReceiver() {
        reminder(true, 8, 5);
        // setupService runs onCreate, which must create the three channels, arm the 08:05 alarm,
        // schedule the backup job and register a ScreenReceiver.
        BGService service = Robolectric.setupService(BGService.class);
        NotificationManager nm = context.getSystemService(NotificationManager.class);
        assertNotNull(nm.getNotificationChannel("default"));
        assertNotNull(nm.getNotificationChannel("reminder"));
        assertNotNull(nm.getNotificationChannel("backup"));
        assertAlarmAt(8, 5);
        assertNotNull(context.getSystemService(JobScheduler.class).getPendingJob(DriveRESTBackupActivity.AUTO_BACKUP_JOB_ID));
        boolean screenReceiver = false;
        // Scans every registered receiver for a ScreenReceiver instance.
        for (org.robolectric.shadows.ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            screenReceiver |= w.broadcastReceiver instanceof ScreenReceiver;
        }
        assertTrue(screenReceiver);
        // Ends the service so it does not stay set up after the test.
        service.onDestroy();
    }

    @Test
    public void widgetButtonOpensQuickAddTransaction() throws Exception {
        // Marks the first launch as done before the widget is tapped.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("sp_first_launch", false).commit();
        shadowOf(AppWidgetManager.getInstance(context)).createWidget(EntryWidget.class, R.layout.entry_widget);
        // EntryWidget.onUpdate made the button's broadcast; the home screen sends it on a tap.
        PendingIntent tap = PendingIntent.getBroadcast(context, 1, new Intent(context, ActionReceiver.class),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        // With FLAG_NO_CREATE the lookup returns null unless a matching PendingIntent already
        // exists, so this check creates nothing itself.
        assertNotNull(tap);
        // Sending it delivers the broadcast to ActionReceiver, which must start
        // AddTransactionActivity in widget and quick mode.
        tap.send();
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AddTransactionActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("bWidgetMode", false));
        assertTrue(started.getBooleanExtra("quick", false));
    }
}
