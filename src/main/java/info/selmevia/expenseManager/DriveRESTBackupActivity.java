/*
 * Cloud backup screen driven by the saved account name: each Drive call runs as a
 * DriveRESTAsyncTask, which reports back through onFilesListed, onBackupDone or onRestoreDone.
 * Listing is skipped while no account is chosen, and backupFiles keeps the listed files in the
 * same order as the rows shown. The static helpers manage the JobScheduler jobs for the automatic
 * backup and delete a Drive file on a plain thread, so other code can call them without this
 * screen.
 */
package info.selmevia.expenseManager;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.api.services.drive.model.File;

import java.util.ArrayList;
import java.util.List;

/**
 * Cloud backup screen: choose the Google account, back up now, list the backups in the Drive
 * app-data folder, restore one over the database (the result is then RESULT_OK) and switch the
 * automatic backup on or off.
 */
public class DriveRESTBackupActivity extends AppCompatActivity {

    /**
     * The same id is used on every schedule call, so scheduling again replaces the earlier
     * periodic job instead of adding another.
     */
    static final int AUTO_BACKUP_JOB_ID = 1;
    /**
     * 6 * 60 * 60 * 1000 = 21600000 ms, a six-hour period.
     */
    static final long AUTO_BACKUP_PERIOD_MS = 6 * 60 * 60 * 1000L;

    Context context = this;
    TextView tvAccount;
    TextView tvEmpty;
    ListView lvBackups;
    List<File> backupFiles = new ArrayList<File>();

    /**
     * Cancels every scheduled backup job of the app, the periodic one and a pending "backup now".
     */
    public static void cancelAllBackupJob(Context context) {
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // cancelAll drops every job this app has scheduled, not only AUTO_BACKUP_JOB_ID.
        jobScheduler.cancelAll();
    }

    /**
     * Runs AutoBackupJobService_android5 periodically while a network is up; the job's own checks
     * keep it to one upload a day.
     */
    public static void scheduleAutoBackupForAndroid5(Context context) {
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        JobInfo jobInfo = new JobInfo.Builder(AUTO_BACKUP_JOB_ID, new ComponentName(context, AutoBackupJobService_android5.class))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setPeriodic(AUTO_BACKUP_PERIOD_MS)
                .build();
        jobScheduler.schedule(jobInfo);
    }

    public static void deleteDriveFileThread(final Context context, final String fileId) {
        // Fire-and-forget: a new thread per call, with no result reported and errors only printed.
        new Thread() {
            @Override
            public void run() {
                try {
                    DriveApiREST.getDriveService(context).files().delete(fileId).execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.applyThemeToActivity(context, this);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        setContentView(R.layout.activity_drive_rest_backup);
        // Loaded before the checkbox and the account label below read AppPreferences.
        AppPreferences.getInstance(context).loadPreferences();

        tvAccount = (TextView) findViewById(R.id.tvDriveAccount);
        tvEmpty = (TextView) findViewById(R.id.tvDriveEmpty);
        lvBackups = (ListView) findViewById(R.id.lvDriveBackups);

        DriveRESTClickListener clickListener = new DriveRESTClickListener(this);
        ((Button) findViewById(R.id.btnDriveAccount)).setOnClickListener(clickListener);
        ((Button) findViewById(R.id.btnDriveBackup)).setOnClickListener(clickListener);

        CheckBox cbAutoBackup = (CheckBox) findViewById(R.id.cbDriveAutoBackup);
        // Set before the listener is attached, so showing the saved state does not cancel and
        // reschedule the jobs.
        cbAutoBackup.setChecked(AppPreferences.autoBackup);
        cbAutoBackup.setOnCheckedChangeListener(new DriveRESTAutoBackupListener(this));

        lvBackups.setOnItemClickListener(new DriveRESTRestoreListener(this));

        showAccount();
        refreshList();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Home finishes the screen but still returns the superclass result.
        return super.onOptionsItemSelected(item);
    }

    void showAccount() {
        // A null or an empty name both count as no account.
        if (AppPreferences.accountName == null || AppPreferences.accountName.equals("")) {
            tvAccount.setText(R.string.drive_no_account);
        } else {
            tvAccount.setText(AppPreferences.accountName);
        }
    }

    /**
     * Offers the Google accounts on the device (GET_ACCOUNTS is asked for before this screen).
     */
    void chooseAccount() {
        Account[] accounts = AccountManager.get(context).getAccountsByType(GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE);
        // With no Google account on the device, a toast is shown instead of an empty picker.
        if (accounts.length == 0) {
            Toast.makeText(context, R.string.drive_no_google_account, Toast.LENGTH_LONG).show();
            return;
        }
        String[] names = new String[accounts.length];
        for (int i = 0; i != accounts.length; i++) {
            names[i] = accounts[i].name;
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.drive_choose_account)
                .setItems(names, new DriveRESTAccountListener(this, names))
                .show();
    }

    void refreshList() {
        // Without an account no task starts, and the list keeps whatever it showed before.
        if (AppPreferences.accountName == null || AppPreferences.accountName.equals("")) {
            return;
        }
        new DriveRESTAsyncTask(this, DriveRESTAsyncTask.LIST, null).execute();
    }

    void onFilesListed(List<File> files) {
        // Replaced together with the adapter rows, so row i always stands for backupFiles.get(i).
        backupFiles = files;
        List<String> rows = new ArrayList<String>();
        for (File f : files) {
            String date = DateUtils.formatDateTime(context, f.getCreatedDate().getValue(),
                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_YEAR);
            // Each row has two lines: the formatted creation date and time, then the file
            // description, such as the device model followed by " - Backup" for a manual backup.
            rows.add(date + "\n" + f.getDescription());
        }
        lvBackups.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, rows));
        tvEmpty.setVisibility(files.isEmpty() ? View.VISIBLE : View.GONE);
    }

    void onBackupDone(boolean success) {
        Toast.makeText(context, success ? R.string.drive_backup_done : R.string.drive_failed, Toast.LENGTH_LONG).show();
        // The list is reloaded whether or not the upload succeeded.
        refreshList();
    }

    void onRestoreDone(boolean success) {
        if (success) {
            // The main screen recreates itself on RESULT_OK and shows the restored data.
            setResult(RESULT_OK);
            finish();
        } else {
            Toast.makeText(context, R.string.drive_failed, Toast.LENGTH_LONG).show();
        }
    }
}
