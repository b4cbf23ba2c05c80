/*
 * Drives a four-page ViewPager whose positions are the PAGE_ constants while listening to the
 * activity's MGActivityTrackerApi for scan and connection events. nextStep and previousStep move
 * between pages and start fresh scans; a pick in the scan list calls connectDevice, which records
 * mPairingDevice. Connection callbacks are matched against that address: ready saves the device
 * and shows success, a timeout or disconnect shows failure, and both clear mPairingDevice. Every
 * page change from a callback goes through showPage on the main looper.
 */
package com.ralneza.bodysensor.dialogfragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralneza.bodysensor.BleDeviceModel;
import com.ralneza.bodysensor.GroupActivity;
import com.ralneza.bodysensor.MXWActivity;
import com.ralneza.bodysensor.R;
import com.ralneza.bodysensor.StepInterface;
import com.ralneza.bodysensor.data.DBProgramData;
import com.ralneza.bodysensor.data.DeviceData;
import com.ralneza.bodysensor.data.group.GroupMemberData;
import com.ralneza.bodysensor.fragment.FContainerFirst;
import com.ralneza.bodysensor.fragment.FPairFail;
import com.ralneza.bodysensor.fragment.FPairSuccess;
import com.ralneza.bodysensor.fragment.FPairTutorialComment;
import com.ralneza.bodysensor.fragment.FSearchDevices;
import com.ralneza.bodysensor.util.UtilCalendar;
import com.ixvanix.bluetooth.AdvertisingData;
import com.ixvanix.bluetooth.BTEventListener;
import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.activitytracker.MGActivityTrackerApi;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Pairs a new device in pages: the tutorial, the scan list, then success or failure. The device
 * picked is connected; once it is ready it is stored as the user's device and becomes the target.
 * Embedded in the first-start flow (setFragment) it hands back to that flow at either end; opened
 * from a profile (setDFProfile) it hides "skip" and closes itself when done; a group member's
 * profile gets the band as that member's (DBProgramData.saveGroupDevice), GroupActivity lists the
 * members again and the user's own target band is connected again.
 */
public class DFAddNewDevice extends DFStepped implements BTEventListener {
    /**
     * Called from finish before control returns to the embedding fragment or the dialog closes.
     */
    public interface OnPairDeviceListener {
        void onPairDeviceFinish();
    }

    private static final int PAGE_TUTORIAL = 0;
    private static final int PAGE_SEARCH = 1;
    private static final int PAGE_SUCCESS = 2;
    private static final int PAGE_FAIL = 3;
    /**
     * Both values are passed as the timeout arguments of scan and connect.
     */
    private static final int SCAN_TIMEOUT = 30000;
    private static final int CONNECT_TIMEOUT = 30000;

    private Fragment mFragment = null;
    private DFProfile mDFProfile = null;
    private OnPairDeviceListener mListener = null;
    private FSearchDevices mFSearchDevices;
    private MGActivityTrackerApi mMaxwellBLE;
    /**
     * The scanned device a connection is pending for; while null every connection callback is
     * ignored.
     */
    private AdvertisingData mPairingDevice = null;
    /**
     * Bound to the main looper so showPage changes the pager on the UI thread whatever thread the
     * listener calls arrive on.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public void setFragment(Fragment fragment) {
        mFragment = fragment;
    }

    public void setDFProfile(DFProfile dfProfile) {
        mDFProfile = dfProfile;
    }

    public void setOnPairDeviceListener(OnPairDeviceListener listener) {
        mListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.df_add_new_device, container, false);
        // The host activity must be an MXWActivity; the registration made here is undone in
        // onDestroyView.
        mMaxwellBLE = ((MXWActivity) getActivity()).getmMaxwellBLE();
        mMaxwellBLE.registerBTEventListener(this);

        FPairTutorialComment tutorial = new FPairTutorialComment();
        tutorial.setDFAddNew(this);
        tutorial.setHideSkipBtn(mDFProfile != null);
        mFSearchDevices = new FSearchDevices();
        mFSearchDevices.setDFAddNew(this);
        // Tells the scan list which bands to leave out.
        mFSearchDevices.setExistedDevices(getPairedDevices());
        FPairSuccess success = new FPairSuccess();
        success.setDFAddNew(this);
        FPairFail fail = new FPairFail();
        fail.setDFAddNew(this);
        // Cleared first because onCreateView runs again whenever the view is rebuilt; the add
        // order must match PAGE_TUTORIAL through PAGE_FAIL.
        mFPages.clear();
        mFPages.add(tutorial);
        mFPages.add(mFSearchDevices);
        mFPages.add(success);
        mFPages.add(fail);

        mViewPager = (ViewPager) view.findViewById(R.id.add_device_view_pager);
        // getItem hands out the prebuilt instances, so the pager shows the same fragments this
        // dialog holds references to.
        mViewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mFPages.get(position);
            }

            @Override
            public int getCount() {
                return mFPages.size();
            }
        });
        return view;
    }

    /**
     * The band already paired (the target device), which the scan list leaves out.
     */
    private List<DeviceData> getPairedDevices() {
        DBProgramData pd = DBProgramData.getInstance();
        List<DeviceData> devices = new ArrayList<>();
        // Yields an empty list when no stored device matches the target MAC.
        DeviceData target = pd.getUserDeviceByAddress(pd.getTargetDeviceMac());
        if (target != null) {
            devices.add(target);
        }
        return devices;
    }

