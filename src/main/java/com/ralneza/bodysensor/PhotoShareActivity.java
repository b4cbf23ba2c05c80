/*
 * Shows the camera fragment and turns the band's camera trigger into a shutter press. Events
 * arrive only between onResume and onPause, so the band drives the shutter only while this screen
 * is in front.
 */
package com.ralneza.bodysensor;

import android.os.Bundle;

import com.ralneza.bodysensor.event.DeviceEvent;
import com.ralneza.bodysensor.fragment.FPhotoShare;

import de.greenrobot.event.EventBus;

/**
 * The camera screen (FPhotoShare), opened from the smart key's camera control in the settings.
 * While it is in front (MXWApp.isCameraVisible) a press of the band's smart key comes as a
 * CameraTrigger event and works as the shutter; a picked image comes back through
 * MXWActivity's crop listener.
 */
public class PhotoShareActivity extends MXWActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs only on first creation, because after a recreation the fragment manager
        // restores FPhotoShare itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FPhotoShare()).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    public void onEventMainThread(DeviceEvent event) {
        if (event.getEventType() == DeviceEvent.EventType.CameraTrigger) {
            // A simulated tap, so the shutter view's own click handler takes the picture.
            findViewById(R.id.view_shutter).performClick();
        }
    }
}
