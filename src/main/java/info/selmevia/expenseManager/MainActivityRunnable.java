/*
 * Runnable that calls runDelayedTask on the MainActivity given at construction each time it runs.
 */
package info.selmevia.expenseManager;

class MainActivityRunnable implements Runnable {
    final MainActivity activity;

    MainActivityRunnable(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void run() {
        this.activity.runDelayedTask();
    }
}
