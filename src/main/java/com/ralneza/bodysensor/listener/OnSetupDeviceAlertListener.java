/*
 * Argument-free notice that a device alert setting has been updated.
 */
package com.ralneza.bodysensor.listener;

public interface OnSetupDeviceAlertListener {
    void onDeviceAlertUpdated();
}
