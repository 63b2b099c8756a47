// Stand-in for the GDPRDialog library's GDPR class (the library is served by no registry here).
// It keeps the consent in the app's private preferences, asks for it with one plain dialog and
// reports the choice back to the activity. It runs no location check: the location counts as
// unknown, so the consent is always asked and never given automatically.
package com.michaelflisar.gdprdialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.michaelflisar.gdprdialog.helper.GDPRPreperationData;

public class GDPR {

    public interface IGDPRCallback {
        void onConsentNeedsToBeRequested(GDPRPreperationData data);

        void onConsentInfoUpdate(GDPRConsentState consentState, boolean isNewState);
    }

    private static final GDPR INSTANCE = new GDPR();

    private SharedPreferences preferences = null;
    private AlertDialog dialog = null;
    private AppCompatActivity dialogActivity = null;

    public static GDPR getInstance() {
        return INSTANCE;
    }

    public GDPR init(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("gdpr_consent", Context.MODE_PRIVATE);
        return this;
    }

    public GDPRConsentState getConsentState() {
        return new GDPRConsentState(
                GDPRConsent.valueOf(preferences.getString("consent", GDPRConsent.UNKNOWN.name())),
                GDPRLocation.valueOf(preferences.getString("location", GDPRLocation.UNDEFINED.name())));
    }

    public void resetConsent() {
        preferences.edit().remove("consent").remove("location").commit();
    }

    public <T extends AppCompatActivity & IGDPRCallback> void checkIfNeedsToBeShown(T activity, GDPRSetup setup) {
        GDPRConsentState state = getConsentState();
        GDPRConsent consent = state.getConsent();
        if (consent == GDPRConsent.UNKNOWN || (consent == GDPRConsent.NO_CONSENT && !setup.allowNoConsent)) {
            activity.onConsentNeedsToBeRequested(new GDPRPreperationData(GDPRLocation.IN_EAA_OR_UNKNOWN));
        } else {
            activity.onConsentInfoUpdate(state, false);
        }
    }

    public void showDialog(final AppCompatActivity activity, GDPRSetup setup, final GDPRLocation location) {
        if (activity.isFinishing() || (activity == dialogActivity && dialog != null && dialog.isShowing())) {
            return;
        }
        // Texts are fixed English here, unlike the library, which takes them from its translated
        // resources.
        StringBuilder message = new StringBuilder("This app shows ads by");
        for (GDPRNetwork network : setup.networks) {
            message.append(' ').append(network.getName());
        }
        message.append(". May they use your data to show ads that suit you?");
        if (setup.privacyPolicy != null) {
            message.append("\n\nPrivacy policy: ").append(setup.privacyPolicy);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, setup.customDialogTheme)
                .setTitle("Your privacy")
                .setMessage(message)
                .setCancelable(!setup.forceSelection)
                .setPositiveButton("Yes, personalised ads", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        choose(activity, GDPRConsent.PERSONAL_CONSENT, location);
                    }
                })
                .setNeutralButton("No, non-personalised ads", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        choose(activity, GDPRConsent.NON_PERSONAL_CONSENT_ONLY, location);
                    }
                });
        if (setup.paidVersion) {
            builder.setNegativeButton("Paid version without ads", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    choose(activity, GDPRConsent.NO_CONSENT, location);
                }
            });
        }
        dialog = builder.show();
        dialogActivity = activity;
    }

    private void choose(AppCompatActivity activity, GDPRConsent consent, GDPRLocation location) {
        preferences.edit().putString("consent", consent.name()).putString("location", location.name()).commit();
        dialog = null;
        dialogActivity = null;
        ((IGDPRCallback) activity).onConsentInfoUpdate(new GDPRConsentState(consent, location), true);
    }
}
