package com.ralneza.bodysensor.ui;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * The surface FPhotoShare shows the camera preview on; it is handed the camera that is open.
 */
public class SurfaceViewCamera extends SurfaceView {
    private Camera mCamera;

    public SurfaceViewCamera(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCamera(Camera camera) {
        mCamera = camera;
    }
}
