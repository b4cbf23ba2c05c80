/*
 * Acts as the listener for four row presenters and two dialogs. Each presenter reports clicks and
 * toggles here, and this class writes SharedPrefWrapper and then asks BleDeviceModel to update the
 * device. onCreateView reads the target MAC once and shows or hides rows by that device's
 * features. onResume reloads the toggles and the firmware version from storage each time the tab
 * returns. Firmware checks run from the mode radio group through FirmwareUpdateChecker to
 * onCheckedVersion.
 */
package com.ralneza.bodysensor.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.ToggleButton;

import com.ralneza.bodysensor.BleDeviceModel;
import com.ralneza.bodysensor.BuildConfig;
import com.ralneza.bodysensor.MXWApp;
import com.ralneza.bodysensor.PhotoShareActivity;
import com.ralneza.bodysensor.ProfileAdapter;
import com.ralneza.bodysensor.R;
import com.ralneza.bodysensor.SharedPrefWrapper;
import com.ralneza.bodysensor.data.DBProgramData;
import com.ralneza.bodysensor.data.DeviceData;
import com.ralneza.bodysensor.dfu.FirmwareUpdateChecker;
import com.ralneza.bodysensor.dfu.FirmwareUpdateMode;
import com.ralneza.bodysensor.dialogfragment.DFApplicationInfoList;
import com.ralneza.bodysensor.dialogfragment.DFCalibration;
import com.ralneza.bodysensor.dialogfragment.DFFirmwareUpdate;
import com.ralneza.bodysensor.dialogfragment.DFHeartRateZone;
import com.ralneza.bodysensor.dialogfragment.DFMeasurementFrequency;
import com.ralneza.bodysensor.dialogfragment.DFProfile;
import com.ralneza.bodysensor.dialogfragment.DFReminder;
import com.ralneza.bodysensor.dialogfragment.DFSOS;
import com.ralneza.bodysensor.dialogfragment.DFTaskAlert;
import com.ralneza.bodysensor.dialogfragment.DFTroubleShooting;
import com.ralneza.bodysensor.fragment.conf.FirmwareUpdatePresenter;
import com.ralneza.bodysensor.fragment.conf.FirmwareUpdatePresenterListener;
import com.ralneza.bodysensor.fragment.conf.HeartRateMonitorPresenter;
import com.ralneza.bodysensor.fragment.conf.HeartRateMonitorPresenterListener;
import com.ralneza.bodysensor.fragment.conf.SmartKeyPresenter;
import com.ralneza.bodysensor.fragment.conf.SmartKeyPresenterListener;
import com.ralneza.bodysensor.fragment.conf.WeatherPresenter;
import com.ralneza.bodysensor.fragment.conf.WeatherPresenterListener;
import com.ralneza.bodysensor.notification.NotificationService;
import com.ralneza.bodysensor.sharepreference.ModeSwitchConfig;
import com.ralneza.bodysensor.workaround.WNotification;

/**
 * The SETTING tab: the profile row, the rows opening the settings dialogs (calibration only for bands
 * measuring blood pressure) and the presenters' rows (firmware, heart rate, smart key, weather) for
 * the target device. A changed setting is saved and sent to the device. In
 * FirmwareUpdateMode.AUTO a newer firmware opens the update dialog by itself, without cancel.
 */
