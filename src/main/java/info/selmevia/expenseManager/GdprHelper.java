/*
 * Turns a GDPR dialog result into app state. handleConsentResult stores an outsideEea preference,
 * sets the shared consent flags and passes the consent choice to AppLovin. It then runs the
 * caller's callbacks directly or hands them to the age gate dialog. createSetup builds the dialog
 * configuration, and the same setup can be used to show the dialog again during startup.
 */
package info.selmevia.expenseManager;

import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.michaelflisar.gdprdialog.GDPR;
import com.michaelflisar.gdprdialog.GDPRConsent;
import com.michaelflisar.gdprdialog.GDPRConsentState;
import com.michaelflisar.gdprdialog.GDPRDefinitions;
import com.michaelflisar.gdprdialog.GDPRLocation;
import com.michaelflisar.gdprdialog.GDPRLocationCheck;
import com.michaelflisar.gdprdialog.GDPRSetup;
import com.safedk.android.utils.Logger;

public class GdprHelper {

    /**
     * Set to true by every handleConsentResult call and never reset here.
     */
    public static boolean gdprFlowStarted = false;
    /**
     * Process-wide flags; until a result is handled they say no consent and non-personalised ads.
     */
    public static boolean consentAccepted = false;
    public static boolean nonPersonalisedAds = true;

    /**
     * With ageCheckShown false, consent is granted at once. With true and no birthdate set, the
     * age gate gets both callbacks. Otherwise onGranted runs and then onComplete; both run.
     */
    private static void finishConsent(Context context,
                                      boolean ageCheckShown,
                                      Runnable onGranted,
                                      Runnable onComplete) {
        // The age gate is used only when no birthdate is stored yet, and loadPreferences runs
        // first so hasAgeCheckBirthdate sees the saved values.
        if (ageCheckShown) {
            AppPreferences preferences = AppPreferences.getInstance(context);
            preferences.loadPreferences();
            if (!AppPreferences.hasAgeCheckBirthdate()) {
                AgeGateHelper.showAgeGateDialog(context, onGranted, onComplete, true);
            } else {
                if (onGranted != null) {
                    onGranted.run();
                }
                if (onComplete != null) {
                    onComplete.run();
                }
            }
        } else {
            // In this branch only onGranted is passed on, and only when context is non-null;
            // onComplete is not run.
            consentAccepted = true;
            nonPersonalisedAds = false;
            grantConsent(context, onGranted);
        }
    }

    /**
     * Configures the consent dialog for AppLovin and AdMob with the given privacy policy link. It
     * allows a no-consent answer and a paid-version choice, forces a selection, and uses a bottom
     * sheet with the app's theme. Location is checked with the library's default check plus
     * fallbacks.
     */
    public static GDPRSetup createSetup(String privacyUrl) {
        return new GDPRSetup(GDPRDefinitions.APPLOVIN, GDPRDefinitions.ADMOB)
                .withPrivacyPolicy(privacyUrl)
                .withAllowNoConsent(true)
                .withPaidVersion(true)
                .withCustomDialogTheme(R.style.AppThemeForGdprBottomSheet)
                .withExplicitAgeConfirmation(false)
                .withExplicitNonPersonalisedConfirmation(true)
                .withCheckRequestLocation(GDPRLocationCheck.DEFAULT_WITH_FALLBACKS)
                .withBottomSheet(true)
                .withForceSelection(true)
                .withShortQuestion(true)
                .withNoToolbarTheme(false)
                .withShowPaidOrFreeInfoText(false);
    }

