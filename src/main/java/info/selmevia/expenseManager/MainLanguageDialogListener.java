/*
 * On a list-dialog button press, compares the checked row with the stored theme index. When they
 * differ, it shows a reload toast, stores the new index, clears the activity's intent and
 * recreates the activity a short moment later from a background thread via the UI thread.
 */
package info.selmevia.expenseManager;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

class MainLanguageDialogListener implements DialogInterface.OnClickListener
{
    final MainActivity activity;
    MainLanguageDialogListener(final MainActivity host)
    {
        activity = host;
    }

    @Override
    public void onClick(final DialogInterface dialogInterface, final int which)
    {
        final int savedIndex = AppPreferences.getInstance(activity.context).getThemeIndex();
        int currentIndex = savedIndex;
        // A stored -1 means no choice was saved and counts as index 0; for example, stored -1 with
        // row 0 checked changes nothing.
        if (savedIndex == -1)
        {
            currentIndex = 0;
        }
        // If no row is checked this is -1, which never equals currentIndex here, so -1 would be
        // stored.
        final int checkedPosition = ((AlertDialog)dialogInterface).getListView().getCheckedItemPosition();
        if (currentIndex != checkedPosition)
        {
            Toast.makeText(activity.context, R.string.reload_content, Toast.LENGTH_SHORT).show();
            AppPreferences.getInstance(activity.context).setThemeIndex(checkedPosition);
            // The intent is cleared before recreation, so the recreated activity does not get the
            // old one back from getIntent.
            activity.setIntent(null);
            // recreate the activity shortly after the dialog has closed
            new Thread()
            {
                public void run()
                {
                    super.run();
                    try
                    {
                        // A 50 ms pause first; an interruption is printed and recreation still
                        // goes ahead.
                        Thread.sleep(50L);
                    }
                    catch (InterruptedException ex)
                    {
                        ex.printStackTrace();
                    }
                    try
                    {
                        // The Thread object is used only as a Runnable: runOnUiThread calls its
                        // run on the UI thread, and it is never started.
                        activity.runOnUiThread(new Thread()
                        {
                            @Override
                            public void run()
                            {
                                super.run();
                                final Activity activity = MainLanguageDialogListener.this.activity;
                                // recreate must run on the UI thread, which is why it goes through
                                // runOnUiThread.
                                if (activity != null)
                                {
                                    activity.recreate();
                                }
                            }
                        });
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
            }.start();
        }
    }
}
