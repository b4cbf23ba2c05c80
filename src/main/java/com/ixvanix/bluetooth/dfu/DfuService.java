/*
 * Runs the Nordic DFU transfer as a service and sends its notification taps to
 * NotificationActivity.
 */
package com.ixvanix.bluetooth.dfu;

import android.app.Activity;

import no.nordicsemi.android.dfu.DfuBaseService;

public class DfuService extends DfuBaseService {

    @Override
    protected Class<? extends Activity> getNotificationTarget() {
        return NotificationActivity.class;
    }
}
