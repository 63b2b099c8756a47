/*
 * Runs the main calendar screen of an expense manager. On create it seeds the database with
 * defaults when it holds no accounts, currencies or transactions. It then builds the account
 * drawer and the sliding balance panel, and leaves fragment setup to a delayed startup runnable.
 * Child screens report back through onActivityResult by request code, and most results lead to
 * reloadAll, refreshBalanceHeader and reloadData, which re-read the database and redraw the month
 * view, the header and the drawer. Backup, restore and CSV export pass through permission request
 * codes 10001 to 10005 and document-picker results 9 to 11. The static resumed and isForeground
 * flags, with a 150 ms delayed runnable, decide when the lock pattern is shown again. Static
 * helpers take the activity as a parameter, so separate listener classes can call back into it.
 */
package info.selmevia.expenseManager;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;
import androidx.print.PrintHelper;

import com.android.billingclient.api.BillingClient;
import com.android.lock.AppLockManager;
import com.google.android.material.snackbar.Snackbar;
import com.opencsv.CSVWriter;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

/**
 * Extends AdConsentActivity, which provides the checkConsent call used at the end of onCreate.
 */
public class MainActivity extends AdConsentActivity {
    /**
     * Always this activity. Many calls pass it as a Context, and the null checks on it in later
     * methods never fail while the activity exists.
     */
    Context context = this;
    /**
     * Stays null when the device has no Play services. onDestroy checks for null before it ends
     * the connection.
     */
    BillingClient billingClient = null;

    /**
     * Set by the app's other screens while they are in front. Together with resumed it tells
     * whether the app is still visible 150 ms after this screen paused.
     */
    public static boolean isForeground = false;

