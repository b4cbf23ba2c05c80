/*
 * Shows a live camera preview in a container as tall as the screen is wide, and lets the user take
 * a photo, switch between the back and front cameras, or pick a gallery image. The camera's
 * lifetime follows the surface: surfaceCreated opens it, surfaceChanged records the surface size
 * and configures it through setupCamera, and surfaceDestroyed stops and releases it. switchCamera
 * repeats the open and setup steps with the stored size. setupCamera works out the rotation,
 * chooses focus, flash and format, picks the sizes whose aspect ratio best matches the surface,
 * and starts the preview. Taken pictures are rotated by the stored degree, saved to the media
 * store and shown here, as are cropped images sent back by the activity.
 */
package com.ralneza.bodysensor.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.ralneza.bodysensor.MXWApp;
import com.ralneza.bodysensor.PhotoShareActivity;
import com.ralneza.bodysensor.R;
import com.ralneza.bodysensor.listener.OnCropImageCallback;
import com.ralneza.bodysensor.ui.SurfaceViewCamera;

import java.util.List;

import timber.log.Timber;

public class FPhotoShare extends Fragment implements SurfaceHolder.Callback
                                                        , View.OnClickListener
                                                        , OnCropImageCallback
                                                        , Camera.PictureCallback {

    /**
     * Selects which supported-size list getBestSize reads.
     */
    private enum SIZE_TYPE {PICTURE, PREVIEW};

    /**
     * Bounds on pixel count (width times height) that a size must fall within to be considered;
     * 640*480 is 307200.
     */
    private static final int CAMERA_PICTURE_SIZE_MIN = 640 * 480;
    private static final int CAMERA_PICTURE_SIZE_MAX = 6000000;

    private static final int CAMERA_PREVIEW_SIZE_MIN = 640 * 480;
    private static final int CAMERA_PREVIEW_SIZE_MAX = 6000000;

    private PhotoShareActivity mActivity;
    private FrameLayout mLayoutContainer;
    private SurfaceViewCamera mSurfViewCamera;
    private ImageView mImagePhoto;
    private SurfaceHolder mSurfHolder;
    private Camera mCamera;
    /**
     * Set once a camera is found to accept JPEG, and never cleared, not even when switching
     * cameras.
     */
    private boolean mbSupportJpeg;
    private boolean mUsingBackCamera;
    /**
     * Last surface size from surfaceChanged, reused by switchCamera, which gets no size of its
     * own.
     */
    private int miSurfaceWidth;
    private int miSurfaceHeight;
    /**
     * Clockwise degrees a captured picture must turn to look upright. setupCamera sets it and
     * onPictureTaken reads it.
     */
    private int miCameraRotationDegree;

    public FPhotoShare() {
        mbSupportJpeg = false;
        mUsingBackCamera = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mActivity = (PhotoShareActivity) getActivity();
        // Registers for onCropImageGot, so images cropped by the activity are shown in this
        // fragment.
        mActivity.setOnCropImageListener(this);

        View view = inflater.inflate(R.layout.fragment_photo_share, container, false);

        DisplayMetrics dm = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int iScreenHeight = dm.heightPixels;
        int iScreenWidth = dm.widthPixels;

        mLayoutContainer = (FrameLayout) view.findViewById(R.id.layout_container);
        // The height is set to the screen width in pixels, so a full-width container is square in
        // portrait.
        ViewGroup.LayoutParams vlp = mLayoutContainer.getLayoutParams();
        vlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        vlp.height = iScreenWidth;

        mSurfViewCamera = (SurfaceViewCamera) view.findViewById(R.id.surface_view_camera);
        mSurfHolder = mSurfViewCamera.getHolder();
        // From here the three surface callbacks below open, configure and release the camera.
        mSurfHolder.addCallback(this);

        mImagePhoto = (ImageView) view.findViewById(R.id.image_photo_share);

        View btnCancel = view.findViewById(R.id.view_cancel);
        btnCancel.setOnClickListener(this);

        View btnSwitchCamera = view.findViewById(R.id.view_switch_camera);
        btnSwitchCamera.setOnClickListener(this);

        View btnShutter = view.findViewById(R.id.view_shutter);
        btnShutter.setOnClickListener(this);

        View btnGallery = view.findViewById(R.id.view_gallery);
        btnGallery.setOnClickListener(this);

        View btnFlash = view.findViewById(R.id.view_flash);
        btnFlash.setOnClickListener(this);

        return view;
    }

    /**
     * Needs an open mCamera. If any camera call throws, it shows a toast and returns false, and
     * callers only log that result.
     */
    private boolean setupCamera(final int iWidth, final int iHeight) {
        try {
            // The preview has to be bound to the holder before startPreview is called below.
            mCamera.setPreviewDisplay(mSurfHolder);

            android.hardware.Camera.CameraInfo info =
                    new android.hardware.Camera.CameraInfo();
            android.hardware.Camera.getCameraInfo(mUsingBackCamera
                    ? Camera.CameraInfo.CAMERA_FACING_BACK
                    : Camera.CameraInfo.CAMERA_FACING_FRONT, info);
            // Turns the display rotation constant into degrees for the orientation formulas below.
            int iRotation = getActivity().getWindowManager().getDefaultDisplay()
                    .getRotation();
            int iDegrees = 0;
            switch (iRotation) {
                case Surface.ROTATION_0: iDegrees = 0; break;
                case Surface.ROTATION_90: iDegrees = 90; break;
                case Surface.ROTATION_180: iDegrees = 180; break;
                case Surface.ROTATION_270: iDegrees = 270; break;
            }
            // Back camera: adding 360 keeps the value non-negative before %. Example: sensor 90,
            // display rotation 0 gives 90; rotation 90 gives (90-90+360)%360 = 0.
            int iDisplayDegree;
            if (mUsingBackCamera) {
                miCameraRotationDegree = (info.orientation - iDegrees + 360) % 360;
                iDisplayDegree = miCameraRotationDegree;
            } else {
                // Example: a front sensor at 270 with display rotation 0 gives 270 for the picture
                // and (360-270)%360 = 90 for the display.
                miCameraRotationDegree = (info.orientation + iDegrees) % 360;
                // The front preview is mirrored, so it turns the other way.
                iDisplayDegree = (360 - miCameraRotationDegree) % 360;
            }

            // This turns only the on-screen preview; picture data keeps the sensor orientation,
            // which is why onPictureTaken rotates it.
            mCamera.setDisplayOrientation(iDisplayDegree);
            Timber.i("surfaceChanged > miCameraRotationDegree : " + miCameraRotationDegree);

            // auto focus
            setFocusMode();

            // flash
            Camera.Parameters para = mCamera.getParameters();
            // These parameters are read after setFocusMode has applied its own, so the focus mode
            // set there survives the setParameters call below.
            List<String> listFlashMode = para.getSupportedFlashModes();
            String strFlashMode = null;
            // Uses auto flash when offered, otherwise off; a null list means the camera reports no
            // flash control.
            if ((listFlashMode != null) && (listFlashMode.contains(Camera.Parameters.FLASH_MODE_AUTO))) {
                strFlashMode = Camera.Parameters.FLASH_MODE_AUTO;
            } else {
                strFlashMode = Camera.Parameters.FLASH_MODE_OFF;
            }
            para.setFlashMode(strFlashMode);

            // pictureFormat
            List<Integer> listPictureFormat = para.getSupportedPictureFormats();
            // Without JPEG support, the camera's current picture format is kept.
            if ((listPictureFormat != null) && (listPictureFormat.contains(ImageFormat.JPEG))) {
                para.setPictureFormat(ImageFormat.JPEG);
                mbSupportJpeg = true;
            }

            // picture size
            Camera.Size size1 = getBestSize(SIZE_TYPE.PICTURE
                    , CAMERA_PICTURE_SIZE_MAX
                    , CAMERA_PICTURE_SIZE_MIN
                    , para
                    , iWidth
                    , iHeight);
            para.setPictureSize(size1.width, size1.height);
            Timber.i("surfaceChanged > picture size : " + size1);

            // preview size
            Camera.Size size2 = getBestSize(SIZE_TYPE.PREVIEW
                    , CAMERA_PREVIEW_SIZE_MAX
                    , CAMERA_PREVIEW_SIZE_MIN
                    , para
                    , iWidth
                    , iHeight);
            para.setPreviewSize(size2.width, size2.height);
            Timber.i("surfaceChanged > preview size : " + size2);

            // The flash, format and size choices all take effect together here, before the preview
            // starts.
            mCamera.setParameters(para);

            mCamera.startPreview();
            // One focus pass once the preview runs; null means no completion callback is wanted.
            mCamera.autoFocus(null);

            return true;
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Camera error!", Toast.LENGTH_LONG).show();
        }
        return false;
    }

    /**
     * From the supported sizes whose pixel count lies between iMinSize and iMaxSize, returns the
     * one whose long-to-short side ratio is closest to the surface's. On a tie it prefers the
     * larger size, and it returns null when there is no list or no size fits. Example: a 1080x1920
     * surface gives 1.778, so 1280x720 (diff 0) beats 640x480 (1.333, diff 0.444).
     */
    private Camera.Size getBestSize(final SIZE_TYPE type
                                    , final int iMaxSize
                                    , final int iMinSize
                                    , Camera.Parameters para
                                    , final int iWidth
                                    , final int iHeight) {
        // Compute best picture size
        double dbSurfaceAspectRatio;
        // Long side over short side, so portrait and landscape surfaces and sizes compare alike.
        if (iWidth > iHeight) {
            dbSurfaceAspectRatio = (double) iWidth / (double) iHeight;
        } else {
            dbSurfaceAspectRatio = (double) iHeight / (double) iWidth;
        }
        Timber.i("getBestSize > dSurfaceAspectRatio : " + dbSurfaceAspectRatio);
        double dbTemp;
        double dbMinDiff = Double.MAX_VALUE;
        int iBestSize = 0;
        int iTemp;
        List<Camera.Size> listSize = null;
        switch (type) {
            case PICTURE: listSize = para.getSupportedPictureSizes(); break;
            case PREVIEW: listSize = para.getSupportedPreviewSizes(); break;
            default: listSize = para.getSupportedPictureSizes(); break;
        }
        if (listSize == null) {
            return null;
        }
        Camera.Size bestSize = null;
        for (Camera.Size sz : listSize) {
            iTemp = sz.width * sz.height;
            // Sizes outside the pixel range are skipped; for example, 320x240 = 76800 is below the
            // minimum.
            if (iTemp > iMaxSize || iTemp < iMinSize)
                continue;
            if ((sz.width) > (sz.height)) {
                dbTemp = Math.abs(dbSurfaceAspectRatio - ((double) sz.width) / (double) (sz.height));
            } else {
                dbTemp = Math.abs(dbSurfaceAspectRatio - (double) sz.height / (double) sz.width);
            }
            // An exact tie in difference keeps the larger pixel count, so 1920x1080 wins over
            // 1280x720 since both are 16:9.
            if (dbMinDiff > dbTemp || (dbMinDiff == dbTemp && iTemp > iBestSize)) {
                iBestSize = iTemp;
                dbMinDiff = dbTemp;
                bestSize = sz;
            }
        }
        return bestSize;
    }

    /**
     * Prefers continuous-picture focus, then auto, then continuous-video. The mode is left
     * unchanged when none of these is offered or there is no list.
     */
    private void setFocusMode() {
        Camera.Parameters para = mCamera.getParameters();
        List<String> focusModes = para.getSupportedFocusModes();
        if (focusModes == null) {
            return;
        }
        String strFocusMode = null;
        if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            // Camera is able to auto-focus continuously to take good picture
            strFocusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
        } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            strFocusMode = Camera.Parameters.FOCUS_MODE_AUTO;
        } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            strFocusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO;
        }
        if (strFocusMode != null) {
            para.setFocusMode(strFocusMode);
            mCamera.setParameters(para);
        }
    }

    private void switchCamera() {
        // release old camera
        mCamera.stopPreview();
        // The old camera is released before the next open so the device is free to be opened
        // again.
        mCamera.release();

        if (mUsingBackCamera) {
            mCamera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);
            mUsingBackCamera = false;
        } else {
            // Camera.open() with no argument opens the first back-facing camera.
            mCamera = Camera.open();
            mUsingBackCamera = true;
        }

        mSurfViewCamera.setCamera(mCamera);

        // Reuses the size from the last surfaceChanged, because switching cameras does not resize
        // the surface.
        boolean bRet = setupCamera(miSurfaceWidth, miSurfaceHeight);
        if (!bRet) {
            Timber.e("Exception : setupCamera error!!");
        }
    }

    private void openGallery() {
        try {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            // Started from the activity, so the picked image comes back to the activity's
            // onActivityResult with request code 10001.
            getActivity().startActivityForResult(intent, 10001);
        }
        catch (ActivityNotFoundException anfe){
            Toast toast = Toast.makeText(getActivity(), "Whoops - your device doesn't support capturing images!", Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Opens the camera that matches the current facing flag, so a camera chosen by
        // switchCamera is kept when the surface is rebuilt.
        if (mUsingBackCamera) {
            mCamera = Camera.open();
        } else {
            mCamera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);
        }

        // Camera.open() returns null when the device has no back-facing camera, and the view then
        // gets no camera.
        if (mCamera != null) {
            mSurfViewCamera.setCamera(mCamera);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int iFormat, int iWidth, int iHeight) {
        Timber.i("surfaceChanged > " + iWidth + " | " + iHeight);
        // Stored so that switchCamera can set up a newly opened camera with the same size.
        miSurfaceWidth = iWidth;
        miSurfaceHeight = iHeight;

        boolean bRet = setupCamera(miSurfaceWidth, miSurfaceHeight);
        if (!bRet) {
            Timber.e("Exception : setupCamera error !!");
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            // Nulled after release so that a later destroy does not touch the released object.
            mCamera = null;
        }
    }

    @Override
    public void onClick(View v) {
        // Returns early when MXWApp.isClickFast(v) is true, so that click does nothing.
        if (MXWApp.isClickFast(v)) {
            return;
        }
        switch (v.getId()) {
            case R.id.view_flash:
                break;
            case R.id.view_gallery:
                openGallery();
                break;
            case R.id.view_shutter:
                // Only the JPEG callback is passed, with the shutter and raw callbacks null; the
                // result arrives in onPictureTaken.
                mCamera.takePicture(null, null, this);
                break;
            case R.id.view_switch_camera:
                switchCamera();
                break;
            case R.id.view_cancel:
                // Cancel closes the whole hosting activity, not just this fragment.
                getActivity().finish();
                break;
        }
    }

    /**
     * The JPEG comes as the sensor took it, so it is turned upright. It is kept in the
     * shared image store, shown, and the preview, which takePicture stopped, starts again.
     */
    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        Matrix matrix = new Matrix();
        // Example: a back camera with sensor 90 in portrait stores 90, so the stored landscape
        // JPEG is turned upright.
        matrix.postRotate(miCameraRotationDegree);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // The app name plus the current time in milliseconds gives a title that changes with each
        // save.
        String strFileName = getString(R.string.app_name) + "_" + String.valueOf(System.currentTimeMillis());
        MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), bitmap, strFileName, null);
        mImagePhoto.setImageBitmap(bitmap);
        camera.startPreview();
    }

    @Override
    public void onCropImageGot(Bitmap bitmap) {
        mImagePhoto.setImageBitmap(bitmap);
    }
}
