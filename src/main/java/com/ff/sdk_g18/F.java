/*
 * Sends a message's text to the Android debug log under one fixed tag; a null message or a cleared
 * flag logs a fixed note instead.
 */
package com.ff.sdk_g18;

import android.util.Log;

public class F {
    static boolean isDebug = true;

    public static void d(Object message) {
        d("", message);
    }

    public static void d(String TAG, Object message) {
        if (message == null || isDebug == false) {
            Log.d("ff_log", "obj is null");
            return;
        }
        Log.d("FFSDKLOG", message.toString());
    }
}
