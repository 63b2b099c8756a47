// Stand-in for SafeDK's Logger, which the SafeDK build plug-in injects into apps; no registry serves it.
// d(String) hands the message to android.util.Log.
package com.safedk.android.utils;

import android.util.Log;

public class Logger {
    public static void d(String message) {
        Log.d("SafeDK", message);
    }
}
