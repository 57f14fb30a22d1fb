/*
 * Logcat helpers that put every debug and error line under one shared tag.
 */
package io.openim.android.ouicore.utils;

import android.util.Log;

public class L {
    private static final String TAG = "OpenIM";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