public class FTabConf extends Fragment implements FirmwareUpdatePresenterListener,
        HeartRateMonitorPresenterListener, SmartKeyPresenterListener, WeatherPresenterListener,
        DFMeasurementFrequency.OnMeasurementFrequencyChangedListener,
        FirmwareUpdateChecker.FirmwareUpdateCheckListener, View.OnClickListener {

    /**
     * Both singletons are fetched in onCreateView. Every handler uses them, so none may run before
     * the view is created.
     */
    private DBProgramData mPD;
    private SharedPrefWrapper mSharedPref;
    /**
     * Each presenter is built on the inflated view and calls back into this fragment through its
     * listener interface.
     */
    private FirmwareUpdatePresenter mFirmwareUpdatePresenter;
    private HeartRateMonitorPresenter mHeartRateMonitorPresenter;
    private SmartKeyPresenter mSmartKeyPresenter;
    private WeatherPresenter mWeatherPresenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_conf, container, false);
        mPD = DBProgramData.getInstance();
        mSharedPref = SharedPrefWrapper.getInstance();
        // Read once here, so the feature-based visibility below follows the target as it was when
        // the view was created.
        String mac = mPD.getTargetDeviceMac();

        v.findViewById(R.id.view_profile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DFProfile dialog = new DFProfile();
                dialog.setmPD(mPD);
                // the saved profile goes to the band at once, as after DFRestingHeartRate's save
                dialog.setOnProfileUpdateListener(new ProfileAdapter.OnProfileUpdateListener() {
                    @Override
                    public void onProfileUpdate() {
                        MXWApp.configUserSetting();
                    }
                });
                dialog.showHelper(getActivity());
            }
        });

        // These rows share the one onClick below, which tells them apart by id.
        for (int id : new int[]{R.id.view_reminder, R.id.view_task_alert, R.id.view_app_notification, R.id.view_sos,
                R.id.view_calibration, R.id.view_trouble_shooting}) {
            v.findViewById(id).setOnClickListener(this);
        }
        // The calibration row and its divider are shown or hidden together, so no divider is left
        // over.
        int calibration = MXWApp.hasBioFeature(mac) ? View.VISIBLE : View.GONE;
        v.findViewById(R.id.view_calibration).setVisibility(calibration);
        v.findViewById(R.id.view_calibration_divider).setVisibility(calibration);

        mFirmwareUpdatePresenter = new FirmwareUpdatePresenter(v).setListener(this);
        // Both the build flag and the device must allow DFU; otherwise the firmware rows are
        // hidden and no check starts here.
        boolean withDfu = BuildConfig.DFU_FEATURE_ENABLED && BleDeviceModel.getInstance().isDeviceWithDfu(mac);
        mFirmwareUpdatePresenter.setVisibility(withDfu ? View.VISIBLE : View.GONE);
        if (withDfu) {
            // checking the saved mode reports it, so AUTO checks the firmware here
            mFirmwareUpdatePresenter.setFirmwareUpdateMode(mSharedPref.getFirmwareUpdateMode());
        }

        mHeartRateMonitorPresenter = new HeartRateMonitorPresenter(v).setContext(getActivity()).setListener(this);
        // The heart rate rows need the heart rate feature, and the frequency row is switched
        // separately by the background measuring feature.
        mHeartRateMonitorPresenter.setVisibility(MXWApp.hasHeartRateFeature(mac) ? View.VISIBLE : View.GONE);
        mHeartRateMonitorPresenter.setMeasurementFrequencyVisibility(
                MXWApp.hasBgMeasureHeartRateFeature(mac) ? View.VISIBLE : View.GONE);
        // Any non-zero stored mode counts as on; the toggle handler below stores only 1 or 0.
        mHeartRateMonitorPresenter.updateScreenAutoOff(mSharedPref.getHrmScreenMode() != 0);

        mSmartKeyPresenter = new SmartKeyPresenter(v).setListener(this);

        mWeatherPresenter = new WeatherPresenter(v).setListener(this);
        // The weather rows depend only on the build flag, not on the device.
        mWeatherPresenter.setVisibility(BuildConfig.WEATHER_FEATURE_ENABLED ? View.VISIBLE : View.GONE);
        return v;
    }

    /**
     * The app list is of use only with notification access, so without it the row opens the access
     * screen.
     */
    @Override
    public void onClick(View v) {
        // Only the ids registered in the loop above reach here, so no default case is needed.
        switch (v.getId()) {
            case R.id.view_reminder:
                new DFReminder().showHelper(getActivity());
                break;
            case R.id.view_task_alert:
                new DFTaskAlert().showHelper(getActivity());
                break;
            case R.id.view_app_notification:
                if (new WNotification().isEnableNotification(getActivity(), NotificationService.class.getName())) {
                    new DFApplicationInfoList().showHelper(getActivity());
                } else {
                    new NotificationService().openNotificationAccess(getActivity());
                }
                break;
            case R.id.view_sos:
                new DFSOS().showHelper(getActivity());
                break;
            case R.id.view_calibration:
                new DFCalibration().showHelper(getActivity());
                break;
            case R.id.view_trouble_shooting:
                new DFTroubleShooting().showHelper(getActivity());
                break;
        }
    }

    /**
     * The device settings can be changed only while the device is ready; otherwise their disabled
     * twins show. The toggles show what the preferences hold now.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateFirmwareVersion();
        // Read on every resume, since the device may have connected or dropped while the tab was
        // away.
        boolean ready = MXWApp.isDeviceReady();
        // The stored states are loaded first; the enable calls below then make the options usable
        // or not, depending on readiness.
        mSmartKeyPresenter.setSmartKeyDefaultEnable(mSharedPref.isSmartKeyEnable())
                .setFinPhoneDefaultEnable(mSharedPref.isFindPhoneEnable());
        mWeatherPresenter.setWeatherDefaultEnable(mSharedPref.isWeatherEnable());
        mSmartKeyPresenter.enableSmartKeyUpdated(ready);
        mWeatherPresenter.enableWeatherOptionsUpdated(ready);
    }

    /**
     * Shows the stored firmware revision of the target device (DFFirmwareUpdate stores a new one).
     */
    public void updateFirmwareVersion() {
        DeviceData device = mPD.getUserDeviceByAddress(mPD.getTargetDeviceMac());
        // When the target is not a stored device, the version shows as an empty string.
        mFirmwareUpdatePresenter.setFirmwareVersion(device == null ? "" : device.fwRevision);
    }

    private void showFirmwareUpdate(boolean forceUpdate) {
        // The reference back to this fragment lets the dialog refresh the shown version after it
        // stores a new one.
        DFFirmwareUpdate dialog = new DFFirmwareUpdate().setFTabConf(this);
        dialog.setForceUpdate(forceUpdate);
        dialog.showHelper(getActivity());
    }

    private void updateModeSwitch(int mode, boolean enable) {
        // Loads the stored mode switch setting, changes only the given mode, stores the result,
        // and then asks the device model to send it.
        mSharedPref.setModeSwitchConfig(new ModeSwitchConfig(mSharedPref.getModeSwitchConfig()).enableMode(mode, enable).value);
        BleDeviceModel.getInstance().updateModeSwitch();
    }

    // firmware
    @Override
    public void onClickFirmwareUpdate(View v) {
        // The manual button passes false, so this dialog can be cancelled, unlike the one opened
        // automatically.
        showFirmwareUpdate(false);
    }

    /**
     * The buttons stand in FirmwareUpdateMode order, so index is the mode.
     */
    @Override
    public void onCheckedChangedFirmwareUpdateMode(RadioGroup group, int checkedID, int index) {
        // The mode is stored whichever button is chosen, but only AUTO starts a check at once.
        mSharedPref.setFirmwareUpdateMode(index);
        if (index == FirmwareUpdateMode.AUTO) {
            String mac = mPD.getTargetDeviceMac();
            // The checker gets the target's stored firmware revision and reports back through
            // onCheckedVersion.
            new FirmwareUpdateChecker(getActivity(), mPD.getUserDeviceByAddress(mac).fwRevision)
                    .setListener(this).check(mac);
        }
    }

    @Override
    public void onCheckedVersion(boolean needToUpdate, String newVersion) {
        // A result that arrives after the tab left the screen is dropped, so no update dialog
        // opens over another screen.
        if (needToUpdate && isResumed()) {
            showFirmwareUpdate(true);
        }
    }

    // heart rate
    @Override
    public void onToggleHeartRateScreenAutoOff(CompoundButton btn, boolean enable) {
        // Stored as 1 or 0, which onCreateView reads back as non-zero for on.
        mSharedPref.setHrmScreenMode(enable ? 1 : 0);
        // The preference is written first, then the device model is asked to apply the screen
        // mode.
        BleDeviceModel.getInstance().updateHrmScreenMode();
    }

    @Override
    public void onClickHeartRateZone(View v) {
        new DFHeartRateZone().showHelper(getActivity());
    }

    @Override
    public void onClickHeartRateMeasurementFrequency(View v) {
        DFMeasurementFrequency dialog = new DFMeasurementFrequency();
        dialog.setOnMeasurementFrequencyChangedListener(this);
        dialog.showHelper(getActivity());
    }

    @Override
    public void onMeasurementFrequencyChanged() {
        // The dialog has saved the new frequency; the presenter now shows it again.
        mHeartRateMonitorPresenter.updateMeasurementFrequency();
    }

    // smart key
    @Override
    public boolean onToggleSmartKey(CompoundButton btn, boolean enable) {
        // Smart key is both a preference and a device mode, so it is saved and the mode switch is
        // sent.
        mSharedPref.setSmartKeyEnable(enable);
        updateModeSwitch(ModeSwitchConfig.MODE_SMART_KEY, enable);
        // Returning the requested state leaves the toggle as the user set it.
        return enable;
    }

    @Override
    public boolean onToggleFindPhone(CompoundButton btn, boolean enable) {
        // Find phone is only saved; no device mode is sent for it.
        mSharedPref.setFindPhoneEnable(enable);
        return enable;
    }

    // The camera button and row open the camera screen; there is no video screen.
    @Override
    public void onClickLaunchCamera(View v) {
        startActivity(new Intent(getActivity(), PhotoShareActivity.class));
    }

    @Override
    public void onClickLaunchVideo(View v) {
    }

    @Override
    public void onClickCameraRemoteView(View v) {
        onClickLaunchCamera(v);
    }

    @Override
    public void onClickVideoRemoteView(View v) {
    }

    @Override
    public void onClickFindPhoneView(View v) {
        // the toggle is clickable only while the smart key options are enabled
        ToggleButton toggle = (ToggleButton) v.findViewById(R.id.toggle_find_phone);
        if (toggle.isClickable()) {
            toggle.toggle();
        }
    }

    // weather
    @Override
    public boolean onToggleWeather(CompoundButton btn, boolean enable) {
        // Turning weather on also pushes the current weather data; turning it off only clears the
        // mode.
        mSharedPref.setWeatherEnable(enable);
        updateModeSwitch(ModeSwitchConfig.MODE_WEATHER, enable);
        if (enable) {
            BleDeviceModel.getInstance().updateWeatherData();
        }
        return enable;
    }
}
