/*
 * Runs a live heart-rate-variability capture inside a dialog that slides in from the right. It
 * registers a raw-data listener with the activity tracker, buffers the incoming samples, filters
 * them on background threads and feeds the result to a line chart. When the device reports the end
 * of a session, it saves the raw packets. A single Handler runs a polling loop that schedules
 * filtering, switches the recording and detecting labels, and closes the dialog once samples stop
 * growing. onResume starts the loop and takes a screen wake lock, and onPause stops the loop and
 * releases the lock. The listener, the Handler and the filter threads share mOriginDate,
 * mAllRawData and the filter cursor.
 */
package com.ralneza.bodysensor.fragment.bio;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.charts.LineChart;
import com.ralneza.bodysensor.R;
import com.ralneza.bodysensor.data.DBProgramData;
import com.ralneza.bodysensor.dialogfragment.DFBaseFromRight;
import com.ralneza.bodysensor.fragment.bio.instant_rawdate.InstRawDataChartHandler;
import com.ralneza.bodysensor.fragment.bio.instant_rawdate.InstRawDateChartConfig;
import com.ixvanix.bluetooth.activitytracker.MGActivityTracker;
import com.ixvanix.bluetooth.activitytracker.MGActivityTrackerApi;
import com.ixvanix.bluetooth.rawdata.BioRawDataMethod;
import com.ixvanix.bluetooth.rawdata.InstantRawDateListener;

import java.util.ArrayList;
import java.util.Date;

public class FTabHrvInstant extends DFBaseFromRight {

    private LineChart mChart;
    private TextView txtEcgTag;
    private TextView txtDetecting;

    /**
     * Samples that mtkFilter produces from each data packet. The listener appends to it and the
     * filter threads copy from it. Nothing in this class clears it, so it keeps growing for the
     * life of the dialog.
     */
    private ArrayList<Double> mOriginDate = new ArrayList<>();
    /**
     * Filtered samples handed to the chart. filter1 replaces the whole list, while filter2 appends
     * to it or overwrites entries in place.
     */
    private ArrayList<Double> mAllRawData = new ArrayList<>();
    private InstRawDataChartHandler instRawDataChartHandler;
    private InstRawDateChartConfig instRawDateChartConfig;

    protected PowerManager.WakeLock mWakeLock;

    private MGActivityTrackerApi mMaxwellBLE;
    private BioRawDataMethod mRawDataMethod;

    private Handler mHandler;

    /**
     * Message codes for mHandler, each matched by one case in mRawdataHandler.
     */
    final int NOT_ACTION = 0;
    final int GET_RAW_DATA = 1;
    final int DATA_FLITER = 2;
    final int UNSTART_MEASURE = 3;
    final int RAWDATA_START = 4;
    final int RAWDATA_EXTRACT = 5;
    final int RAWDATA_STOP = 6;
    final int RAWDATA_ERROR = 7;
    final int MEASURE_TIMEOUT = 8;
    final int ON_DETECTING = 9;
    final int STOP_DETECTING = 10;
    final int SEQUENCE_LOSE = 11;

    /**
     * Buffer size seen at the previous MEASURE_TIMEOUT, used to detect that no new samples arrived
     * in between.
     */
    private int preOrganSize = 0;
    /**
     * Only the first non-empty RAWDATA_EXTRACT pass filters at once; later passes delay filtering
     * by 500 ms.
     */
    private boolean firstTime = true;
    /**
     * Delay in ms between RAWDATA_EXTRACT passes, carried through a GET_RAW_DATA message.
     */
    private int waitingTime = 2000;
    /**
     * Buffer size at which filtering switches from the whole buffer to fixed windows, and also the
     * length of each window.
     */
    private int minFilterSize = 5000;
    /**
     * Raw packets, each followed by a comma, saved to the database on STOP. mDataIndex counts
     * them.
     */
    private StringBuilder mDataString;
    private int mDataIndex;

    protected DBProgramData mPD;

    protected OnDismissListener onDismissListener;

