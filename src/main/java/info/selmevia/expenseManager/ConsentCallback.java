/*
 * Runnable that keeps the MainActivity it is given and, when run, calls that activity's
 * prepareConsent.
 */
package info.selmevia.expenseManager;

/**
 * Run once the startup consent flow is through: sets up the banner, which prepareConsent skips in
 * landscape, after the remove-ad purchase and when offline.
 */
class ConsentCallback implements Runnable {
    final MainActivity activity;

    ConsentCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.prepareConsent();
    }
}
