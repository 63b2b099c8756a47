/*
 * Runnable that, while the upgrade activity's product list is still empty, sets its empty view to
 * the loading text, then tells the product adapter, if any, to redraw.
 */
package info.selmevia.expenseManager;

class UpgradeLoadingRunnable implements Runnable
{
	final UpgradeActivity activity;

    UpgradeLoadingRunnable(UpgradeActivity paramUpgradeActivity)
    {
        activity = paramUpgradeActivity;
    }

    @Override
    public void run()
    {
        if(activity.products.size() == 0 &&
                activity.emptyView != null)
        {
            activity.emptyView.setText(R.string.loading);
        }
        if(activity.productAdapter != null)
        {
            activity.productAdapter.notifyDataSetChanged();
        }
    }
}
