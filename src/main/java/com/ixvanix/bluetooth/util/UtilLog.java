/*
 * Central logging with one tag for every message; d is gated by the public, mutable debug flag,
 * which any caller may change at run time.
 */
package com.ixvanix.bluetooth.util;

import android.util.Log;

/**
 * The library's log. Debug lines are written only while debug is true; errors always.
 */
public class UtilLog {

    private static final String TAG = "ixvanix-bluetooth";

    public static boolean debug = true;

    public static void d(String message) {
        if (debug) {
            Log.d(TAG, message);
        }
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }
}
