/*
 * Reuses DlgMessageYN only for its buttons and positive handler; the content is its own device
 * list. onCreateView loads the paired devices into mDevices and checks the current target.
 * onItemClick maps the tapped position back into mDevices and switches the target. It then drops
 * the old connection and either leaves connecting to DFAutoSyncDevice or connects directly.
 */
package com.ralneza.bodysensor.dialogfragment.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ralneza.bodysensor.BleDeviceModel;
import com.ralneza.bodysensor.MXWApp;
import com.ralneza.bodysensor.R;
import com.ralneza.bodysensor.dialogfragment.DFAutoSyncDevice;
import com.ralneza.bodysensor.data.DBProgramData;
import com.ralneza.bodysensor.data.DeviceData;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the paired devices; tapping another one makes it the target device and connects to it, or,
 * when it has the other kind's tabs, syncs it through DFAutoSyncDevice; any tap runs the positive
 * handler (which returns true to close the dialog).
 */
public class DlgSwitchDevices extends DlgMessageYN implements AdapterView.OnItemClickListener {
    /**
     * Kept in the same order as the list rows, so a click position indexes it directly. It is
     * filled in onCreateView before any click can arrive.
     */
    private List<DeviceData> mDevices;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dlg_switch_devices, container);
        DBProgramData pd = DBProgramData.getInstance();
        mDevices = pd.getUserDevices();
        List<String> names = new ArrayList<>();
        for (DeviceData device : mDevices) {
            // A device without a display name is listed by its MAC address.
            names.add(device.displayName == null ? device.mac : device.displayName);
        }
        ListView listView = (ListView) view.findViewById(R.id.lv_devices);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_single_choice, names));
        // Checks the row whose MAC equals the stored target; if none matches, no row starts
        // checked.
        for (int i = 0; i < mDevices.size(); i++) {
            if (mDevices.get(i).mac.equals(pd.getTargetDeviceMac())) {
                listView.setItemChecked(i, true);
            }
        }
        listView.setOnItemClickListener(this);
        setupButtons(view);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String mac = mDevices.get(position).mac;
        DBProgramData pd = DBProgramData.getInstance();
        // Tapping the current target leaves the connection alone but still runs the handler below.
        if (!mac.equals(pd.getTargetDeviceMac())) {
            BleDeviceModel model = BleDeviceModel.getInstance();
            // Worked out before setTargetDeviceMac; afterwards both calls would read the new MAC
            // and always match.
            boolean sameTabs = MXWApp.hasBioFeature(mac) == MXWApp.hasBioFeature(pd.getTargetDeviceMac());
            pd.setTargetDeviceMac(mac);
            model.disconnect();
            // Called in both branches; its result only decides whether connectDevice follows when
            // the tabs stay the same.
            boolean autoConnection = model.initBleAutoConnection(mac);
            if (!sameTabs) {
                // connects and syncs the new target, then rebuilds the tabs for its kind
                new DFAutoSyncDevice().showHelper(getActivity());
            } else if (autoConnection) {
                model.connectDevice(mac, BleDeviceModel.CONNECTION_INTERVAL, BleDeviceModel.CONNECTION_DELAY);
            }
        }
        // checkData runs the positive handler, and true closes the list.
        if (checkData()) {
            dismiss();
        }
    }

    @Override
    public String getDialogTag() {
        return "dlg_switch_devices";
    }
}
