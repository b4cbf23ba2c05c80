package com.ralneza.bodysensor;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.ralneza.bodysensor.data.DBProgramData;
import com.ralneza.bodysensor.fragment.FContainerFirst;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(seconds, TimeUnit.SECONDS);
    }

    @Test
    public void firstStartShowsTheWelcomePageThenTheProfile() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(MainActivity.TAG_CONTAINER_FIRST) instanceof FContainerFirst);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.first_view_pager);
        assertEquals(0, pager.getCurrentItem());
        assertTrue(activity.findViewById(R.id.imgLogo).isShown());
        // the logo fades in for 1.5 s, then the profile page follows
        idle(2);
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void theSavedProfileLeadsToPairing() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(10);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.first_view_pager);
        View profile = activity.findViewById(R.id.profile_layout);
        ((EditText) profile.findViewById(R.id.edit_username)).setText("Ann");
        profile.findViewById(R.id.btnOK).performClick();
        idle(1);
        assertEquals("Ann", DBProgramData.getInstance().getPersonName());
        assertEquals(2, pager.getCurrentItem());
    }
}
