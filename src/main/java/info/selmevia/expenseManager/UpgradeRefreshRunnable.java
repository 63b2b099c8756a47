/*
 * Runnable that tells the upgrade activity's product adapter, when one exists, to redraw from its
 * current data.
 */
package info.selmevia.expenseManager;

class UpgradeRefreshRunnable implements Runnable
{
	final UpgradeActivity activity;

    UpgradeRefreshRunnable(UpgradeActivity paramUpgradeActivity)
    {
        activity = paramUpgradeActivity;
    }

    @Override
    public void run()
    {
        if(activity.productAdapter != null)
        {
            activity.productAdapter.notifyDataSetChanged();
        }
    }
}
