/*
 * Completion callback for AppLovin SDK initialisation: it records the country code from the
 * returned configuration, then uses the stored context to mute ads and register the test device
 * IDs, all through AdConfig.
 */
package info.selmevia.expenseManager;

import android.content.Context;

import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;

class AppLovinInitListener implements AppLovinSdk.SdkInitializationListener
{
    final Context context;

    AppLovinInitListener(Context context) {
        this.context = context;
    }

    @Override
    public void onSdkInitialized(AppLovinSdkConfiguration configuration)
    {
        AdConfig.setCountryCode(configuration);
        AdConfig.muteAds(this.context);
        AdConfig.setTestDeviceIds(this.context);

        AppLovinSdkConfiguration.ConsentDialogState consentState = configuration.getConsentDialogState();
    }
}
