/*
 * Receives a cropped image as a bitmap through one callback.
 */
package com.ralneza.bodysensor.listener;

import android.graphics.Bitmap;

public interface OnCropImageCallback {
    void onCropImageGot(Bitmap bitmap);
}
