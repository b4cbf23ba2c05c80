/*
 * Receives an activity result: request code, result code, returned intent.
 */
package com.ralneza.bodysensor.listener;

import android.content.Intent;

public interface OnActivityResultCallback {
    void onResult(int requestCode, int resultCode, Intent data);
}
