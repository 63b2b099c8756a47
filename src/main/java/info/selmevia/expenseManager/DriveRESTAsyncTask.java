/*
 * One-shot background task for the cloud backup screen, chosen by mode: LIST, BACKUP, or any other
 * value as restore. A non-cancelable progress dialog covers the work while doInBackground builds a
 * Drive service and makes the one call. onPostExecute then hands the outcome to the matching
 * activity callback, and any exception becomes false.
 */
package info.selmevia.expenseManager;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Build;

import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;

import java.util.List;

/**
 * The cloud backup screen's Drive calls off the UI thread: list the backups, upload the database,
 * or download one backup over the database.
 */
class DriveRESTAsyncTask extends AsyncTask<Void, Void, Boolean> {
    static final int LIST = 0;
    static final int BACKUP = 1;
    static final int RESTORE = 2;

    final DriveRESTBackupActivity activity;
    final int mode;
    final String fileId;
    final ProgressDialog progressDialog;
    /**
     * Set only in LIST mode and read only after a successful listing.
     */
    List<File> files;

    DriveRESTAsyncTask(DriveRESTBackupActivity activity, int mode, String fileId) {
        this.activity = activity;
        this.mode = mode;
        this.fileId = fileId;
        this.progressDialog = new ProgressDialog(activity);
    }

    @Override
    protected void onPreExecute() {
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            Drive service = DriveApiREST.getDriveService(activity);
            String dbPath = AutoBackupJobService_android5.getDatabaseFilePath(activity);
            if (mode == LIST) {
                files = DriveApiREST.retrieveAllFiles(service);
            } else if (mode == BACKUP) {
                // Not "<model> - Auto Backup", so the automatic backup's trimming leaves it alone.
                File file = DriveApiREST.insertFile(activity, service, "Backup File", Build.MODEL + " - Backup",
                        "appdata", "text/plain", dbPath, null, null);
                return file != null;
            } else {
                // Downloaded beside the database first, so a failed download leaves it intact.
                java.io.File tmp = new java.io.File(dbPath + ".download");
                DriveApiREST.downloadFile(service, fileId, tmp.getAbsolutePath());
                // The rename replaces the database file; if it fails, the downloaded copy stays
                // beside the database and the task reports failure.
                if (!tmp.renameTo(new java.io.File(dbPath))) {
                    return false;
                }
                // The cached default account is cleared because it came from the database that was
                // just replaced.
                ExpenseDatabaseHelper.clearDefaultAccountCache();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        progressDialog.dismiss();
        if (mode == LIST) {
            // A failed listing reports nothing, so the list keeps its previous rows.
            if (success) {
                activity.onFilesListed(files);
            }
        } else if (mode == BACKUP) {
            activity.onBackupDone(success);
        } else {
            activity.onRestoreDone(success);
        }
    }
}
