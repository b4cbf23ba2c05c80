/*
 * Target of the DFU notification tap; it finishes at once and shows nothing.
 */
package com.ixvanix.bluetooth.dfu;

import android.app.Activity;
import android.os.Bundle;

public class NotificationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
