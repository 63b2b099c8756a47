/*
 * Robolectric tests that run the backup code against a DriveStubServer started fresh for each
 * test. The server's root URL is stored under DriveApiREST.PREF_DRIVE_ROOT_URL for DriveApiREST to
 * use. setUp resets AppPreferences to a new-process state, clears the default-account cache and
 * seeds the database; tearDown stops the server and resets the preferences again. The first test
 * fills the server with ten backups and runs the backup job by hand. The second drives
 * DriveRESTBackupActivity through choosing an account, backing up, restoring and toggling the
 * auto-backup checkbox. Work that completes asynchronously is polled with waitFor.
 */
package info.selmevia.expenseManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import com.google.api.services.drive.model.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.function.BooleanSupplier;

import drivestub.DriveStubServer;

/**
 * Cloud backup through the real Drive v2 client, talking to the stand-in Drive server on
 * 127.0.0.1: the automatic backup job and the cloud backup screen.
 */
@RunWith(RobolectricTestRunner.class)
public class DataDriveTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private DriveStubServer server;
    private ExpenseDatabaseHelper db;

    @Before
    public void setUp() throws Exception {
        server = new DriveStubServer();
        DataPreferencesTest.newProcess();
        ExpenseDatabaseHelper.clearDefaultAccountCache();
        // Written before any Drive service is built, so the client reaches this test's server.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(DriveApiREST.PREF_DRIVE_ROOT_URL, server.getRootUrl()).commit();
        db = new ExpenseDatabaseHelper(context);
        // Seeding creates the default account that both tests back up and read back.
        db.populateDefaults();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        DataPreferencesTest.newProcess();
    }

    /**
     * Polls up to 200 times, idling the main looper and sleeping 50 ms each round, so about 10
     * seconds at most. The final idle and the assertion fail the test if the condition is still
     * false.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void autoBackupJobUploadsTheDatabaseAndDeletesTheOldestCopies() throws Exception {
        // The purchase check stays in force: the test sets the bought flag itself.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("sp_auto_backup", true).putBoolean("sp_buy_autobackup", true)
                .putString("sp_account_name", "someone@example.com").commit();
        AppPreferences.getInstance(context).loadPreferences();
        Transaction t = new Transaction();
        t.amount = 500;
        t.accountId = db.getDefaultAccount().id;
        t.date = "2026-03-01 10:00:00";
        db.insertTransaction(t);

        String dbPath = context.getDatabasePath("money").getAbsolutePath();
        // Ten earlier backups under the appdata parent, each a copy of the current database file.
        for (int i = 0; i != 10; i++) {
            assertNotNull(DriveApiREST.insertFile(null, DriveApiREST.getDriveService(context), "Auto Backup File",
                    Build.MODEL + " - Auto Backup", "appdata", "text/plain", dbPath, null, null));
        }
        // Files come back oldest first, so index 0 is the copy the job is expected to delete.
        final String oldest = server.getFiles().get(0).getId();

        AutoBackupJobService_android5.scheduleBackup(context);
        JobScheduler jobScheduler = context.getSystemService(JobScheduler.class);
        // scheduleBackup only queues the job. The test then starts the service itself with that
        // job id.
        assertNotNull(jobScheduler.getPendingJob(AutoBackupJobService_android5.BACKUP_NOW_JOB_ID));

        AutoBackupJobService_android5 service = Robolectric.setupService(AutoBackupJobService_android5.class);
        // The JobParameters carries only BACKUP_NOW_JOB_ID.
        service.onStartJob(new JobParameters(null, null, AutoBackupJobService_android5.BACKUP_NOW_JOB_ID,
                null, null, null, 0, false, false, false, null, null, null));
        // onStartJob marks the job finished at once; the upload itself is awaited below.
        assertTrue(shadowOf(service).getIsJobFinished());

        // 11 copies: the new one and the 9 newest older ones stay.
        waitFor(() -> !AppPreferences.lastBackupDbMd5.equals("") && server.getFiles().size() == 10);
        List<File> files = server.getFiles();
        assertFalse(files.get(0).getId().equals(oldest));
        // The newest file, last in the list, has the database file's byte length.
        assertEquals(new java.io.File(dbPath).length(), (long) files.get(9).getFileSize());
        // The MD5 recorded in AppPreferences matches BGService.computeMd5 of the uploaded database
        // file.
        assertEquals(AppPreferences.lastBackupDbMd5, BGService.computeMd5(dbPath));
        assertTrue(AppPreferences.lastAutobackTs > 0);
    }

    @Test
    public void cloudBackupScreenChoosesAccountBacksUpAndRestores() throws Exception {
        // An account of type com.google, which the chooser dialog lists as its first row.
        shadowOf(AccountManager.get(context)).addAccount(new Account("someone@example.com", "com.google"));
        final DriveRESTBackupActivity activity = Robolectric.buildActivity(DriveRESTBackupActivity.class).setup().get();
        assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

        activity.findViewById(R.id.btnDriveAccount).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picking row 0 stores the address in AppPreferences.accountName.
        chooser.getListView().performItemClick(null, 0, 0);
        assertEquals("someone@example.com", AppPreferences.accountName);

        activity.findViewById(R.id.btnDriveBackup).performClick();
        final ListView list = (ListView) activity.findViewById(R.id.lvDriveBackups);
        // The list fills once the backup has been uploaded and listed. One entry means exactly one
        // backup is on the server.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals(1, server.getFiles().size());

        // Data changed after the backup is undone by restoring it.
        ExpenseDatabaseHelper.clearDefaultAccountCache();
        info.selmevia.expenseManager.Account later = new info.selmevia.expenseManager.Account();
        later.name = "Later";
        db.insertAccount(later);
        // Two accounts now, while the backup holds only the default one.
        assertEquals(2, db.getAllAccounts().size());

        // Tapping the backup opens a confirm dialog, and its positive button starts the restore.
        list.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the restore the screen finishes itself with RESULT_OK, and the account added after
        // the backup is gone.
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(1, db.getAllAccounts().size());

        CheckBox autoBackup = (CheckBox) activity.findViewById(R.id.cbDriveAutoBackup);
        JobScheduler jobScheduler = context.getSystemService(JobScheduler.class);
        // Checking the box sets AppPreferences.autoBackup and schedules AUTO_BACKUP_JOB_ID;
        // unchecking it cancels that job.
        autoBackup.setChecked(true);
        assertTrue(AppPreferences.autoBackup);
        assertNotNull(jobScheduler.getPendingJob(DriveRESTBackupActivity.AUTO_BACKUP_JOB_ID));
        autoBackup.setChecked(false);
        assertNull(jobScheduler.getPendingJob(DriveRESTBackupActivity.AUTO_BACKUP_JOB_ID));
    }
}
