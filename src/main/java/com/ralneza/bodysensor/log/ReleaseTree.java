/*
 * Timber tree that lets through only priorities above INFO, so warn, error and assert reach
 * Logcat.
 */
package com.ralneza.bodysensor.log;

import android.util.Log;

import timber.log.Timber;

public class ReleaseTree extends Timber.DebugTree {
    private static final int MAX_LOG_PRIORITY = Log.INFO;

    @Override
    protected boolean isLoggable(int priority) {
        return priority > MAX_LOG_PRIORITY;
    }
}
