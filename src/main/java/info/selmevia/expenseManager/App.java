/*
 * Application class that sets up multidex, starts the AppLovin SDK with MAX mediation and keeps a
 * reference to a MainActivity for other code to read. Before initializeSdk is called, the SDK is
 * given its mediation provider, the do-not-sell privacy flag and the test device ids from
 * AdConfig.setTestDeviceIds.
 */
package info.selmevia.expenseManager;

import android.content.Context;
import android.content.res.Configuration;
import android.os.StrictMode;
import android.support.multidex.MultiDex;

import androidx.multidex.MultiDexApplication;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;

public class App extends MultiDexApplication {
    public static boolean initialized = false;

    /**
     * Null until a caller sets it through setMainActivity.
     */
    private MainActivity mainActivity = null;

    public MainActivity getMainActivity() {
        return mainActivity;
    }

    public void setMainActivity(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // attachBaseContext runs before onCreate, so multidex is installed before any other setup
        // here.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppLovinSdk.getInstance(this).setMediationProvider("max");
        AppLovinPrivacySettings.setDoNotSell(true, this);
        AdConfig.setTestDeviceIds(this);
        AppLovinSdk.initializeSdk(this, new AppLovinInitListener(this));

        // A builder with no detections builds a policy that checks nothing, and it replaces any VM
        // policy set earlier in this process.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
    }
}
