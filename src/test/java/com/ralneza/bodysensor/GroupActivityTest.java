/*
 * Drives the group screens under Robolectric from start to finish. With the user's own band
 * already connected, a new group is made, and its first member is given a profile and paired with
 * a second fake band. That member is then edited. The page helper is how the test reaches views
 * inside the add-group and profile dialogs, and it runs the main looper before each lookup.
 * connect, app and the user's band address MAC come from BandApp.
 */
package com.ralneza.bodysensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvanix.bluetooth.FakeBand;
import com.ixvanix.bluetooth.activitytracker.MGActivityTracker;
import com.ralneza.bodysensor.data.DBProgramData;
import com.ralneza.bodysensor.dialogfragment.DFAddNewDevice;
import com.ralneza.bodysensor.dialogfragment.DFProfile;
import com.ralneza.bodysensor.fragment.FSearchDevices;
import com.ralneza.bodysensor.fragment.group.FGroupKind;
import com.ralneza.bodysensor.util.UtilCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class GroupActivityTest extends BandApp {
    /**
     * Differs from the user's MAC so the final checks can tell the member's band from the user's.
     */
    private static final String MEMBER_MAC = "AA:BB:CC:DD:EE:08";

    /** The page of this type in the dialog of this tag, or the dialog itself. */
    private static View page(GroupActivity activity, String tag, Class<?> type) {
        // One second of main-looper time lets pending fragment transactions run, so a page just
        // shown is attached before it is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        // The tag must name a fragment already added; otherwise dlg is null and the loop throws
        // NullPointerException.
        Fragment dlg = activity.getSupportFragmentManager().findFragmentByTag(tag);
        for (Fragment page : dlg.getChildFragmentManager().getFragments()) {
            if (type.isInstance(page)) {
                return page.getView();
            }
        }
        // When no child page has the type, as for a dialog that is itself the page, the dialog's
        // own view is returned.
        return dlg.getView();
    }

    @Test
    public void aMemberPairedAndEditedKeepsTheBandAndTheUsersBandIsConnectedAgain() throws Exception {
        // The user's band is connected first so the test can later check that the tracker goes
        // back to it.
        connect("A200");
        SharedPrefWrapper.getInstance().setAppFirstStart(false);
        // Built from a saved Bundle after the first-start flag is cleared, so the first-start
        // pages are not part of this test.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup(new Bundle()).get();
        UtilCalendar yesterday = new UtilCalendar(null);
        yesterday.add(UtilCalendar.DAY_OF_MONTH, -1);
        yesterday = yesterday.getFirstSecondBDay();
        // The member's band holds 90 steps at the first second of yesterday, data that must not
        // show up as the user's later.
        FakeBand.install(app(), MEMBER_MAC, "A100", "1A2B").addSteps(yesterday.getTime(), 90);
        // Coarse location is granted up front; the test answers no permission prompt during the
        // device search.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);

        // a school group, its first member, then the member's band
        GroupActivity activity = Robolectric.buildActivity(GroupActivity.class).setup().get();
        View page = page(activity, "df_add_new_group", FGroupKind.class);
        ((ListView) page.findViewById(R.id.lv_group_type)).performItemClick(null, 1, 0);
        // Position 1 of the group-type list is chosen before moving on to the member's profile.
        page.findViewById(R.id.view_next).performClick();
        page = page(activity, "df_add_new_group", DFProfile.class);
        ((EditText) page.findViewById(R.id.edit_username)).setText("Bo");
        ((EditText) page.findViewById(R.id.edit_school_id)).setText("S1");
        page.findViewById(R.id.btnOK).performClick();
        page = page(activity, "df_add_new_group", DFAddNewDevice.class);
        page.findViewById(R.id.view_next).performClick();
        RecyclerView list = (RecyclerView) page.findViewById(R.id.rv_devices);
        // The search runs asynchronously, so the test polls for up to 5000 ms until the fake band
        // is listed.
        assertTrue(FakeBand.idleUntil(() -> list.getAdapter().getItemCount() > 0, 5000));
        ((FSearchDevices.DeviceAdapter) list.getAdapter()).mOnItemClickedListener.onItemClicked(0);
        // The adapter's listener is called with position 0, the only band in range, and the
        // alert's positive button confirms; the new member is then found as the first of the
        // current group.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        DBProgramData pd = DBProgramData.getInstance();
        long memberId = pd.queryGroupMembers(SharedPrefWrapper.getInstance().getCurrentGroupId()).get(0)._Id;
        // The member's row receives the band's address asynchronously, so the test polls for up to
        // ten seconds.
        assertTrue(FakeBand.idleUntil(() -> MEMBER_MAC.equals(pd.getGroupMember(memberId).targetDeviceMac), 10000));

        // the user's band is connected again (its sync done); nothing of the member's is the user's
        shadowOf(Looper.getMainLooper()).idleFor(BleDeviceModel.CONNECTION_DELAY, TimeUnit.MILLISECONDS);
        MGActivityTracker tracker = (MGActivityTracker) MGActivityTracker.getInstance();
        // The tracker must be ready and pointed at the user's band while the main activity has
        // stopped syncing, all within ten seconds after the connection delay.
        assertTrue(FakeBand.idleUntil(() -> tracker.isReady() && MAC.equals(tracker.getTargetAddress()) && !main.isSyncing(), 10000));
        // An empty result for yesterday under MEMBER_MAC means none of the member band's 90 steps
        // were stored.
        assertTrue(pd.queryDailyData(yesterday, yesterday.getLastSecondBDay(), yesterday, MEMBER_MAC).isEmpty());

        // the member's row shows the band, and saving the member's profile keeps it
        ((ListView) activity.findViewById(R.id.list_group_member)).performItemClick(null, 1, 0);
        // Row 1 of the member list opens the member's profile in the dialog tagged df_profile.
        page = page(activity, "df_profile", DFProfile.class);
        assertEquals("Band A100", ((TextView) page.findViewById(R.id.text_device_name)).getText().toString());
        ((EditText) page.findViewById(R.id.edit_username)).setText("Bob");
        page.findViewById(R.id.btnOK).performClick();
        // The new name is saved, and the band address written during pairing survives the profile
        // save.
        assertEquals("Bob", pd.getGroupMember(memberId).name);
        assertEquals(MEMBER_MAC, pd.getGroupMember(memberId).targetDeviceMac);
    }
}
