/*
 * Runs the main screen's menu items and start-up dialogs and checks the preferences, statics and
 * intents they leave behind. Each test starts from MainStartTest.freshProcess; startAgain first
 * marks the first launch, help and rating as done so the only dialogs are those a test opens.
 * Settings are opened as the real activity built from the intent MainActivity started for result,
 * changed through their preferences, then closed, and the result is handed back to MainActivity.
 * MainStartTest.settle follows each click so posted work finishes before the checks.
 */
package info.selmevia.expenseManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.preference.ListPreference;
import androidx.preference.Preference;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The main screen's smaller jobs as a user runs them: settings, theme, holiday picker, help,
 * rating prompt, about, tutorial video, the more-menu and back.
 */
@RunWith(RobolectricTestRunner.class)
public class MainMenuJobsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        MainStartTest.freshProcess();
    }

    /**
     * A later start: the account exists and the help was seen, so only the menu's own dialogs show.
     */
    private MainActivity startAgain() throws Exception {
        AppPreferences.getInstance(context).setFirstLaunch(false);
        AppPreferences.getInstance(context).setRequireShowHelp(false);
        AppPreferences.getInstance(context).setAskRate(false);
        return MainStartTest.start();
    }

    /**
     * Searches all shown dialogs, since the prompt need not be the latest one, and matches on the
     * message text; returns null when no dialog has it.
     */
    private AlertDialog ratingPrompt() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView message = d.findViewById(android.R.id.message);
            if (message != null && context.getString(R.string.do_you_rate).equals(message.getText().toString())) {
                return (AlertDialog) d;
            }
        }
        return null;
    }

    /**
     * Casts the newest dialog, so call it only right after an AlertDialog was shown.
     */
    private static AlertDialog latestAlert() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Opens the settings from the menu, lets the user act there, leaves and returns the result.
     */
    private AppPreferenceActivity.PrefsFragment openSettings(MainActivity activity, ActivityController<AppPreferenceActivity>[] holder) {
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        // Robolectric only records a started activity, so the test checks request code 7 and then
        // builds AppPreferenceActivity itself from that intent.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(AppPreferenceActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(7, started.requestCode);
        // The controller goes back through holder[0] so the caller can pause, stop or destroy it
        // and send its result.
        holder[0] = Robolectric.buildActivity(AppPreferenceActivity.class, started.intent).setup();
        // PrefsFragment sits in android.R.id.content of the settings screen.
        return (AppPreferenceActivity.PrefsFragment) holder[0].get().getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void settingsHolidayRegionChangeReloadsTheHolidays() throws Exception {
        MainActivity activity = startAgain();
        // A one-element array carries the controller out of openSettings; creating a generic array
        // needs the unchecked cast that the annotation hides.
        ActivityController<AppPreferenceActivity>[] settings = new ActivityController[1];
        AppPreferenceActivity.PrefsFragment prefs = openSettings(activity, settings);

        assertTrue(prefs.findPreference("sp_ad") instanceof AdPreference);
        ListPreference holiday = prefs.findPreference("sp_public_holiday_index");
        // Entry 0 is a region name, and the value set next is the stored index as a string.
        assertEquals("Hong Kong", holiday.getEntries()[0].toString());
        holiday.setValue("13");
        // Leaving the screen comes first, then receiveResult delivers RESULT_OK to the main
        // screen, which reloads the holidays.
        settings[0].pause().stop().destroy();
        shadowOf(activity).receiveResult(settings[0].getIntent(), Activity.RESULT_OK, null);
        MainStartTest.settle();

        // restartRequired is set, and both the preference static and LunarCalendar.holidayIndex
        // hold 13 afterwards.
        assertTrue(AppPreferenceActivity.restartRequired);
        assertEquals(13, AppPreferences.publicHolidayIndex);
        assertEquals(13, LunarCalendar.holidayIndex);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void settingsColourSchemeChangeAsksForARedraw() throws Exception {
        MainActivity activity = startAgain();
        ActivityController<AppPreferenceActivity>[] settings = new ActivityController[1];
        AppPreferenceActivity.PrefsFragment prefs = openSettings(activity, settings);
        // The expense colour from before the change is compared to the income colour after it, so
        // scheme 1 swaps the two.
        int expenseBefore = ThemeColors.getExpenseColor();

        ((ListPreference) prefs.findPreference("sp_color_scheme_index")).setValue("1");
        // Pausing is enough for refreshRequired; restartRequired stays false for a colour change.
        settings[0].pause();

        assertTrue(AppPreferenceActivity.refreshRequired);
        assertFalse(AppPreferenceActivity.restartRequired);
        assertEquals(ThemeColors.getIncomeColor(), expenseBefore);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void settingsSalesTaxShowsAPercentAndRefusesText() throws Exception {
        MainActivity activity = startAgain();
        ActivityController<AppPreferenceActivity>[] settings = new ActivityController[1];
        Preference tax = openSettings(activity, settings).findPreference("sp_sale_tax_rate_str");

        // The change listener accepts a number and shows it with a percent sign, refuses text, and
        // takes an empty string, shown as a dash.
        assertTrue(tax.callChangeListener("12.5"));
        assertEquals("12.5%", tax.getSummary().toString());
        assertFalse(tax.callChangeListener("abc"));
        assertTrue(tax.callChangeListener(""));
        assertEquals("-", tax.getSummary().toString());
    }

    @Test
    public void settingsLockSwitchStartsRecordingOnceBought() throws Exception {
        // With the pattern lock bought the switch is enabled; clicking it starts LockActivity with
        // ARG_LOCK_MODE 1, read with a default of 0 so a missing extra fails.
        AppPreferences.getInstance(context).setBuyPatternLock(true);
        MainActivity activity = startAgain();
        @SuppressWarnings("unchecked")
        ActivityController<AppPreferenceActivity>[] settings = new ActivityController[1];
        Preference lock = openSettings(activity, settings).findPreference("sp_use_lock_pattern");

        assertTrue(lock.isEnabled());
        lock.performClick();
        Intent started = shadowOf(settings[0].get()).getNextStartedActivity();
        assertEquals(LockActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("ARG_LOCK_MODE", 0));
    }

    @Test
    public void themeChoiceIsSavedWithOneDefaultIndex() throws Exception {
        // A theme index of -1 reads as the first background colour, index 0.
        AppPreferences.getInstance(context).setThemeIndex(-1);
        MainActivity activity = startAgain();
        String[] colours = context.getResources().getStringArray(R.array.themeBgColorArray);
        assertEquals(Color.parseColor(colours[0]), AppUtils.getThemeBgColor(context));

        shadowOf(activity).clickMenuItem(R.id.action_theme);
        AlertDialog dialog = latestAlert();
        // The theme list opens with position 0 checked; checking 3 and confirming stores index 3
        // and its colour.
        assertEquals(0, dialog.getListView().getCheckedItemPosition());
        dialog.getListView().setItemChecked(3, true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MainStartTest.settle();

        assertEquals(3, AppPreferences.getInstance(context).getThemeIndex());
        assertEquals(Color.parseColor(colours[3]), AppUtils.getThemeBgColor(context));
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void helpAtStartThenHolidayPickerLoadsTheChosenRegion() throws Exception {
        // Help is still required here and the locale is Chinese, so start shows the help dialog
        // first; its image view tells it apart.
        AppPreferences.getInstance(context).setFirstLaunch(false);
        AppPreferences.getInstance(context).setAskRate(false);
        MainStartTest.start();

        AlertDialog help = latestAlert();
        assertNotNull(help.findViewById(R.id.imageView1));
        help.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MainStartTest.settle();
        assertFalse(AppPreferences.requireShowHelp);

        // the dismissed help goes on to the start-up dialogs: a Chinese locale without a region
        AlertDialog picker = latestAlert();
        assertEquals("香港", picker.getListView().getAdapter().getItem(0).toString());
        // Picker position 2 ends stored as index 3 in both AppPreferences and LunarCalendar.
        picker.getListView().setItemChecked(2, true);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MainStartTest.settle();

        assertEquals(3, AppPreferences.publicHolidayIndex);
        assertEquals(3, LunarCalendar.holidayIndex);
    }

    @Test
    public void ratingPromptAfterThreeDaysOpensTheStoreOnce() throws Exception {
        AppPreferences.getInstance(context).setFirstLaunch(false);
        AppPreferences.getInstance(context).setRequireShowHelp(false);
        // firstInstallTime four days back passes the three-day wait; the positive button opens the
        // store page by market URI and clears askRate.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .firstInstallTime = System.currentTimeMillis() - 4L * 24 * 60 * 60 * 1000;
        MainActivity activity = MainStartTest.start();

        AlertDialog rate = ratingPrompt();
        assertNotNull("no rating prompt", rate);
        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MainStartTest.settle();

        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=" + context.getPackageName(), store.getDataString());
        assertFalse(AppPreferences.askRate);
    }

    @Test
    public void ratingPromptWaitsThreeDays() throws Exception {
        AppPreferences.getInstance(context).setFirstLaunch(false);
        AppPreferences.getInstance(context).setRequireShowHelp(false);
        // Two days back is below the wait, so no shown dialog carries the rating question.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .firstInstallTime = System.currentTimeMillis() - 2L * 24 * 60 * 60 * 1000;
        MainStartTest.start();

        assertNull(ratingPrompt());
    }

    @Test
    public void aboutShowsTheNameAndVersion() throws Exception {
        MainActivity activity = startAgain();
        shadowOf(activity).clickMenuItem(R.id.action_about);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), started.getComponent().getClassName());

        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, started).setup().get();
        // The about screen's content holds a single TextView that starts with the app name and
        // ends with the version.
        TextView shown = (TextView) ((android.view.ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(shown.getText().toString().startsWith(context.getString(R.string.app_name)));
        assertTrue(shown.getText().toString().endsWith(" 1.0"));
    }

    @Test
    public void tutorialVideoOpensAfterConfirm() throws Exception {
        MainActivity activity = startAgain();
        // The menu item asks for confirmation first; only the positive button starts a view intent
        // for the video page.
        shadowOf(activity).clickMenuItem(R.id.action_youtube);
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MainStartTest.settle();

        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertTrue(video.getDataString().startsWith("https://www.youtube.com/"));
    }

    @Test
    public void moreRevealsTheHiddenItemsAndReopensTheOverflow() throws Exception {
        MainActivity activity = startAgain();
        // The options menu keeps items such as theme hidden until more is chosen.
        Menu menu = shadowOf(activity).getOptionsMenu();
        assertFalse(menu.findItem(R.id.action_theme).isVisible());

        shadowOf(activity).clickMenuItem(R.id.action_more);
        // The real-time sleep lets the delay before the overflow reopens pass, settle runs the
        // queue, and onPrepareOptionsMenu is called by hand to apply the new visibility.
        Thread.sleep(600);
        MainStartTest.settle();
        activity.onPrepareOptionsMenu(menu);

        assertTrue(menu.findItem(R.id.action_theme).isVisible());
        assertTrue(menu.findItem(R.id.action_exit).isVisible());
        assertFalse(menu.findItem(R.id.action_more).isVisible());
        Toolbar bar = activity.getWindow().getDecorView().findViewById(R.id.action_bar);
        assertTrue(bar.isOverflowMenuShowing());
    }

    /**
     * Runs the drawer's and panel's slides: the host draws no frames, so their scroll steps are
     * driven here.
     */
    private static void slide(View... views) {
        // 100 steps of 16 ms advance the looper 1.6 seconds, with computeScroll after each step so
        // the scrollers move the views as drawn frames would.
        for (int i = 0; i != 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            for (View v : views) {
                v.computeScroll();
            }
        }
    }

    @Test
    public void backClosesTheDrawerThenThePanel() throws Exception {
        MainActivity activity = startAgain();
        DrawerLayout drawer = activity.findViewById(R.id.drawerLayout);
        SlidingUpPanelLayout panel = activity.findViewById(R.id.slidingUpLayout);
        // The drawer opens without animation, while the panel slides and needs slide to finish
        // expanding.
        drawer.openDrawer(Gravity.LEFT, false);
        panel.expandPanel();
        slide(panel);
        assertTrue(panel.isPanelExpanded());

        // The first back closes only the drawer and leaves the panel expanded.
        activity.onBackPressed();
        slide(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.LEFT));
        assertTrue(panel.isPanelExpanded());

        // The second back collapses the panel, and the activity does not finish.
        activity.onBackPressed();
        slide(panel);
        assertFalse(panel.isPanelExpanded());
        assertFalse(activity.isFinishing());
    }
}
