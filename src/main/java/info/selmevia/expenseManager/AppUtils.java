/*
 * Static helpers for the expense app cover device and screen queries, theming, dialogs, the daily
 * reminder alarm and its notification, date and number formatting, file copying and hashing, and
 * signature checks. Several methods read static fields of AppPreferences, so preferences must be
 * loaded first; rescheduleReminder and applyThemeToActivity call loadPreferences before they read
 * them. The reminder path runs from rescheduleReminder to scheduleAlarm, which sets a broadcast to
 * AlarmOnReceiver, and showReminderNotification posts on the reminder channel that
 * createNotificationChannels registers. Theme colors, date formatters, the package manager and the
 * notification channels are cached in static fields and shared by every caller in the process.
 */
package info.selmevia.expenseManager;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Base64;
import android.util.Log;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.android.lock.PendingIntentHelper;
import com.github.houbb.opencc4j.util.ZhConverterUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

import info.selmevia.expenseManager.errors.Base64Decoder;
import info.selmevia.expenseManager.errors.ExpenseException;

/**
 * Has only static members; every cached field declared at the bottom is one copy per process,
 * shared by all screens that call in.
 */
public class AppUtils {
    /**
     * Builds three newline-separated lines: the storage model, the device API level, and the app's
     * target API level as "Target: N". If the package lookup fails, the last line is empty.
     */
    public static String getDeviceInfo(Context context) {
        String targetInfo = "";
        // This stores into the shared static packageManager, which getAppLabel later reuses
        // without fetching it again.
        packageManager = context.getPackageManager();
        if (packageManager != null) {
            try {
                ApplicationInfo applicationInfo = null;
                try {
                    applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException e1) {
                    e1.printStackTrace();
                }
                if (applicationInfo != null) {
                    targetInfo = "Target: " + applicationInfo.targetSdkVersion;
                }
            } catch (Exception e) {
                e.printStackTrace();
                targetInfo = "";
            }
        }

        // Storage counts as scoped only on API 29 and later when the app does not run under legacy
        // external storage.
        boolean usesScopedStorage = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !Environment
                .isExternalStorageLegacy();
        return (usesScopedStorage ? "Storage Model = SCOPED" : "Storage Model = Lagacy") + "\n" + "Device: " + Build.VERSION.SDK_INT + "\n" + targetInfo;
    }

    /**
     * The app reads and writes its exports and backups through the system document picker, so it
     * needs no shared-storage access where the platform scopes storage.
     */
    public static boolean useScopedStorage() {
        return true;
    }

    /**
     * Cloud backup signs in through Google Play services, so it is offered only where they are
     * available.
     */
    public static boolean isCloudBackupAvailable(Context context) {
        return hasPlayServices(context);
    }

    /**
     * When a screen of the app pauses, the home-screen widgets are redrawn.
     */
    public static void onActivityPaused(Context context) {
        if (context != null) {
            EntryWidget.refreshWidgets(context);
        }
    }

    /**
     * The help picture shows the portrait main screen; in landscape the help is skipped.
     */
    public static boolean shouldSkipHelpDialog(Context context) {
        return !isPortraitSafe(context);
    }

    /**
     * The help's own toolbar is shown only on screens tall enough to hold it above the picture.
     */
    public static boolean hasHelpToolbar(Context context) {
        // The test is strictly greater than 480, so a screen exactly 480 dp tall gets no toolbar;
        // rotating the device changes the value, because it is read from the current
        // configuration.
        return getScreenHeightDp(context) > 480;
    }

    /**
     * Once auto backup is bought, it is switched on unless the user has ever set the switch.
     */
    public static void checkEnableBackupByDefault(Context context) {
        // The test is for the key's presence, not its value, so a user who once turned auto backup
        // off keeps it off after buying.
        if (AppPreferences.buyAutobackup && !androidx.preference.PreferenceManager.getDefaultSharedPreferences(context).contains("sp_auto_backup")) {
            AppPreferences.getInstance(context).setAutoBackup(true);
        }
    }

    public static int getScreenHeightDp(Context context) {
        // Reads the current configuration, so the value swaps with the width when the device
        // rotates.
        return context.getResources().getConfiguration().screenHeightDp;
    }

    public static int getScreenWidthDp(Context context) {
        return context.getResources().getConfiguration().screenWidthDp;
    }

