/*
 * Holds only the listener contract for sync feedback, and the private constructor keeps the class
 * from being instantiated. Implementers receive a state flag and a progress value.
 */
package com.ralneza.bodysensor;

/**
 * Syncing the activity tracker, as the home screens see it: MainActivity reports to the one
 * registered OnDeviceSyncListener.
 */
public final class SyncActivityTracker {
    private SyncActivityTracker() {
    }

    public interface OnDeviceSyncListener {
        /**
         * true while a sync runs (the capsule animates), false when it ends.
         */
        void updateConnectionImageForSync(boolean isUnNormalState);

        /**
         * 0 to 100.
         */
        void updateSyncProgress(float progress);
    }
}
