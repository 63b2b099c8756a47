/*
 * Runnable that closes the main screen's navigation drawer if it is still open on the left side.
 */
package info.selmevia.expenseManager;

import android.view.Gravity;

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
        // The drawers close only when the layout exists, the activity is not finishing and the
        // left drawer is open; otherwise nothing happens.
        if (activity.drawerLayout != null && !activity.isFinishing() && activity.drawerLayout != null && activity.drawerLayout.isDrawerOpen(Gravity.LEFT))
        {
            activity.drawerLayout.closeDrawers();
        }
    }
}
