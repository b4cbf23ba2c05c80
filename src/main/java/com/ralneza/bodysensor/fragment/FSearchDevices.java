/*
 * Shows Bluetooth devices found during a scan so the user can pick one to pair, leaving out any
 * whose address matches an already registered device. Scan results arrive through addScanDevice,
 * which appends to mAdvertisingDevices and mResultData and then re-runs ItemFilter. ItemFilter
 * rebuilds the displayed list from mAdvertisingDevices using the pair-code text typed into the
 * search box. DeviceAdapter renders mResultData, and a tapped row goes through onItemClicked to
 * pairDevice, which hands the device to the owning DFAddNewDevice. setExistedDevices and
 * setDFAddNew are expected to be called before scan results or clicks arrive.
 */
package com.ralneza.bodysensor.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralneza.bodysensor.MXWActivity;
import com.ralneza.bodysensor.MXWApp;
import com.ralneza.bodysensor.R;
import com.ralneza.bodysensor.data.DeviceData;
import com.ralneza.bodysensor.dialogfragment.DFAddNewDevice;
import com.ralneza.bodysensor.listener.OnItemClickedListener;
import com.ralneza.bodysensor.util.UtilFlurryLogger;
import com.ixvanix.bluetooth.AdvertisingData;

import java.util.ArrayList;
import java.util.List;

public class FSearchDevices extends Fragment implements View.OnClickListener, OnItemClickedListener {

    /**
     * Cast from getActivity() in onCreateView; it is used to post scan results to the UI thread
     * and to read and write sync settings.
     */
    private MXWActivity mActivity;
    private ImageView mImgSearching;

    /**
     * Owning dialog that performs connect, rescan and back navigation; it stays null until
     * setDFAddNew is called.
     */
    private DFAddNewDevice mDFAddNew = null;

    private EditText etSearchBox;
    private RecyclerView mRecyclerView;
    private DeviceAdapter deviceAdapter;
    /**
     * Registered devices; their MAC addresses are compared case-insensitively with scan results to
     * hide already-added devices.
     */
    private List<DeviceData> mExistedDevices;
    /**
     * Every accepted scan result, locked on itself because ItemFilter reads it on a filtering
     * worker thread.
     */
    private ArrayList<AdvertisingData> mAdvertisingDevices = new ArrayList<>();
    /**
     * List the adapter displays; publishResults swaps in a new list after each filter pass, so any
     * reference held to the old list goes stale.
     */
    private ArrayList<AdvertisingData> mResultData = new ArrayList<>();
    //Do have an empty string in the beginning to prevent crash
    private String filterString = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = (MXWActivity) getActivity();
        // The view is inflated without a parent, so layout params from the container are not
        // applied to the root.
        View view = inflater.inflate(R.layout.fragment_search_devices, null, false);

        mImgSearching = (ImageView) view.findViewById(R.id.img_searching);
        AnimationDrawable animationDrawable = (AnimationDrawable) mImgSearching.getDrawable();
        // The drawable needs its host view as callback and must be made visible before start() so
        // that its frames actually advance.
        animationDrawable.setCallback(mImgSearching);
        animationDrawable.setVisible(true, true);
        animationDrawable.start();

