/*
 * Checks that pressing the connected FakeBand's smart key makes PhotoShareActivity take exactly
 * one picture, insert it once into MediaStore and show it turned as the preview. A Robolectric
 * camera shadow replaces takePicture, so the JPEG callback gets a real JPEG of the picture size
 * the fragment configured. The test registers a camera with orientation 90, calls the fragment's
 * surface callbacks itself, and captures the bytes written to the first inserted image URI.
 */
package com.ralneza.bodysensor.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageView;

import com.ixvanix.bluetooth.FakeBand;
import com.ralneza.bodysensor.BandApp;
import com.ralneza.bodysensor.PhotoShareActivity;
import com.ralneza.bodysensor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowContentResolver;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/** The camera screen, whose shutter the connected band's smart key presses. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FPhotoShareTest.CameraWithPicture.class)
public class FPhotoShareTest extends BandApp {

    /** Robolectric's camera hands the JPEG callback no bytes; this one a JPEG of the picture size set. */
    @Implements(Camera.class)
    public static class CameraWithPicture extends ShadowCamera {
        /**
         * RealObject is the Camera that this shadow wraps, so its parameters carry the picture
         * size the fragment set.
         */
        @RealObject private Camera mCamera;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            Camera.Size size = mCamera.getParameters().getPictureSize();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                // A blank RGB image is enough, since only its width and height are checked later;
                // an IOException becomes an AssertionError so that the test fails.
                ImageIO.write(new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_RGB), "jpg", out);
            } catch (IOException e) {
                throw new AssertionError(e);
            }
            // The JPEG callback runs synchronously with the generated bytes, and the shutter and
            // raw callbacks are never called.
            jpeg.onPictureTaken(out.toByteArray(), mCamera);
        }
    }

    @Test
    public void theBandsKeyTakesOnePictureThatIsStoredAndShownTurnedAsThePreview() throws Exception {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Orientation 90 is why the 800x600 picture is expected to be shown as 600 wide and 800
        // high.
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
        FakeBand band = connect("A200");
        PhotoShareActivity activity = Robolectric.buildActivity(PhotoShareActivity.class).setup().get();
        // the system makes the preview surface, portrait 480x640: of the camera's sizes 800x600 is picked
        FPhotoShare fragment = (FPhotoShare) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        SurfaceHolder holder = ((SurfaceView) activity.findViewById(R.id.surface_view_camera)).getHolder();
        // Robolectric creates no real surface, so the fragment's surface callbacks are called here
        // directly, in the order the system would use.
        fragment.surfaceCreated(holder);
        fragment.surfaceChanged(holder, PixelFormat.OPAQUE, 480, 640);

        // the gallery's store: the first image inserted is media/1, and its bytes are kept here
        ShadowContentResolver store = shadowOf(activity.getContentResolver());
        ByteArrayOutputStream stored = new ByteArrayOutputStream();
        // Bytes the app writes to media/1 are collected in stored, which is how the test sees that
        // an image was saved.
        store.registerOutputStream(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), stored);

        ImageView photo = activity.findViewById(R.id.image_photo_share);
        // pressed again only while the band's key is not reported yet
        assertTrue(FakeBand.idleUntil(() -> {
            band.pressSmartKey();
            try {
                return FakeBand.idleUntil(() -> photo.getDrawable() != null, 300);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }, 5000));
        Bitmap shown = ((BitmapDrawable) photo.getDrawable()).getBitmap();
        assertEquals(600, shown.getWidth());
        assertEquals(800, shown.getHeight());
        // Exactly one insert into the images table shows that the repeated presses did not take
        // more than one picture.
        assertEquals(1, store.getInsertStatements().stream()
                .filter(insert -> insert.getUri().equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)).count());
        assertTrue(stored.size() > 0);
        // No deletions means the saved image was kept after it was shown.
        assertTrue(store.getDeletedUris().isEmpty());
    }
}
