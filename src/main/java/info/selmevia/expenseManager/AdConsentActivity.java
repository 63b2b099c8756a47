/*
 * Gets consent through the GDPR dialog library and then loads AppLovin ads into the activity: MAX
 * banners, MRECs and interstitials, or a plain AppLovin banner when a banner is wanted without
 * consent. prepareConsent starts the flow by calling checkConsent, which stores its callbacks and
 * flags in fields and asks the library. The library answers through onConsentNeedsToBeRequested or
 * onConsentInfoUpdate, and the latter hands the stored state to GdprHelper. showAd reads static
 * flags in GdprHelper and AppPreferences, pushes age and consent settings into
 * AppLovinPrivacySettings, then chooses initAndLoadAd or BannerSdkInitListener. The ad views it
 * creates are kept in fields so the lifecycle overrides can pause, resume and destroy them.
 */
package info.selmevia.expenseManager;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.applovin.adview.AppLovinAdView;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkUtils;
import com.michaelflisar.gdprdialog.GDPR;
import com.michaelflisar.gdprdialog.GDPRConsentState;
import com.michaelflisar.gdprdialog.GDPRLocation;
import com.michaelflisar.gdprdialog.GDPRSetup;
import com.michaelflisar.gdprdialog.helper.GDPRPreperationData;

/**
 * The activity is its own IGDPRCallback: checkConsent passes this to the library, so consent
 * results come back through the two overrides below on this same instance.
 */
public class AdConsentActivity extends AppCompatActivity implements GDPR.IGDPRCallback {

    /**
     * Built by checkConsent from the privacy policy URL; both library callbacks pass it on, so
     * they depend on checkConsent having run first.
     */
    private GDPRSetup gdprSetup;

    /**
     * Arguments of the latest checkConsent call, kept because the library reports back later
     * through onConsentInfoUpdate, which forwards them unchanged; each call overwrites all five.
     */
    private Runnable onConsentCallback;
    private Runnable onSkipCallback;
    private Runnable onErrorCallback;
    private boolean adsEnabled = true;
    private boolean forceShowConsent = false;

    /**
     * Package-private because BannerSdkInitListener assigns it; it holds the plain banner used
     * without consent and is paused, resumed and destroyed together with the activity.
     */
    AppLovinAdView appLovinBannerView = null;
    /**
     * Banner or MREC view and interstitial are created inside initAndLoadAd's SDK callback; they
     * stay null until an SDK initialisation finishes for that format.
     */
    private MaxAdView maxAdView = null;
    private MaxInterstitialAd interstitialAd = null;

    /**
     * BANNER and MREC are views placed in a RelativeLayout; INTER is a full-screen interstitial,
     * so showAd needs no layout for it.
     */
    enum AdFormat{
        BANNER,
        MREC,
        INTER
    }

    /**
     * Run when an interstitial is dismissed. showAd sets it to its caller's callback at the start
     * of every call.
     */
    private Runnable adHiddenCallback = null;

    @Override
    public void onConsentInfoUpdate(GDPRConsentState consentState, boolean isNewState) {
        // Delegates the decision to GdprHelper, handing over the setup and callbacks that
        // checkConsent stored.
        GdprHelper.handleConsentResult(consentState, isNewState,
            this,
            gdprSetup, this,
            onConsentCallback, onSkipCallback, onErrorCallback,
            adsEnabled, forceShowConsent);
    }