    /**
     * Maps AppPreferences.themeIndex to a color string from the themeBgColorArray resource;
     * preferences must already be loaded, or the index may be stale.
     */
    public static int getThemeBgColor(Context context) {
        int themeIndex = -1;
        // The array is read from resources once and then reused, so a later change of locale or
        // configuration does not reload it.
        if (themeBgColors == null) {
            themeBgColors = context.getResources().getStringArray(R.array.themeBgColorArray);
        }

        themeIndex = AppPreferences.themeIndex;
        // -1 means no theme chosen yet and falls back to the first entry; any other index must lie
        // inside the array, and Color.parseColor throws on a string it cannot read.
        if (themeIndex == -1) {
            themeIndex = 0;
        }

        return Color.parseColor(themeBgColors[themeIndex]);
    }

    /**
     * The POST_NOTIFICATIONS runtime permission only exists from API 33, so older devices always
     * report true.
     */
    public static boolean canPostNotifications(Context context) {
        try {
            if (AppUtils.isTiramisuOrLater()) {
                return AgeGateHelper.hasPermissions(context, Manifest.permission.POST_NOTIFICATIONS);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return true;
    }

    public static boolean isTiramisuOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
    }

    public static boolean isOreoOrLater() {
        boolean oreoOrLater = false;
        try {
            // Also counts a preview build whose codename is "O" as Oreo, since a preview still
            // reports the older SDK level.
            oreoOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O || "O".equals(Build.VERSION.CODENAME);
        } catch (Exception ex) {
            oreoOrLater = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O);
        }
        return oreoOrLater;
    }

