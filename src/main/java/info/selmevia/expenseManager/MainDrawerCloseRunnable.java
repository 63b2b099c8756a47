package info.selmevia.expenseManager;

/**
 * Rechecks that the activity is still alive and the drawer is open before closing it, so it can
 * run late.
 */
class MainDrawerCloseRunnable implements Runnable
{
    final MainActivity activity;
    MainDrawerCloseRunnable(final MainActivity host)
    {
        activity = host;
    }

    @Override
    public void run()
    {
        // 3 is Gravity.LEFT, the side the navigation drawer opens from
        if (activity.drawerLayout != null && !activity.isFinishing() && activity.drawerLayout != null && activity.drawerLayout.isDrawerOpen(3))
        {
            activity.drawerLayout.closeDrawers();
        }
    }
}
