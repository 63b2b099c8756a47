/*
 * Replaces the app's "money" database file with the contents of a zip the user picked by Uri, off
 * the main thread. It follows the backup task's dialog flow: a non-cancelable progress dialog from
 * onPreExecute, work in doInBackground, then a success or failure message chosen in onPostExecute
 * from the success flag. Before unzipping, it asks the content resolver for the picked file's
 * length.
 */
package info.selmevia.expenseManager;

import android.app.ProgressDialog;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.android.lock.ZipHelper;

import java.io.File;
import java.io.IOException;

class RestoreAsyncTask extends AsyncTask<Integer, Void,Void> {

    final MainActivity activity;
    ProgressDialog progressDialog;
    final Uri uri;
    /**
     * Set true only when unzipFile succeeds; every other path, including exceptions and a zero
     * length, reports failure.
     */
    boolean success = false;

    RestoreAsyncTask(MainActivity activity, Uri uri){
        this.activity = activity;
        this.uri = uri;
        this.progressDialog = new ProgressDialog(activity.context);
    }

    @Override
    protected Void doInBackground(Integer... i) {
        String data = AppUtils.getExternalDataDir(this.activity.context).getAbsolutePath() + "/money-data";
        File dataDir = new File(data);
        if (!dataDir.exists()) {
            // mkdirs also creates any missing parent folders.
            dataDir.mkdirs();
        }

        if(dataDir.exists() && dataDir.isDirectory() && dataDir.canRead()) {
            // Target of the unzip: the path of the database named "money", the same file the
            // backup task zips.
            String dbPath = this.activity.context.getDatabasePath("money").getAbsolutePath();

            try {
                // Stays 0 if the descriptor cannot be opened, which the check below treats as an
                // empty pick.
                long filesize = 0;

                // Without an activity or a Uri the length stays 0, so the restore ends as a
                // failure.
                if (this.activity != null && this.uri != null) {
                    AssetFileDescriptor fd = null;
                    try {
                        // Opened only to read the length, then closed; an exception here is
                        // printed and leaves filesize at 0.
                        fd = this.activity.getContentResolver().openAssetFileDescriptor(this.uri , "r");
                        if (fd != null) {
                            filesize = fd.getLength();
                            fd.close();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                Log.d("moneybb", "### Import filesize: " + filesize);

                // An empty or unreadable pick never touches the database file. A provider that
                // does not report the length (-1) is still unzipped; unzipFile checks the entry.
                if (filesize != 0) {

                    boolean ok = ZipHelper.unzipFile(this.activity.context, this.uri, dbPath);

                    if (ok) {
                        success = true;
                        // The replaced file may have another default account than the cached one.
                        ExpenseDatabaseHelper.clearDefaultAccountCache();
                    }
                    else
                        success = false;
                }else {
                    success = false;
                }
            } catch (IOException e) {
                e.printStackTrace();
                success = false;
            }catch (Exception ex){
                ex.printStackTrace();
                success = false;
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
            MainActivity.showRestoreSuccess(this.activity);
        else
            MainActivity.showRestoreFailure(this.activity);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        this.progressDialog.setTitle(this.activity.getString(R.string.action_restore_zip));
        this.progressDialog.setCancelable(false);
        this.progressDialog.show();
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        this.progressDialog.dismiss();
    }
}
