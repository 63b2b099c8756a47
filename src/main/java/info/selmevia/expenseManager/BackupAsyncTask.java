/*
 * Writes the app's "money" database into a zip at the chosen Uri, off the main thread. The
 * constructor creates a progress dialog, and onPreExecute shows it as non-cancelable.
 * doInBackground zips through ZipHelper and records the outcome in success. onPostExecute runs
 * back on the main thread and turns that flag into MainActivity's backup success or failure
 * message. Either cancel callback closes the dialog.
 */
package info.selmevia.expenseManager;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.AsyncTask;

import com.android.lock.ZipHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

class BackupAsyncTask extends AsyncTask<Integer, Void, Void> {

    final MainActivity activity;
    ProgressDialog progressDialog;
    /**
     * Stays false unless ZipHelper reports success, so a missing folder or any exception ends in
     * the failure message.
     */
    boolean success = false;
    final Uri uri;

    BackupAsyncTask(MainActivity activity, Uri uri){
        this.activity = activity;
        this.uri = uri;
        this.progressDialog = new ProgressDialog(activity.context);
    }

    @Override
    protected Void doInBackground(Integer... i) {
        // The money-data folder under the external data directory only gates the work: it is
        // created if absent, and it must be a readable directory or nothing is zipped.
        String data = AppUtils.getExternalDataDir(this.activity.context).getAbsolutePath() + "/money-data";
        File dataDir = new File(data);
        if (!dataDir.exists()) {
            dataDir.mkdir();
        }
        if(dataDir.exists() && dataDir.isDirectory() && dataDir.canRead()) {
            String dataPath = this.activity.context.getDatabasePath("money").getAbsolutePath();
            ArrayList<String> fileList = new ArrayList<String>();

            try {
                File dbFile = new File(dataPath);
                // A missing database file leaves the list empty; ZipHelper then gets no files, and
                // its return value alone decides success.
                if (dbFile.exists()) fileList.add(dataPath);

                success = ZipHelper.zipFiles(this.activity.context, fileList, uri);
            } catch (IOException e) {
                e.printStackTrace();
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
        // Dismissed on every path, so a failed folder test does not leave the screen blocked.
        progressDialog.dismiss();

        return null;
    }

    @Override
    protected void onCancelled(Void o) {
        super.onCancelled(o);
        this.progressDialog.dismiss();
    }

    @Override
    protected void onPostExecute(Void o) {
        super.onPostExecute(o);
        if (success)
            MainActivity.showBackupSuccess(this.activity);
        else
            MainActivity.showBackupFailure(this.activity);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        this.progressDialog.setTitle(this.activity.getString(R.string.action_backup_zip));
        this.progressDialog.setCancelable(false);
        this.progressDialog.show();
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        this.progressDialog.dismiss();
    }
}
