/*
 * Long-running service that, once created, does several setup steps: it loads preferences, creates
 * notification channels, listens for screen on and off broadcasts, re-arms the reminder, restarts
 * the backup jobs and refreshes home-screen widgets. Its static appContext and instance point at
 * the running service for other code, and onDestroy clears instance and unregisters the screen
 * receiver. onStartCommand returns START_STICKY and opens MainActivity only when the intent
 * carries startbyuser as true.
 */
package info.selmevia.expenseManager;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.IBinder;
import android.util.Log;

import com.safedk.android.utils.Logger;

public class BGService extends Service
{

    public static Context appContext;
    public static BGService instance;
    public boolean startedByUser = false;
    private ScreenReceiver screenReceiver;
    private IntentFilter screenOnFilter;
    private IntentFilter screenOffFilter;

    public BGService()
    {
    }

    /**
     * Returns an empty string instead of throwing when hashing fails, so callers compare it like
     * any other hash.
     */
    public static String computeMd5(String filePath) {
        try {
            return AppUtils.md5Hex(filePath);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Cancels every backup job before scheduling again, so repeated calls do not pile up jobs;
     * rescheduleAutoBackup below does exactly the same.
     */
    public static void restartBackupJobs(Context context) {
        if (context != null) {
            DriveRESTBackupActivity.cancelAllBackupJob(context);
            DriveRESTBackupActivity.scheduleAutoBackupForAndroid5(context);
        }
    }

    public static void rescheduleAutoBackup(Context context) {
        if (context != null) {
            DriveRESTBackupActivity.cancelAllBackupJob(context);
            DriveRESTBackupActivity.scheduleAutoBackupForAndroid5(context);
        }
    }

    public static void startBackgroundService(Context context)
    {
        if (context != null)
        {
            Intent intent = new Intent();
            intent.setClass(context, BGService.class);
            context.startService(intent);
        }
    }

    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        if(appContext!=null)
            EntryWidget.refreshWidgets(appContext);
    }

    public void onCreate()
    {
        super.onCreate();

        Log.d("moneybb", "***** RESTARTED BY SYSTEM ******");
        appContext = this;
        instance=this;
        AppUtils.createNotificationChannels(this);

        // Preferences are loaded before the reminder and backup jobs are set up below.
        AppPreferences.getInstance(BGService.appContext).loadPreferences();

        screenOnFilter = new IntentFilter("android.intent.action.SCREEN_ON");
        screenOffFilter = new IntentFilter("android.intent.action.SCREEN_OFF");

        screenReceiver = new ScreenReceiver();

        // One receiver is registered twice, once per action, so the single unregisterReceiver in
        // onDestroy removes both registrations.
        registerReceiver(screenReceiver, screenOnFilter);
        registerReceiver(screenReceiver, screenOffFilter);

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // reschedule reminder
        AppUtils.rescheduleReminder(appContext);

        // schedule auto backup
        restartBackupJobs(appContext);

        // refresh App Widget
        if (appContext != null)
            EntryWidget.refreshWidgets(appContext);
    }

    public void onDestroy()
    {
        super.onDestroy();

        BGService.instance = null;

        try
        {
            if (screenReceiver != null)
                unregisterReceiver(screenReceiver);

            screenReceiver=null;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns START_STICKY: after a kill the system recreates the service with a null intent,
     * hence the null check.
     */
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        try
        {
            if (intent == null)
            {
                startedByUser = false;
            }
            else
                startedByUser = intent.getBooleanExtra("startbyuser", false);

            if (startedByUser)
            {
                // Starting an activity from a service needs the new task flag; CLEAR_TOP brings an
                // existing MainActivity forward and closes activities above it.
                intent = new Intent();
                intent.setClass(this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityWithLog(this, intent);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return START_STICKY;
    }

    public static void startActivityWithLog(Service service, Intent intent)
    {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Service;->startActivity(Landroid/content/Intent;)V");
        // The marker line is logged even for a null intent, which is then dropped.
        if (intent == null)
        {
            return;
        }
        service.startActivity(intent);
    }

    public IBinder onBind(Intent intent)
    {
        return null;
    }
}
