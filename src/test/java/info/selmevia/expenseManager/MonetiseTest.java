/*
 * Checks paid features and ad consent under Robolectric: the in-app store against the real billing
 * library and built product details, restoring purchases through a billing client that answers
 * from a fixed list, and the consent dialog, age gate and ad rows of the main and settings
 * screens. Each test first resets the static purchase, region, age and consent fields, since they
 * outlive a test in one class loader. Most tests start MainActivity, answer the consent dialog
 * through choose, then read the consent library's state, the ad SDK's privacy settings and the ad
 * rows' visibility.
 */
package info.selmevia.expenseManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.*;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.michaelflisar.gdprdialog.GDPR;
import com.michaelflisar.gdprdialog.GDPRConsent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MonetiseTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void freshProcessState() throws Exception {
        // static state lives on between tests in one class loader; a new process starts so
        Field instance = AppPreferences.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        AppPreferences.buyRemoveAd = false;
        AppPreferences.buyPatternLock = false;
        AppPreferences.buyAutobackup = false;
        // The age-gate test expects hasAgeCheckBirthdate() to be false from this state until a
        // valid date is accepted, and outsideEea to turn false afterwards.
        AppPreferences.outsideEea = true;
        AppPreferences.ageCheckBirthdateTimestamp = Long.MAX_VALUE;
        AdConfig.countryCode = "";
        // The consent flags start as if no consent flow has run: none started, nothing accepted,
        // non-personalised ads.
        GdprHelper.gdprFlowStarted = false;
        GdprHelper.consentAccepted = false;
        GdprHelper.nonPersonalisedAds = true;
    }

    private static void idle() {
        // Runs everything posted to the main looper that is already due; no clock time passes.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private MainActivity startMain() {
        // setup() takes the activity through create, start and resume; idle then runs what those
        // steps posted, such as the consent dialog the tests look for.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    /** The showing dialog that holds the view, or with android's message view, that text. */
    private static Dialog shown(int viewId, String text) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Searching from the newest dialog back means the latest match wins when an older dialog
        // holding the same view is still recorded.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            View view = dialogs.get(i).findViewById(viewId);
            // The dialog must still be showing; with text given, the view is cast to TextView and
            // must contain it, so a view that is no TextView throws ClassCastException.
            if (dialogs.get(i).isShowing() && view != null
                    && (text == null || ((TextView) view).getText().toString().contains(text))) {
                return dialogs.get(i);
            }
        }
        // Null when nothing matches, which the tests use to show that no consent dialog is open.
        return null;
    }

    /** The consent dialog: it shows the app's privacy policy address. */
    private Dialog consentDialog() {
        return shown(android.R.id.message, app.getString(R.string.privacy_policy_url));
    }

    private void choose(int button) {
        ((AlertDialog) consentDialog()).getButton(button).performClick();
        idle();
    }

    private static ProductDetails product(String id, String title) throws Exception {
        // ProductDetails is built through its declared constructor that takes the product JSON,
        // made accessible by reflection.
        Constructor<ProductDetails> c = ProductDetails.class.getDeclaredConstructor(String.class);
        c.setAccessible(true);
        // The price is 990000 micros, which is 0.99 USD, matching the formatted price $0.99 that
        // the buy button must show.
        return c.newInstance("{\"productId\":\"" + id + "\",\"type\":\"inapp\",\"title\":\"" + title
                + "\",\"name\":\"x\",\"description\":\"d\",\"oneTimePurchaseOfferDetails\":"
                + "{\"priceAmountMicros\":990000,\"priceCurrencyCode\":\"USD\",\"formattedPrice\":\"$0.99\"}}");
    }

    @Test
    public void storeShowsUnavailableBillingAndProductTitles() throws Exception {
        UpgradeActivity activity = Robolectric.buildActivity(UpgradeActivity.class).setup().get();
        TextView empty = activity.findViewById(R.id.emptyView);
        // no Play services here: the store says so and starts no billing
        assertTrue(empty.getText().toString().startsWith("Google Play Service is unavailable"));

        // the real billing library answers BILLING_UNAVAILABLE: no products, no crash
        activity.billingClient = BillingClient.newBuilder(activity).setListener((r, l) -> { }).enablePendingPurchases().build();
        // The connection result arrives asynchronously, so the loop below polls for the empty
        // view's text.
        activity.billingClient.startConnection(new BillingSetupListener(activity));
        // Up to 50 rounds of 20 ms, about one second, each running what reached the main looper,
        // until the no-product text appears; the assertion after the loop catches a timeout.
        for (int i = 0; i < 50 && !empty.getText().toString().equals(activity.getString(R.string.no_iab_product)); i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals(activity.getString(R.string.no_iab_product), empty.getText().toString());

        // Calling the listener directly hands the store two products as if the query had answered
        // OK.
        new UpgradeProductDetailsListener(activity).onProductDetailsResponse(
                BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                Arrays.asList(product("remove_ad", "Remove ads (Expense Manager)"), product("pattern_lock", "Pattern lock")));
        idle();
        ListView list = activity.findViewById(R.id.lvProduct);
        View row = list.getAdapter().getView(0, null, list);
        // The shown name is the title cut before its parenthesised part, keeping the space before
        // it, while a title without parentheses, as in row 1, is shown whole.
        assertEquals("Remove ads ", ((TextView) row.findViewById(R.id.tvName)).getText().toString());
        assertEquals("$0.99", ((Button) row.findViewById(R.id.btnBuy)).getText().toString());
        assertTrue(row.findViewById(R.id.btnBuy).isEnabled());
        assertEquals("Pattern lock", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tvName)).getText().toString());
    }

    @Test
    public void restoreClearsFlagsThatNoVerifiedPurchaseBacks() throws Exception {
        // All three flags are set so the restore must clear each one: two have no purchase at all,
        // one only an unverifiable purchase.
        AppPreferences preferences = AppPreferences.getInstance(app);
        preferences.setBuyRemoveAd(true);
        preferences.setBuyPatternLock(true);
        preferences.setBuyAutobackup(true);
        // Play reports remove_ad as owned, but its signature cannot pass the check
        Purchase owned = new Purchase("{\"productId\":\"remove_ad\",\"purchaseState\":0,\"purchaseToken\":\"t\"}", "c2lnbmF0dXJl");

        // The client answers synchronously, so the flags can be read right after the call without
        // idling.
        UpgradeActivity.restorePurchases(app, new OwnedPurchasesClient(Collections.singletonList(owned)), null);

        assertFalse(AppPreferences.buyRemoveAd);
        assertFalse(AppPreferences.buyPatternLock);
        assertFalse(AppPreferences.buyAutobackup);
    }

    @Test
    public void startAsksConsentStoresAndReportsItThenSetsUpTheBanner() {
        MainActivity activity = startMain();
        choose(DialogInterface.BUTTON_POSITIVE);

        assertEquals(GDPRConsent.PERSONAL_CONSENT, GDPR.getInstance().getConsentState().getConsent());
        assertTrue(GdprHelper.consentAccepted);
        assertTrue(AppLovinPrivacySettings.hasUserConsent(app));
        // ConsentCallback ran prepareConsent, whose banner set-up shows the ad row
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adRelativeLayout).getVisibility());

    }

    @Test
    public void dismissedInterstitialRunsTheCallersCallback() {
        MainActivity activity = startMain();
        // A one-element array lets the lambda record that it ran, since a captured local must be
        // effectively final.
        final boolean[] ran = {false};
        activity.showAd(activity, R.id.adRelativeLayout, AdConsentActivity.AdFormat.INTER, () -> ran[0] = true);
        // what the interstitial's hidden event runs
        activity.runAdHiddenCallback();
        assertTrue(ran[0]);
    }

    @Test
    public void paidChoiceOpensTheStoreAndIsAskedAgain() {
        MainActivity activity = startMain();
        // Kept so the dialog shown afterwards can be told apart from this one.
        Dialog consent = consentDialog();
        choose(DialogInterface.BUTTON_NEGATIVE);

        assertEquals(GDPRConsent.NO_CONSENT, GDPR.getInstance().getConsentState().getConsent());
        assertFalse(AppLovinPrivacySettings.hasUserConsent(app));
        boolean storeOpened = false;
        Intent next;
        // Every started intent is drained, because other screens may be started before the store;
        // the flag records whether any of them was the store.
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            storeOpened |= UpgradeActivity.class.getName().equals(next.getComponent().getClassName());
        }
        assertTrue(storeOpened);
        assertNotNull(consentDialog());
        // A different instance shows the dialog was opened anew after the paid choice, not left
        // open.
        assertNotSame(consent, consentDialog());
    }

    @Test
    public void updateConsentResetsAndAsksAgain() {
        MainActivity activity = startMain();
        choose(DialogInterface.BUTTON_POSITIVE);
        // After a positive answer no consent dialog is still showing.
        assertNull(consentDialog());

        // The RoboMenu is filled through the activity's own menu callbacks, so the item's
        // visibility comes from its onPrepareOptionsMenu.
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.update_consent).isVisible());
        activity.onOptionsItemSelected(menu.findItem(R.id.update_consent));
        idle();

        // Selecting the item reset the stored consent to UNKNOWN and showed the dialog again.
        assertEquals(GDPRConsent.UNKNOWN, GDPR.getInstance().getConsentState().getConsent());
        assertNotNull(consentDialog());
        choose(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(GDPRConsent.NON_PERSONAL_CONSENT_ONLY, GDPR.getInstance().getConsentState().getConsent());
    }

    private static void enterBirthDate(Dialog gate, String month, String day, String year) {
        ((TextView) gate.findViewById(R.id.txtMonth)).setText(month);
        ((TextView) gate.findViewById(R.id.txtDay)).setText(day);
        ((TextView) gate.findViewById(R.id.txtYear)).setText(year);
        // Clicking OK runs the gate's check; idle runs whatever the click posts.
        gate.findViewById(R.id.btnAgeOk).performClick();
        idle();
    }

    @Test
    public void ageGateChecksTheBirthDateAndStoresIt() {
        startMain();
        // non-personalised ads need the birth date: the age gate follows the consent dialog
        choose(DialogInterface.BUTTON_NEUTRAL);
        Dialog gate = shown(R.id.btnAgeOk, null);
        TextView error = gate.findViewById(R.id.tvErrorMessage);

        // Cases in order: an empty day, a two-digit year, a birth date in the current year, each
        // leaving an error with the gate open, then a valid date that closes it.
        enterBirthDate(gate, "6", "", "1990");
        assertEquals(app.getString(R.string.please_enter_valid_date), error.getText().toString());
        enterBirthDate(gate, "6", "15", "90");
        assertEquals(app.getString(R.string.year_error), error.getText().toString());
        String thisYear = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
        enterBirthDate(gate, "6", "15", thisYear);
        assertEquals(app.getString(R.string.please_enter_your_real_birthday), error.getText().toString());
        assertTrue(gate.isShowing());
        assertFalse(AppPreferences.hasAgeCheckBirthdate());

        enterBirthDate(gate, "6", "15", "1990");
        assertFalse(gate.isShowing());
        // The stored timestamp is the birth date at local midnight, so year, month, day and an
        // hour of zero are checked.
        Calendar stored = Calendar.getInstance();
        stored.setTimeInMillis(AppPreferences.ageCheckBirthdateTimestamp);
        assertEquals(1990, stored.get(Calendar.YEAR));
        assertEquals(Calendar.JUNE, stored.get(Calendar.MONTH));
        assertEquals(15, stored.get(Calendar.DAY_OF_MONTH));
        assertEquals(0, stored.get(Calendar.HOUR_OF_DAY));
        // A completed gate leaves outsideEea false, and someone born in 1990 is not age-restricted
        // for the ad SDK.
        assertFalse(AppPreferences.outsideEea);
        assertFalse(AppLovinPrivacySettings.isAgeRestrictedUser(app));
    }

    @Test
    public void minimumAgeIsSixteenInUsAndCanadaElseEighteen() {
        MainActivity activity = startMain();
        choose(DialogInterface.BUTTON_NEUTRAL);
        Calendar born = Calendar.getInstance();
        // The person is 17 years and one month old, above 16 and below 18, so the country alone
        // decides the restriction.
        born.add(Calendar.YEAR, -17);
        born.add(Calendar.MONTH, -1);
        AdConfig.countryCode = "US";
        // Calendar months count from zero, so one is added for the month field.
        enterBirthDate(shown(R.id.btnAgeOk, null), String.valueOf(born.get(Calendar.MONTH) + 1),
                String.valueOf(born.get(Calendar.DAY_OF_MONTH)), String.valueOf(born.get(Calendar.YEAR)));
        assertFalse(AppLovinPrivacySettings.isAgeRestrictedUser(app));

        AdConfig.countryCode = "DE";
        // Showing a banner evaluates the age restriction again with the new country code, so the
        // same birth date now counts as restricted.
        activity.showAd(activity, R.id.adRelativeLayout, AdConsentActivity.AdFormat.BANNER, null);
        assertTrue(AppLovinPrivacySettings.isAgeRestrictedUser(app));
    }

    private View settingsAdRow() {
        // A new settings activity on each call, so the row reflects the state at that moment.
        Activity settings = Robolectric.buildActivity(AppPreferenceActivity.class).setup().get();
        idle();
        return settings.findViewById(R.id.adRelativeLayout);
    }

    @Test
    public void settingsAdRowIsShownWithConsentAndHiddenOffline() {
        startMain();
        choose(DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.VISIBLE, settingsAdRow().getVisibility());

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the device is offline for the rest of the test.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(View.GONE, settingsAdRow().getVisibility());
        // offline, the banner set-up hides the row and the main screen goes on
        MainActivity activity = startMain();
        assertEquals(View.GONE, activity.findViewById(R.id.adRelativeLayout).getVisibility());
        // The main screen goes on running without its ad row.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void removeAdHidesTheBannerAndTheSettingsAdRow() {
        // the test's own call stands in for a verified purchase
        AppPreferences.getInstance(app).setBuyRemoveAd(true);
        MainActivity activity = startMain();
        choose(DialogInterface.BUTTON_POSITIVE);
        // Even after personal consent, the bought flag keeps both ad rows hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.adRelativeLayout).getVisibility());
        assertEquals(View.GONE, settingsAdRow().getVisibility());
    }

    /** A billing connection that reports the given purchases as owned; everything else is unused. */
    static class OwnedPurchasesClient extends BillingClient {
        /**
         * The purchases that queryPurchasesAsync reports, passed on as given.
         */
        final List<Purchase> owned;

        OwnedPurchasesClient(List<Purchase> owned) {
            this.owned = owned;
        }

        @Override
        public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
            // Answers at once on the calling thread with OK and the fixed list, so the caller's
            // listener runs before queryPurchasesAsync returns.
            listener.onQueryPurchasesResponse(BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build(), owned);
        }

        /**
         * Acknowledge, consume and endConnection do nothing, so a restore may call them freely.
         */
        @Override public void acknowledgePurchase(AcknowledgePurchaseParams p, AcknowledgePurchaseResponseListener l) { }
        @Override public void consumeAsync(ConsumeParams p, ConsumeResponseListener l) { }
        /**
         * Reports a connected, ready client at all times.
         */
        @Override public int getConnectionState() { return ConnectionState.CONNECTED; }
        @Override public boolean isReady() { return true; }
        /**
         * Every remaining call throws UnsupportedOperationException, so a restore that uses any of
         * them, startConnection included, fails the test at that call.
         */
        @Override public BillingResult isFeatureSupported(String f) { throw new UnsupportedOperationException(); }
        @Override public BillingResult launchBillingFlow(Activity a, BillingFlowParams p) { throw new UnsupportedOperationException(); }
        @Override public BillingResult showAlternativeBillingOnlyInformationDialog(Activity a, AlternativeBillingOnlyInformationDialogListener l) { throw new UnsupportedOperationException(); }
        @Override public BillingResult showExternalOfferInformationDialog(Activity a, ExternalOfferInformationDialogListener l) { throw new UnsupportedOperationException(); }
        @Override public BillingResult showInAppMessages(Activity a, InAppMessageParams p, InAppMessageResponseListener l) { throw new UnsupportedOperationException(); }
        @Override public void createAlternativeBillingOnlyReportingDetailsAsync(AlternativeBillingOnlyReportingDetailsListener l) { throw new UnsupportedOperationException(); }
        @Override public void createExternalOfferReportingDetailsAsync(ExternalOfferReportingDetailsListener l) { throw new UnsupportedOperationException(); }
        @Override public void endConnection() { }
        @Override public void getBillingConfigAsync(GetBillingConfigParams p, BillingConfigResponseListener l) { throw new UnsupportedOperationException(); }
        @Override public void isAlternativeBillingOnlyAvailableAsync(AlternativeBillingOnlyAvailabilityListener l) { throw new UnsupportedOperationException(); }
        @Override public void isExternalOfferAvailableAsync(ExternalOfferAvailabilityListener l) { throw new UnsupportedOperationException(); }
        @Override public void queryProductDetailsAsync(QueryProductDetailsParams p, ProductDetailsResponseListener l) { throw new UnsupportedOperationException(); }
        @Override public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams p, PurchaseHistoryResponseListener l) { throw new UnsupportedOperationException(); }
        @Override public void queryPurchaseHistoryAsync(String t, PurchaseHistoryResponseListener l) { throw new UnsupportedOperationException(); }
        @Override public void queryPurchasesAsync(String t, PurchasesResponseListener l) { throw new UnsupportedOperationException(); }
        @Override public void querySkuDetailsAsync(SkuDetailsParams p, SkuDetailsResponseListener l) { throw new UnsupportedOperationException(); }
        @Override public void startConnection(BillingClientStateListener l) { throw new UnsupportedOperationException(); }
    }
}
