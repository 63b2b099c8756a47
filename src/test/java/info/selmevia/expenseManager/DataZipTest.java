/*
 * Drives the main screen's zip backup and restore by handing MainActivity.onActivityResult a file
 * Uri, as the document picker's answer would be, and then waits for the background task's result
 * dialog. setUp runs both before and after each test, so the state that
 * DataPreferencesTest.newProcess resets and the cached default account never carry over between
 * tests. resultShown and resultMessage read the newest non-progress dialog that differs from the
 * one noted before the call. Request code 10 runs a backup and 11 a restore, and the tests always
 * back up before they restore.
 */
package info.selmevia.expenseManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.util.zip.ZipInputStream;

/**
 * Zip backup and restore from the main screen, from the document picker's answer on: the real
 * BackupAsyncTask and RestoreAsyncTask with com.android.lock.ZipHelper.
 */
@RunWith(RobolectricTestRunner.class)
public class DataZipTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    @After
    public void setUp() throws Exception {
        DataPreferencesTest.newProcess();
        ExpenseDatabaseHelper.clearDefaultAccountCache();
    }

    /**
     * True only once a new dialog that is showing and is not a ProgressDialog has replaced before.
     * The identity check stops a result dialog from an earlier step from ending the wait early.
     */
    private static boolean resultShown(Dialog before) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog != before && !(dialog instanceof ProgressDialog)
                && dialog.isShowing();
    }

    /**
     * Reads the platform message view of the latest dialog; call it only after resultShown
     * returned true, so that dialog is the result.
     */
    private static String resultMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void zipBackupThenRestoreBringsTheBackedUpDataBack() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ExpenseDatabaseHelper db = new ExpenseDatabaseHelper(context);
        // A fresh database holds exactly one account, the default one, when the backup is taken.
        assertEquals(1, db.getAllAccounts().size());
        final File zip = new File(context.getCacheDir(), "expense.zip");

        final Dialog before = ShadowDialog.getLatestDialog();
        // Request code 10 with RESULT_OK makes the activity write its backup to the Uri in the
        // intent's data, here a file in the cache folder.
        activity.onActivityResult(10, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(zip)));
        DataDriveTest.waitFor(() -> resultShown(before));
        assertEquals(context.getString(R.string.file_exported), resultMessage());
        // The archive's first entry is named money, the same database name that
        // context.getDatabasePath("money") checks in the last test.
        ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
        assertEquals("money", in.getNextEntry().getName());
        in.close();

        // Changes made after the backup: a second account becomes the default, so the restore has
        // something to undo.
        Account later = new Account();
        later.name = "Later";
        later.mainAccount = 1;
        db.getWritableDatabase().execSQL("UPDATE account SET sup1Num = 0;");
        db.setDefaultAccount((int) db.insertAccount(later));
        assertEquals("Later", db.getDefaultAccount().name);

        final Dialog backupDone = ShadowDialog.getLatestDialog();
        // Request code 11 restores from the same file, replacing the database with the one that
        // held a single account.
        activity.onActivityResult(11, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(zip)));
        DataDriveTest.waitFor(() -> resultShown(backupDone));
        assertEquals(context.getString(R.string.restored_successfully), resultMessage());
        // Back to one account, so Later is gone.
        assertEquals(1, db.getAllAccounts().size());
        // The cached default account went with the replaced file.
        assertEquals(context.getString(R.string.default_account_name), db.getDefaultAccount().name);
    }

    /**
     * Scans every dialog shown so far, not only the latest, so a progress dialog still open under
     * the result dialog is found.
     */
    private static boolean progressShowing() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof ProgressDialog && d.isShowing()) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void blockedDataFolderEndsBackupAndRestoreWithTheirFailure() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // a plain file where the money-data folder would be made
        File blocked = new File(AppUtils.getExternalDataDir(context), "money-data");
        // The parent folder must exist before createNewFile; the assert fails if a file of that
        // name was already there.
        blocked.getParentFile().mkdirs();
        assertTrue(blocked.createNewFile());
        Uri zip = Uri.fromFile(new File(context.getCacheDir(), "expense.zip"));

        final Dialog before = ShadowDialog.getLatestDialog();
        activity.onActivityResult(10, Activity.RESULT_OK, new Intent().setData(zip));
        DataDriveTest.waitFor(() -> resultShown(before));
        assertEquals(context.getString(R.string.cannot_export_file), resultMessage());
        // Each task must end with its own failure message and leave no progress dialog open.
        assertFalse(progressShowing());

        final Dialog backupDone = ShadowDialog.getLatestDialog();
        activity.onActivityResult(11, Activity.RESULT_OK, new Intent().setData(zip));
        DataDriveTest.waitFor(() -> resultShown(backupDone));
        assertEquals(context.getString(R.string.cannot_recover_backup), resultMessage());
        assertFalse(progressShowing());
    }

    @Test
    public void restoreOfAnArchiveWithoutTheDatabaseLeavesTheDataAlone() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A valid zip whose only entry is notes.txt, with no money entry in it.
        File notABackup = new File(context.getCacheDir(), "other.zip");
        java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(notABackup));
        out.putNextEntry(new java.util.zip.ZipEntry("notes.txt"));
        out.write("hello".getBytes("UTF-8"));
        out.close();

        final Dialog before = ShadowDialog.getLatestDialog();
        activity.onActivityResult(11, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notABackup)));
        DataDriveTest.waitFor(() -> resultShown(before));
        // The restore ended with some dialog, yet the single account and the money database file
        // are still there and the latest dialog is not a progress dialog.
        assertEquals(1, new ExpenseDatabaseHelper(context).getAllAccounts().size());
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertTrue(context.getDatabasePath("money").exists());
    }
}
