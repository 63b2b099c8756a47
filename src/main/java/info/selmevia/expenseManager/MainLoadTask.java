/*
 * AsyncTask that wraps a main-screen refresh in a loading state. onPreExecute hides the month
 * pager and shows loading on the UI thread, doInBackground does no work, and onPostExecute
 * refreshes the calendar, shows the pager again and hides loading.
 */
package info.selmevia.expenseManager;

import android.os.AsyncTask;

class MainLoadTask extends AsyncTask<Void, Void, Void>
{
    final MainActivity activity;
    MainLoadTask(final MainActivity host)
    {
        activity = host;
    }

    @Override
    protected Void doInBackground(final Void... params)
    {
        // Returns at once, so onPostExecute follows almost right after onPreExecute.
        return null;
    }

    @Override
    protected void onPostExecute(final Void result)
    {
        // Refresh is skipped while finishing and its errors are swallowed, yet the pager is still
        // shown and hideLoading always runs.
        if (!activity.isFinishing())
        {
            try
            {
                if (activity.monthFragment != null)
                {
                    activity.monthFragment.refreshCalendar();
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
        // monthFragment is read again here, since it may differ from its value when the task
        // started.
        final MonthViewPagerFragment pager = activity.monthFragment;
        if (pager != null)
        {
            pager.setPagerVisible(true);
        }
        activity.hideLoading();
    }

    @Override
    protected void onPreExecute()
    {
        // The pager is hidden before loading shows, and only if the fragment exists.
        final MonthViewPagerFragment pager = activity.monthFragment;
        if (pager != null)
        {
            pager.setPagerVisible(false);
        }
        activity.showLoading();
    }
}
