/*
 * Opens MainActivity's options menu when run, so a caller can post the opening to happen later
 * rather than calling it directly.
 */
package info.selmevia.expenseManager;

class OpenOptionsMenuRunnable implements Runnable {
    final MainActivity activity;

    OpenOptionsMenuRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.openOptionsMenu();
    }
}
