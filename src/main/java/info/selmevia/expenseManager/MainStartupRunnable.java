package info.selmevia.expenseManager;

class MainStartupRunnable implements Runnable{

    final MainActivity activity;

    MainStartupRunnable(MainActivity activity){
        this.activity = activity;
    }

    @Override
    public void run() {
        // The month pager is built first, its delay chosen by the page mode it opens in.
        this.activity.replaceMonthFragment();
        // Runs either the help or the rest of startup, never both in one run.
        if (AppPreferences.requireShowHelp)
            MainActivity.showHelpDialog(this.activity);
        else
            this.activity.showStartupDialogs(this.activity.context);
    }
}
