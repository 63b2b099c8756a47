/*
 * A settings-list row that hosts an AppLovin MAX ad. onBindViewHolder records the bound row and
 * its activity, and hides the row when ad removal was bought, the network is down or the consent
 * state rules ads out. Otherwise it sets the SDK's age-restriction and consent flags and calls
 * loadAd. loadAd initializes the SDK asynchronously, and its callback replaces any earlier ad view
 * with a new MREC or banner view added to the row. pauseAd, resumeAd and destroyAd act on the
 * current ad view and do nothing before one exists.
 */
package info.selmevia.expenseManager;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinMediationProvider;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkUtils;

public class AdPreference  extends Preference
{
    private Context context = null;
    private Activity activity = null;
    /**
     * The current ad view; each load replaces it, so only the latest one is paused, resumed or
     * destroyed.
     */
    private MaxAdView adView;
    /**
     * The row view from the last bind; hideAdLayout and hideAdText look up their child views in
     * it.
     */
    private View itemView;

    public AdPreference(Context context)
    {
        super(context);
        this.context = context;
    }

    public AdPreference(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
    }

    public AdPreference(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * Privacy settings and test device ids are applied before initialization and again in the
     * callback. The callback may run after the activity has started finishing, and in that case it
     * returns without creating a view.
     */
    private void loadAd(Context context, RelativeLayout adRelativeLayout, AdConsentActivity.AdFormat adFormat)
    {
        AppLovinSdk.getInstance(context).setMediationProvider(AppLovinMediationProvider.MAX);
        AppLovinPrivacySettings.setDoNotSell(true, context);
        AdConfig.setTestDeviceIds(context);
        AppLovinSdk.initializeSdk(context, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration)
            {
                // AppLovin SDK is initialized, start loading ads
                final AdConsentActivity.AdFormat BANNER = AdConsentActivity.AdFormat.BANNER;
                final AdConsentActivity.AdFormat MREC = AdConsentActivity.AdFormat.MREC;

                AdConfig.setCountryCode(configuration);

                // activity is set in onBindViewHolder, which returns before calling loadAd when it
                // is null, so it is non-null here.
                if (activity.isFinishing()) {
                    return;
                }

                AdConfig.muteAds(context);

                AppLovinPrivacySettings.setDoNotSell(true, context);
                AdConfig.setTestDeviceIds(context);

                // A row bound again replaces the ad view, so the earlier one is destroyed and
                // taken out of its row first.
                if (adView != null) {
                    destroyAd();
                    if (adView.getParent() != null) ((ViewGroup) adView.getParent()).removeView(adView);
                }

                // An MREC is a fixed 300x250 dp box. A banner fills the width at 50 dp and asks
                // for an adaptive banner on API 28 (P) and above.
                if (adFormat == MREC)
                {
                    adView = new MaxAdView( "YOUR_MREC_AD_UNIT_ID", context );
                    int width = AppLovinSdkUtils.dpToPx( context, 300 );
                    int height = AppLovinSdkUtils.dpToPx( context, 250 );
                    adView.setLayoutParams( new FrameLayout.LayoutParams( width, height ) );
                }

                else if (adFormat == BANNER)
                {
                    adView = new MaxAdView( "YOUR_BANNER_AD_UNIT_ID", context );
                    int width = ViewGroup.LayoutParams.MATCH_PARENT;
                    int height = AppLovinSdkUtils.dpToPx( context, 50 );
                    adView.setLayoutParams( new FrameLayout.LayoutParams( width, height ) );

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                        adView.setExtraParameter("adaptive_banner", "true");
                }

                // Load the ad
                if ((adFormat == MREC || adFormat == BANNER) && adView != null) {
                    // #00ffffff has zero alpha, so the view stays transparent until an ad draws.
                    adView.setBackgroundColor(Color.parseColor("#00ffffff"));

                    adView.setListener(new MaxAdViewAdListener() {
                        @Override
                        public void onAdClicked(MaxAd ad) {

                        }

                        @Override
                        public void onAdDisplayed(MaxAd ad) {
                            // Once an ad is on screen, the row's placeholder text is hidden.
                            hideAdText(AdPreference.this);
                        }

                        @Override
                        public void onAdDisplayFailed(MaxAd ad, MaxError error) {

                        }

                        @Override
                        public void onAdExpanded(MaxAd ad) {

                        }

                        @Override
                        public void onAdCollapsed(MaxAd ad) {

                        }

                        @Override
                        public void onAdHidden(MaxAd ad) {

                        }

                        @Override
                        public void onAdLoaded(MaxAd ad) {

                        }

                        @Override
                        public void onAdLoadFailed(String adUnitId, MaxError error) {

                        }
                    });
                    adView.loadAd();
                    // The ad view goes into the bound row, which onBindViewHolder cast to
                    // RelativeLayout.
                    adRelativeLayout.addView( adView );
                }
            }
        });
    }

    /**
     * Hides the placeholder text in the bound row. Before any bind, itemView is null, and the
     * resulting exception is printed and ignored.
     */
    static void hideAdText(AdPreference adPreference) {
        try {
            TextView tvAdText = adPreference.itemView.findViewById(R.id.tvAdText);
            if (tvAdText != null) tvAdText.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Defaults to 18 and lowers it to 16 only when the country code is US or CA. An empty or null
     * code keeps 18, as does any exception.
     */
    private int getMinimumAge()
    {
        int minAge = 18;
        try {
            if (!TextUtils.isEmpty(AdConfig.countryCode)) {
                if (AdConfig.countryCode.equals("US") || AdConfig.countryCode.equals("CA")) {
                    minAge = 16;
                }
            }
        }  catch (Exception e) {
            e.printStackTrace();
        }

        return minAge;
    }

    /**
     * Does nothing until a row has been bound.
     */
    public void hideAdLayout() {
        if (itemView != null && context != null) {
            RelativeLayout adRelativeLayout = itemView
                    .findViewById(R.id.adRelativeLayout);
            if (adRelativeLayout != null) {
                adRelativeLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Auto refresh is stopped before the view is destroyed; failures are swallowed so teardown
     * never throws.
     */
    public void destroyAd() {
        try {
            if (adView != null) {
                adView.stopAutoRefresh();
                adView.destroy();
            }
        } catch (Exception e) {

        }
    }

    public void pauseAd() {
        try {
            if (adView != null) {
                adView.stopAutoRefresh();
            }
        } catch (Exception e) {

        }
    }

    public void resumeAd() {
        try {
            if (adView != null) {
                adView.startAutoRefresh();
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        itemView = holder.itemView;
        // The preference's context is cast to Activity, so it must be shown inside an activity.
        activity = (Activity) getContext();

        boolean showAds = true;
        boolean adAllowed = true;

        // First gate: bought ad removal or no network hides the row and returns before any SDK
        // call.
        if (AppPreferences.buyRemoveAd) {
            showAds = false;
        }

        if (!AppUtils.isNetworkConnected(context)) {
            showAds = false;
        }

        if (!showAds) {
            hideAdLayout(); // hide the ad row in case no ad is to be displayed
            return;
        }

        final Context context = this.context;
        final AdConsentActivity.AdFormat adFormat = AdConsentActivity.AdFormat.MREC;

        // Returns with the row left unchanged when the activity is missing or finishing.
        if (context == null || activity == null || itemView == null || activity.isFinishing()) return;

        // The row's root view must be a RelativeLayout; it is made visible again in case an
        // earlier bind hid it.
        RelativeLayout adRelativeLayout = (RelativeLayout) itemView;
        adRelativeLayout.setVisibility(View.VISIBLE);

        if (AppPreferences.buyRemoveAd) {
            adAllowed = false;
        }

        // Ads also need the consent flow to have started and personalised ads not to have been
        // refused.
        if (!GdprHelper.gdprFlowStarted || GdprHelper.nonPersonalisedAds) {
            adAllowed = false;
        }

        if(!AppUtils.isNetworkConnected(context)) {
            adAllowed = false;
        }

        if (!adAllowed) {
            hideAdLayout();
        }
        else {
            // Outside the EEA, and inside it before consent, a stored birthdate under the minimum
            // age marks the user as age-restricted and clears consent, while older users are
            // marked unrestricted. For example, a US user aged 15 is under 16 and is restricted.
            // With no stored birthdate the flag is left unchanged.
            if (AppPreferences.outsideEea && AppPreferences.hasAgeCheckBirthdate()) {
                boolean isAgeMoreThanMin = AgeGateHelper.isOlderThanYears(getMinimumAge());
                if (!isAgeMoreThanMin) {
                    AppLovinPrivacySettings.setIsAgeRestrictedUser(true, context);
                    GdprHelper.consentAccepted = false;
                } else {
                    AppLovinPrivacySettings.setIsAgeRestrictedUser(false, context);
                }
            }

            if (!AppPreferences.outsideEea && !GdprHelper.consentAccepted && AppPreferences.hasAgeCheckBirthdate()) {
                boolean isAgeMoreThanMin = AgeGateHelper.isOlderThanYears(getMinimumAge());
                if (!isAgeMoreThanMin) {
                    AppLovinPrivacySettings.setIsAgeRestrictedUser(true, context);
                    GdprHelper.consentAccepted = false;
                } else {
                    AppLovinPrivacySettings.setIsAgeRestrictedUser(false, context);
                }
            }

            // The SDK consent flag follows consentAccepted after the age checks above may have
            // cleared it.
            if (GdprHelper.consentAccepted) {
                AppLovinPrivacySettings.setHasUserConsent(true, context);
            } else {
                AppLovinPrivacySettings.setHasUserConsent(false, context);
            }

            // Outside the EEA the ad loads regardless of consent; inside it, it loads with
            // consent, or without consent when personalised ads were not refused.
            if (AppPreferences.outsideEea) {
                loadAd(context, adRelativeLayout, adFormat);
            } else {
                if (GdprHelper.consentAccepted) {
                    loadAd(context, adRelativeLayout, adFormat);
                } else {
                    if (!GdprHelper.nonPersonalisedAds) {
                        loadAd(context, adRelativeLayout, adFormat);
                    }
                }
            }
        }
    }
}