        etSearchBox = (EditText) view.findViewById(R.id.etSearchBox);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.rv_devices);
        deviceAdapter = new DeviceAdapter(this);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(deviceAdapter);

        view.findViewById(R.id.imgb_cancel).setOnClickListener(this);
        view.findViewById(R.id.btn_pair_again).setOnClickListener(this);

        // Resets results left from an earlier scan, because the fragment instance and its field
        // list can outlive the view.
        clearAdvertisingDevices();

        etSearchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit re-runs the filter; filtering happens asynchronously, and the list
                // updates when publishResults runs.
                filterString = etSearchBox.getText().toString();
                deviceAdapter.getFilter().filter(filterString);
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-attaches the adapter and re-applies the current filter so the list shows devices that
        // arrived while the fragment was paused.
        updateAdvertisingDevices(mAdvertisingDevices);
    }

    public void setDFAddNew(DFAddNewDevice df) {
        mDFAddNew = df;
    }

    public void setExistedDevices(List<DeviceData> existedDevicesList) {
        mExistedDevices = existedDevicesList;
    }

    /**
     * Only the full scan list is emptied here; the displayed list keeps its rows until the next
     * filter pass replaces them.
     */
    public void clearAdvertisingDevices() {
        if (mAdvertisingDevices != null) {
            synchronized (mAdvertisingDevices) {
                mAdvertisingDevices.clear();
            }
        }
    }

    /**
     * The list argument is not read; the filter always reads mAdvertisingDevices directly.
     */
    private void updateAdvertisingDevices(ArrayList<AdvertisingData> advertisingDevices) {
        mRecyclerView.setAdapter(deviceAdapter);
        deviceAdapter.getFilter().filter(filterString);
    }

    /**
     * Can be called from any thread, because all list and view changes are posted to the UI
     * thread; a device whose address is already registered is dropped silently.
     */
    public void addScanDevice(final AdvertisingData newDevice) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (!isDeviceExisted(newDevice.address)) {
                    synchronized (mAdvertisingDevices) {
                        mAdvertisingDevices.add(newDevice);
                    }
                    // The direct add makes the row appear at once, and the filter pass that
                    // follows then replaces the list with the filtered view.
                    mResultData.add(newDevice);
                    updateAdvertisingDevices(mAdvertisingDevices);
                    visibleSpanner();
                }
            }
        });
    }

    /**
     * The search box appears only when more than five devices are listed. For example, the sixth
     * accepted device shows it, and it stays visible after a rescan clears the list until the next
     * device arrives.
     */
    private void visibleSpanner() {
        //show the spanner if we have more than five devices to show
        if (mAdvertisingDevices.size() > 5) {
            etSearchBox.setVisibility(View.VISIBLE);
        } else {
            etSearchBox.setVisibility(View.GONE);
        }
    }

    /**
     * A linear scan over the registered devices, so mExistedDevices must be set before the first
     * scan result.
     */
    private boolean isDeviceExisted(String newDeviceAddress) {
        for (DeviceData existedDevice : mExistedDevices) {
            if (newDeviceAddress.equalsIgnoreCase(existedDevice.mac)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A device without a pair code connects at once. Otherwise a dialog shows the pair code, and
     * the user picks a 1-day sync (positive button) or a 14-day sync (negative button) for the
     * first sync, or cancels. The analytics event is sent on every call, before the user makes a
     * choice.
     */
    private void pairDevice(final AdvertisingData device) {

        final AlertDialog dlg = new AlertDialog.Builder(getContext()).create();

        if (device.pairCode == null) {
            mDFAddNew.connectDevice(device);
        } else {
            dlg.setTitle(getString(R.string.dlg_check_device_pair_code) + device.pairCode);
            dlg.setButton(dlg.BUTTON_POSITIVE, getString(R.string.sync_1_day), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mDFAddNew.connectDevice(device);
                    mActivity.sync14DaysWhenFirst = false;
                }
            });
            dlg.setButton(dlg.BUTTON_NEGATIVE, getString(R.string.sync_14_day), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mDFAddNew.connectDevice(device);
                    mActivity.sync14DaysWhenFirst = true;
                }
            });
            dlg.setButton(dlg.BUTTON_NEUTRAL, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dlg.dismiss();
                }
            });
            dlg.show();
        }

        UtilFlurryLogger.sendInfoEvent("pair device", mActivity);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgb_cancel:
                if (mDFAddNew != null) {
                    // Stopping the scan is delayed by 1000 ms on this thread's looper while the
                    // dialog steps back immediately.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mActivity.stopScanDevice();
                        }
                    }, 1000);

                    mDFAddNew.previousStep();
                }
                break;
            case R.id.btn_pair_again:
                pairAgain();
                break;
        }
    }

    private void pairAgain() {
        //clear current devices on the list
        clearAdvertisingDevices();

        //Ask AddNewDevice to restart the scan action
        mDFAddNew.refreshScanDevice();
    }

    /**
     * Binds rows from the fragment's mResultData and forwards row taps by adapter position to the
     * listener passed in, which is the fragment itself.
     */
    public class DeviceAdapter extends RecyclerView.Adapter<DeviceAdapter.ViewHolder> {

        private ItemFilter mFilter = new ItemFilter();

        public OnItemClickedListener mOnItemClickedListener;

        public DeviceAdapter(OnItemClickedListener onItemClickedListener) {
            this.mOnItemClickedListener = onItemClickedListener;
        }

        public Filter getFilter() {
            return mFilter;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView textDeviceName, textPairCode;
            public ImageView imgDevice;

            public ViewHolder(View itemView) {
                super(itemView);
                textDeviceName = (TextView) itemView.findViewById(R.id.text_device_name);
                textPairCode = (TextView) itemView.findViewById(R.id.text_pair_code);
                imgDevice = (ImageView) itemView.findViewById(R.id.img_device_type);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnItemClickedListener != null) {
                            mOnItemClickedListener.onItemClicked(getAdapterPosition());
                        }
                    }
                });
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_search_device, parent, false);
            ViewHolder vh = new ViewHolder(v);
            return vh;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // The position indexes mResultData, so a row refers to the filtered list and not to
            // the full scan list.
            AdvertisingData item = mResultData.get(position);
            holder.textDeviceName.setText(item.deviceName);
            holder.textPairCode.setText(item.pairCode);
            holder.imgDevice.setImageResource(MXWApp.getDeviceImageResId(item.address));
        }

        @Override
        public int getItemCount() {
            return mResultData.size();
        }
    }

    /**
     * Keeps only devices whose pair code contains the constraint, ignoring case. For example, "ab"
     * matches "XAB12" but not "X1B2". An empty constraint keeps every device, because every string
     * contains "".
     */
    private class ItemFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            String filterVal = constraint.toString().toLowerCase();
            FilterResults result = new FilterResults();

            final ArrayList<AdvertisingData> items;
            // The lock guards against addScanDevice or clearAdvertisingDevices changing the list
            // while this runs off the UI thread.
            synchronized (mAdvertisingDevices) {
                final int count = mAdvertisingDevices.size();
                items = new ArrayList<>(count);

                for (int i = 0; i < count; i++) {
                    if (mAdvertisingDevices.get(i).getPairCode().toLowerCase().contains(filterVal)) {
                        items.add(mAdvertisingDevices.get(i));
                    }
                }
            }

            result.values = items;
            result.count = items.size();

            return result;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            mResultData.clear();
            // Runs on the UI thread; the filtered list replaces mResultData, so the fragment and
            // the adapter both see the new list.
            mResultData = (ArrayList<AdvertisingData>) results.values;
            deviceAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClicked(int position) {
        // A position past the last row triggers a rescan instead of pairing. For example, with 3
        // rows, position 3 gives 2 < 3.
        if (mResultData.size() - 1 < position) {
            //We just only clear the device list as pair again
            pairAgain();
        } else {
            AdvertisingData device = mResultData.get(position);
            pairDevice(device);
        }
    }
}
