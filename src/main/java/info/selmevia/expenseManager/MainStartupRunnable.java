package info.selmevia.expenseManager;

class MainStartupRunnable implements Runnable{

    final MainActivity activity;

    MainStartupRunnable(MainActivity activity){
        this.activity = activity;
    }

    @Override
    public void run() {
        // Runs either the help or the rest of startup, never both in one run.
        if (AppPreferences.requireShowHelp)
            MainActivity.showHelp(this.activity);
        else
            this.activity.continueStartup(this.activity.context);
    }
}
