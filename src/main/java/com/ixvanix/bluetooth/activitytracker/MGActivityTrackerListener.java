/*
 * Callbacks for sync progress as index of total, sync finish, sync failure and smart key triggers.
 */
package com.ixvanix.bluetooth.activitytracker;

public interface MGActivityTrackerListener {
    void onSyncProgressUpdate(int index, int total);

    void onSyncFinish();

    void onSyncFail();

    void onSmartKeyTrigger();
}
