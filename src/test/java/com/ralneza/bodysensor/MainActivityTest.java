package com.ralneza.bodysensor;

import android.Manifest;
import android.app.AlertDialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.ralneza.bodysensor.data.DBProgramData;
import com.ralneza.bodysensor.fragment.FContainerFirst;
import com.ralneza.bodysensor.fragment.FSearchDevices;
import com.ralneza.bodysensor.util.UtilCalendar;
import com.ixvanix.bluetooth.FakeBand;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Each test starts from a new app: the singletons MXWApp makes are let go. */
    @After
    public void tearDown() throws Exception {
        DBProgramData.getInstance().close();
        FakeBand.reset();
        Field model = BleDeviceModel.class.getDeclaredField("sDeviceModel");
        model.setAccessible(true);
        model.set(null, null);
    }

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(seconds, TimeUnit.SECONDS);
    }

    @Test
    public void firstStartShowsTheWelcomePageThenTheProfile() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(MainActivity.TAG_CONTAINER_FIRST) instanceof FContainerFirst);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.first_view_pager);
        // the welcome logo has faded in and gone, and the profile page followed
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.imgLogo).getVisibility());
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

    @Test
    public void aBandInRangeIsPairedAndBecomesTheTarget() throws Exception {
        String mac = "AA:BB:CC:DD:EE:01";
        FakeBand.install(RuntimeEnvironment.getApplication(), mac, "B001", "1A2B");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((FContainerFirst) activity.getSupportFragmentManager().findFragmentByTag(MainActivity.TAG_CONTAINER_FIRST)).nextStep();
        idle(1);
        activity.findViewById(R.id.view_next).performClick();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv_devices);
        assertTrue(FakeBand.idleUntil(() -> list.getAdapter().getItemCount() > 0, 5000));
        ((FSearchDevices.DeviceAdapter) list.getAdapter()).mOnItemClickedListener.onItemClicked(0);
        // the pair code is shown; the first sync is to reach 14 days back
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        final DBProgramData pd = DBProgramData.getInstance();
        assertTrue(FakeBand.idleUntil(() -> mac.equals(pd.getTargetDeviceMac()), 10000));
        UtilCalendar firstSync = new UtilCalendar(null);
        firstSync.add(UtilCalendar.DAY_OF_MONTH, -14);
        assertEquals(firstSync.getFirstSecondBDay().getUnixTime(), pd.getUserDeviceByAddress(mac).lastHourlySyncTime);
        idle(1);
        assertTrue(activity.findViewById(R.id.next).isShown());
    }
}
