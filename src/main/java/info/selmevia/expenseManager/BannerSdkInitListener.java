/*
 * Finishes the plain, consent-free banner path that showAd starts. Once the AppLovin SDK is ready
 * it records test devices and the country code, stops if the owning activity is finishing, mutes
 * ads and reports no user consent. It then builds a standard-size AppLovinAdView and stores it in
 * the owner's appLovinBannerView field. The view hides the owner's ad text when an ad arrives,
 * loads an ad and is added to the container.
 */
package info.selmevia.expenseManager;

import android.content.Context;
import android.widget.RelativeLayout;

import androidx.core.view.ViewCompat;

import com.applovin.adview.AppLovinAdView;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;

class BannerSdkInitListener implements AppLovinSdk.SdkInitializationListener {
    final AdConsentActivity owner;
    final Context context;
    final RelativeLayout container;

    BannerSdkInitListener(AdConsentActivity owner, Context context, RelativeLayout container) {
        this.owner = owner;
        this.context = context;
        this.container = container;
    }

    @Override
    public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
        AdConfig.setTestDeviceIds(context);
        AdConfig.setCountryCode(configuration);

        if (owner.isFinishing()) {
            return;
        }
        AdConfig.muteAds(context);

        AppLovinPrivacySettings.setHasUserConsent(false, context);

        // Kept on the owner rather than here so the activity's onPause, onResume and onDestroy can
        // reach it.
        owner.appLovinBannerView = new AppLovinAdView(AppLovinAdSize.BANNER, owner);
        owner.appLovinBannerView.setAdLoadListener(new AppLovinAdLoadListener() {
            @Override
            public void adReceived(final AppLovinAd ad) {
                AdConsentActivity.hideAdText(owner);
            }

            @Override
            public void failedToReceiveAd(final int errorCode) {
            }
        });
        owner.appLovinBannerView.setId(ViewCompat.generateViewId());
        owner.appLovinBannerView.loadNextAd();

        // Add banner view to view hierarchy
        container.addView(owner.appLovinBannerView);
    }
}