    /**
     * Minimum age used by the age gate: 16 when AdConfig.countryCode is exactly US or CA,
     * otherwise 18, including when the code is null or empty. For example "CA" gives 16 and "GB"
     * gives 18; an exception also leaves 18.
     */
    private int getAgeRestriction() {
        int ageRestriction = 18;
        try{
            if (!TextUtils.isEmpty(AdConfig.countryCode)) {
                if (AdConfig.countryCode.equals("US") || AdConfig.countryCode.equals("CA")) {
                    // USA and Canada allow for Age 16+
                    ageRestriction = 16;
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return ageRestriction;
    }

    @Override
    public void onConsentNeedsToBeRequested(GDPRPreperationData preperationData) {
        // A dialog cannot be shown for an activity that is finishing, so the request is dropped in
        // that case and no consent dialog appears.
        if(!isFinishing()) {
            App.initialized = true;
            GDPR.getInstance().showDialog(this, gdprSetup, preperationData.getLocation());
        }
    }

    /**
     * Runs the callback stored by showAd when an interstitial is dismissed. A null callback does
     * nothing, and exceptions thrown by the callback are printed instead of reaching the SDK
     * listener that called this.
     */
    public void runAdHiddenCallback() {
        try {
            if(adHiddenCallback != null){
                adHiddenCallback.run();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Starts an asynchronous consent check. The context is only used to read the privacy policy
     * URL; the library itself is given this activity. Any exception while setting up is printed
     * and logged, not rethrown.
     */
    protected void checkConsent(final Context context, Runnable onConsentCallback, Runnable onSkipCallback, Runnable onErrorCallback, boolean adsEnabled, boolean forceShowConsent) {
        try {
            Log.d("moneybb", "*** STATE check...");
            // Stored before the library is asked, because its answer reaches onConsentInfoUpdate,
            // which reads these fields.
            this.onConsentCallback = onConsentCallback;
            this.onSkipCallback = onSkipCallback;
            this.onErrorCallback = onErrorCallback;
            this.adsEnabled = adsEnabled;
            this.forceShowConsent = forceShowConsent;


            // The library is initialised before checkIfNeedsToBeShown queries it.
            GDPR.getInstance().init(this);

            gdprSetup = GdprHelper.createSetup(context.getString(R.string.privacy_policy_url));
            GDPR.getInstance().checkIfNeedsToBeShown(this, gdprSetup);

        } catch (Exception e) {

            e.printStackTrace();

            Log.e("moneybb", "*** ERR: " + e.getMessage());
        }
    }

    /**
     * Sets the MAX mediation provider and privacy flags, then initialises the SDK; everything else
     * happens in the asynchronous init callback. There BANNER and MREC create a MaxAdView that is
     * loaded and added to adLayout, so adLayout must be non-null for them (showAd checks this).
     * INTER only creates and loads an interstitial and never touches adLayout.
     */
    private void initAndLoadAd(final Context context, RelativeLayout adLayout, final AdFormat adFormat) {
        AppLovinSdk.getInstance(context).setMediationProvider( "max" );
        AppLovinPrivacySettings.setDoNotSell(true, context );
        AdConfig.setTestDeviceIds(context);

        AppLovinSdk.initializeSdk( context, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                // The country code is recorded before the finishing check, so getAgeRestriction
                // can use it even if the activity is already finishing.
                AdConfig.setCountryCode( configuration );

                // No views are created or attached for an activity that is finishing.
                if(isFinishing()) {
                    return;
                }

                AdConfig.muteAds(context);

                AppLovinPrivacySettings.setDoNotSell(true, context );
                AdConfig.setTestDeviceIds(context);

                // Adaptive banners are requested only on API 28 (Android P) and above; on API 27,
                // for example, the banner keeps its fixed 50 dp height.
                boolean isAdaptiveBanner = Build.VERSION.SDK_INT < Build.VERSION_CODES.P ? false: true;

                if(adFormat == AdFormat.MREC) {
                    // MREC is fixed at 300 x 250 dp; on a screen with density 2.0 that is 600 x
                    // 500 pixels.
                    maxAdView = new MaxAdView("YOUR_MREC_AD_UNIT_ID", context);
                    int width  = AppLovinSdkUtils.dpToPx( context, 300 );
                    int height = AppLovinSdkUtils.dpToPx( context, 250 );
                    maxAdView.setLayoutParams( new FrameLayout.LayoutParams( width, height ) );
                }else if(adFormat == AdFormat.BANNER){
                    maxAdView = new MaxAdView("YOUR_BANNER_AD_UNIT_ID", context);
                    // The banner spans the parent's width at 50 dp tall.
                    int height = AppLovinSdkUtils.dpToPx( context, 50);
                    maxAdView.setLayoutParams( new FrameLayout.LayoutParams( FrameLayout.LayoutParams.MATCH_PARENT, height ) );
                    if(isAdaptiveBanner){
                        maxAdView.setExtraParameter( "adaptive_banner", "true" );
                    }
                }else if(adFormat == AdFormat.INTER) {
                    interstitialAd = new MaxInterstitialAd( "YOUR_INTERSTITIAL_AD_UNIT_ID", AdConsentActivity.this );
                }

                if(adFormat == AdFormat.MREC || adFormat == AdFormat.BANNER){
                    if(maxAdView != null) {

                        // Alpha 00 makes the background fully transparent until an ad draws.
                        maxAdView.setBackgroundColor(Color.parseColor("#00ffffff"));

                        maxAdView.setListener(new MaxAdViewAdListener() {
                            @Override
                            public void onAdLoaded(MaxAd maxAd) {
                            }

                            @Override
                            public void onAdDisplayed(MaxAd maxAd) {
                                // Once an ad is on screen, the placeholder text view is removed.
                                hideAdText(AdConsentActivity.this);
                            }

                            @Override
                            public void onAdHidden(MaxAd maxAd) {
                            }

                            @Override
                            public void onAdClicked(MaxAd maxAd) {
                            }

                            @Override
                            public void onAdLoadFailed(String s, MaxError maxError) {
                            }

                            @Override
                            public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
                            }

                            @Override
                            public void onAdExpanded(MaxAd ad) {
                            }

                            @Override
                            public void onAdCollapsed(MaxAd ad) {
                            }
                        });
                        maxAdView.loadAd();
                        adLayout.addView(maxAdView);
                    }
                }else if(adFormat == AdFormat.INTER){
                    if(interstitialAd != null) {
                        interstitialAd.setListener(new MaxAdListener() {
                            @Override
                            public void onAdLoaded(MaxAd ad) {
                            }

                            @Override
                            public void onAdDisplayed(MaxAd ad) {
                            }

                            @Override
                            public void onAdHidden(MaxAd ad) {
                                // When the user closes the interstitial, the callback given to the
                                // latest showAd call runs.
                                runAdHiddenCallback();
                            }

                            @Override
                            public void onAdClicked(MaxAd ad) {
                            }

                            @Override
                            public void onAdLoadFailed(String adUnitId, MaxError error) {
                            }

                            @Override
                            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                            }
                        });
                        // This only loads the interstitial; nothing in this method displays it.
                        interstitialAd.loadAd();
                    }
                }
            }
        });
    }

    /**
     * Decides whether and how to load an ad. It returns early for a null context, a finishing
     * activity, or a missing layout for BANNER or MREC. It also returns when ads cannot run, which
     * needs a network connection, GdprHelper.gdprFlowStarted and not
     * GdprHelper.nonPersonalisedAds; in that case a banner or MREC layout is hidden. Otherwise it
     * applies the age gate, sets the AppLovin consent flag from GdprHelper.consentAccepted and
     * picks a loading path.
     */
    public void showAd(final Context context, int adLayoutId, final AdFormat adFormat, Runnable hiddenCallback){ // for AppLovin SDK - Mediation
        if(context == null){
            return;
        }
        if(isFinishing()) {
            return;
        }

        adHiddenCallback = hiddenCallback;
        // For INTER the layout may be missing; it is still passed on, and initAndLoadAd does not
        // use it for that format.
        RelativeLayout adLayout = (RelativeLayout)findViewById(adLayoutId);
        if(adFormat == AdFormat.BANNER || adFormat == AdFormat.MREC){
            if(adLayout == null){
                return;
            }
            adLayout.setVisibility(View.VISIBLE);
        }

        boolean isGoogleConsentValid = GdprHelper.gdprFlowStarted && !GdprHelper.nonPersonalisedAds;

        // Offline gives false regardless of consent; online, the result is just
        // isGoogleConsentValid, e.g. flow started and nonPersonalisedAds false gives true.
        boolean isAdWorkedWell = AppUtils.isNetworkConnected(context) ? isGoogleConsentValid: false;

        // If no ad, just return.
        if(!isAdWorkedWell){
            // An interstitial has no layout to hide, so only the view formats clean up here.
            if(adFormat == AdFormat.BANNER || adFormat == AdFormat.MREC){
                hideAdLayout(adLayoutId);
            }
            return;
        }

        // age check
        if(AppPreferences.outsideEea && AppPreferences.hasAgeCheckBirthdate()) {
            if (!AgeGateHelper.isOlderThanYears(getAgeRestriction())) {
                AppLovinPrivacySettings.setIsAgeRestrictedUser(true, context);
                GdprHelper.consentAccepted = false;
            } else {
                AppLovinPrivacySettings.setIsAgeRestrictedUser(false, context);
            }
        }
        // Inside the EEA the same gate runs only when consent has not been accepted, so an
        // accepted consent is never cleared here.
        if(!AppPreferences.outsideEea && !GdprHelper.consentAccepted && AppPreferences.hasAgeCheckBirthdate()) {
            if (!AgeGateHelper.isOlderThanYears(getAgeRestriction())) {
                AppLovinPrivacySettings.setIsAgeRestrictedUser(true, context);
                GdprHelper.consentAccepted = false;
            } else {
                AppLovinPrivacySettings.setIsAgeRestrictedUser(false, context);
            }
        }
        // Runs after the age gate, so a user it restricted is reported to AppLovin without
        // consent.
        if (GdprHelper.consentAccepted) {
            AppLovinPrivacySettings.setHasUserConsent(true, context);
        } else {
            AppLovinPrivacySettings.setHasUserConsent(false, context);
        }

        // Outside the EEA, or inside it with accepted consent, MAX loads any format. Without
        // consent an interstitial still goes through MAX, while a banner or MREC uses a plain
        // AppLovin banner built by BannerSdkInitListener.
        if(AppPreferences.outsideEea){
            initAndLoadAd(context, adLayout, adFormat);
        }else if(GdprHelper.consentAccepted) { // consent is given and accepted by user
            initAndLoadAd(context, adLayout, adFormat);
        }else {
            if(!GdprHelper.nonPersonalisedAds){
                if(adFormat == AdFormat.INTER){ // interstitial
                    initAndLoadAd(context, adLayout, adFormat);
                }else {
                    // banner and MREC load a plain AppLovin banner without user consent
                    if (!isFinishing()) {
                        AdConfig.setTestDeviceIds(context);

                        AppLovinPrivacySettings.setHasUserConsent(false, context);
                        // The SDK is initialised again with a listener that builds the plain
                        // banner and adds it to adLayout once the SDK is ready.
                        AppLovinSdk.initializeSdk(context, new BannerSdkInitListener(this, context, adLayout));
                    }
                }
            }
        }
    }

    /**
     * Hides the ad layout if it exists: portrait always uses GONE. Landscape uses INVISIBLE when
     * online, which keeps the layout's space, and GONE when offline.
     */
    public void hideAdLayout(int adLayoutId) {
        try{
            RelativeLayout adLayout = (RelativeLayout)findViewById(adLayoutId);
            if(adLayout != null){
                if(AppUtils.isPortrait(this)) {
                    adLayout.setVisibility(View.GONE);
                }else{
                    if(AppUtils.isNetworkConnected(this)){
                        adLayout.setVisibility(View.INVISIBLE);
                    }else {
                        adLayout.setVisibility(View.GONE);
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Entry point for the standard banner. Landscape, a purchased ad removal or no network hides
     * R.id.adRelativeLayout. Otherwise the consent check runs with the dialog forced, and its
     * consent callback shows a BANNER there with no hidden callback. For example, portrait with no
     * purchase and online leads to checkConsent.
     */
    public void prepareConsent(){
        Log.d("moneybb", "*** prepareConsent2022");

        boolean adsRemoved = AppPreferences.buyRemoveAd;
        boolean condition1 = AppUtils.isPortrait(this) ? false: true;
        boolean condition2 = adsRemoved;
        boolean condition3 = AppUtils.isNetworkConnected(this) ? false: true;
        boolean hideAd = condition1 || condition2 || condition3;

        if(hideAd) {
            hideAdLayout(R.id.adRelativeLayout);
        }else{
            checkConsent(this, new Runnable() {
                @Override
                public void run() {
                    showAd(AdConsentActivity.this, R.id.adRelativeLayout, AdFormat.BANNER, null);
                }
            }, new Runnable() {
                @Override
                public void run() {
                }
            }, null, true, true);
        }
    }

    /**
     * Static so BannerSdkInitListener can call it with its owner; a missing tvAdText view is
     * ignored.
     */
    static void hideAdText(AdConsentActivity activity){
        try{
            TextView tvAdText = (TextView)activity.findViewById(R.id.tvAdText);

            if(tvAdText != null){
                tvAdText.setVisibility(View.GONE);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Releases each ad object that was created; any exception ends the remaining cleanup silently.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if(maxAdView != null) {
                maxAdView.stopAutoRefresh();
                maxAdView.destroy();
            }
            if(appLovinBannerView != null) {
                appLovinBannerView.destroy();
            }
            if(interstitialAd != null) {
                interstitialAd.destroy();
            }
        } catch (Exception e) {}
    }

    /**
     * MAX view auto-refresh stops while the activity is paused and restarts in onResume, and the
     * plain banner is paused and resumed the same way; the interstitial is left alone.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            if(maxAdView != null) {
                maxAdView.stopAutoRefresh();
            }
            if(appLovinBannerView != null) {
                appLovinBannerView.pause();
            }
        } catch (Exception e) {}
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            if(maxAdView != null) {
                maxAdView.startAutoRefresh();
            }
            if(appLovinBannerView != null) {
                appLovinBannerView.resume();
            }
        } catch (Exception e) {}
    }

    /**
     * Record whether the inflated menu contains these items. They are only ever set to true, in
     * onCreateOptionsMenu, and gate the menu handling below.
     */
    private boolean debuggerMenuVisible = false;
    private boolean updateConsentMenuVisible = false;
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if(menu != null) {
            MenuItem menuDebugger = menu.findItem(R.id.action_debugger);
            MenuItem menuConsent = menu.findItem(R.id.update_consent);
            if(menuDebugger != null){
                debuggerMenuVisible = true;
            }
            if(menuConsent != null){
                updateConsentMenuVisible = true;
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Shows the update-consent item only after the consent flow has started and the library
        // places the user in the EEA or in an unknown or undefined location. This method never
        // hides it, so otherwise it keeps the visibility it was inflated with.
        if(updateConsentMenuVisible && GdprHelper.gdprFlowStarted && menu != null) {
            try{
                GDPRConsentState consentState = GDPR.getInstance().getConsentState();
                if (consentState != null) {
                    GDPRLocation location = consentState.getLocation();
                    if (location != null) {
                        if(location == GDPRLocation.IN_EAA_OR_UNKNOWN || location == GDPRLocation.UNDEFINED){
                            MenuItem menuConsent = menu.findItem(R.id.update_consent);
                            if(menuConsent != null){
                                menuConsent.setVisible(true);
                            }
                        }
                    }
                }

            }catch(Exception e){
                e.printStackTrace();
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Choosing update consent clears the stored consent and reruns checkConsent with no
        // callbacks, ads enabled and the dialog not forced.
        if(debuggerMenuVisible || updateConsentMenuVisible) {
            // Handle item selection
            if (item.getItemId() == R.id.update_consent) {
                GDPR.getInstance().resetConsent();
                checkConsent(this, null, null, null, true, false);
            }
        }
        return super.onOptionsItemSelected(item);
    }
}