    /**
     * These three arrays are static, so when onCreate replaces them in scoped-storage mode, the
     * new values hold for every later permission check in the process.
     */
    public static String[] storagePermissions = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};
    public static String[] drivePermissions = {"android.permission.GET_ACCOUNTS", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};
    public static String[] zipPermissions = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
    /**
     * Computed when the instance is built. It is true only on API 29 or higher when the app does
     * not have legacy external storage and AppUtils.useScopedStorage() agrees.
     */
    private boolean scopedStorageMode = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q && !Environment.isExternalStorageLegacy() && AppUtils.useScopedStorage();

    /**
     * Set true in onResume and false in onPause. runDelayedTask reads it 150 ms after a pause to
     * tell whether this screen came back.
     */
    public static boolean resumed = false;
    /**
     * Set by replaceMonthFragment. startAddTransaction reads its selectedDay directly, so the
     * fragment must exist before the add action can run.
     */
    public MonthViewPagerFragment monthFragment;
    private BalanceFragment slidingFragment;
    private SlidingUpPanelLayout slidingPanel;
    DrawerLayout drawerLayout;
    private ListView drawerList;
    private ActionBarDrawerToggle drawerToggle;
    /**
     * Backing lists for the drawer adapter. reloadData and resetSupplementAccount replace them
     * with new lists, and AccountAdapter reads these fields on each call, so swapping the
     * reference and calling notifyDataSetChanged is enough.
     */
    private List<Account> accounts;
    private List<Currency2> currencies;
    private ExpenseDatabaseHelper dbHelper;
    private AccountAdapter accountAdapter;
    private MenuItem addTransactionItem;
    private MenuItem storeItem;
    private MenuItem cloudBackupItem;
    private MenuItem localBackupItem;

    /**
     * Once true, onPrepareOptionsMenu shows the five extra overflow items and hides More.
     */
    private boolean showMoreMenu = false;

    private LinearLayout dragBarLayout;
    private LinearLayout dragView;
    private TextView balanceText;
    private TextView balanceDescText;
    private ImageButton addButton;
    private ImageView loadingImage;

    /**
     * Created while the activity is constructed on the main thread, so the runnables it posts run
     * on the UI thread.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // The service start is delayed by 5 seconds, and any failure to schedule it is only
            // logged, so onCreate carries on.
            AppUtils.runDelayedOnUi(this, 5000, new StartServiceRunnable(this, context));
        } catch (Exception e) {
            e.printStackTrace();
        }

        setContentView(R.layout.activity_main);

        // The theme is applied after setContentView, so it acts on views that already exist.
        AppUtils.applyThemeToActivity(context, this);

        // Preferences must be loaded before this method reads static AppPreferences fields such as
        // lastMainPageMode, firstLaunch, skipConsentCheck and askRate.
        AppPreferences.getInstance(context).loadPreferences();

        LunarCalendar.init(this);

        // With scoped storage only the accounts permission is requested
        if (scopedStorageMode) {
            if (AppUtils.useScopedStorage()) {
                // After this, cloud backup asks only for the accounts permission. The empty
                // storage arrays are what checkExportPermission, checkRestorePermission and the
                // 10003 path pass to AgeGateHelper.
                drivePermissions = new String[]{"android.permission.GET_ACCOUNTS"};
                storagePermissions = new String[]{};
                zipPermissions = new String[]{};
            }
        }

        // A separate helper counts rows. The cursor and its database are closed before the
        // helper's own count methods run.
        ExpenseDatabaseHelper db = new ExpenseDatabaseHelper(context);
        SQLiteDatabase sqldb = db.getReadableDatabase();
        Cursor accountCursor = sqldb.rawQuery("SELECT * FROM account", null);

        int accountCount = accountCursor.getCount();
        accountCursor.close();
        sqldb.close();

        int currencyCount = db.getCurrencyCount();
        int transactionCount = db.getTransactionCount();

        // Defaults are written only when all three counts are zero, so a database holding any
        // account, currency or transaction is never overwritten.
        if (accountCount == 0 && currencyCount == 0 && transactionCount == 0) {
            // empty database: populate the defaults
            db.populateDefaults();
        }

        // Runs on every create, not only after populateDefaults.
        db.swapDefaultCategoryIcons();

        // The application object must be of type App, or this cast throws. The registration lets
        // other code reach this activity.
        App app = (App) getApplicationContext();
        app.setMainActivity(this);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setElevation(0);
        }

        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        drawerList = (ListView) findViewById(R.id.lvDrawer);

        // On a fresh instance dbHelper is still null here, so this creates the shared helper that
        // reloadData, refreshBalanceHeader and resetSupplementAccount reuse.
        if (dbHelper == null) {
            dbHelper = new ExpenseDatabaseHelper(context);
        }

        this.currencies = dbHelper.getAllCurrencies();
        this.accounts = dbHelper.getAllAccounts();

        drawerList = (ListView) findViewById(R.id.lvDrawer);
        // The adapter is built after accounts and currencies are loaded, because its constructor
        // hands the current accounts list to ArrayAdapter.
        accountAdapter = new AccountAdapter(context, R.layout.account_drawer_list_row);
        drawerList.setAdapter(accountAdapter);

        // Links the drawer to the action bar home button. syncState below sets the icon to match
        // the drawer's current open or closed state.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        // set ActionBarDrawerToggle as the DrawerListener
        drawerLayout.setDrawerListener(drawerToggle);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setHomeButtonEnabled(true);
        drawerToggle.syncState();

        loadingImage = (ImageView) findViewById(R.id.ivLoading);
        slidingPanel = (SlidingUpPanelLayout) findViewById(R.id.slidingUpLayout);

        // Sets the delay before MainStartupRunnable. When the last page mode was 1, the delay is
        // 180 ms on API 24 and up, 200 ms on API 23, and 230 ms below that. Any other mode uses 50
        // ms.
        int waitTime = 230;

        if (AppPreferences.lastMainPageMode == 1) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                waitTime = 180;
            } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                waitTime = 200;
            } else {
                waitTime = 230;
            }
        } else {
            waitTime = 50;
        }

        AppUtils.runDelayedOnUi(this, waitTime, new MainStartupRunnable(this));

        slidingPanel = (SlidingUpPanelLayout) findViewById(R.id.slidingUpLayout);
        dragBarLayout = (LinearLayout) findViewById(R.id.dragBarLayout);
        dragView = (LinearLayout) findViewById(R.id.dragView);
        balanceText = (TextView) findViewById(R.id.tvBalance);
        balanceDescText = (TextView) findViewById(R.id.tvBalanceDesc);

        addButton = (ImageButton) findViewById(R.id.btnAdd);
        // A single listener object handles the floating add button.
        addButton.setOnClickListener(new MainClickListener(this));

        // The panel reports slide and expand events to PanelExpandListener, and only dragBarLayout
        // responds to drag gestures.
        slidingPanel.setPanelSlideListener(new PanelExpandListener(this));
        slidingPanel.setDragView(dragBarLayout);

        // The header is filled in before the panel height is set, and both run again in
        // onConfigurationChanged.
        refreshBalanceHeader();

        updatePanelHeight();

        // The flag is cleared first, so the prompt appears once. AddAccountActivity opens for
        // account id 1 with bfirst set, and request code 5 sends its result to the account case in
        // onActivityResult.
        if (AppPreferences.firstLaunch) {
            AppPreferences.getInstance(context).setFirstLaunch(false);

            String strNewAccountList = this.getString(R.string.please_config_account_info);
            Snackbar.make(findViewById(android.R.id.content), strNewAccountList, Snackbar.LENGTH_LONG).show();

            try {
                Intent myIntent = new Intent();
                myIntent.setClass(context, AddAccountActivity.class);
                myIntent.putExtra("id", 1);
                myIntent.putExtra("bfirst", true);
                startActivityForResult(myIntent, 5);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        ConsentCallback consentCallback = new ConsentCallback(this);
        if (!AppPreferences.skipConsentCheck) {
            // The consent check is skipped entirely while skipConsentCheck is set. When it runs,
            // results come back through ConsentCallback.
            checkConsent(this, null, null, consentCallback, true, true);
        }

        if(AppUtils.hasPlayServices(this))
        {
            // Billing is set up only when Play services are present. Purchase updates go to
            // PurchaseUpdateListener, and setup status goes to BillingSetupListener2.
            billingClient = BillingClient.newBuilder(this).setListener(new PurchaseUpdateListener(this)).enablePendingPurchases().build();
            billingClient.startConnection(new BillingSetupListener2(this));
        }

        if (AppPreferences.askRate) {
            long firstInstallTime;
            try {
                firstInstallTime = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                // A failed lookup sets -1, which puts the install time just before the epoch. The
                // day difference then becomes very large, and the prompt is shown.
                firstInstallTime = -1L;
            }
            Calendar todayC = Calendar.getInstance();
            Calendar installC = Calendar.getInstance();
            installC.setTimeInMillis(firstInstallTime);

            Date today = todayC.getTime();
            Date installDate = installC.getTime();
            long diff = installDate.getTime() - today.getTime();
            // Whole days since install, truncated toward zero. For example, 3 days and 5 hours
            // gives a difference of -277,200,000 ms. Divided by 86,400,000 that is -3 after
            // truncation, and its absolute value is 3, so the rate prompt appears.
            long diffInDays = Math.abs(diff / (24 * 60 * 60 * 1000));

            if (diffInDays >= 3L) {
                String title = context.getString(R.string.rate);
                String content = context.getString(R.string.do_you_rate);
                String yes = context.getString(R.string.yes);
                String no = context.getString(R.string.no);
                RateYesListener yesDialogListener = new RateYesListener(this);
                RateNoListener noDialogListener = new RateNoListener(this);
                AppUtils.showConfirmDialog(context, title, content, yes, no, yesDialogListener, noDialogListener);
            }
        }

        // The alarm is rescheduled on every create, set or cancelled as the reminder setting says.
        AppUtils.rescheduleReminder(context);
    }

    /**
     * Ends the billing connection when one was opened. Failures are only logged, because the
     * activity is being destroyed anyway.
     */
    protected void onDestroy()
    {
        super.onDestroy();
        try
        {
            if (this.billingClient != null)
            {
                this.billingClient.endConnection();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Run 150 ms after this screen paused (MainActivityRunnable). When neither this screen nor
     * any other screen of the app came to the front meanwhile, the app has left the foreground, so
     * the pattern lock is armed again for the next return.
     */
    void runDelayedTask() {
        if (!resumed && !isForeground) {
            AppLockManager.lockShown = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set before the lock check, so a MainActivityRunnable still pending from the last pause
        // sees the screen as resumed and leaves lockShown untouched.
        resumed = true;

        // The lock screen opens only when the pattern option is on, a pattern is stored, and the
        // lock has not already been shown since the app last left the foreground.
        if (AppPreferences.useLockPattern && AppLockManager.getInstance(this).getLockPattern() != null && !AppLockManager.lockShown) {
            LockActivity.launch(this);
        }

        if (AppPreferences.alarmReminder) {

            // Exact-alarm permission exists only on API 31 and up. When the check throws, it
            // counts as not allowed, and the explanation dialog is shown.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                boolean canSchedule = true;
                try {
                    AlarmManager alarmManager = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                        canSchedule = alarmManager.canScheduleExactAlarms();
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                    canSchedule = false;
                }

                if (!canSchedule) {
                    String strTitle = getString(R.string.dialog_exact_alarm_title);
                    String message = getString(R.string.dialog_exact_alarm_desc);
                    String strOK = getString(R.string.ok);
                    String strCancel = getString(R.string.cancel);
                    // Shown on every resume while reminders are on and exact alarms cannot be
                    // scheduled. ExactAlarmConfirmListener and ExactAlarmCancelListener handle the
                    // two buttons.
                    AppUtils.showConfirmDialog(context, strTitle, message, strOK, strCancel, new ExactAlarmConfirmListener(this), new ExactAlarmCancelListener(this));
                }
            }

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared before the delayed check is posted. If neither this screen nor another app
        // screen resumes within 150 ms, runDelayedTask re-arms the lock.
        resumed = false;

        try {
            handler.postDelayed(new MainActivityRunnable(this), 150);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Called after the delayed check is posted, on every pause.
        AppUtils.onActivityPaused(context);
    }

    @Override
    public void openOptionsMenu() {
        // Looks up the view with the action_bar id. The overflow opens only when that view is a
        // Toolbar; otherwise the call does nothing.
        View v = getWindow().getDecorView().findViewById(R.id.action_bar);
        if (v instanceof Toolbar) {
            ((Toolbar) v).showOverflowMenu();
        }
    }

    /**
     * Replaces the balance fragment with a new instance so its figures are recomputed. A collapsed
     * panel is left alone and gets a fresh fragment when it next opens.
     */
    final void refreshDetailIfExpanded() {
        if (slidingPanel != null) {
            if (slidingPanel.isPanelExpanded()) { // re-calculate upcoming payment/transfer if open
                this.showSlidingFragment();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.main, menu);

        // The items are kept in fields so onConfigurationChanged can change the store item's
        // placement without rebuilding the menu.
        addTransactionItem = menu.findItem(R.id.action_add_transaction);
        storeItem = menu.findItem(R.id.action_store);
        cloudBackupItem = menu.findItem(R.id.action_backup_cloud);
        localBackupItem = menu.findItem(R.id.action_backup_local);

        // The cloud backup entry appears only when AppUtils reports cloud backup as available.
        // Local backup is always visible.
        if (AppUtils.isCloudBackupAvailable(context)) {
            cloudBackupItem.setVisible(true);
        } else {
            cloudBackupItem.setVisible(false);
        }

        localBackupItem.setVisible(true);

        // Add transaction always shows as an action. Store goes to the overflow in portrait and
        // shows as an action in landscape.
        if (AppUtils.isPortrait(context)) {
            addTransactionItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            storeItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        } else {
            addTransactionItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            storeItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The item is missing from some menu states, hence the null check. Any exception while
        // toggling it is logged and the menu still prepares.
        MenuItem chequeNumItem = menu.findItem(R.id.action_cheque_number);
        if (chequeNumItem != null) {
            try {
                // show cheque number menu only for a Chinese locale with holiday region 1 to 6
                if (!AppPreferences.chineseLocale || AppPreferences.publicHolidayIndex <= 0 || AppPreferences.publicHolidayIndex > 6) {
                    chequeNumItem.setVisible(false);

                } else {
                    chequeNumItem.setVisible(true);
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // These items rely on the menu resource: findItem returning null for any of them would
        // throw here.
        if (showMoreMenu) {
            menu.findItem(R.id.action_exit).setVisible(true);
            menu.findItem(R.id.action_theme).setVisible(true);
            menu.findItem(R.id.action_type).setVisible(true);
            menu.findItem(R.id.action_export).setVisible(true);
            menu.findItem(R.id.action_currency).setVisible(true);
            menu.findItem(R.id.action_more).setVisible(false);

        } else {
            menu.findItem(R.id.action_exit).setVisible(false);
            menu.findItem(R.id.action_theme).setVisible(false);
            menu.findItem(R.id.action_type).setVisible(false);
            menu.findItem(R.id.action_export).setVisible(false);
            menu.findItem(R.id.action_currency).setVisible(false);
            menu.findItem(R.id.action_more).setVisible(true);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        try {
            // The pager adapter is notified so its month pages rebuild for the new screen size.
            if ((monthFragment != null) && (monthFragment.pagerAdapter != null)) {
                monthFragment.pagerAdapter.notifyDataSetChanged();
            }

            if (context != null) {
                try {
                    // After a rotation, store shows if room in landscape and goes to the overflow
                    // in portrait. This differs from the ALWAYS placement set in
                    // onCreateOptionsMenu for landscape.
                    if (storeItem != null) {
                        if (AppUtils.isPortrait(context)) {
                            storeItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                        } else {
                            storeItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            // The panel height and the header title both depend on orientation and width, so both
            // are recomputed for the new configuration.
            updatePanelHeight();
            refreshBalanceHeader();

            // refresh sliding layout
            int i = 1;
            // A relayout of slidingPanel is scheduled three times, at 700, 1400 and 2100 ms after
            // the configuration change.
            int interval = 700;
            while (i != 4) {
                // Each delayed task checks slidingPanel itself, because the panel may be gone by
                // the time it runs.
                AppUtils.runDelayedOnUi(this, interval * i, new Runnable() {
                    public void run() {
                        try {
                            if (slidingPanel != null) {
                                slidingPanel.requestLayout();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
                ++i;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // The superclass is called last, after all the view updates above. Any exception in those
        // updates is logged and does not stop this call.
        super.onConfigurationChanged(newConfig);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Maps each code to the action that asked for permission: 10001 cloud backup, 10003 CSV
        // export, 10004 zip backup, 10005 zip restore. grantResults is not read here.
        // AgeGateHelper receives the rationale text, the code, the permission array and the action
        // to run. Other codes are ignored.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        String storageRequired;
        switch (requestCode) {
            case 10001:
                String contactRequired = this.getString(R.string.contacts_permission_required_for_cloud_backup);
                AgeGateHelper.requestPermissionsWithRationale(this, new Runnable() {
                    public void run() {
                        backupToCloud();
                    }
                }, contactRequired, requestCode, drivePermissions);
                break;

            case 10003:
                storageRequired = this.getString(R.string.storage_permission_required_for_export_import);
                AgeGateHelper.requestPermissionsWithRationale(this, new Runnable() {
                    public void run() {
                        confirmExportCsv();
                    }
                }, storageRequired, requestCode, storagePermissions);
                break;

            case 10004:
                storageRequired = this.getString(R.string.export_permission_required_for_zip_backup);
                AgeGateHelper.requestPermissionsWithRationale(this, new Runnable() {
                    public void run() {
                        startBackupCreate();
                    }
                }, storageRequired, requestCode, zipPermissions);
                break;

            case 10005:
                storageRequired = this.getString(R.string.import_permission_required_for_zip_recovery);
                AgeGateHelper.requestPermissionsWithRationale(this, new Runnable() {
                    public void run() {
                        startRestorePicker();
                    }
                }, storageRequired, requestCode, zipPermissions);
                break;
        }

    }

    @Override
    public void onActivityResult(int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request codes: 0 account list, 1 currency list, 2 add transaction, 3 record edit, 4 type
        // list, 5 add account, 6 cloud backup, 7 settings, 8 transaction list, 9 CSV document, 10
        // zip backup target, 11 zip restore source.
        switch (requestCode) {
            // Account list and type list results reload with refreshData false, which hides the
            // month pager while the calendar is rebuilt.
            case 4:
            case 0:
                if (resultCode == RESULT_OK) {
                    reloadAll(false);
                    refreshBalanceHeader();
                    reloadData();

                    refreshDetailIfExpanded();
                }
                break;
            // A currency change needs no calendar rebuild. Only the header and the drawer amounts
            // are redrawn.
            case 1:
                if (resultCode == RESULT_OK) {
                    refreshBalanceHeader();
                    reloadData();
                }
                break;
            case 2:
                if (resultCode == RESULT_OK) {
                    // refreshData true keeps the pager visible during the reload. An automatic
                    // backup is scheduled because a transaction changed.
                    reloadAll(true);
                    refreshBalanceHeader();
                    reloadData();
                    AutoBackupJobService_android5.scheduleBackup(context);
                }
                break;
            case 3:
                if (resultCode == RESULT_OK) {
                    reloadAll(true);
                    refreshBalanceHeader();
                    reloadData();
                    Snackbar.make(findViewById(android.R.id.content), this.getString(R.string.record_updated), Snackbar.LENGTH_SHORT).show();

                    AutoBackupJobService_android5.scheduleBackup(context);
                }
                break;
            case 5:
                if (resultCode == RESULT_OK) {
                    // A saved account reloads everything through MainLoadTask. Result 9998 comes
                    // back without that reload and redraws only the header, the drawer and the
                    // open detail panel.
                    new MainLoadTask(this).execute();
                    refreshBalanceHeader();
                    reloadData();
                    refreshDetailIfExpanded();
                } else if (resultCode == 9998) {
                    refreshBalanceHeader();
                    reloadData();
                    refreshDetailIfExpanded();
                }
                break;
            case 6:
                if (resultCode == Activity.RESULT_OK) {
                    // After a cloud backup screen returns OK, the activity is rebuilt so every
                    // view reads the database again.
                    this.recreate();
                }
                break;
            case 7:
                // The settings flags were reset before the screen opened, so they describe only
                // this visit. The result code is not checked. A restart reloads the lunar holiday
                // data for this year and next, clears the day cache, re-reads preferences in the
                // background, waits 100 ms, then runs MainLoadTask.
                if (AppPreferenceActivity.restartRequired) {
                    if (AppPreferences.chineseLocale) {
                        LunarCalendar.holidayIndex = 0;
                        LunarCalendar.loadYear(Calendar.getInstance().get(Calendar.YEAR));
                        LunarCalendar.loadYear(Calendar.getInstance().get(Calendar.YEAR)+1);

                        if (MonthFragment.dayInfoCache != null) {
                            MonthFragment.dayInfoCache.clear();
                        }
                    }

                    try {
                        final MainActivity self = this;
                        new AsyncTask<Void, Integer, Void>() {
                            protected void onPreExecute() {
                                super.onPreExecute();
                            }
                            protected Void doInBackground(Void... arg0) {
                                AppPreferenceActivity.reloadPreferences(context);
                                try {
                                    Thread.sleep(100);
                                } catch (final InterruptedException e) {
                                    e.printStackTrace();
                                }

                                return null;
                            }
                            protected void onPostExecute(Void result) {
                                super.onPostExecute(result);

                                new MainLoadTask(self).execute();
                            }
                        }.execute();
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                else {
                    // When no restart is needed, a plain refresh redraws the calendar. With
                    // neither flag set, nothing is reloaded.
                    if (AppPreferenceActivity.refreshRequired) {
                        reloadAll(true);
                    }
                }
                break;

            case 8:
                if (resultCode == RESULT_OK) {
                    reloadAll(true);
                    refreshBalanceHeader();
                    reloadData();
                    Snackbar.make(findViewById(android.R.id.content), this.getString(R.string.refreshing), Snackbar.LENGTH_SHORT).show();
                    AutoBackupJobService_android5.scheduleBackup(context);
                }
                break;

            case 9:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Uri docUri = data.getData();
                    if (docUri != null) {
                        // The whole database is read and closed before anything is written. A
                        // null stream means the provider gave nothing to write to, and then no
                        // message is shown. The try closes the stream on a failure too.
                        try (OutputStream outputStream = getContentResolver().openOutputStream(docUri)) {
                            if (outputStream != null) {
                                // Accounts, categories and currencies are put into id-keyed tables
                                // so each transaction row can look up names in one step.
                                ExpenseDatabaseHelper db = new ExpenseDatabaseHelper(context);
                                List<Account> accounts = db.getAllAccounts();

                                Hashtable<Integer, Account> accountAttrs = new Hashtable<Integer, Account>();
                                for (int i = 0; i != accounts.size(); i++) {
                                    Account account = accounts.get(i);
                                    accountAttrs.put(account.id, account);
                                }
                                List<Category> categories = db.getAllCategories();
                                Hashtable<Integer, String> categoryNames = new Hashtable<Integer, String>();
                                for (int i = 0; i != categories.size(); i++) {
                                    Category category = categories.get(i);
                                    categoryNames.put(category.id, category.name);
                                }
                                List<Currency2> currencies = db.getAllCurrencies();
                                Hashtable<Integer, String> currencyNames = new Hashtable<Integer, String>();
                                for (int i = 0; i != currencies.size(); i++) {
                                    Currency2 currency = currencies.get(i);
                                    currencyNames.put(currency.id, currency.name);
                                }

                                List<Transaction> transactions = db.getAllTransactions();
                                db.close();

                                // UTF-8 BOM
                                outputStream.write(0xEF);
                                outputStream.write(0xBB);
                                outputStream.write(0xBF);
                                // The writer uses a comma separator and the default quote
                                // character. writeNext with false quotes only the fields that need
                                // quoting. The three bytes above go straight to the stream before
                                // the writer wraps it.
                                CSVWriter csvWriter = new CSVWriter(new OutputStreamWriter(outputStream), ',', CSVWriter.DEFAULT_QUOTE_CHARACTER);
                                for (int i = 0; i != transactions.size(); i++) {
                                    Transaction transaction = transactions.get(i);
                                    String category = "";
                                    // The ids are cast to int because the tables use Integer keys.
                                    // A Long key would never match in containsKey.
                                    int categoryId2Int = (int) transaction.categoryId;
                                    if (categoryNames.containsKey(categoryId2Int)) {
                                        category = categoryNames.get(categoryId2Int);
                                        if (null == category)
                                            category = "";
                                    }

                                    // The note is appended to the category name. For example,
                                    // category Food with note lunch gives "Food - lunch". With no
                                    // category name and note lunch, " - lunch" trims to "- lunch".
                                    if (!transaction.note.equals("")) {
                                        category = category + " - " + transaction.note;
                                    }

                                    category = category.trim();

                                    int accountId = (int) transaction.accountId;
                                    String accountName = "";
                                    // In this export, a transaction whose account id is not in the
                                    // table produces no row at all.
                                    if (accountAttrs.containsKey(accountId)) {
                                        Account account = accountAttrs.get(accountId);
                                        if (null != account) {
                                            accountName = account.name;
                                            String currencyName = "";
                                            int account2CurrencyId = (int) account.currencyId;
                                            if (currencyNames.containsKey(account2CurrencyId)) {
                                                currencyName = currencyNames.get(account2CurrencyId);
                                            }

                                            // Amounts are treated as hundredths. For example, 1234
                                            // becomes "12.34", and an expense is written as
                                            // "-12.34". Locale.US keeps the dot as the decimal
                                            // separator whatever the device locale.
                                            String amountStr = String.format(Locale.US, "%.2f", transaction.amount / 100.0);
                                            if (transaction.type == 0) { // expense is negative
                                                String expenseLabel = this.getString(R.string.expense);
                                                // Each row is: date, account name, expense or income
                                                // label, category with note, currency name, signed
                                                // amount.
                                                csvWriter.writeNext(new String[]{transaction.date + "", accountName, expenseLabel, category, currencyName, "-" + amountStr}, false);
                                            } else {
                                                String incomeLabel = this.getString(R.string.income);
                                                csvWriter.writeNext(new String[]{transaction.date + "", accountName, incomeLabel, category, currencyName, amountStr}, false);
                                            }
                                        }
                                    }
                                }

                                // Closing the writer flushes the rows and closes the stream. The
                                // try-with-resources close that follows then acts on a stream that
                                // is already closed.
                                csvWriter.close();
                                String strCSVExported = this.getString(R.string.transaction_exported_csv_saf);
                                Snackbar.make(findViewById(android.R.id.content), strCSVExported, Snackbar.LENGTH_SHORT).show();
                            }
                        } catch (Exception ex) {
                            // Any failure, including an exception thrown while opening or writing
                            // the stream, shows the cannot-export message.
                            ex.printStackTrace();
                            Snackbar.make(findViewById(android.R.id.content), this.getString(R.string.cannot_export_csv), Snackbar.LENGTH_SHORT).show();
                        }
                    }
                }

                break;

            case 10:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Uri docUri = data.getData();
                    // The zip backup runs in BackupAsyncTask on the document the user created. The
                    // restore below works the same way with the picked file.
                    new BackupAsyncTask(this, docUri).execute(0);
                }
                break;

            case 11:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Uri docUri = data.getData();
                    new RestoreAsyncTask(this, docUri).execute(0);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // Back first closes an open drawer, then collapses an expanded panel. It leaves the
            // screen only when neither is open.
            if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                drawerLayout.closeDrawers();
                return;
            }
            if (slidingPanel != null && slidingPanel.isPanelExpanded()) {
                slidingPanel.collapsePanel();
                return;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle handles the home button, and that ends handling here.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        if (item.getItemId() == R.id.action_backup_local) {
            String title = this.getString(R.string.action_backup_local);

            String strOK = getString(R.string.ok);
            String strCancel = getString(R.string.cancel);

            // The dialog offers two choices, zip backup and zip restore. The first is checked at
            // the start, and no listener is attached to the list itself.
            new AlertDialog.Builder(this)
                    .setTitle(title)
                    .setNegativeButton(strCancel, new MainActivityDismissListener(this))
                    .setPositiveButton(strOK, new MainActivityChoiceListener(this))
                    .setSingleChoiceItems(new CharSequence[]{
                            getString(R.string.action_backup_zip_popup_text),
                            getString(R.string.action_restore_zip_popup_text)
                    }, 0, null)
                    .show();

        } else if (item.getItemId() == R.id.action_backup_now) {
            AutoBackupJobService_android5.scheduleBackup(context);

        } else if (item.getItemId() == R.id.action_export) {
            String title = this.getString(R.string.export_csv);
            String message = this.getString(R.string.export_csv_confirm_saf);

            // The export asks the user for a CSV target through the system document creator. The
            // chosen document arrives in onActivityResult as request code 9.
            Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("text/csv");

            // The suggested file name has a two-digit year, month and day, for example
            // expense-yy-MM-dd.csv with the current values.
            String date = new SimpleDateFormat("yy-MM-dd", Locale.ENGLISH).format(new Date());
            intent.putExtra(Intent.EXTRA_TITLE, "expense-" + date + ".csv");

            startActivityForResult(intent, 9);

        } else if (item.getItemId() == R.id.action_store) {
            Intent myIntent = new Intent();
            myIntent.setClass(this, UpgradeActivity.class);
            startActivity(myIntent);

        } else if (item.getItemId() == R.id.action_exit) {
            try {
                // Ends the whole process immediately. Both exceptions and errors from the call are
                // caught and logged.
                System.exit(0);

            } catch (Exception ex) {
                ex.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            }

        } else if (item.getItemId() == R.id.action_add_transaction) {
            startAddTransaction();

        } else if (item.getItemId() == R.id.action_backup_cloud) {
            backupToCloud();

        } else if (item.getItemId() == R.id.action_settings) {

            if (context != null) {
                // Both flags are cleared before the settings screen opens, so request code 7
                // reacts only to changes made during this visit.
                AppPreferenceActivity.restartRequired = false;
                AppPreferenceActivity.refreshRequired = false;
                Intent myIntent = new Intent();
                myIntent.setClass(context, AppPreferenceActivity.class);
                startActivityForResult(myIntent, 7);
            }

            // Closing is delayed by 500 ms, and both the drawer and the panel are checked when it
            // runs.
            scheduleDrawerClose();

        } else if (item.getItemId() == R.id.action_account) {
            Intent myIntent = new Intent();
            myIntent.setClass(context, AccountListActivity.class);
            startActivityForResult(myIntent, 0);

            scheduleDrawerClose();

        } else if (item.getItemId() == R.id.action_transaction) {

            Intent myIntent = new Intent();
            myIntent.setClass(context, TransactionListActivity.class);
            startActivityForResult(myIntent, 8);

            scheduleDrawerClose();

        } else if (item.getItemId() == R.id.action_cheque_number) {
            Intent myIntent = new Intent();
            myIntent.setClass(this, ChequeNumberActivity.class);
            this.startActivity(myIntent);
        } else if (item.getItemId() == R.id.action_currency) {

            Intent myIntent = new Intent();
            myIntent.setClass(context, CurrencyListActivity.class);
            startActivityForResult(myIntent, 1);

            scheduleDrawerClose();

        } else if (item.getItemId() == R.id.action_type) {
            Intent myIntent = new Intent();
            myIntent.setClass(context, TypeListActivity.class);
            startActivityForResult(myIntent, 4);

            scheduleDrawerClose();

        } else if (item.getItemId() == R.id.action_theme) {
            final String[] items = this.context.getResources().getStringArray(R.array.themeBgNameArray);
            String title = this.context.getString(R.string.action_theme);

            String strOK = context.getString(R.string.ok);
            String strCancel = context.getString(R.string.cancel);

            MainLanguageDialogListener clickListener = new MainLanguageDialogListener(this);
            MainNoOpClickListener dismissListener = new MainNoOpClickListener(this);

            int index = AppPreferences.getInstance(context).getThemeIndex();
            if (index == -1) // no theme stored yet: the first colour, as getThemeBgColor uses
                index = 0;

            // The dialog preselects the stored theme index. MainLanguageDialogListener handles the
            // chosen entry.
            AppUtils.showSingleChoiceDialog(context, title, strOK, strCancel, clickListener, dismissListener, items, index);

        } else if (item.getItemId() == R.id.action_about) {
            Intent myIntent = new Intent();
            myIntent.setClass(context, AboutActivity.class);
            startActivity(myIntent);

        } else if (item.getItemId() == R.id.action_youtube) {
            String title = context.getString(R.string.demo);
            String message = context.getString(R.string.youtube_confirm);
            String strOK = context.getString(R.string.ok);
            String strCancel = context.getString(R.string.cancel);

            // The video opens only after the user confirms. The confirm listener leads to
            // openTutorialVideo.
            AppUtils.showConfirmDialog(context, title, message, strOK, strCancel, new MainActivitySecondConfirmListener(this), new MainDialogNoOpListener(this));

        } else if (item.getItemId() == R.id.action_more) {
            showMoreMenu = true;
            // The flag must be set before OpenOptionsMenuRunnable runs after 500 ms, because
            // onPrepareOptionsMenu reads it when the menu is rebuilt.
            AppUtils.runDelayedOnUi(this, 500, new OpenOptionsMenuRunnable(this));

        } else if (item.getItemId() == R.id.action_print) {
            if (context != null) {
                View root = findViewById(android.R.id.content);
                try {
                    PrintHelper photoPrinter = new PrintHelper(context);
                    if (root != null) {
                        // Prints a snapshot of the whole content view from its drawing cache,
                        // scaled to fit the page. If no cache bitmap is available, nothing is
                        // printed.
                        root.setDrawingCacheEnabled(true);
                        Bitmap printBitmap = root.getDrawingCache();
                        if (printBitmap != null) {
                            photoPrinter.setScaleMode(PrintHelper.SCALE_MODE_FIT);
                            photoPrinter.printBitmap("Print", printBitmap);
                        }
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } else if (item.getItemId() == R.id.action_share) {
            if (context != null) {
                String packageName = getPackageName();
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                String appName = AppUtils.getAppLabel(context, packageName);
                // The shared text is the store page for this package, with the app label as the
                // subject.
                String shareBody = "https://play.google.com/store/apps/details?id=" + packageName;
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, appName);
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                context.startActivity(Intent.createChooser(sendIntent, context.getString(R.string.invite_friends)));
            }

        }

        // The superclass is called for every item, including ones already handled above, and its
        // result is returned.
        return super.onOptionsItemSelected(item);
    }

    public void showMonthFragment() {
        replaceMonthFragment();
    }

    /**
     * Shows the loading image, waits 100 ms off the UI thread, then refreshes the calendar unless
     * the activity is finishing. With refreshData false, the pager is hidden for the whole wait
     * and shown again at the end, even when the activity is finishing.
     */
    public void reloadAll(final boolean refreshData) {
        final MainActivity self = this;
        new AsyncTask<Void, Integer, Void>() {
            protected void onPreExecute() {
                if (!refreshData) {
                    if (monthFragment != null) {
                        monthFragment.setPagerVisible(false);
                    }
                }

                showLoading();
            }

            protected Void doInBackground(Void... arg0) {
                try {
                    Thread.sleep(100);
                } catch (final InterruptedException e) {
                    e.printStackTrace();
                }

                return null;
            }

            protected void onPostExecute(Void result) {
                if (!self.isFinishing()) {
                    try {
                        if (self.monthFragment != null) {
                            self.monthFragment.refreshCalendar();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                if (!refreshData) {
                    if (monthFragment != null) {
                        monthFragment.setPagerVisible(true);
                    }
                }

                hideLoading();
            }
        }.execute();
    }

    /**
     * Looks up the image again each time, so the call works even before onCreate has stored it. A
     * failure is only logged.
     */
    public void showLoading() {
        try {
            loadingImage = (ImageView) findViewById(R.id.ivLoading);
            loadingImage.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void hideLoading() {
        try {
            loadingImage = (ImageView) findViewById(R.id.ivLoading);
            loadingImage.setVisibility(View.GONE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * In portrait wider than 320 dp, the collapsed panel uses the sliding_panel_height dimension.
     * On narrow portrait screens and in landscape it shrinks to a 5 dp strip, and the header moves
     * into the action bar title.
     */
    public void updatePanelHeight() {
        if (slidingPanel != null) {
            if (AppUtils.isPortrait(context)) {
                if (AppUtils.getScreenWidthDp(context) <= 320) {
                    int height = (int) AppUtils.dpToPx(context, 5);
                    slidingPanel.setPanelHeight(height);
                } else {
                    int height = (int) context.getResources().getDimension(R.dimen.sliding_panel_height);
                    slidingPanel.setPanelHeight(height);
                }
            } else {
                int height = (int) AppUtils.dpToPx(context, 5);
                slidingPanel.setPanelHeight(height);
            }
        }
    }

    /**
     * After 500 ms, closes the drawer and collapses the panel, each only if it is open at that
     * moment.
     */
    private void scheduleDrawerClose() {
        Runnable closeDrawerTask = new Runnable() {
            public void run() {
                closeDrawerIfOpen(MainActivity.this);
                collapseSlidingPanel(MainActivity.this);
            }

        };
        AppUtils.runDelayedOnUi(this, 500, closeDrawerTask);
    }

    private void backupToCloud() {
        if (context != null) {
            // When permission is missing, the request uses code 10001. onRequestPermissionsResult
            // then passes backupToCloud to AgeGateHelper as the action to retry.
            if (AgeGateHelper.hasPermissions(context, drivePermissions)) {
                Intent myIntent = new Intent();
                myIntent.setClass(context, DriveRESTBackupActivity.class);
                startActivityForResult(myIntent, 6);

            } else {
                ActivityCompat.requestPermissions(this, drivePermissions, 10001);
            }
        }
    }

    /**
     * The system document creator returns the zip target as request code 10, and BackupAsyncTask
     * writes to it.
     */
    private void startBackupCreate() {
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("application/zip");

        String date = new SimpleDateFormat("yy-MM-dd", Locale.ENGLISH).format(new Date());
        intent.putExtra(Intent.EXTRA_TITLE, "expense-" + date + ".zip");

        startActivityForResult(intent, 10);
    }

    /**
     * Only one zip can be picked. It returns as request code 11 and is handed to RestoreAsyncTask.
     */
    private void startRestorePicker() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("application/zip");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);

        startActivityForResult(intent, 11);
    }

    /**
     * Does nothing until accounts has been loaded once. After that it re-reads both lists and
     * redraws the drawer.
     */
    void reloadData() {
        if (accounts != null) {
            if (dbHelper == null) {
                dbHelper = new ExpenseDatabaseHelper(context);
            }

            currencies = dbHelper.getAllCurrencies();
            accounts = dbHelper.getAllAccounts();
            accountAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The header uses the main account's currency symbol and decimal count for its balance. A
     * negative total is shown as its absolute value in parentheses, in the expense colour. For
     * example, -12.5 becomes "(" + formatted 12.5 + ")".
     */
    protected void refreshBalanceHeader() {
        if (dbHelper == null) {
            dbHelper = new ExpenseDatabaseHelper(context);
        }
        // bIsLandscape means the balance goes into the title. It is true in landscape and also on
        // portrait screens 320 dp wide or less, where bGoodSolutin becomes false and the title
        // drops the label. In normal portrait the title is reset to the app name at the end.
        boolean bIsLandscape = !AppUtils.isPortrait(context);
        boolean bGoodSolutin = true;

        // on narrow portrait screens the title shows the balance without a label
        if (AppUtils.getScreenWidthDp(context) <= 320 && AppUtils.isPortrait(context)) {
            bIsLandscape = true;
            bGoodSolutin = false;
        } else {
            bGoodSolutin = true;
        }

        ActionBar actionBar = getSupportActionBar();
        // When the main account or its currency is missing, the balance text is cleared.
        Account account = dbHelper.getDefaultAccount();
        if (account != null) {
            Currency2 currency = dbHelper.getCurrency((int) account.currencyId);
            if (currency != null) {
                // The total comes from AgeGateHelper, and its sign chooses the branch below.
                double amount = AgeGateHelper.getTotalAmount(context);
                double absAmount = Math.abs(amount);
                // The number format uses the default locale's currency layout with this currency's
                // symbol. Its fraction digits are capped at the currency's decimal places. For
                // example, with 0 places, 1234.56 is rounded half-even to 1235 before grouping.
                NumberFormat nf = NumberFormat.getCurrencyInstance();
                DecimalFormat decf = (DecimalFormat) nf;
                DecimalFormatSymbols decfs = decf.getDecimalFormatSymbols();
                decfs.setCurrencySymbol(currency.symbol);
                decf.setDecimalFormatSymbols(decfs);
                decf.setMaximumFractionDigits((int) currency.decimalPlaces);
                String balanceString = nf.format(absAmount);

                if (amount < 0) {
                    // On a narrow portrait screen the title gets the bare parenthesised amount. In
                    // landscape it gets the short balance label in front.
                    balanceText.setTextColor(ThemeColors.getExpenseColor());
                    balanceText.setText("(" + balanceString + ")");

                    if (bIsLandscape && bGoodSolutin) {
                        actionBar.setTitle(context.getString(R.string.balance_short) + " (" + balanceString + ")");
                    } else if (bIsLandscape && !bGoodSolutin) {
                        actionBar.setTitle("(" + balanceString + ")");
                    }
                } else if (amount > 0) {
                    ThemeColors.getBlack();
                    balanceText.setTextColor(Color.BLACK);
                    balanceText.setText(balanceString);

                    if (bIsLandscape && bGoodSolutin) {
                        actionBar.setTitle(context.getString(R.string.balance_short) + " " + balanceString);
                    } else if (bIsLandscape && !bGoodSolutin) {
                        actionBar.setTitle(balanceString);
                    }
                } else {
                    ThemeColors.getBlack();
                    balanceText.setTextColor(Color.BLACK);
                    balanceText.setText(balanceString);

                    // A zero balance always uses the labelled title when the title shows the
                    // balance, even on narrow portrait screens.
                    if (bIsLandscape) {
                        actionBar.setTitle(context.getString(R.string.balance_short) + " " + balanceString);
                    }
                }
            } else {
                balanceText.setText("");
                if (bIsLandscape) {
                    actionBar.setTitle("");
                }
            }
        } else {
            balanceText.setText("");
            if (bIsLandscape) {
                actionBar.setTitle("");
            }
        }

        if (!bIsLandscape) {
            actionBar.setTitle(context.getString(R.string.app_name));
        }
    }

    /**
     * When the month view has a selected day with a valid id and date, the add screen gets id -999
     * and that date. Calendar.MONTH is zero-based, so March is sent as month 3. The quick flag is
     * always set, and request code 2 triggers the reload and backup in onActivityResult.
     */
    final void startAddTransaction() {
        Intent myIntent = new Intent();
        myIntent.setClass(context, AddTransactionActivity.class);
        if (monthFragment.selectedDay != null) {
            if (monthFragment.selectedId != -1) {
                if (monthFragment.selectedDay.calendar != null) {
                    myIntent.putExtra("id", -999);
                    myIntent.putExtra("year", monthFragment.selectedDay.calendar.get(Calendar.YEAR));
                    myIntent.putExtra("month", monthFragment.selectedDay.calendar.get(Calendar.MONTH) + 1);
                    myIntent.putExtra("day", monthFragment.selectedDay.calendar.get(Calendar.DATE));
                }
            }
        }

        myIntent.putExtra("quick", true);
        startActivityForResult(myIntent, 2);

        // The drawer and the panel are closed after the add screen starts, so they are shut when
        // the user returns.
        if (drawerLayout != null) {
            if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                drawerLayout.closeDrawers();
            }
        }

        if (slidingPanel != null) {
            if (slidingPanel.isPanelExpanded()) {
                slidingPanel.collapsePanel();
            }
        }

    }

    final void showStartupDialogs(Context context) {
        try {
            // ask if its Hong Kong or China!
            if (AppPreferences.chineseLocale && AppPreferences.askLocationChineseLocale && AppPreferences.publicHolidayIndex == 0) {
                if (context != null) {
                    AppPreferences.getInstance(context).setAskLocationChineseLocale(false);
                    AppPreferences.getInstance(context).setAskLocationSpecialLocale(false);

                    // show public holiday pick list
                    try {
                        showPublicHolidayPicker(context);

                    }
                    catch (Exception ex2) {
                        ex2.printStackTrace();
                    }
                }
            } else if (AppPreferences.askLocationSpecialLocale) {
                LunarCalendar.refreshHolidays(true);
                reloadAll(false);
                // show public holiday pick list
                showPublicHolidayPicker(context);

                AppPreferences.getInstance(context).setAskLocationChineseLocale(false);
                AppPreferences.getInstance(context).setAskLocationSpecialLocale(false);
            } else if (AppPreferences.localeDefaultApplied) {
                try {
                    new AsyncTask<Void, Integer, Void>() {
                        protected void onPreExecute() {
                            super.onPreExecute();
                        }

                        protected Void doInBackground(Void... arg0) {
                            LunarCalendar.refreshHolidays(true);

                            return null;
                        }

                        protected void onPostExecute(Void result) {
                            super.onPostExecute(result);
                            MainActivity.this.reloadAll(false);
                        }
                    }.execute();
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }

            // Cleared after any branch, so the background refresh above runs at most once per
            // setting of the flag.
            AppPreferences.localeDefaultApplied = false;

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds a single-choice list from LunarCalendar.holidays. The label field depends on
     * language: category for zh-cn, note for zh-hk, date for a Japanese locale, title otherwise.
     * The value is always amount, which holds the region index.
     */
    private void showPublicHolidayPicker(Context contxt) {
        if (contxt != null) {
            // show public holiday pick list
            final String title = contxt.getString(R.string.set_public_holiday);
            final String strOK = contxt.getString(R.string.ok);
            final String strCancel = contxt.getString(R.string.cancel);

            boolean bDefaultZHCN = false;
            boolean bHKzh = false;
            boolean bJA = false;

            if (contxt.getString(R.string.lang).equals("zh-cn")) {
                bDefaultZHCN = true;
            } else if (contxt.getString(R.string.lang).equals("zh-hk")) {
                bHKzh = true;
            } else if (AppPreferences.japaneseLocale) {
                bJA = true;
            }

            final String items[] = new String[LunarCalendar.holidays.size()];
            final String values[] = new String[LunarCalendar.holidays.size()];

            for (int i = 0; i != LunarCalendar.holidays.size(); ++i) {
                final TransactionData holidayItem = LunarCalendar.holidays.get(i);
                if (bDefaultZHCN) {
                    items[i] = holidayItem.category;
                } else if (bHKzh) {
                    items[i] = holidayItem.note;
                } else if (bJA) {
                    items[i] = holidayItem.date;
                } else {
                    items[i] = holidayItem.title;
                }
                values[i] = String.valueOf(holidayItem.amount);
            }

            final DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int which) {
                    int intCurrentHoliday = AppPreferences.publicHolidayIndex;
                    // Reads the checked row when the user confirms. The index is saved every time,
                    // but holidays are recomputed and the calendar reloaded only when it changed.
                    int pos = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                    final int intNewHoliday = Integer.parseInt(values[pos]);

                    AppPreferences.getInstance(contxt).setPublicHolidayIndex(intNewHoliday);

                    if (intNewHoliday != intCurrentHoliday) {
                        new AsyncTask<Void, Integer, Void>() {
                            protected void onPreExecute() {
                                super.onPreExecute();
                            }

                            protected Void doInBackground(Void... arg0) {
                                LunarCalendar.refreshHolidays(true);

                                return null;
                            }

                            protected void onPostExecute(Void result) {
                                super.onPostExecute(result);
                                reloadAll(false);
                            }
                        }.execute();
                    }
                }
            };

            final DialogInterface.OnClickListener cancelClickListener = new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int which) {
                }
            };

            final int defIndex = 0;
            // Preselects the row whose amount equals the stored index. If none matches, or no
            // index is stored, row 0 is preselected.
            if (AppPreferences.publicHolidayIndex != 0) {
                int defaultIndex = 0;

                for (int j = 0; j != LunarCalendar.holidays.size(); ++j) {
                    TransactionData holiday = LunarCalendar.holidays.get(j);

                    if (holiday.amount == AppPreferences.publicHolidayIndex) {
                        defaultIndex = j;
                        break;
                    }
                }

                AppUtils.showSingleChoiceDialog(contxt, title, strOK, strCancel, clickListener, cancelClickListener, items, defaultIndex);
            } else {
                AppUtils.showSingleChoiceDialog(contxt, title, strOK, strCancel, clickListener, cancelClickListener, items, defIndex);
            }
        }
    }

    /**
     * Each call creates a new month fragment and gives it a back-reference to this activity. The
     * commit allows state loss, so it does not throw after the activity state has been saved.
     */
    final void replaceMonthFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        monthFragment = new MonthViewPagerFragment();
        monthFragment.setArguments(new Bundle());
        monthFragment.mainActivity = this;
        transaction.replace(R.id.monthFrame, monthFragment).commitAllowingStateLoss();
    }

    /**
     * Always creates a new BalanceFragment, so refreshDetailIfExpanded gets freshly computed
     * figures.
     */
    final void showSlidingFragment() {
        FragmentTransaction slidingTransaction = getSupportFragmentManager().beginTransaction();
        slidingFragment = new BalanceFragment();
        slidingFragment.setArguments(new Bundle());
        slidingTransaction.replace(R.id.slidingMainFrame, slidingFragment).commitAllowingStateLoss();
    }

    /**
     * Holds the row's child views, so recycled rows skip the findViewById lookups.
     */
    static class AccountViewHolder {
        public TextView nameText;
        public TextView currencyText;
        private TextView mainAccountText;
        public TextView amountText;
        private ImageView moreButton;

        public AccountViewHolder(View v) {
            this.nameText = (TextView) v.findViewById(R.id.tvName);
            this.currencyText = (TextView) v.findViewById(R.id.tvCurrency);
            this.mainAccountText = (TextView) v.findViewById(R.id.tvIsMainAccount);
            this.amountText = (TextView) v.findViewById(R.id.tvAmount);
            this.moreButton = (ImageView) v.findViewById(R.id.ivMore);
        }
    }

    /**
     * The accounts list passed to super is the one that exists at construction. getCount and
     * getView read the outer accounts field instead, so later reloads show through without
     * replacing the adapter.
     */
    class AccountAdapter extends ArrayAdapter<Account> {
        Context context;
        int layoutResId;

        public AccountAdapter(Context context, int layoutResId) {
            super(context, layoutResId, accounts);
            this.context = context;
            this.layoutResId = layoutResId;
        }

        @Override
        public int getCount() {
            // Returns 0 while accounts is null, so the list stays empty instead of throwing before
            // the first load.
            return accounts == null ? 0 : accounts.size();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            AccountViewHolder viewHolder = null;

            // A new row is inflated only when there is no view to recycle. A recycled row reuses
            // the holder stored in its tag.
            if (convertView == null) {
                convertView = View.inflate(getContext(), layoutResId, null);
                viewHolder = new AccountViewHolder(convertView);
                convertView.setTag(viewHolder);

            } else {
                viewHolder = (AccountViewHolder) convertView.getTag();

            }

            final Account account = accounts.get(position);
            // A blank or whitespace-only name shows the no-name placeholder.
            if (account.name.trim().equals("")) {
                viewHolder.nameText.setText(context.getString(R.string.no_name));
            } else {
                viewHolder.nameText.setText(account.name);
            }

            long currencyId = account.currencyId;

            Currency2 currency = null;

            try {
                // Linear search for the account's currency by id. Any exception is logged and
                // leaves currency null, which sends the row to the blanking branch below.
                for (int j = 0; j != currencies.size(); ++j) {
                    Currency2 c = currencies.get(j);
                    if (c.id == currencyId) {
                        currency = c;
                        break;
                    }
                }

            }
            catch (Exception ex) {
                ex.printStackTrace();
            }

            // calculate amount
            if (currency != null) {
                viewHolder.currencyText.setText(currency.name);
                int accountId = account.id;
                TextView uiAmount = viewHolder.amountText;
                String currencySymbol = currency.symbol;

                // Each row always uses two fraction digits, unlike the header, which follows the
                // currency's decimal places. A negative amount shows as its absolute value in
                // parentheses in the expense colour.
                double amount = AgeGateHelper.getAccountAmount(context, accountId);
                double absAmount2 = Math.abs(amount);
                NumberFormat nf2 = NumberFormat.getCurrencyInstance();
                DecimalFormat decf2 = (DecimalFormat) nf2;
                DecimalFormatSymbols decfs2 = decf2.getDecimalFormatSymbols();
                decfs2.setCurrencySymbol(currencySymbol);
                decf2.setDecimalFormatSymbols(decfs2);
                decf2.setMaximumFractionDigits(2);
                String amountString = nf2.format(absAmount2);

                if (amount < 0) {
                    uiAmount.setTextColor(ThemeColors.getExpenseColor());
                    uiAmount.setText("(" + amountString + ")");
                } else {
                    ThemeColors.getBlack();
                    uiAmount.setTextColor(Color.BLACK);
                    uiAmount.setText(amountString);
                }

                // Only a mainAccount value of exactly 1 marks the row as the main account.
                if (account.mainAccount == 1) {
                    viewHolder.mainAccountText.setText("(" + context.getString(R.string.main_account) + ")");
                } else {
                    viewHolder.mainAccountText.setText("");
                }

                // for popup menu
                viewHolder.moreButton.setTag(account);
                viewHolder.moreButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Account account = (Account) v.getTag();
                        showAccountMenu(MainActivity.this, v, account);
                    }
                });

            } else {
                // A recycled row still holds another account's values and menu.
                viewHolder.currencyText.setText("");
                viewHolder.amountText.setText("");
                viewHolder.mainAccountText.setText("");
                viewHolder.moreButton.setTag(account);
            }

            return convertView;
        }

    }

    /**
     * Holds the one open account menu. showAccountMenu dismisses the previous menu before it opens
     * another.
     */
    private PopupMenu accountPopupMenu;

    /**
     * A null account only dismisses any open menu. Otherwise a new popup anchored on the row's
     * button is passed to MainAccountPopupListener with that account.
     */
    static void showAccountMenu(MainActivity activity, View anchorView, Account account) {
        if (activity.accountPopupMenu != null) {
            activity.accountPopupMenu.dismiss();
        }
        if (account != null) {
            activity.accountPopupMenu = new PopupMenu(activity.context, anchorView);
            activity.accountPopupMenu.getMenuInflater().inflate(R.menu.popup_drawer_account_row, activity.accountPopupMenu.getMenu());
            activity.accountPopupMenu.setOnMenuItemClickListener(new MainAccountPopupListener(activity, account));
            activity.accountPopupMenu.show();
        }
    }

    /**
     * Opens the account editor for the given id with request code 5, so saving leads to the reload
     * in onActivityResult.
     */
    protected void openAddAccount(int currentAccountId) {
        try {

            Intent myIntent = new Intent();
            myIntent.setClass(context, AddAccountActivity.class);
            myIntent.putExtra("id", currentAccountId);
            startActivityForResult(myIntent, 5);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Does nothing until accounts has been loaded. Otherwise it sets sup1Num to 0 on every
     * account, marks the given id as default through the helper, and reloads both drawer lists.
     */
    protected void resetSupplementAccount(int id) {
        if (dbHelper == null) {
            dbHelper = new ExpenseDatabaseHelper(context);
        }
        if (accounts != null) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.execSQL("UPDATE account SET sup1Num = 0;");
            db.close();
            dbHelper.setDefaultAccount(id);

            if (accountAdapter != null) {
                if (dbHelper == null) {
                    dbHelper = new ExpenseDatabaseHelper(context);
                }
                this.currencies = dbHelper.getAllCurrencies();
                accounts = dbHelper.getAllAccounts();
                accountAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Posts the same 150 ms check that onPause posts.
     */
    static void scheduleRefresh(MainActivity activity) {
        try {
            activity.handler.postDelayed(new MainActivityRunnable(activity), 150);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    static void showRestoreFailure(MainActivity activity) {
        String title = activity.getString(R.string.recovery);
        String message = activity.getString(R.string.cannot_recover_backup);
        String okText = activity.getString(R.string.ok);
        EmptyDialogClickListener2 listener = new EmptyDialogClickListener2(activity);
        // Confirming the failure message runs only EmptyDialogClickListener2. The success message
        // below uses RecreateOnClickListener instead.
        AppUtils.showMessageDialog(activity.context, title, message, okText, listener);
    }

    static void showRestoreSuccess(MainActivity activity) {
        String title = activity.getString(R.string.recovery);
        String strFilesRestored = activity.getString(R.string.restored_successfully);
        String okText = activity.getString(R.string.ok);
        RecreateOnClickListener listener = new RecreateOnClickListener(activity);
        AppUtils.showMessageDialog(activity.context, title, strFilesRestored, okText, listener);
    }

    static void showBackupFailure(MainActivity activity) {
        String title = activity.getString(R.string.backup);
        String message = activity.getString(R.string.cannot_export_file);
        String okText = activity.getString(R.string.ok);
        BackupFailureClickListener listener = new BackupFailureClickListener(activity);
        AppUtils.showMessageDialog(activity, title, message, okText, listener);
    }

    static void showBackupSuccess(MainActivity activity) {
        String title = activity.getString(R.string.backup);
        String strFilesBackup = activity.getString(R.string.file_exported);
        String okText = activity.getString(R.string.ok);
        NoOpDialogClickListener listener = new NoOpDialogClickListener(activity);
        AppUtils.showMessageDialog(activity, title, strFilesBackup, okText, listener);
    }

    static void showRestoreZipDialog(MainActivity activity) {
        String title = activity.getString(R.string.action_restore_zip);
        String message = activity.getString(R.string.recovery_from_zip_desc);
        String okText = activity.getString(R.string.ok);
        String cancelText = activity.getString(R.string.cancel);
        // Confirming leads to MainActivityConfirmListener. The backup dialog below follows the
        // same pattern with its own listener pair.
        AppUtils.showConfirmDialog(activity.context, title, message, okText, cancelText,
                new MainActivityConfirmListener(activity),
                new MainActivityCancelListener(activity));
    }

    static void showBackupZipDialog(MainActivity activity) {
        String title = activity.getString(R.string.action_backup_zip);
        String message = activity.getString(R.string.backup_as_zip_desc);
        String okText = activity.getString(R.string.ok);
        String cancelText = activity.getString(R.string.cancel);
        AppUtils.showConfirmDialog(activity.context, title, message, okText, cancelText,
                new MainConfirmClickListener(activity),
                new MainCancelClickListener(activity));
    }

    /**
     * With permission already granted, the zip target picker opens at once. Otherwise code 10004
     * leads back to startBackupCreate through onRequestPermissionsResult.
     */
    static void checkExportPermission(MainActivity activity) {
        if (AgeGateHelper.hasPermissions(activity.context, zipPermissions)) {
            activity.startBackupCreate();
        } else {
            ActivityCompat.requestPermissions(activity, zipPermissions, 10004);
        }
    }

    /**
     * The restore counterpart uses code 10005, which leads back to startRestorePicker.
     */
    static void checkRestorePermission(MainActivity activity) {
        if (AgeGateHelper.hasPermissions(activity.context, zipPermissions)) {
            activity.startRestorePicker();
        } else {
            ActivityCompat.requestPermissions(activity, zipPermissions, 10005);
        }
    }

    /**
     * Writes transaction.csv into the money-data folder on external storage, which is created
     * when the storage is mounted. Otherwise a message says the storage is not ready.
     */
    static void exportCsv(MainActivity activity) {

        File file;
        if (AppUtils.ensureMoneyDataDir(true)) {
            String path_name = Environment.getExternalStorageDirectory().getAbsolutePath() + "/money-data/";
            String csv_name = path_name + "transaction.csv";
            File filePath = new File(path_name);

            if (filePath.isDirectory() && filePath.exists()) {
                file = new File(csv_name);
                // Any earlier export is deleted, so the file holds only the current rows.
                if (file.exists()) file.delete();

                FileOutputStream fout = null;
                try {
                    ExpenseDatabaseHelper db = new ExpenseDatabaseHelper(activity.context);
                    List<Account> accounts = db.getAllAccounts();
                    Hashtable<Integer, Account> accountAttrs = new Hashtable<Integer, Account>();
                    for (int i = 0; i != accounts.size(); i++) {
                        Account account = accounts.get(i);
                        accountAttrs.put(account.id, account);
                    }
                    List<Category> categories = db.getAllCategories();
                    Hashtable<Integer, String> categoryNames = new Hashtable<Integer, String>();
                    for (int i = 0; i != categories.size(); i++) {
                        Category category = categories.get(i);
                        categoryNames.put(category.id, category.name);
                    }
                    List<Currency2> currencies = db.getAllCurrencies();
                    Hashtable<Integer, String> currencyNames = new Hashtable<Integer, String>();
                    for (int i = 0; i != currencies.size(); i++) {
                        Currency2 currency = currencies.get(i);
                        currencyNames.put(currency.id, currency.name);
                    }

                    List<Transaction> transactions = db.getAllTransactions();
                    // All data is read and the helper is closed before the output file is opened.
                    db.close();

                    fout = new FileOutputStream(csv_name);

                    // UTF-8 BOM
                    fout.write(0xEF);
                    fout.write(0xBB);
                    fout.write(0xBF);
                    CSVWriter csvWriter = new CSVWriter(new OutputStreamWriter(fout), ',', CSVWriter.DEFAULT_QUOTE_CHARACTER);


                    for (int i = 0; i != transactions.size(); i++) {
                        Transaction transaction = transactions.get(i);
                        String category = "";
                        int categoryId2Int = (int) transaction.categoryId;
                        if (categoryNames.containsKey(categoryId2Int)) {
                            category = categoryNames.get(categoryId2Int);
                        }

                        if (!transaction.note.equals("")) {
                            category = category + " - " + transaction.note;
                        }

                        category = category.trim();

                        int accountId = (int) transaction.accountId;
                        String accountName = "";
                        if (accountAttrs.containsKey(accountId)) {
                            accountName = accountAttrs.get(accountId).name;
                        }
                        // Unlike the document export, a transaction with an unknown account still
                        // gets a row, with empty account and currency names. The currency lookup
                        // then falls back to id 0.
                        int account2CurrencyId = accountAttrs.containsKey(accountId) ? (int) accountAttrs.get(accountId).currencyId : 0;
                        String currencyName = "";
                        if (currencyNames.containsKey(account2CurrencyId)) {
                            currencyName = currencyNames.get(account2CurrencyId);
                        }

                        String amountStr = String.format(Locale.US, "%.2f", transaction.amount / 100.0);
                        if (transaction.type == 0) { // expense is negative
                            String expenseLabel = activity.context.getString(R.string.expense);
                            csvWriter.writeNext(new String[]{transaction.date + "", accountName, expenseLabel, category, currencyName, "-" + amountStr}, false);
                        } else {
                            String incomeLabel = activity.context.getString(R.string.income);
                            csvWriter.writeNext(new String[]{transaction.date + "", accountName, incomeLabel, category, currencyName, amountStr}, false);

                        }
                    }

                    csvWriter.close();

                    // The success message includes the full file path.
                    String strCSVExported = activity.getString(R.string.transaction_exported_csv_to) + " " + csv_name;
                    Snackbar.make(activity.findViewById(android.R.id.content), strCSVExported, Snackbar.LENGTH_SHORT).show();

                } catch (IOException e) {
                    e.printStackTrace();
                    // Only the success path closes the file, through the writer.
                    try {
                        if (fout != null) fout.close();
                    } catch (IOException closeFailed) {
                        closeFailed.printStackTrace();
                    }
                    Snackbar.make(activity.findViewById(android.R.id.content), activity.getString(R.string.cannot_export_csv), Snackbar.LENGTH_SHORT).show();
                }
            }
        } else {
            String sdError = activity.getString(R.string.sdcard_not_ready);
            Snackbar.make(activity.findViewById(android.R.id.content), sdError, Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * Reached from permission result 10003. The export runs only when the user presses OK, and
     * cancel does nothing.
     */
    private void confirmExportCsv() {
        String title = this.getString(R.string.export_csv);
        String message = this.getString(R.string.export_csv_confirm);
        String okText = this.getString(R.string.ok);
        String cancelText = this.getString(R.string.cancel);
        AppUtils.showConfirmDialog(context, title, message, okText, cancelText,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        exportCsv(MainActivity.this);
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                });
    }

    /**
     * Opens the tutorial video in whatever app handles a web view intent.
     */
    static void openTutorialVideo(MainActivity activity) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("https://www.youtube.com/watch?v=riLMquuO-E4"));
        activity.startActivity(i);
    }

    static void closeDrawerIfOpen(MainActivity activity) {
        if (activity.drawerLayout != null) {
            if (activity.drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                activity.drawerLayout.closeDrawers();
            }
        }
    }

    static void collapseSlidingPanel(MainActivity activity) {
        if (activity.slidingPanel != null) {
            if (activity.slidingPanel.isPanelExpanded()) {
                activity.slidingPanel.collapsePanel();
            }
        }
    }

    /**
     * Prepares the help view, hiding its toolbar when AppUtils says there should be none. If the
     * dialog is skipped, the startup dialogs run immediately. Either way the show-help preference
     * is cleared, so the help appears once.
     */
    static void showHelpDialog(MainActivity activity) {
        if (activity.context != null) {
            String okText = activity.context.getString(R.string.ok);
            MainDialogClickListener dialogButtonOnClickListener = new MainDialogClickListener(activity);
            View helpView = activity.getLayoutInflater().inflate(R.layout.layout_help, null);
            ImageView imageView1 = (ImageView) helpView.findViewById(R.id.imageView1);
            Toolbar topToolbar = (Toolbar) helpView.findViewById(R.id.toolbar);
            if (!AppUtils.hasHelpToolbar(activity.context)) {
                topToolbar.setVisibility(View.GONE);
            }
            AppUtils.loadBitmapInto(activity.context, imageView1, R.drawable.help);
            if (!AppUtils.shouldSkipHelpDialog(activity.context)) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity.context);
                alertDialogBuilder.setView(helpView);
                alertDialogBuilder.setTitle("");
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.setPositiveButton(okText, dialogButtonOnClickListener);
                AlertDialog dialog = alertDialogBuilder.show();
                // The dismiss listener gets the image view, which keeps the loaded help bitmap
                // tied to the dialog's lifetime.
                dialog.setOnDismissListener(new MainDismissListener(activity, imageView1));
            } else {
                activity.showStartupDialogs(activity.context);
            }

            AppPreferences.getInstance(activity.context).setRequireShowHelp(false);
        }
    }
}