    public FTabHrvInstant() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bio_ecg, container, false);

        mMaxwellBLE = MGActivityTracker.getInstance(getContext());
        mChart = (LineChart) view.findViewById(R.id.chart);
        txtDetecting = (TextView) view.findViewById(R.id.txt_detecting);
        txtEcgTag = (TextView) view.findViewById(R.id.txt_ecg_tag);

        instRawDateChartConfig = new InstRawDateChartConfig();
        instRawDataChartHandler = new InstRawDataChartHandler();
        instRawDataChartHandler.initRawDataChartView(getContext(), mChart, instRawDateChartConfig);

        mRawDataMethod = new BioRawDataMethod();
        mHandler = new mRawdataHandler();

        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // onDismissListener is called without a null check, so setonDismissListener must be called
        // before the dialog closes.
        onDismissListener.onDismiss(hasData);
    }

    public void setmPD(DBProgramData mPD) {
        this.mPD = mPD;
    }

    public void setonDismissListener(OnDismissListener dismissListener) {
        this.onDismissListener = dismissListener;
    }

    @Override
    public void onResume() {
        super.onResume();
        mMaxwellBLE.setInstantRawData(instantRawDateListener);
        // Starts the polling loop 500 ms after the listener is registered.
        mHandler.sendEmptyMessageDelayed(RAWDATA_START, 500);
        wakeLock();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels the polling loop and pending MEASURE_TIMEOUT messages and calls
        // readBioHrvData(0). Pending UI messages are not removed here.
        mHandler.sendEmptyMessage(RAWDATA_STOP);
        releaseWakeLock();
    }

    /**
     * Start of the next filter2 window in mOriginDate. Each finished window moves it forward by
     * 1024.
     */
    int finishFilterIndex = 0;
    /**
     * Set by START and by a saved STOP, and never set back to false here. It therefore reports
     * whether any session started during this dialog.
     */
    boolean hasData = false;
    /**
     * Session start time taken from the 13-character packet. While it is null, STOP saves nothing.
     */
    Date dateTime = null;
    /**
     * Set by ERROR or LOSE_DATA. It blocks the save on STOP and triggers the data-loss toast
     * instead.
     */
    boolean dataLose = false;

    /**
     * Handles the control strings START, STOP, ERROR and LOSE_DATA and any 13-character timestamp,
     * and treats every other string as a data packet.
     */
    InstantRawDateListener instantRawDateListener = new InstantRawDateListener() {
        @Override
        public void updateBioHrvDataInstantRawData(String rawData) {
            if (rawData.equals("START")) {
                // Session start resets only the per-session state. mOriginDate and mAllRawData
                // keep samples from earlier sessions.
                mRawDataMethod = new BioRawDataMethod();

                // Restarts chart drawing with the current filtered list, but only if the chart
                // handler reports the previous drawing finished.
                if (instRawDataChartHandler.getDrawFinish()) {
                    instRawDataChartHandler.startDraw(mAllRawData);
                }

                dateTime = null;
                mDataIndex = 0;
                dataLose = false;
                mDataString = new StringBuilder();
                hasData = true;
            } else if (rawData.equals("STOP")) {
                instRawDataChartHandler.isDrawFinish = false;
                // Saves only when a database handle was set, a timestamp arrived in this session
                // and no loss was flagged. For example, a session with an ERROR saves nothing, and
                // because ERROR sets dataLose, it shows the data-loss toast.
                if (mPD != null && dateTime != null && !dataLose) {
                    hasData = true;
                    mPD.saveDBUserRawData("true", dateTime, mDataString.toString(), mDataIndex);
                }

                if (dataLose) {
                    mHandler.sendEmptyMessage(SEQUENCE_LOSE);
                }
            } else if (rawData.equals("ERROR")) {
                instRawDataChartHandler.isDrawFinish = false;
                dataLose = true;
            } else if (rawData.length() == 13) {
                // a 13-digit value is a millisecond timestamp
                dateTime = new Date(Long.parseLong(rawData));

            } else if (rawData.equals("LOSE_DATA")){
                dataLose = true;
            } else{
                // A data packet is counted, expanded into samples by mtkFilter and kept verbatim
                // for the database.
                mDataIndex++;
                ArrayList<Double> bases = mRawDataMethod.mtkFilter(rawData);
                mDataString.append(rawData);
                mDataString.append(",");

                for (int i = 0; i < bases.size(); i++) {
                    mOriginDate.add(bases.get(i));
                }
            }
        }
    };

    Thread filter1 = null, filter2 = null;

    /**
     * Created in onCreateView on the main thread, so its messages run on the main thread, where
     * the label updates are allowed.
     */
    private class mRawdataHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case NOT_ACTION:
                    break;
                case GET_RAW_DATA:
                    // Each GET_RAW_DATA starts a new extract pass, which closes the loop that
                    // RAWDATA_EXTRACT schedules every waitingTime ms.
                    mHandler.sendEmptyMessage(RAWDATA_EXTRACT);
                    break;
                case DATA_FLITER:
                    // Drops other queued filter requests, so one pass leads to at most one
                    // filterRawData call.
                    mHandler.removeMessages(DATA_FLITER);
                    filterRawData();
                    break;
                case UNSTART_MEASURE:
                    if (mOriginDate.size() == 0) {
                        mHandler.removeMessages(GET_RAW_DATA);
                    }
                    break;
                case RAWDATA_START:
                    mHandler.sendEmptyMessage(RAWDATA_EXTRACT);
                    break;
                case RAWDATA_EXTRACT:
                    // Removing the pending loop messages first keeps a single copy of the loop
                    // alive when a pass is triggered twice, for example by RAWDATA_START and by
                    // GET_RAW_DATA.
                    mHandler.removeMessages(GET_RAW_DATA);
                    mHandler.removeMessages(DATA_FLITER);

                    if (mOriginDate != null && mOriginDate.size() != 0) {
                        mHandler.sendEmptyMessage(ON_DETECTING);
                    }

                    if (mOriginDate != null && mOriginDate.size() != 0 && firstTime) {
                        firstTime = false;
                        mHandler.sendEmptyMessage(DATA_FLITER);
                    } else {
                        mHandler.sendEmptyMessageDelayed(DATA_FLITER, 500);
                    }

                    mHandler.sendEmptyMessageDelayed(GET_RAW_DATA, waitingTime);
                    // MEASURE_TIMEOUT is not removed in this case, so each pass queues another
                    // one. After the first fires 15 s in, later ones arrive about every 2 s and
                    // compare the buffer size across that gap.
                    mHandler.sendEmptyMessageDelayed(MEASURE_TIMEOUT, 15000);

                    break;
                case RAWDATA_STOP:
                    mHandler.removeMessages(GET_RAW_DATA);
                    mHandler.removeMessages(RAWDATA_EXTRACT);
                    mHandler.removeMessages(DATA_FLITER);
                    mHandler.removeMessages(MEASURE_TIMEOUT);
                    mMaxwellBLE.readBioHrvData(0);
                    break;
                case MEASURE_TIMEOUT:
                    // With an empty buffer both checks fire, since preOrganSize also starts at 0.
                    if (mOriginDate.size() == 0) {
                        mHandler.sendEmptyMessage(RAWDATA_ERROR);
                    }

                    // For example, 3000 samples at one timeout and 3400 at the next lets the loop
                    // continue and records 3400; a second reading of 3400 ends the measurement.
                    if (preOrganSize != mOriginDate.size()) {
                        preOrganSize = mOriginDate.size();
                    } else {
                        mHandler.sendEmptyMessage(RAWDATA_ERROR);
                    }

                    break;
                case RAWDATA_ERROR:
                    mHandler.removeMessages(GET_RAW_DATA);
                    mHandler.removeMessages(DATA_FLITER);
                    mHandler.removeMessages(RAWDATA_EXTRACT);
                    // Stops the loop, and STOP_DETECTING then closes the dialog.
                    mHandler.sendEmptyMessage(STOP_DETECTING);
                    break;
                case ON_DETECTING:
                    txtDetecting.setTextColor(getContext().getResources().getColor(R.color.continue_hrm_chart_red));
                    txtDetecting.setText(R.string.recording);
                    txtEcgTag.setVisibility(View.VISIBLE);
                    // Cancels a pending STOP_DETECTING so that newly seen samples keep the dialog
                    // open.
                    mHandler.removeMessages(STOP_DETECTING);
                    break;
                case STOP_DETECTING:
                    mHandler.removeMessages(ON_DETECTING);
                    mHandler.removeMessages(STOP_DETECTING);

                    // getContext() is null once the fragment is detached. In that case the color
                    // is left as it is, but the label still changes and dismiss() still runs.
                    if (getContext() != null && getContext().getResources() != null) {
                        txtDetecting.setTextColor(getContext().getResources().getColor(R.color.gray));
                    }

                    txtDetecting.setText(R.string.detecting);
                    // Closing the dialog fires onDismiss, which passes hasData to the listener.
                    dismiss();
                    break;
                case SEQUENCE_LOSE:
                    Toast.makeText(getActivity(), getString(R.string.data_lose), Toast.LENGTH_LONG).show();
                    break;
            }
        }
    }

    /**
     * Below minFilterSize, the whole buffer is filtered, with at most one filter1 thread at a
     * time. From minFilterSize on, each call filters one window of minFilterSize samples starting
     * at finishFilterIndex, with at most one filter2 thread at a time.
     */
    private void filterRawData() {
        // An empty buffer only logs, and the next pass tries again.
        if (mOriginDate.size() == 0) {
            Log.e("mHandler", " filter1");
        } else if (mOriginDate.size() < minFilterSize) {
            if (filter1 == null) {
                filter1 = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Filters a copy, so the listener can keep appending to mOriginDate
                        // meanwhile.
                        ArrayList<Double> beCopyArray = copyProcessingArray(mOriginDate, 0, mOriginDate.size());
                        // Replaces the whole list, so below 5000 samples each pass refilters and
                        // redraws everything from sample 0.
                        mAllRawData = mRawDataMethod.filter(beCopyArray, 512, 0.5, 40, 3, 0);
                        beCopyArray.clear();
                        instRawDataChartHandler.notifyDate(mAllRawData, 10000);
                        // Clearing the field lets the next DATA_FLITER start a new thread. A call
                        // made while this thread runs does nothing.
                        filter1 = null;
                    }
                });
                filter1.start();
            }
        } else if (filter2 == null) {
            filter2 = new Thread(new Runnable() {
                @Override
                public void run() {
                    final int oneWinSize = 1024;
                    final int numberOfSd = 3;
                    final int twoWinGap = 2500;

                    Long startFilter = new Date().getTime();

                    int filterIndex1 = finishFilterIndex;
                    // The window is [finishFilterIndex, finishFilterIndex + 5000). For example,
                    // with finishFilterIndex at 1024 it needs more than 6024 samples; otherwise
                    // the thread returns without advancing.
                    int filterIndex2 = finishFilterIndex + minFilterSize;

                    if (filterIndex2 >= mOriginDate.size()){
                        filter2 = null;
                        return;
                    }

                    ArrayList<Double> beCopyArray = copyProcessingArray(mOriginDate, filterIndex1, filterIndex2);
                    ArrayList<Double> mFilterOne = mRawDataMethod.filter(beCopyArray, 512, 0.5, 40, 3, 0);


                    // Skips the first 2500 filtered values of each window and keeps only the part
                    // after them.
                    for (int i = twoWinGap; i < mFilterOne.size(); i++) {
                        // The first window appends. Later windows write value i to index
                        // filterIndex1 + i + 3, or append when that index is not below the list
                        // size. For example, window 1024 with i at 2500 writes index 3527.
                        if (filterIndex1 == 0) {
                            mAllRawData.add(mFilterOne.get(i));
                        } else {
                            if ((filterIndex1 + i + numberOfSd) >= mAllRawData.size()) {
                                mAllRawData.add(mFilterOne.get(i));
                            } else {
                                int setNumber = (filterIndex1 + i) + numberOfSd;
                                mAllRawData.set(setNumber, mFilterOne.get(i));
                            }
                        }
                    }

                    instRawDataChartHandler.notifyDate(mAllRawData, finishFilterIndex);
                    // Windows are 5000 long but advance by 1024, so consecutive windows overlap by
                    // 3976 samples.
                    finishFilterIndex = finishFilterIndex + oneWinSize;
                    mFilterOne.clear();

                    Log.e("Long", "" + (new Date().getTime() - startFilter));

                    filter2 = null;
                }
            });
            filter2.start();
        }
    }

    /**
     * Returns a new list with elements [indexOne, indexTwo), swapping the bounds if they are
     * reversed. If the source is shorter than the upper bound, it logs and returns an empty list.
     */
    private ArrayList<Double> copyProcessingArray(ArrayList<Double> beCopyArray, int indexOne, int indexTwo) {

        int tempIndex;
        if (indexOne > indexTwo) {
            tempIndex = indexOne;
            indexOne = indexTwo;
            indexTwo = tempIndex;
        }

        ArrayList<Double> processingArray = new ArrayList<>();

        if (beCopyArray.size() < indexTwo) {
            Log.e("beCopyArray", "beCopyArray.size  " + beCopyArray.size());
        } else {
            for (int i = indexOne; i < indexTwo; i++) {
                processingArray.add(beCopyArray.get(i));
            }
        }

        return processingArray;
    }

    public void wakeLock(){
        PowerManager mPowerManager = (PowerManager)getActivity().getSystemService(Context.POWER_SERVICE);
        // Creates and acquires a new lock on every call, keeping the screen on at dim level.
        // releaseWakeLock releases only the latest lock, so calls must pair one to one, as
        // onResume and onPause do.
        mWakeLock=mPowerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
        mWakeLock.acquire();
    }

    public void releaseWakeLock(){
        mWakeLock.release();
    }

    @Override
    public String getDialogTag() {
        return "df_bio_hrv_instant_rawdate";
    }

    /**
     * Callback that receives hasData when the dialog is dismissed.
     */
    public interface OnDismissListener {
        void onDismiss(boolean hasData);
    }
}