    @Override
    public void onDestroyView() {
        // Unregistering before stopping the scan keeps further discoveries from reaching
        // mFSearchDevices once its view is gone.
        mMaxwellBLE.unregisterBTEventListener(this);
        mMaxwellBLE.stopScan();
        super.onDestroyView();
    }

    @Override
    public String getDialogTag() {
        return "df_add_new_device";
    }

    @Override
    public void nextStep() {
        // From the tutorial a fresh scan starts before the search page shows; from success the
        // flow ends; the search and fail pages fall to DFStepped's default.
        switch (mViewPager.getCurrentItem()) {
            case PAGE_TUTORIAL:
                refreshScanDevice();
                mViewPager.setCurrentItem(PAGE_SEARCH);
                break;
            case PAGE_SUCCESS:
                finish();
                break;
            default:
                super.nextStep();
        }
    }

    @Override
    public void previousStep() {
        switch (mViewPager.getCurrentItem()) {
            // On the first page control returns to an embedding flow that implements
            // StepInterface, otherwise the dialog closes; failure restarts the scan; search and
            // success go back to the tutorial.
            case PAGE_TUTORIAL:
                if (mFragment instanceof StepInterface) {
                    ((StepInterface) mFragment).previousStep();
                } else {
                    dismiss();
                }
                break;
            case PAGE_FAIL:
                refreshScanDevice();
                mViewPager.setCurrentItem(PAGE_SEARCH);
                break;
            default:
                mViewPager.setCurrentItem(PAGE_TUTORIAL);
        }
    }

    @Override
    public void finish() {
        // The listener hears of the finish before control is handed on, even when this dialog only
        // dismisses.
        if (mListener != null) {
            mListener.onPairDeviceFinish();
        }
        if (mFragment instanceof StepInterface) {
            ((StepInterface) mFragment).nextStep();
        } else {
            dismiss();
        }
    }

    public void skipPairDevice() {
        // Only an FContainerFirst host takes the skip; any other host just closes the dialog.
        if (mFragment instanceof FContainerFirst) {
            ((FContainerFirst) mFragment).skipPairDevice();
        } else {
            dismiss();
        }
    }

    public void refreshScanDevice() {
        // Old results are cleared and any running scan stopped, so each restart begins with an
        // empty list and a full timeout.
        mFSearchDevices.clearAdvertisingDevices();
        mMaxwellBLE.stopScan();
        mMaxwellBLE.scan(SCAN_TIMEOUT);
    }

    public void connectDevice(AdvertisingData device) {
        Timber.d("connectDevice > %s", device.address);
        mPairingDevice = device;
        // Scanning stops before the connect, and the address kept in mPairingDevice is what the
        // callbacks match.
        mMaxwellBLE.stopScan();
        mMaxwellBLE.connect(device.address, CONNECT_TIMEOUT);
    }

