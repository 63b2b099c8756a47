package com.android.lock;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * PendingIntent factories that add FLAG_IMMUTABLE, which Android 12 (API 31) and later require.
 */
public class PendingIntentHelper {

    public static PendingIntent getBroadcast(Context context, int requestCode, Intent intent, int flags) {
        return PendingIntent.getBroadcast(context, requestCode, intent, flags | PendingIntent.FLAG_IMMUTABLE);
    }

    public static PendingIntent getActivity(Context context, int requestCode, Intent intent, int flags) {
        return PendingIntent.getActivity(context, requestCode, intent, flags | PendingIntent.FLAG_IMMUTABLE);
    }
}
