/*
 * Gives subclasses shared state: a syncing flag they set, access to the Bluetooth tracker
 * singleton, and a stack of back-press listeners. A listener stays in the list until
 * removeOnBackPressedListener is called with the same object.
 */
package com.ralneza.bodysensor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.support.v4.app.FragmentActivity;

import com.ralneza.bodysensor.listener.OnBackPressedListener;
import com.ralneza.bodysensor.listener.OnCropImageCallback;
import com.ixvanix.bluetooth.activitytracker.MGActivityTracker;
import com.ixvanix.bluetooth.activitytracker.MGActivityTrackerApi;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Base of the app's activities. Back presses go first to the registered listeners (the latest
 * first); a photo taken (request 10000) or picked (10001) comes back cropped to a square and goes
 * to the crop listener.
 */
public class MXWActivity extends FragmentActivity {
    public static final int REQUEST_CODE_CAMERA = 10000;
    public static final int REQUEST_CODE_GALLERY = 10001;
    private static final int CROP_SIZE = 256;

    /**
     * Whether the first sync of a newly paired device reaches back 14 days rather than 1.
     */
    public boolean sync14DaysWhenFirst = false;

    /**
     * Only read here, through isSyncing; subclasses such as MainActivity set and clear it.
     */
    protected boolean mIsSyncing = false;

    private List<OnBackPressedListener> mBackPressedListeners = new ArrayList<>();
    /**
     * Holds a single listener, so a later set replaces the earlier one; with none set, picture
     * results are ignored.
     */
    private OnCropImageCallback mCropImageListener = null;

    public void addOnBackPressedListener(OnBackPressedListener listener) {
        mBackPressedListeners.add(listener);
    }

    public void removeOnBackPressedListener(OnBackPressedListener listener) {
        mBackPressedListeners.remove(listener);
    }

    public void setOnCropImageListener(OnCropImageCallback listener) {
        mCropImageListener = listener;
    }

    public boolean isSyncing() {
        return mIsSyncing;
    }

    public MGActivityTrackerApi getmMaxwellBLE() {
        // Fetched on every call instead of cached, with this activity passed as the context.
        return MGActivityTracker.getInstance(this);
    }

    public void stopScanDevice() {
        getmMaxwellBLE().stopScan();
    }

    @Override
    public void onBackPressed() {
        // Walks from the newest listener back to the oldest; the first one that returns true
        // consumes the press, and the activity is not finished.
        for (int i = mBackPressedListeners.size() - 1; i >= 0; i--) {
            if (mBackPressedListeners.get(i).onBackPressed()) {
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result, missing data or no listener ends here, before any bitmap work.
        if (resultCode != Activity.RESULT_OK || data == null || mCropImageListener == null) {
            return;
        }
        Bitmap bitmap = null;
        if (requestCode == REQUEST_CODE_CAMERA) {
            bitmap = (Bitmap) data.getExtras().get("data");
        } else if (requestCode == REQUEST_CODE_GALLERY) {
            // try-with-resources closes the stream even when decoding fails; decodeStream returns
            // null for unreadable content, and the null check below filters that out.
            try (InputStream stream = getContentResolver().openInputStream(data.getData())) {
                bitmap = BitmapFactory.decodeStream(stream);
            } catch (IOException e) {
                Timber.e(e, "onActivityResult, picked image not found");
            }
        }
        if (bitmap != null) {
            // extractThumbnail scales, then center-crops, to 256 by 256: a 1024x768 photo becomes
            // 341x256, and its middle 256 columns are kept.
            mCropImageListener.onCropImageGot(ThumbnailUtils.extractThumbnail(bitmap, CROP_SIZE, CROP_SIZE));
        }
    }
}
