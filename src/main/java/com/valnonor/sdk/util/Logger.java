/*
 * Debug logging under the tag valnonor; String.valueOf turns a null message into the text null.
 */
package com.valnonor.sdk.util;

import android.util.Log;

public class Logger {
    public static void msg(String msg) {
        Log.d("valnonor", String.valueOf(msg));
    }
}
