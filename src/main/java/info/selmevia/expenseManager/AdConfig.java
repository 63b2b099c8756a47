/*
 * Applies ad settings once AppLovin has initialised: it mutes ad audio, registers a fixed list of
 * test device advertising IDs and keeps the reported country code in a public static field that
 * other code can read.
 */
package info.selmevia.expenseManager;

import android.content.Context;

import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;

import java.util.ArrayList;

public class AdConfig
{
    /**
     * Empty until setCountryCode succeeds, and it keeps its previous value whenever reading the
     * configuration throws.
     */
    public static String countryCode = "";

    public static void muteAds(Context context) {
        if (context != null) {
            AppLovinSdk.getInstance(context).getSettings().setMuted(true);
        }
    }

    public static void setTestDeviceIds(Context context) {
        if (context != null) {
            ArrayList<String> testDeviceIdentifiers = new ArrayList<String>();
            testDeviceIdentifiers.add("TEST_DEVICE_ADVERTISING_ID_1");
            testDeviceIdentifiers.add("TEST_DEVICE_ADVERTISING_ID_2");
            testDeviceIdentifiers.add("TEST_DEVICE_ADVERTISING_ID_3");
            testDeviceIdentifiers.add("TEST_DEVICE_ADVERTISING_ID_4");
            AppLovinSdk.getInstance(context).getSettings().setTestDeviceAdvertisingIds(testDeviceIdentifiers);
        }
    }

    /**
     * A null configuration throws inside the try, lands in the catch and leaves countryCode
     * unchanged.
     */
    public static void setCountryCode(AppLovinSdkConfiguration configuration)
    {
        try
        {
            countryCode = configuration.getCountryCode();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

}
