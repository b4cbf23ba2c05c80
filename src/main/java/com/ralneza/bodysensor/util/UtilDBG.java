package com.ralneza.bodysensor.util;

import timber.log.Timber;

/**
 * Debug logging through Timber.
 */
public class UtilDBG {

    /** Logs the name of the calling method. */
    public static void logMethod() {
        StackTraceElement caller = new Throwable().getStackTrace()[1];
        Timber.d("%s.%s", caller.getClassName(), caller.getMethodName());
    }

    public static void i(String msg) {
        Timber.i(msg);
    }

    public static void d(String msg) {
        Timber.d(msg);
    }
}
