package com.android.lock;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's pattern lock: the saved pattern (null when there is none) and whether the app is
 * already unlocked for this visit.
 */
public class AppLockManager {
    // Set by a right pattern and cleared when the app leaves the foreground, so screens that
    // resume in between don't ask again.
    public static boolean lockShown = false;

    private final SharedPreferences preferences;

    private AppLockManager(Context context) {
        this.preferences = context.getSharedPreferences("app_lock", Context.MODE_PRIVATE);
    }

    public static AppLockManager getInstance(Context context) {
        return new AppLockManager(context);
    }

    public String getLockPattern() {
        return preferences.getString("pattern", null);
    }

    // Only pattern locks exist, so the id is not kept.
    public void saveLock(int lockId, String pattern) {
        preferences.edit().putString("pattern", pattern).apply();
    }

    public void clearLock() {
        preferences.edit().remove("pattern").apply();
    }

    public boolean verify(String pattern) {
        boolean right = pattern.equals(getLockPattern());
        if (right) {
            lockShown = true;
        }
        return right;
    }

    // Only pattern locks exist, so every id records a pattern.
    public LockFragment createFragment(int lockId) {
        return LockFragment.newInstance(false);
    }

    public LockFragment createVerifyFragment() {
        return LockFragment.newInstance(true);
    }
}