    public static boolean isNetworkConnected(Context context) {
        try {
            ConnectivityManager cm =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            if (cm == null) {
                return false;
            }

            // A network that is still connecting counts as connected; a missing
            // ConnectivityManager or any exception gives false.
            return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return false;
    }

    public static boolean isLargeScreen(Context context) {
        // The size bits are masked out of screenLayout, so both LARGE and XLARGE screens pass the
        // test.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static void loadBitmapInto(Context context, ImageView imageView, int resourceId) {
        if (imageView == null || context == null) {
            return;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // RGB_565 stores two bytes per pixel instead of four and drops transparency, halving
            // the bitmap's memory.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            // decodeResource returns null for a resource it cannot decode, and
            // setImageBitmap(null) then clears the view.
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId, options);
            imageView.setImageBitmap(bitmap);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Only a one-character string is padded: "7" becomes "07", while "" and "123" come back
     * unchanged.
     */
    public static final String padLeadingZero(String text) {
        if (text.length() == 1) {
            return "0" + text;
        } else {
            return text;
        }
    }

    /**
     * Parses with US rules, so "1,234.5" gives 1234.5. NumberFormat.parse stops at the first
     * character it cannot use, so "12abc" gives 12, and text with no leading number gives 0.
     */
    public static double parseNumber(String str) {
        NumberFormat nf = NumberFormat.getInstance(Locale.US);
        double value = 0;
        try {
            value = nf.parse(str).doubleValue();
        } catch (ParseException ex) {
            ex.printStackTrace();
        }

        return value;
    }

    /**
     * Reads the whole stream as UTF-8 into one string and parses it as a single JSON array; a
     * parse error comes out as JSONException.
     */
    public static JSONArray readJsonArray(InputStream is) throws IOException, JSONException {
        BufferedReader reader = null;

        try {
            reader = new BufferedReader(
                    new InputStreamReader(is, Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder();
            int cp;
            while ((cp = reader.read()) != -1) {
                sb.append((char) cp);
            }
            String json = sb.toString();

            return new JSONArray(json);
        } finally {
            try {
                if (is != null) {
                    is.close();
                }

                if (reader != null) {
                    reader.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Reloads preferences first so that alarmReminder, onHour and onMin hold the saved values
     * before scheduleAlarm reads them. A disabled reminder cancels any pending alarm.
     */
    public static void rescheduleReminder(Context context) {
        if (context == null) return;

        AppPreferences preferences = AppPreferences.getInstance(context);
        preferences.loadPreferences();
        if (AppPreferences.alarmReminder) {
            scheduleAlarm(context, true, false);
        } else {
            scheduleAlarm(context, false, false);
        }
    }

    /**
     * enable true sets the alarm and false only cancels it. doItOnNextMorning forces the
     * next day even if today's time is still ahead.
     */
    static public void scheduleAlarm(Context context, boolean enable, boolean doItOnNextMorning) {
        // Reads the static hour and minute from AppPreferences as they stand; callers such as
        // rescheduleReminder load preferences before this.
        int onHour = AppPreferences.onHour;
        int onMin = AppPreferences.onMin;

        Calendar targetTime = Calendar.getInstance();
        Calendar currentTime = Calendar.getInstance();
        targetTime.set(Calendar.HOUR_OF_DAY, onHour);
        targetTime.set(Calendar.MINUTE, onMin);
        targetTime.set(Calendar.SECOND, 0);
        targetTime.set(Calendar.MILLISECOND, 0);

        // For example, with the reminder at 21:00 and the clock at 22:15, today's 21:00 has passed
        // and the alarm moves to 21:00 tomorrow; at 20:00 it stays today. With doItOnNextMorning
        // it always moves one day ahead.
        if (doItOnNextMorning == false) {
            if (targetTime.before(currentTime)) {
                targetTime.add(Calendar.DAY_OF_MONTH, 1);
            }
        } else {
            targetTime.add(Calendar.DAY_OF_MONTH, 1);
        }

        Intent intent = new Intent(context, AlarmOnReceiver.class);

        // Request code 0 and the same receiver are used on every call; cancel depends on this to
        // find an alarm set by an earlier call.
        PendingIntent pendingIntent = PendingIntentHelper.getBroadcast(context, 0, intent, PendingIntent
                .FLAG_ONE_SHOT);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context
                .ALARM_SERVICE);
        if (enable) {
            // The old alarm is cancelled before the new one is set, so at most one reminder is
            // pending.
            alarmManager.cancel(pendingIntent);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // From API 31, exact alarms need a special permission; without it the alarm is set
                // inexactly and may fire somewhat late.
                if (alarmManager.canScheduleExactAlarms()) {
                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, targetTime.getTimeInMillis(),
                            pendingIntent);
                } else {
                    alarmManager.set(AlarmManager.RTC_WAKEUP, targetTime.getTimeInMillis(),
                            pendingIntent);
                }
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, targetTime.getTimeInMillis(),
                        pendingIntent);
            }
        } else {
            alarmManager.cancel(pendingIntent);
        }
    }

    /**
     * Converts the view's pixel size to dp by dividing by density, scales it, truncates it to an
     * int and sets it as sp. For example, 42 px at density 3 gives 14, times 1.2 is 16.8, so 16.
     */
    public static void scaleTextSize(Context context, TextView textView, double ratio) {
        if (ratio == 1) {
            return;
        } else if (ratio > 1.2) {
            ratio = 1.2;
        }

        int newTextSize = (int) (textView.getTextSize() / context.getResources().getDisplayMetrics()
                .density * ratio);
        if (newTextSize < 10) {
            newTextSize = 10;
        }
        textView.setTextSize(newTextSize);
    }

    /**
     * Each screen calls this to set up shared formats and state and to paint its action bar and
     * status bar in the theme color.
     */
    public static void applyThemeToActivity(Context context, AppCompatActivity activity) {
        DateFormats.initFormats(context, false);
        FileNameRegistry.loadFileNames();

        // solarTermNames doubles as the flag that the lunar calendar was already set up, so that runs
        // once per process.
        if (DateFormats.solarTermNames == null) {
            DateFormats.solarTermNames = context.getResources().getStringArray(R.array.season24Array);
            LunarCalendar.init(context);
        }
        // Preferences are loaded before getThemeBgColor, which reads the theme index that this
        // load fills in.
        AppPreferences.getInstance(context).loadPreferences();

        int bgColor = AppUtils.getThemeBgColor(context);

        // sync theme color to action bar
        try {
            ActionBar supportActionBar = activity.getSupportActionBar();
            if (supportActionBar != null) {
                ColorDrawable colorDrawable = new ColorDrawable(bgColor);
                supportActionBar.setBackgroundDrawable(colorDrawable);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (activity.getWindow() != null) {
                    Window window = activity.getWindow();

                    // Without this flag the window does not draw the system bar background, and
                    // setStatusBarColor has no visible effect.
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

                    // finally change the color
                    int color = ThemeColors.deepenColor(bgColor);
                    window.setStatusBarColor(color);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Posts the daily reminder only when today has no transactions and the reminder is still
     * switched on.
     */
    public static void showReminderNotification(Context context) {
        ExpenseDatabaseHelper dbHelper = new ExpenseDatabaseHelper(context);
        String noteTextExt = "";
        Calendar date = Calendar.getInstance();
        // The same calendar is passed as both range ends, with an empty filter, to get the
        // transactions recorded today.
        ArrayList<?> transactions = (ArrayList<?>) dbHelper.getTransactionsBetween(date, date, "");
        boolean shouldExit = (transactions.size() > 0);
        if (shouldExit) {
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
            // When an entry exists, cancelAll removes every notification this app shows, not only
            // the reminder, and nothing is posted.
            notificationManager.cancelAll();
            return;
        } else if (AppPreferences.alarmReminder == false) {
            // no record today
            // reminder disabled
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
            notificationManager.cancelAll();
            return;
        }

        Calendar calendar = Calendar.getInstance();
        try {
            // Only for a Chinese locale, the text gains " / " plus today's festival name or, when
            // there is none, the lunar date after the lunar_name label.
            if (AppPreferences.chineseLocale == true) {
                // get solar date
                int year = calendar.get(Calendar.YEAR);
                // Calendar.MONTH is zero-based, as the festival lookup takes it.
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DATE);
                LunarCalendar.setLunarYear(year);
                LunarCalendar lunarCal = new LunarCalendar(calendar);

                String lunarDate = lunarCal.getLunarDate();

                String festivalDate = lunarCal.getFestival(year, month, day);

                if (festivalDate.equals("") == false) {
                    noteTextExt += " / " + festivalDate;
                } else {
                    noteTextExt += " / " + context.getString(R.string.lunar_name)
                            + " " + lunarDate;
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        Intent intent = new Intent(context, MainActivity.class);

        // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with request code 1, so a tap
        // always opens MainActivity with this intent.
        PendingIntent _pendingIntent = PendingIntentHelper.getActivity(context, 1, intent, PendingIntent
                .FLAG_CANCEL_CURRENT);
        NotificationManagerCompat _notificationManager = NotificationManagerCompat.from(context);
        // Clears all of the app's notifications before posting, so only this reminder remains.
        _notificationManager.cancelAll();

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

        Resources res = context.getResources();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The text starts with today's date in the device's date style, followed by any lunar
        // extra built above.
        String noteText = DateUtils.formatDateTime(context, calendar.getTimeInMillis(),
                DateUtils
                        .FORMAT_SHOW_DATE);

        int color = AppUtils.getThemeBgColor(context);
        builder.setContentIntent(_pendingIntent).setSmallIcon(R.drawable.ic_action_alarm_white).setLights(color, 2000, 2000).setLargeIcon(BitmapFactory.decodeResource(res, R.drawable.ic_launcher)).setTicker(res.getString(R.string.time_to_record_expense)).setWhen(System.currentTimeMillis())
                .setAutoCancel(true).setContentTitle(res.getString(R.string.time_to_record_expense))
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setContentText(noteText + " " + noteTextExt);

        if (AppUtils.isOreoOrLater()) {
            // From Oreo, a notification without a channel is not shown, so it goes to the reminder
            // channel that createNotificationChannels registers.
            builder.setChannelId(NOTIFY_REMINDER_CHANNEL_ID);
        }

        // Fixed id 2 means a later reminder replaces this one instead of stacking.
        notificationManager.notify(2, builder.build());
    }


    /**
     * The yes button gets clickListener and the no button gets cancelListener; either listener may
     * be null, and the button then just closes the dialog.
     */
    public static void showConfirmDialog(Context context, String title, String message, String
            yesLabel,
                                         String noLabel, DialogInterface.OnClickListener clickListener,
                                         DialogInterface.OnClickListener cancelListener) {
        AlertDialog.Builder _dialogBuilder = new AlertDialog.Builder(context);

        _dialogBuilder.setTitle(title);
        _dialogBuilder.setMessage(message);
        _dialogBuilder.setNegativeButton(noLabel,
                cancelListener);

        _dialogBuilder.setPositiveButton(yesLabel,
                clickListener);

        _dialogBuilder.show();
    }

    public static void showSingleChoiceDialog(Context context, String title, String yesLabel,
                                              String noLabel, DialogInterface.OnClickListener clickListener,
                                              DialogInterface.OnClickListener cancelListener, String[] list,
                                              int currentSelection) {
        AlertDialog.Builder _dialogBuilder = new AlertDialog.Builder(context);
        _dialogBuilder.setTitle(title);

        _dialogBuilder.setNegativeButton(noLabel,
                cancelListener);
        _dialogBuilder.setPositiveButton(yesLabel,
                clickListener);

        // Item taps have no listener, so the chosen row must be read in clickListener from the
        // dialog's ListView with getCheckedItemPosition. A currentSelection of -1 starts with no
        // row checked.
        _dialogBuilder.setSingleChoiceItems(list, currentSelection, null);
        _dialogBuilder.show();
    }


    public static void showMessageDialog(Context context, String title, String message, String
            yesLabel,
                                         DialogInterface.OnClickListener cancelListener) {
        AlertDialog.Builder _dialogBuilder = new AlertDialog.Builder(context);

        _dialogBuilder.setTitle(title);
        _dialogBuilder.setMessage(message);
        _dialogBuilder.setPositiveButton(yesLabel,
                cancelListener);

        _dialogBuilder.show();
    }

    /**
     * Sleeps on a new background thread, then posts action to the UI thread unless the activity is
     * finishing by then. The thread keeps the activity referenced for the whole delay.
     */
    public static void runDelayedOnUi(final Activity activity, final int delayMs, final Runnable
            action) {
        try {
            Thread _thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    if (activity == null) {
                        return;
                    }
                    try {
                        Thread.sleep(delayMs);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                    try {
                        if (activity == null) {
                            return;
                        }

                        if (activity.isFinishing()) {
                            return;
                        }

                        activity.runOnUiThread(action);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

            _thread.start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Parses the "yyyy-MM-dd HH:mm:ss" layout with US rules and returns null on text that does not
     * match. One parser instance is shared by every call.
     */
    public static Date parseDateTime(String text) {
        if (dateParser == null) {
            dateParser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        }
        try {
            return dateParser.parse(text);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Converts Chinese text between scripts by locale: Taiwan and Hong Kong get traditional
     * characters, and every other locale, including non-Chinese ones, goes through the simplified
     * conversion.
     */
    public static String translateText(Context context, String text) {
        if (context == null) return text;
        if (text == null) return text;

        try {
            String lang = Locale.getDefault().getLanguage();
            String country = Locale.getDefault().getCountry();
            if (country == null || lang == null) {
                return text;
            } else if (lang.equals("zh") && country.equals("TW") == true) {
                return ZhConverterUtil.toTraditional(text);
            } else if (lang.equals("zh") && country.equals("HK") == true) {
                return ZhConverterUtil.toTraditional(text);
            } else {
                return ZhConverterUtil.toSimple(text);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return text;
    }

    /**
     * Checks an RSA signature of data under SHA1withRSA with an X.509-encoded, Base64 public key.
     * It returns true only when the decoded signature verifies.
     */
    public static boolean verifySignature(String base64PublicKey, String data, String signature) {
        PublicKey key = null;
        // A null data string returns false before the key is touched.
        if (data == null) {
            Log.e(LogTag, "data is null");
            return false;
        }
        boolean verified = false;
        // an empty signature is rejected
        if (!TextUtils.isEmpty(signature)) {
            try {
                byte[] decodedKey = Base64Decoder.decode(base64PublicKey);
                KeyFactory keyFactory = KeyFactory.getInstance("RSA");
                key = keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
            } catch (NoSuchAlgorithmException e) {
                // A bad key is not reported as false: a key spec or Base64 failure throws
                // IllegalArgumentException, and a missing RSA algorithm throws RuntimeException,
                // so callers must expect exceptions.
                throw new RuntimeException(e);
            } catch (InvalidKeySpecException e) {
                Log.e("IABUtil/Security", "Invalid key specification.");
                throw new IllegalArgumentException(e);
            } catch (ExpenseException e) {
                Log.e("IABUtil/Security", "Base64 decoding failed.");
                throw new IllegalArgumentException(e);
            }

            try {
                Signature sig = Signature.getInstance(SIGNATURE_ALGORITHM);
                sig.initVerify(key);
                // data.getBytes uses the platform default charset, so the signer must have hashed
                // the same bytes for verification to pass.
                sig.update(data.getBytes());
                if (sig.verify(Base64Decoder.decode(signature))) {
                    verified = true;
                } else {
                    Log.e("IABUtil/Security", "Signature verification failed.");
                }
            } catch (NoSuchAlgorithmException e) {
                Log.e("IABUtil/Security", "NoSuchAlgorithmException.");
                verified = false;
            } catch (InvalidKeyException e) {
                Log.e("IABUtil/Security", "Invalid key specification.");
                verified = false;
            } catch (SignatureException e) {
                Log.e("IABUtil/Security", "Signature exception.");
                verified = false;
            } catch (ExpenseException e) {
                Log.e("IABUtil/Security", "Base64 decoding failed.");
                verified = false;
            }

            if (verified == false) {
                Log.w(LogTag, "Signature verification failed.");
                return false;
            }
        } else {
            Log.e(LogTag, "signature is empty");
        }
        return verified;
    }

    /**
     * Base64-decodes data and XORs each byte with the key bytes in a repeating cycle, then builds
     * a string with the default charset.
     */
    public static String decodeXorBase64(String data, String key) {
        byte[] base64Data = Base64.decode(data, Base64.DEFAULT);

        byte[] outBytes = new byte[base64Data.length];

        int index;
        byte[] keyList = key.getBytes();
        // the last byte of the key is not used
        int keyLength = keyList.length - 1;
        for (index = 0; index < base64Data.length; ++index) {
            outBytes[index] = (byte) (base64Data[index] ^ keyList[index % keyLength]);
        }
        return new String(outBytes);
    }

    /**
     * Writes the same "yyyy-MM-dd HH:mm:ss" layout that parseDateTime reads, so the two round-trip
     * to the second. The formatter is created once and shared.
     */
    public static String formatDateTime(Date date) {
        if (dateFormatter == null) {
            dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        }

        return dateFormatter.format(date);
    }


    /**
     * From API 29 under scoped storage, this is the app-specific external folder, which needs no
     * storage permission. Otherwise, or when context is null, it is the shared external storage
     * root.
     */
    public static File getExternalDataDir(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (!Environment.isExternalStorageLegacy() && context != null) {
                return context.getExternalFilesDir(null);
            }
        }

        return Environment.getExternalStorageDirectory();
    }

    /**
     * Works only when external storage is mounted. With doCreate true it reports whether the
     * money-data folder exists afterwards; with doCreate false, whether money-data exists.
     */
    public static boolean ensureMoneyDataDir(boolean doCreate) {
        // The folder is money-data at the root of shared external storage, whatever
        // getExternalDataDir would return.
        String sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        String externalstorage = Environment.getExternalStorageState();
        if (externalstorage.equals(Environment.MEDIA_MOUNTED)) {
            String newDirStr = sdcardPath + "/money-data";
            File dir = new File(newDirStr);
            if (doCreate == true) {
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                // False when the folder could not be made, e.g. a file stands in its place.
                return dir.isDirectory();
            } else {
                if (dir.exists()) {
                    return true;
                } else {
                    return false;
                }
            }
        } else {
            return false;
        }
    }

    /**
     * Returns false for a directory as well as for a missing path.
     */
    public static boolean fileExists(String path) {
        File file = new File(path);
        return file.exists() && !file.isDirectory();
    }

    public static boolean hasPlayServices(Context context) {
        if (context == null) {
            return false;
        }
        try {
            // Any status other than SUCCESS, such as an update being required or the service being
            // disabled, counts as unavailable.
            int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
            if (code == ConnectionResult.SUCCESS) {
                return true;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    public static boolean isPortrait(Context context) {
        // A null context gives false here, while isPortraitSafe below gives true for the same
        // case.
        if (context == null) {
            return false;
        } else {
            return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        }
    }

    /**
     * Treats a null context or any failure as portrait, so shouldSkipHelpDialog does not skip the
     * help in those cases.
     */
    public static boolean isPortraitSafe(Context context) {
        try {
            if (context == null) {
                return true;
            } else {
                return context.getResources().getConfiguration().orientation == Configuration
                        .ORIENTATION_PORTRAIT;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return true;
    }

    public static void underline(TextView textView) {
        // ORs the underline flag into the existing paint flags so other flags such as
        // strike-through are kept.
        textView.setPaintFlags(textView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    /**
     * Takes a zero-based month and builds the festival key as year/month+1/day, so month 0 becomes
     * "1" in the key. It returns null when the festival map is unset or has no entry.
     */
    public static TextHolder lookupLunarDate(int day, int month, int year) {
        try {
            if (LunarCalendar.festivals != null) {
                String key = year + "/" + (month + 1) + "/" + day;
                if (LunarCalendar.festivals.containsKey(key)) {

                    TextHolder holder = new TextHolder();
                    holder.text = LunarCalendar.festivals.get(key);
                    return holder;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }


    /**
     * Copies in 1 KB chunks and overwrites any existing target file; an I/O error propagates after
     * the streams are closed.
     */
    public static void copyFile(String sourcePath, String targetPath) throws IOException {
        File source = new File(sourcePath);
        File target = new File(targetPath);
        InputStream input = null;
        OutputStream output = null;
        try {
            input = new FileInputStream(source);
            output = new FileOutputStream(target);
            byte[] buf = new byte[1024];
            int bytesRead;
            while ((bytesRead = input.read(buf)) > 0) {
                output.write(buf, 0, bytesRead);
            }
        } finally {
            if (input != null) {
                input.close();
            }
            if (output != null) {
                output.close();
            }
        }
    }

    /**
     * Registers three channels on Oreo and later: default is quiet and may bypass Do Not Disturb,
     * reminder lights and vibrates, and backup lights without vibrating. All three play no sound.
     */
    public static void createNotificationChannels(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Activity.NOTIFICATION_SERVICE);
            String appName = context.getString(R.string.app_name);
            {
                // general
                defaultChannel = new NotificationChannel(NOTIFY_DEFAULT_CHANNEL_ID,
                        context.getString(R.string.notification_channel_default_name),
                        NotificationManager.IMPORTANCE_LOW);
                defaultChannel.setDescription(appName);
                defaultChannel.setSound(null, null);

                defaultChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                defaultChannel.enableLights(false);
                defaultChannel.enableVibration(false);
                defaultChannel.setBypassDnd(true);
            }
            {
                // reminder
                reminderChannel = new NotificationChannel(NOTIFY_REMINDER_CHANNEL_ID,
                        context.getString(R.string.notification_channel_reminder_name),
                        NotificationManager.IMPORTANCE_DEFAULT);
                reminderChannel.setDescription(appName);
                reminderChannel.setSound(null, null);

                reminderChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                reminderChannel.enableLights(true);
                reminderChannel.enableVibration(true);
                reminderChannel.setBypassDnd(false);
            }
            {
                // backup
                backupChannel = new NotificationChannel(NOTIFY_BACKUP_CHANNEL_ID,
                        context.getString(R.string.notification_channel_backup_name),
                        NotificationManager.IMPORTANCE_DEFAULT);
                backupChannel.setDescription(appName);
                backupChannel.setSound(null, null);

                backupChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                backupChannel.enableLights(true);
                backupChannel.enableVibration(false);
                backupChannel.setBypassDnd(false);
            }

            // Creating a channel whose id already exists only updates its name and description, so
            // changes to importance, lights or vibration here do not reach existing installs.
            try {
                notificationManager.createNotificationChannel(defaultChannel);
                notificationManager.createNotificationChannel(reminderChannel);
                notificationManager.createNotificationChannel(backupChannel);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Lazily created, shared formatter for formatDateTime.
     */
    private static SimpleDateFormat dateFormatter;
    /**
     * Lazily created, shared parser for parseDateTime.
     */
    private static SimpleDateFormat dateParser;

    public static String formatDate(int year, int month, int day) {
        // Joins the values with slashes as given, applying no month shift, unlike lookupLunarDate
        // and formatCalendarDate.
        return year + "/" + month + "/" + day;
    }

    /**
     * Gives day/month/year with the zero-based Calendar month shifted to one-based, or an empty
     * string for null.
     */
    public static String formatCalendarDate(Calendar calendar) {

        if (calendar != null) {
            return calendar.get(Calendar.DAY_OF_MONTH) + "/" + (calendar.get(Calendar.MONTH) +
                    1) + "/" + calendar.get(Calendar.YEAR);
        } else {
            return "";
        }
    }

    public static float dpToPx(Context context, float dp) {
        // For example, 16 dp at density 2.75 gives 44 px; the result is not rounded.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static void disablePermanentMenuKey(Context context) {
        if (context != null) {
            // disabling the permanent menu key
            // only for lollipop
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {
                try {
                    ViewConfiguration config = ViewConfiguration.get(context);
                    // Forcing this private flag to false makes the system report no hardware menu
                    // key, so the action bar shows its overflow button. It is applied only on API
                    // 21 and 22, and any failure is ignored.
                    Field menuKeyField = ViewConfiguration.class
                            .getDeclaredField("sHasPermanentMenuKey");
                    if (menuKeyField != null) {
                        menuKeyField.setAccessible(true);
                        menuKeyField.setBoolean(config, false);
                    }
                } catch (Exception | Error ex) {
                }
            }
        }
    }

    /**
     * Formats with the given currency symbol, comma grouping and a dot for decimals, always with
     * exactly two decimals. For example, 1234.5 with "$" gives "$1,234.50".
     */
    public static String formatCurrency(double value, String currency) {
        // Only the symbols are taken from the default currency format; the format itself is
        // replaced on the next lines by a fixed pattern.
        DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getCurrencyInstance();
        DecimalFormatSymbols symbols = decimalFormat.getDecimalFormatSymbols();
        symbols.setCurrencySymbol(currency);
        symbols.setGroupingSeparator(',');
        symbols.setMonetaryDecimalSeparator('.');
        decimalFormat = new DecimalFormat("¤###,###.##");
        decimalFormat.setMinimumFractionDigits(2);
        decimalFormat.setDecimalFormatSymbols(symbols);
        return decimalFormat.format(value);
    }

    public static String formatNumber(String value) {
        // US grouping with the default of at most three decimals, so "1234.5678" gives
        // "1,234.568". A null or non-numeric value throws from Double.parseDouble.
        DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
        double doubleValue = Double.parseDouble(value);
        return decimalFormat.format(doubleValue);
    }

    /**
     * Shared cache, filled either by getDeviceInfo or on the first call to getAppLabel, and reused
     * after that.
     */
    private static PackageManager packageManager = null;

    /**
     * Returns the installed app's display label, or the package name itself when no such package
     * is installed.
     */
    public static String getAppLabel(Context context, String packageName) {
        String label = packageName;

        if (packageManager == null) {
            packageManager = context.getPackageManager();
        }

        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = packageManager.getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
        }

        label = (String) (applicationInfo != null ?
                packageManager.getApplicationLabel(applicationInfo) : label);

        return label;
    }

    /**
     * 1 (one) -&gt; "01" .. 10 (ten) -&gt; "10"
     */
    public static String formatTwoDigits(int value) {
        // Any value below 10, including 0, gets a leading zero, so 0 gives "00".
        if (value < 10) {
            return "0" + value;
        } else {
            return "" + value;
        }
    }

    /**
     * Looks up a drawable named "i" followed by the index, so 3 finds i3. getIdentifier returns 0
     * when there is no such resource, and so does the catch.
     */
    public static int getDrawableId(Context context, int index) {
        try {
            String resourceName = "i" + index;
            return context.getResources()
                    .getIdentifier(resourceName, "drawable", context.getPackageName());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return 0;
    }

    /**
     * Hashes the file in 1 KB chunks and returns 32 lowercase hex digits.
     */
    public static String md5Hex(String filePath) throws Exception {
        InputStream fis = new FileInputStream(filePath);
        byte[] buffer = new byte[1024];
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        int numRead = 0;
        while ((numRead = fis.read(buffer)) != -1) {
            if (numRead > 0) {
                md5.update(buffer, 0, numRead);
            }
        }
        fis.close();
        byte[] md5Bytes = md5.digest();

        String returnVal = "";
        for (int i = 0; i < md5Bytes.length; i++) {
            // Adding 0x100 makes each byte three hex digits and substring drops the leading 1,
            // which keeps a zero: byte 0x0a becomes 266, then "10a", then "0a".
            returnVal += Integer.toString((md5Bytes[i] & 0xff) + 0x100, 16)
                    .substring(1);
        }
        return returnVal;
    }

    /**
     * The month is zero-based as Calendar uses it, and the time is set to local midnight. Calendar
     * is lenient by default, so a day past the month's end rolls into the next month.
     */
    public static Calendar makeCalendar(int day, int month, int year) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, day);
        c.set(Calendar.MONTH, month);
        c.set(Calendar.YEAR, year);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    public static int roundUpToHundred(int value) {
        // adds 50 and rounds the magnitude up to the next multiple of 100, keeping the sign
        if (value == 0) return 0;

        if (value > 0) {
            // For example, 120 becomes 170, so 1.7 rounds up to 2 and gives 200; 50 gives 100, 150
            // gives 200, and -120 gives -200.
            return 100 * (int) Math.ceil((value + 50) / 100.0);
        } else {
            return -100 * (int) Math.ceil((Math.abs(value) + 50) / 100.0);
        }
    }

    /**
     * A null input gives an empty string; every occurrence of each full word is shortened, and the
     * matching is case-sensitive.
     */
    public static String shortenLabels(String text) {
        if (text == null) {
            text = "";
        }

        text = text.replace("Birthday", "B'day");
        text = text.replace("Anniversary", "Anniv");

        return text;
    }

    /**
     * Color strings from themeBgColorArray, loaded on the first getThemeBgColor call.
     */
    private static String[] themeBgColors;
    private final static String LogTag = "moneybb";
    private static final String NOTIFY_DEFAULT_CHANNEL_ID = "default";
    private static final String NOTIFY_REMINDER_CHANNEL_ID = "reminder";
    private static final String NOTIFY_BACKUP_CHANNEL_ID = "backup";
    /**
     * Used by verifySignature, so signatures must have been made with SHA-1 over RSA.
     */
    private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";
    /**
     * Kept after createNotificationChannels runs; they stay null before it is called or below
     * Oreo.
     */
    private static NotificationChannel defaultChannel;
    private static NotificationChannel reminderChannel;
    private static NotificationChannel backupChannel;
}
