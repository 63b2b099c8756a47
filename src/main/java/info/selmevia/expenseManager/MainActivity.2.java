package info.selmevia.expenseManager;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.android.billingclient.api.BillingClient;

import java.util.Calendar;
import java.util.Date;

public class MainActivity extends BaseActivity {
    Context context = this;
    BillingClient billingClient = null;

    protected void onCreate(Bundle paramBundle)
    {
        super.onCreate(paramBundle);

        AppUtils.applyThemeToActivity(context,this);

        // Billing starts only with Play Services; otherwise billingClient stays null, which
        // onDestroy checks.
        if(AppUtils.hasPlayServices(this))
        {
            billingClient = BillingClient.newBuilder(this).setListener(new PurchaseUpdateListener(this)).enablePendingPurchases().build();
            billingClient.startConnection(new BillingSetupListener2(this));
        }

        // The rating prompt appears once the app was first installed at least 3 days ago. A failed
        // lookup gives -1, the epoch, which always passes.
        if (AppSettings.askRate) {
            long retVal;
            try {
                retVal = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                retVal = -1L;
            }
            Calendar todayC = Calendar.getInstance();
            Calendar installC = Calendar.getInstance();
            installC.setTimeInMillis(retVal);

            Date today = todayC.getTime();
            Date installDate = installC.getTime();
            long diff = installDate.getTime() - today.getTime();
            // 24 * 60 * 60 * 1000 = 86,400,000 ms per day. Division truncates, so 71 hours counts
            // as 2 days and does not yet qualify.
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

        // The alarm is rescheduled on every create.
        AppUtils.scheduleAlarm(context, true, false);
    }

    protected void onDestroy()
    {
        super.onDestroy();
        // A failing endConnection is logged rather than crashing the destroy.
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
}
