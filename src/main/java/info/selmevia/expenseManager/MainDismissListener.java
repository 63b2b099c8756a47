/*
 * Runs when a main-screen dialog closes: it first shows the startup dialogs, then recycles the
 * bitmap of the image view given at construction and asks for garbage collection. Any exception
 * from the cleanup is printed and swallowed.
 */
package info.selmevia.expenseManager;

import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

class MainDismissListener implements DialogInterface.OnDismissListener
{
    final MainActivity activity;
    final ImageView imageView;
    MainDismissListener(final MainActivity host, final ImageView view)
    {
        activity = host;
        imageView = view;
    }

    @Override
    public void onDismiss(final DialogInterface dialogInterface)
    {
        // Startup dialogs are requested before the cleanup, so a cleanup failure cannot keep them
        // from showing.
        activity.showStartupDialogs(activity.context);
        try
        {
            final ImageView imageView = this.imageView;
            if (imageView != null)
            {
                // free the bitmap shown in the dialog
                final Drawable drawable = imageView.getDrawable();
                // Only a BitmapDrawable is recycled; other drawable types and an empty view are
                // left alone. A recycled bitmap must not be drawn again.
                if (drawable instanceof BitmapDrawable)
                {
                    ((BitmapDrawable)drawable).getBitmap().recycle();
                }
            }
            // Only a hint to the runtime; collection is not guaranteed.
            System.gc();
        }
        catch (Exception ex)
        {
            // Errors are only printed, so the dismissal never fails because of cleanup.
            ex.printStackTrace();
        }
    }
}
