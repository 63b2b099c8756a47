/*
 * Starts the background service through BGService, but only while a context exists and the
 * activity is not finishing; any exception is printed rather than thrown.
 */
package info.selmevia.expenseManager;

import android.content.Context;

class StartServiceRunnable implements Runnable {
	final Context context;
	final MainActivity mainActivity;

	StartServiceRunnable(MainActivity mainActivity, Context context) {
		this.mainActivity = mainActivity;
		this.context = context;
	}

	@Override
	public void run() {
		try {
			if (this.context != null && !this.mainActivity.isFinishing()) {
				BGService.startBackgroundService(this.context);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
