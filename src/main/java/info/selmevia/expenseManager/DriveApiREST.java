/*
 * Static helpers around the Google Drive v2 client for the backup screens. getDriveService fetches
 * an OAuth token for the app-data scope and builds a Drive client that sends the token with every
 * request; the other methods take that client to list, upload or download files. Nothing is cached
 * here between calls, so each caller builds a fresh service and a fresh token.
 */
package info.selmevia.expenseManager;

import android.accounts.Account;
import android.content.Context;
import android.os.PowerManager;

import androidx.preference.PreferenceManager;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.api.client.googleapis.media.MediaHttpUploaderProgressListener;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.google.api.services.drive.model.ParentReference;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Google Drive (REST v2) calls for the cloud backup, made as the account in
 * AppPreferences.accountName. Backups live in the app-data folder.
 */
public class DriveApiREST {

    /**
     * Setting that names the Drive root URL; unset means Google's own. It lets the client talk to
     * another Drive v2 server, such as the stand-in server on this machine.
     */
    public static final String PREF_DRIVE_ROOT_URL = "sp_drive_root_url";

    public static Drive getDriveService(Context context) throws IOException {
        Account account = new Account(AppPreferences.accountName, GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE);
        // A blocking network call, so this method must run off the UI thread; the scope string is
        // the "oauth2:" prefix followed by the Drive app-data scope.
        final String token = GoogleAuthUtil.getToken(context, account, "oauth2:" + DriveScopes.DRIVE_APPDATA);
        String rootUrl = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(PREF_DRIVE_ROOT_URL, Drive.DEFAULT_ROOT_URL);

        // The token is read once here and captured by the initializer, so the returned service
        // sends that same bearer token for its whole life.
        return new Drive.Builder(new NetHttpTransport(), JacksonFactory.getDefaultInstance(), new HttpRequestInitializer() {
            @Override
            public void initialize(HttpRequest request) {
                request.getHeaders().setAuthorization("Bearer " + token);
            }
        }).setRootUrl(rootUrl).setApplicationName(context.getString(R.string.app_name)).build();
    }

    /**
     * Every app-data file, newest first, reading all pages.
     */
    public static List<File> retrieveAllFiles(Drive service) throws IOException {
        List<File> result = new ArrayList<File>();
        // The server sorts newest first, and pages are appended in the order they arrive, which
        // keeps that order across pages.
        Drive.Files.List request = service.files().list().setSpaces("appDataFolder").setOrderBy("createdDate desc");

        do {
            FileList files = request.execute();
            // A page with no items adds nothing, but the loop still follows its token.
            if (files.getItems() != null) {
                result.addAll(files.getItems());
            }
            // A null or empty next-page token ends the loop; for example, a listing that fits on
            // one page stops after one request.
            request.setPageToken(files.getNextPageToken());
        } while (request.getPageToken() != null && request.getPageToken().length() > 0);

        return result;
    }

    /**
     * Uploads the local file with the given metadata and returns the created Drive file, or null
     * when the upload fails. The wake lock, when given, is held for the upload and released after.
     * The context is not needed for the upload itself.
     */
    public static File insertFile(Context context, Drive service, String title, String description, String parentId,
                                  String mimeType, String filename, MediaHttpUploaderProgressListener progressListener,
                                  PowerManager.WakeLock wakeLock) {
        File body = new File();
        body.setTitle(title);
        body.setDescription(description);
        body.setMimeType(mimeType);
        // A null or empty parentId leaves the file without a parent reference.
        if (parentId != null && parentId.length() > 0) {
            body.setParents(Collections.singletonList(new ParentReference().setId(parentId)));
        }

        FileContent mediaContent = new FileContent(mimeType, new java.io.File(filename));
        try {
            if (wakeLock != null) {
                // 10 * 60 * 1000 = 600000 ms, so the lock lapses after ten minutes even if the
                // upload is still running.
                wakeLock.acquire(10 * 60 * 1000L);
            }
            Drive.Files.Insert insert = service.files().insert(body, mediaContent);
            // One multipart request: the database is small enough not to need a resumable upload.
            insert.getMediaHttpUploader().setDirectUploadEnabled(true);
            if (progressListener != null) {
                insert.getMediaHttpUploader().setProgressListener(progressListener);
            }
            return insert.execute();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Checked with isHeld because the timed lock may already have lapsed, and releasing a
            // lock that is no longer held throws.
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
        }
    }

    public static void downloadFile(Drive service, String fileId, String destPath) throws IOException {
        // The destination is created or truncated before the request, so a failed download leaves
        // a partial or empty file at destPath; the stream is closed either way.
        OutputStream out = new FileOutputStream(destPath);
        try {
            service.files().get(fileId).executeMediaAndDownloadTo(out);
        } finally {
            out.close();
        }
    }
}