    /**
     * The device's sync dates start 1 or 14 days back (MXWActivity.sync14DaysWhenFirst), so its
     * first sync reads that far.
     */
    private void savePairedDevice(AdvertisingData adv) {
        // Example: with sync14DaysWhenFirst set, today minus 14 days, moved to the first second of
        // that day, as Unix time; otherwise the first second of yesterday.
        UtilCalendar firstSync = new UtilCalendar(null);
        firstSync.add(UtilCalendar.DAY_OF_MONTH, ((MXWActivity) getActivity()).sync14DaysWhenFirst ? -14 : -1);
        long firstSyncTime = firstSync.getFirstSecondBDay().getUnixTime();

        DBProgramData pd = DBProgramData.getInstance();
        GroupMemberData member = mDFProfile == null ? null : mDFProfile.getGroupMember();
        // A member's band is stored under that member and never made the target; the activity must
        // be a GroupActivity here.
        if (member != null) {
            pd.saveGroupDevice(member._Id, adv.address, adv.deviceName, firstSyncTime);
            ((GroupActivity) getActivity()).onProfileUpdate();
            // the user's own band is connected again
            mMaxwellBLE.disconnect();
            // The target MAC is unchanged on this path, so this reconnects the band the user had
            // before.
            BleDeviceModel.getInstance().connectDevice(pd.getTargetDeviceMac(), BleDeviceModel.CONNECTION_INTERVAL,
                    BleDeviceModel.CONNECTION_DELAY);
            return;
        }
        // For the user, the new band becomes the target and all three sync times start at
        // firstSyncTime.
        pd.setTargetDeviceMac(adv.address);
        DeviceData device = pd.getUserDeviceByAddress(adv.address);
        device.displayName = adv.deviceName;
        device.lastMinutesSyncTime = firstSyncTime;
        device.lastHourlySyncTime = firstSyncTime;
        device.lastDailySyncTime = firstSyncTime;
        pd.updateUserDeviceData(device);
        BleDeviceModel.getInstance().initBleAutoConnection(adv.address);
    }

    /**
     * Moves on from the page given, unless the user has left it meanwhile.
     */
    private void showPage(final int fromPage, final int page) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The null check covers a view destroyed before the post runs. Example: a
                // disconnect arriving after the user went back to the tutorial leaves the tutorial
                // showing.
                if (mViewPager != null && mViewPager.getCurrentItem() == fromPage) {
                    mViewPager.setCurrentItem(page);
                }
            }
        });
    }

    private boolean isPairing(String address) {
        // Case is ignored when comparing the addresses.
        return mPairingDevice != null && mPairingDevice.address.equalsIgnoreCase(address);
    }

    private void onPairFail(String address) {
        // Events for other addresses, or after pairing has ended, change nothing.
        if (isPairing(address)) {
            mPairingDevice = null;
            showPage(PAGE_SEARCH, PAGE_FAIL);
        }
    }

    @Override
    public void onDeviceDiscover(MGPeripheral peripheral, AdvertisingData advData) {
        mFSearchDevices.addScanDevice(advData);
    }

    @Override
    public void onDeviceReady(MGPeripheral peripheral) {
        // The save runs before mPairingDevice is cleared because savePairedDevice reads it; once
        // cleared, a later timeout or disconnect for that address is ignored.
        if (isPairing(peripheral.getTargetAddress())) {
            savePairedDevice(mPairingDevice);
            mPairingDevice = null;
            showPage(PAGE_SEARCH, PAGE_SUCCESS);
        }
    }

    @Override
    public void onConnectTimeOut(MGPeripheral peripheral) {
        onPairFail(peripheral.getTargetAddress());
    }

    @Override
    public void onDeviceDisconnect(MGPeripheral peripheral, String address, int closureReason) {
        onPairFail(address);
    }

    @Override
    public void onScanDeviceNotFound(MGPeripheral peripheral) {
        // Unlike the connection callbacks this does not check mPairingDevice, so any empty scan
        // moves the search page to failure.
        showPage(PAGE_SEARCH, PAGE_FAIL);
    }

    @Override
    public void onDeviceConnect(MGPeripheral peripheral) {
    }

    @Override
    public void onRssiUpdate(MGPeripheral peripheral, int rssi) {
    }
}
