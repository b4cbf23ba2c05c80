/*
 * Argument-free notice that an out-of-range enable setting has changed.
 */
package com.ralneza.bodysensor.listener;

public interface OnSetupOutOfRangeListener {
    void onOutOfRangeEnableChanged();
}
