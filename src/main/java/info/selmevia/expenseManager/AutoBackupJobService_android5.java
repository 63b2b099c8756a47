/*
 * Runs the device's automatic database backup to Google Drive as a JobScheduler job. onStartJob
 * calls runAutoBackup, which reloads the saved preferences and returns early unless several
 * conditions hold: the network is up, auto backup is on and bought, the database has transactions,
 * and no backup was made in the last hour or on the same calendar day. It then starts a thread
 * that hashes the database file and uploads it only when the hash differs from the last saved one.
 * That thread also prunes this device model's older backups through listBackupFiles and records
 * the new hash and time. scheduleBackup queues a one-off run of the same job.
 */
package info.selmevia.expenseManager;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.PowerManager;
import android.text.format.DateUtils;
import android.util.Log;

import com.google.api.services.drive.model.File;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class AutoBackupJobService_android5 extends JobService {

    public static boolean autoBackupEnabled = true;
    public static boolean skipBackupFlag = false;
    /**
     * Starts as this service and is set again in onStartJob before being passed to runAutoBackup.
     */
    private Context context = this;

    /**
     * Path of the database named "money" that gets hashed and uploaded; getDatabasePath builds the
     * path without checking that the file exists.
     */
    static String getDatabaseFilePath(Context context) {
        java.io.File db = context.getDatabasePath("money");
        return db.getAbsolutePath();
    }

    /**
     * Collects this device's earlier auto backups, leaving out newFileId so the upload just made
     * is never offered for deletion. A file counts when its description contains the model plus "
     * - Auto Backup", the same text runAutoBackup writes as the description. The matches are
     * reversed, and the caller deletes from the front of the result. Returns null when context is
     * null or any step throws, so callers must check for null.
     */
    static List listBackupFiles(Context context, String newFileId) {
        try
        {
            List<File> backupList = new ArrayList<File>();

            if (context != null)
            {
                List<File> fileList = DriveApiREST.retrieveAllFiles(DriveApiREST.getDriveService(context));

                Log.d("moneybb", "List size: "+fileList.size());

                for (int i = 0; i != fileList.size(); ++i) {
                    File f = fileList.get(i);

                    if (f.getId().equals(newFileId)) {
                        // just-uploaded file
                        continue;
                    }

                    if (f.getDescription().contains(android.os.Build.MODEL + " - Auto Backup")) {
                        backupList.add(f);
                    }
                }

                Collections.reverse(backupList);

                return backupList;
            }

        }catch (Exception e){

            e.printStackTrace();
        }
        return null;

    }

    /**
     * Runs every check on the calling thread and returns at the first one that fails. Only when
     * all pass does it start the upload thread, and then it returns at once without waiting for
     * the upload. Exceptions from the checks are printed and swallowed.
     */
    public static void runAutoBackup(final Context context){
        if(context == null)
            return;

        try {

            if(AppUtils.isNetworkConnected(context) == false){
                Log.d("moneybb", "Auto-backup: network NOT connected...");

                return;
            }

            // Reloads the saved values into AppPreferences' static fields before they are read
            // below; without it the flags, timestamp, account and hash could be stale.
            AppPreferences.getInstance(context).loadPreferences();

            if (AppPreferences.autoBackup == false)
                return;

            if(AppPreferences.buyAutobackup==false)
                return;

            // check total transaction count
            boolean shouldSkip = false;
            // An empty database ends the run with no upload. If counting throws, the error is
            // printed and the run goes on as though rows exist.
            try {
                int tCount = 0;
                ExpenseDatabaseHelper dbHelper = new ExpenseDatabaseHelper(context);
                tCount = dbHelper.getTransactionCount();
                dbHelper.close();

                if (tCount == 0)
                    shouldSkip = true;

                if (shouldSkip == true)
                    return;
            }catch(Exception e){
                e.printStackTrace();
            }

            // Seconds since the last auto backup. The absolute value also blocks a run when the
            // stored time lies in the future, as after a clock change. With lastAutobackTs of 0
            // the difference is huge, so a first backup is never skipped here.
            Long timeDiff = (System.currentTimeMillis() - AppPreferences.lastAutobackTs)/ 1000;

            long absVal = Math.abs(timeDiff);

            // at most one auto backup per hour
            if (absVal < 3600)
                shouldSkip = true;

            if (shouldSkip == true){
                Log.d("moneybb", "Auto-backup: skipped in MIN_AUTO_BACKUP_INTERVAL_SECOND");
                return;
            }

            // The last backup's day of year and year are joined with a dash and compared with
            // today's. A backup at 23:30 followed by a run at 00:10 passes this check as a new
            // day, but the one-hour check above has already stopped it.
            if(AppPreferences.lastAutobackTs !=0) {
                // same day check
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(AppPreferences.lastAutobackTs);
                String dayTS = (c.get(Calendar.DAY_OF_YEAR) + "-" + c.get(Calendar.YEAR));

                c = Calendar.getInstance();

                if(dayTS.equals( (c.get(Calendar.DAY_OF_YEAR) + "-" + c.get(Calendar.YEAR)))){
                    final String msg = context.getString(R.string.autobackup_skipped_today);

                    return;
                }

            }

            // Only an empty account name stops the upload here, and it just logs; a null name goes
            // on to the upload branch.
            if (AppPreferences.accountName != null && AppPreferences.accountName.equals("")) {
                Log.d("moneybb", "Auto-backup: Please select your account first.");
            } else {
                // everything ok
                Thread thread = new Thread() {
                    public PowerManager.WakeLock wakeLock = null;

                    @Override
                    public void run(){
                        super.run();

                        try {
                            Log.d("moneybb", "Auto-backup: thread run...");

                            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

                            // A partial wake lock keeps the CPU running with the screen off; it is
                            // handed to insertFile below.
                            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());

                            String bkDesc = Build.MODEL + " - Auto Backup";

                            String filePath = getDatabaseFilePath(context);
                            java.io.File f = new java.io.File(filePath);

                            if (f.exists() && f.length() > 0)
                                Log.d("moneybb", "Auto-backup: " + filePath + " - " + f.length());

                                 // A hash equal to the last uploaded one means the database is
                                 // unchanged, so nothing is uploaded and no state changes.
                                 String md5 = BGService.computeMd5(filePath);
                                 boolean notModified = md5.equals(AppPreferences.lastBackupDbMd5);

                                 if (notModified) {
                                     Log.d("moneybb", "Auto-backup: md5 matched, skip it");
                                 }

                                 // check md5
                                 if (notModified) {
                                     // not modified
                                     Log.d("moneybb", "Auto-backup: Skipped (not updated).");
                                     final String msg = context.getString(R.string.autobackup_skipped);
                                 } else {
                                     Log.d("moneybb", "Auto-backup: md5 not match, creating new backup...");
                                     File file;

                                     // The upload carries bkDesc as its description, which
                                     // listBackupFiles matches later; a null result means the
                                     // upload failed and nothing is saved.
                                     file = DriveApiREST.insertFile(null, DriveApiREST.getDriveService(context), "Auto Backup File", bkDesc, "appdata", "text/plain", filePath, null, wakeLock);

                                     if (file != null) {
                                         final String msg = context.getString(R.string.autobackup_completed);

                                         Log.d("moneybb", "Uploaded ID: " + file.getId());

                                         // count files and delete
                                         List fileList = listBackupFiles(context, file.getId());
                                         if (fileList != null) {

                                             // Pruning keeps nine earlier backups besides the new
                                             // one. With 12 listed, x is 3 and indices 0 to 2 are
                                             // deleted, leaving 9 plus the upload. The i > 10
                                             // break caps one run at 11 deletions: with 25 listed,
                                             // x is 16 but only indices 0 to 10 go.
                                             if (fileList.size() >= 9) {
                                                 int keepDay = 9;

                                                 int x = fileList.size() - keepDay;

                                                 if (x > 0)
                                                     for (int i = 0; i != x; ++i) {
                                                         if (i > 10)
                                                             break;

                                                         // A failure on one file is printed and the loop
                                                         // moves on, so one bad entry does not stop the
                                                         // pruning.
                                                         try {
                                                             File oldFile = (File) fileList.get(i);

                                                             Date createdDate = new Date(oldFile.getCreatedDate().getValue());

                                                             Log.d("moneybb", "Deleted (Auto-backup): " + DateUtils.formatDateTime(context, createdDate.getTime(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE));

                                                             DriveRESTBackupActivity.deleteDriveFileThread(context, oldFile.getId());
                                                         } catch (Exception e) {
                                                             e.printStackTrace();
                                                         }
                                                     }
                                             }
                                         }

                                         // save md5
                                         AppPreferences.getInstance(context).setLastBackupDbMd5(md5);
                                         // Hash and time are saved only after a successful upload,
                                         // so a failed run leaves them as they were and a later
                                         // run tries again; this time feeds the hourly and
                                         // same-day checks.
                                         AppPreferences.getInstance(context).setLastAutobackTs(System.currentTimeMillis());
                                         Log.d("moneybb", "Auto-backup: Completed.");
                                     } else {
                                         Log.d("moneybb", "Auto-backup failed: cannot insert file...");
                                     }
                                 }
                        }catch (Exception e){
                            e.printStackTrace();
                            // isHeld is checked first because releasing a wake lock that is not
                            // held throws.
                            try {
                                if (wakeLock != null) {
                                    if (wakeLock.isHeld()) {
                                        wakeLock.release();
                                    }
                                }
                            } catch (Exception e2) {
                                e2.printStackTrace();
                            }
                        }
                    }
                };
                thread.start();

            }
        }catch (Exception e){
            e.printStackTrace();
        }


    }

    static final int BACKUP_NOW_JOB_ID = 2;

    /**
     * Asks for one backup run as soon as a network is up, after a data change or "backup now".
     * The run goes through the same checks as the periodic job.
     */
    public static void scheduleBackup(Context context) {
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Scheduling with an id that is already pending replaces that job, so repeated calls leave
        // one queued run.
        jobScheduler.schedule(new JobInfo.Builder(BACKUP_NOW_JOB_ID, new ComponentName(context, AutoBackupJobService_android5.class))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .build());
    }

    /**
     * The job is finished once runAutoBackup has returned; the upload thread it may start holds
     * its own wake lock through DriveApiREST.insertFile.
     */
    @Override
    public boolean onStartJob(final JobParameters params) {
        context = this;
        Log.i("moneybb", "Auto-backup AutoBackupJobService_android5: " + params.getJobId());

        // skipBackupFlag skips the whole run for this job start.
        if (!skipBackupFlag) {
            try{
                Log.d("moneybb", "Auto-backup started...");

                runAutoBackup(context);

            }catch (Exception e){

                Log.d("moneybb", "Auto-backup failed.");
            }
        }

        // Finishing with false asks the system not to retry, even when a check stopped the run.
        jobFinished(params, false);
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Log.i("moneybb", "on stop job: " + params.getJobId());
        // Returning false tells the system not to reschedule a job it stopped.
        return false;
    }
}