    /**
     * T must be both an AppCompatActivity and the GDPR callback, so hostActivity serves as the
     * preferences context and as the host for reshowing the dialog. Ordinals 4, 3 and 2 are
     * handled the same whether or not the state is new; only ordinal 1 differs.
     */
    public static <T extends AppCompatActivity & GDPR.IGDPRCallback> void handleConsentResult(
            GDPRConsentState state,
            boolean isNewState,
            Context context,
            GDPRSetup setup,
            T hostActivity,
            Runnable onGranted,
            Runnable onNonPersonalized,
            Runnable onComplete,
            boolean isStartupFlow,
            boolean showAgeCheckAfter) {
        // Set before the dispatch, so even an ignored ordinal marks the flow as started.
        gdprFlowStarted = true;
        // dispatch on the consent's ordinal; ordinal 0 is ignored
        if (isNewState) {
            switch (state.getConsent().ordinal()) {
                case 4:
                    // Only ordinal 4 stores outsideEea as true; every other handled ordinal stores
                    // false.
                    saveConsent(hostActivity, true);
                    consentAccepted = true;
                    nonPersonalisedAds = false;
                    // finishConsent decides whether the age gate runs and which callbacks follow.
                    finishConsent(context, showAgeCheckAfter, onGranted, onComplete);
                    break;
                case 3:
                    saveConsent(hostActivity, false);
                    consentAccepted = true;
                    nonPersonalisedAds = false;
                    // Consent is granted at once, with no age gate, and onGranted runs before
                    // onComplete.
                    grantConsent(context, onGranted);
                    if (onComplete != null) {
                        onComplete.run();
                    }
                    break;
                case 2:
                    saveConsent(hostActivity, false);
                    consentAccepted = false;
                    nonPersonalisedAds = false;
                    // onGranted is passed as the finish callback, so it still runs, either
                    // directly or through the age gate when no birthdate is stored. onComplete
                    // follows as soon as that call returns.
                    denyConsent(context, onGranted, false);
                    if (onComplete != null) {
                        onComplete.run();
                    }
                    break;
                case 1:
                    saveConsent(hostActivity, false);
                    consentAccepted = false;
                    nonPersonalisedAds = true;
                    // AppLovin is told there is no consent, and onNonPersonalized runs instead of
                    // onGranted.
                    AppLovinPrivacySettings.setHasUserConsent(false, context);
                    if (onNonPersonalized != null) {
                        onNonPersonalized.run();
                    }
                    // For a new state only, ordinal 1 opens UpgradeActivity before onComplete.
                    Intent intent = new Intent();
                    intent.setClass(context, UpgradeActivity.class);
                    startActivitySafely(context, intent);
                    if (onComplete != null) {
                        onComplete.run();
                    }
                    break;
            }
        } else {
            switch (state.getConsent().ordinal()) {
                case 4:
                    saveConsent(hostActivity, true);
                    consentAccepted = true;
                    nonPersonalisedAds = false;
                    finishConsent(context, showAgeCheckAfter, onGranted, onComplete);
                    break;
                case 3:
                    saveConsent(hostActivity, false);
                    consentAccepted = true;
                    nonPersonalisedAds = false;
                    grantConsent(context, onGranted);
                    if (onComplete != null) {
                        onComplete.run();
                    }
                    break;
                case 2:
                    saveConsent(hostActivity, false);
                    consentAccepted = false;
                    nonPersonalisedAds = false;
                    denyConsent(context, onGranted, false);
                    if (onComplete != null) {
                        onComplete.run();
                    }
                    break;
                case 1:
                    saveConsent(hostActivity, false);
                    consentAccepted = false;
                    nonPersonalisedAds = true;
                    AppLovinPrivacySettings.setHasUserConsent(false, context);
                    if (onNonPersonalized != null) {
                        onNonPersonalized.run();
                    }
                    try {
                        // Only in the startup flow, with a NO_CONSENT result and a host that is
                        // not finishing, is the dialog shown again with the same setup and the
                        // EEA-or-unknown location. onComplete is not run on this path.
                        if (isStartupFlow && !isNewState && state.getConsent() == GDPRConsent.NO_CONSENT && !hostActivity.isFinishing()) {
                            App.initialized = true;
                            GDPR.getInstance().showDialog(hostActivity, setup, GDPRLocation.IN_EAA_OR_UNKNOWN);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    private static <T extends AppCompatActivity & GDPR.IGDPRCallback> void saveConsent(T activity, boolean outsideEea) {
        AppPreferences.getInstance(activity).setOutsideEea(outsideEea);
    }

    /**
     * A null context skips both the AppLovin call and onGranted.
     */
    private static void grantConsent(Context context, Runnable onGranted) {
        if (context != null) {
            AppLovinPrivacySettings.setHasUserConsent(true, context);
            if (onGranted != null) {
                onGranted.run();
            }
        }
    }

    private static void denyConsent(Context context, Runnable onFinished, boolean outsideEea) {
        AppLovinPrivacySettings.setHasUserConsent(false, context);
        if (onFinished != null) {
            // Preferences are reloaded first so the birthdate check reads the stored values. With
            // a null onFinished, nothing beyond the AppLovin call happens.
            AppPreferences.getInstance(context).loadPreferences();
            if (!AppPreferences.hasAgeCheckBirthdate()) {
                AgeGateHelper.showAgeGateDialog(context, onFinished, null, outsideEea);
            } else {
                onFinished.run();
            }
        }
    }

    /**
     * Returns at once for a null intent; otherwise it starts the intent through the given context.
     * That context should be an Activity, since starting from a non-Activity context without
     * FLAG_ACTIVITY_NEW_TASK throws.
     */
    public static void startActivitySafely(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }
}
