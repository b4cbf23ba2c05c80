/*
 * Shows one stored HRV measurement and draws its raw signal. setHrvData must run before the view
 * is created, because onCreateView calls checkRawData and updateView, and both read the record and
 * database handle that setHrvData stores. When raw rows exist for the record's date, getRawDate
 * decodes them on a worker thread into three chart series and a CSV text. It then posts
 * TRANS_COMPLETE so the handler draws the charts on the main thread. Otherwise the download button
 * asks the tracker for the data, two polling threads watch a shared-preference counter and post
 * DOWNLOAD_STOP or DOWNLOAD_FAIL, and on stop the record is queried again and decoded.
 */
package com.ralneza.bodysensor.fragment.bio;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.ralneza.bodysensor.MainActivity;
import com.ralneza.bodysensor.R;
import com.ralneza.bodysensor.SharedPrefWrapper;
import com.ralneza.bodysensor.data.BioHrvData;
import com.ralneza.bodysensor.data.BioHrvRawData;
import com.ralneza.bodysensor.data.DBProgramData;
import com.ralneza.bodysensor.dialogfragment.DFBaseFromRight;
import com.ralneza.bodysensor.dialogfragment.dialog.DlgIProgress;
import com.ralneza.bodysensor.dialogfragment.dialog.DlgMessageOK;
import com.ralneza.bodysensor.dialogfragment.dialog.DlgRawDataDownload;
import com.ralneza.bodysensor.sharepreference.RawDataStatusKey;
import com.ralneza.bodysensor.ui.WarningUtil;
import com.ixvanix.bluetooth.activitytracker.MGActivityTracker;
import com.ixvanix.bluetooth.activitytracker.MGActivityTrackerApi;
import com.ixvanix.bluetooth.activitytracker.type.bio.hrv.HrvTransType;
import com.ixvanix.bluetooth.rawdata.BioRawDataMethod;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class FTabHRVData extends DFBaseFromRight implements View.OnClickListener {

    private TextView mTitleDate, mHrvData, mFatigueData, mStressData, mBodyAgeData, mLf, mHf, mLfHf, mHrm,realTimeTag;
    private ImageView mImageView;
    private View view;
    private BioHrvData mBioHrvData;
    private RelativeLayout mRawDataTad,mRawdatashow,mRawdatashow1, mRawdatashow2,mRawdatadownload;
    private Button mButtonDownload;
    private ImageButton imbShare;
    private LineChart mChart,mChart1,mChart2;
    private RadioGroup mRawDataMeasureType;
    private FTabRawDataChart mFTabRawDataChart,mFTabRawDataChart1,mFTabRawDataChart2;
    /**
     * The three chart series: unfiltered, triple butterworth and filter output. The decode thread
     * replaces each as a whole list before it sends TRANS_COMPLETE, and until then each one is
     * empty.
     */
    private ArrayList<Entry> mRawData = new ArrayList<Entry>();
    private ArrayList<Entry> mRawData1 = new ArrayList<Entry>();
    private ArrayList<Entry> mRawData2 = new ArrayList<Entry>();
    private LineDataSet set;
    /**
     * CSV text sent by the share button; it stays empty until the decode thread has run
     * setRawDataLog.
     */
    private String mRawDataLog = "";
    private DlgRawDataDownload mDlgRawDataDownload = new DlgRawDataDownload();
    private FTabBio mFBio;
    private List<BioHrvRawData> mBioHrvRawDataList;
    private BioHrvRawData mBioHrvRawData;

    public static CountDownTimer countDownTimer;

    private TextView realTimeEmptyDescription;
    private boolean mIsDataExist;
    private MainActivity mActivity;
    /**
     * The two download pollers loop only while their own field is non-null, so setting a field to
     * null is what stops them.
     */
    private Thread RawDataTransferTask,downloadEcg,downloadTimeOut;
    private DlgIProgress mDlgIProgress = new DlgIProgress();
    private Handler mHandler;
    private MGActivityTrackerApi mMaxwellBLE;
    private SharedPrefWrapper mSharedPref;
    /**
     * Values passed to readBioRawData: RawData64K (1) when the rate is 512, RawData32K (0)
     * otherwise.
     */
    private int RawData32K = 0;
    private int RawData64K = 1;
    /**
     * Sample rate used by the bandpass filter, the chart argument and the log timestamps; it stays
     * 256 unless setHrvData sets it.
     */
    private int HrvRawDataHz = 256;
    private DBProgramData mPD;

    /**
     * Message codes for mHandler; worker threads post them so all view work runs on the main
     * thread. RAWDATA_STOP is compared with the activity's raw data status.
     */
    final int DOWNLOAD_ON_PROCESS = 2;
    final int DOWNLOAD_STOP = 5;
    final int DOWNLOAD_FAIL = 6;
    final int TRANS_COMPLETE = 7;
    final int RAWDATA_START = 0;
    final int RAWDATA_STOP = 1;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_bio_hrv_data, container, false);
        mMaxwellBLE = MGActivityTracker.getInstance(getActivity());
        // Built on the main thread with no looper argument, so messages are handled on the main
        // looper and may touch views.
        mHandler = new mHandler();
        mActivity = (MainActivity) getActivity();
        mSharedPref = SharedPrefWrapper.getInstance();
        initview(view);
        // Must come before updateView, which branches on the mIsDataExist flag set here.
        checkRawData();
        updateView();
        return view;
    }


    public void setFBio(FTabBio mFBio) {
        this.mFBio = mFBio;
    }

    public void setHrvData(DBProgramData pd,BioHrvData bioHrvData) {
        mBioHrvData = bioHrvData;
        mPD = pd;
        // A trans_hz of 0 selects 512 and any other value selects 256. That choice later picks the
        // 64K or 32K download and scales the charts and log.
        HrvRawDataHz = (mBioHrvData.trans_hz == 0)?512:256;
    }

    private void initview(View view) {
        imbShare = (ImageButton) view.findViewById(R.id.imb_share);
        imbShare.setOnClickListener(this);

        mTitleDate = (TextView) view.findViewById(R.id.hrv_date);
        mHrvData = (TextView) view.findViewById(R.id.hrv_data);
        mFatigueData = (TextView) view.findViewById(R.id.fatigue_data);
        mStressData = (TextView) view.findViewById(R.id.stress_data);
        mBodyAgeData = (TextView) view.findViewById(R.id.body_age_data);
        mLf = (TextView) view.findViewById(R.id.lf_data);
        mHf = (TextView) view.findViewById(R.id.hf_data);
        mLfHf = (TextView) view.findViewById(R.id.lf_hf_data);
        mHrm = (TextView) view.findViewById(R.id.hrm_data);
        realTimeTag = (TextView) view.findViewById(R.id.real_time_tag);
        mImageView = (ImageView) view.findViewById(R.id.bpm_imageview);

        mRawDataTad = (RelativeLayout) view.findViewById(R.id.rawdata_tab);
        mRawdatashow = (RelativeLayout) view.findViewById(R.id.rawdata_show);
        mRawdatashow1 = (RelativeLayout) view.findViewById(R.id.rawdata_show1);
        mRawdatashow2 = (RelativeLayout) view.findViewById(R.id.rawdata_show2);
        mRawdatadownload = (RelativeLayout) view.findViewById(R.id.rawdata_download);
        mButtonDownload = (Button) view.findViewById(R.id.button_download);
        mButtonDownload.setOnClickListener(this);
        mRawDataMeasureType = (RadioGroup) view.findViewById(R.id.rawdata_group);
        mChart = (LineChart) view.findViewById(R.id.chart);
        mChart1 = (LineChart) view.findViewById(R.id.chart1);
        mChart2 = (LineChart) view.findViewById(R.id.chart2);

        realTimeEmptyDescription = (TextView) view.findViewById(R.id.real_time_empty_description);
        realTimeEmptyDescription.setText(Html.fromHtml(getString(R.string.real_time_empty_description)));
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.button_download:
                if (mMaxwellBLE.isReady()) {
                    // Resetting the counter and success flag first keeps the pollers from acting
                    // on values left by an earlier download.
                    mSharedPref.setRawDataCounts(RawDataStatusKey.ECG_GET_COUNTS, 0);
                    mSharedPref.setRawDataStatus(RawDataStatusKey.ECG_DOWNLOAD_SUCCESS,false);
                    mDlgRawDataDownload.showHelper(mActivity);

                    if (HrvRawDataHz == 512)
                        mMaxwellBLE.readBioRawData(mBioHrvData.date, RawData64K);
                    else
                        mMaxwellBLE.readBioRawData(mBioHrvData.date, RawData32K);
                    // Starts the progress and timeout pollers; the handler creates each one only
                    // when its field is null, so a second tap during a download adds no threads.
                    mHandler.sendEmptyMessage(DOWNLOAD_ON_PROCESS);
                }
                else {
                    WarningUtil.showDFMessageOK(getActivity(), 0, R.string.dlg_device_disconnectd_content);
                }

                break;
            case R.id.imb_share:
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                // Before decoding has finished, mRawDataLog is still the empty string, so that is
                // what gets shared.
                shareIntent.putExtra(Intent.EXTRA_TEXT, mRawDataLog);
                shareIntent.setType("text/plain");
                startActivity(shareIntent);
                break;
            default:
                break;
        }
    }

    private void updateView() {

        // hh is the 12-hour clock, so the am/pm marker a is needed to tell times apart.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd hh:mm a");
        mTitleDate.setText(String.valueOf(simpleDateFormat.format(mBioHrvData.date)));
        mHrvData.setText(mBioHrvData.sdnn);
        mFatigueData.setText(String.valueOf(mBioHrvData.fatigue));
        mStressData.setText(String.valueOf(mBioHrvData.pressureb));
        mBodyAgeData.setText(String.valueOf(mBioHrvData.body_age));
        // LF and HF are stored as integer strings in thousandths and are scaled by setFloat; the
        // other values are shown as stored.
        mLf.setText(setFloat(mBioHrvData.lf));
        mHf.setText(setFloat(mBioHrvData.hf));
        mLfHf.setText(mBioHrvData.lf_hf);
        mHrm.setText(String.valueOf(mBioHrvData.hrm));
        mImageView.setImageResource(R.drawable.hrv_icon_hrm);


        // Shows exactly one of the three chart containers for the checked button, and does nothing
        // while no raw data is stored.
        mRawDataMeasureType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                try {
                    if (mIsDataExist) {
                        switch (i) {
                            case R.id.rawdata_raw:
                                mRawdatashow.setVisibility(View.VISIBLE);
                                mRawdatashow1.setVisibility(View.GONE);
                                mRawdatashow2.setVisibility(View.GONE);
                                break;
                            case R.id.rawdata_but:
                                mRawdatashow.setVisibility(View.GONE);
                                mRawdatashow1.setVisibility(View.VISIBLE);
                                mRawdatashow2.setVisibility(View.GONE);
                                break;
                            case R.id.rawdata_high:
                                mRawdatashow.setVisibility(View.GONE);
                                mRawdatashow1.setVisibility(View.GONE);
                                mRawdatashow2.setVisibility(View.VISIBLE);
                                break;
                        }
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        if (mBioHrvData.trans_type == HrvTransType.INSTANT.getValue()) {
            realTimeTag.setVisibility(View.VISIBLE);
        }
        else {
            realTimeTag.setVisibility(View.GONE);
        }

        // INVISIBLE rather than GONE keeps the description's space in the layout.
        if ((mBioHrvData.trans_type == HrvTransType.INSTANT.getValue()) && (!mIsDataExist))
            realTimeEmptyDescription.setVisibility(View.VISIBLE);
        else
            realTimeEmptyDescription.setVisibility(View.INVISIBLE);


        // Stored data shows the first chart and starts decoding. Without data, INSTANT records
        // show neither chart nor download button, only the empty description, while other records
        // offer the download.
        if (mIsDataExist) {
            mRawDataTad.setVisibility(View.VISIBLE);
            mRawdatashow.setVisibility(View.VISIBLE);
            getRawDate();
        }
        else {
            mRawDataTad.setVisibility(View.VISIBLE);
            mRawdatashow.setVisibility(View.GONE);
            if (mBioHrvData.trans_type == HrvTransType.INSTANT.getValue())
                mRawdatadownload.setVisibility(View.GONE);
            else
                mRawdatadownload.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Parses an integer string, divides by 1000 and rounds half up to two places: "1500" gives 1.5
     * and then "1.50". A non-integer string throws NumberFormatException.
     */
    private String setFloat(String data) {
        return String.valueOf(new BigDecimal(Integer.parseInt(data)/1000f).setScale(2, BigDecimal.ROUND_HALF_UP));
    }


    @Override
    public void onDestroy() {
        // Nulled fields end both polling loops; what they queued is dropped with the page.
        downloadEcg = null;
        downloadTimeOut = null;
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Runs on the main thread and holds the download state machine: DOWNLOAD_ON_PROCESS starts the
     * pollers, and DOWNLOAD_STOP and DOWNLOAD_FAIL end a download. TRANS_COMPLETE draws the
     * decoded series.
     */
    private class mHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWNLOAD_ON_PROCESS:
                    if (downloadEcg == null) {
                        downloadEcg = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                while (downloadEcg != null) {
                                    double progress = 0;
                                    int count = mSharedPref.getRawDataCounts(RawDataStatusKey.ECG_GET_COUNTS);
                                    boolean result = mSharedPref.getRawDataStatus(RawDataStatusKey.ECG_DOWNLOAD_SUCCESS);

                                    // Integer division: a count of 457 gives a progress of 45.
                                    if (count != 0)
                                        progress = count / 10;

                                    mDlgRawDataDownload.setprogress((int)progress);

                                    // This repeats every second until DOWNLOAD_STOP clears
                                    // downloadEcg, so several DOWNLOAD_STOP messages can be
                                    // queued.
                                    if (mActivity.getRawDataStatus() == RAWDATA_STOP)
                                        if (result)
                                            mHandler.sendEmptyMessageDelayed(DOWNLOAD_STOP, 100);

                                    try {
                                        Thread.sleep(1000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                        downloadEcg.start();
                    }

                    if (downloadTimeOut == null) {
                        downloadTimeOut = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Compares the counter across a 10 s gap. No change means the
                                // download stalled, so DOWNLOAD_FAIL is sent and both fields are
                                // nulled, which ends both polling loops. A download that ended
                                // meanwhile (DOWNLOAD_STOP nulls the fields, and the counter) is
                                // no stall.
                                while (downloadTimeOut != null) {
                                    int countNow = mSharedPref.getRawDataCounts(RawDataStatusKey.ECG_GET_COUNTS);//get current progress

                                    try {
                                        Thread.sleep(10000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }

                                    int countLater = mSharedPref.getRawDataCounts(RawDataStatusKey.ECG_GET_COUNTS);//get later progress
                                    if (downloadTimeOut != null && countNow == countLater) {
                                        mHandler.sendEmptyMessage(DOWNLOAD_FAIL);
                                        downloadEcg = null;
                                        downloadTimeOut = null;
                                    }
                                }
                            }
                        });
                        downloadTimeOut.start();
                    }
                    break;
                case DOWNLOAD_STOP:
                    // Drops duplicate DOWNLOAD_STOP messages queued by the one-second poller, so
                    // the reload below runs once.
                    mHandler.removeCallbacksAndMessages(null);
                    mDlgRawDataDownload.setDismiss();
                    mRawDataTad.setVisibility(View.VISIBLE);
                    mRawdatashow.setVisibility(View.VISIBLE);
                    mRawdatadownload.setVisibility(View.GONE);
                    // Nulling both fields ends the two polling loops on their next check.
                    downloadEcg = null;
                    downloadTimeOut = null;
                    mSharedPref.setRawDataCounts(RawDataStatusKey.ECG_GET_COUNTS, 0);
                    // Queries the database again so mIsDataExist and mBioHrvRawData reflect the
                    // data just downloaded before decoding starts.
                    checkRawData();
                    getRawDate();
                    break;
                case DOWNLOAD_FAIL:
                    // The panels are left as they are, so the download button stays visible for
                    // another try.
                    mSharedPref.setRawDataCounts(RawDataStatusKey.ECG_GET_COUNTS, 0);
                    mDlgRawDataDownload.setDismiss();
                    DlgMessageOK dlgMessageOK = new DlgMessageOK();
                    dlgMessageOK.setTitle(getString(R.string.warning));
                    dlgMessageOK.addDesString(getString(R.string.download_failed));
                    dlgMessageOK.showHelper(mActivity);

                    break;
                case TRANS_COMPLETE:
                    mFTabRawDataChart = new FTabRawDataChart();
                    mFTabRawDataChart1 = new FTabRawDataChart();
                    mFTabRawDataChart2 = new FTabRawDataChart();
                    // Each chart gets mRawData.size() divided by five times the rate, including
                    // the filtered charts. For example, 30720 points at 512 gives 30720/2560 = 12.
                    mFTabRawDataChart.initViewMPChart(getContext(),mChart,mRawData,false,mRawData.size()/(HrvRawDataHz*5));
                    mFTabRawDataChart1.initViewMPChart(getContext(),mChart1,mRawData1,false,mRawData.size()/(HrvRawDataHz*5));
                    mFTabRawDataChart2.initViewMPChart(getContext(),mChart2,mRawData2,true,mRawData.size()/(HrvRawDataHz*5));
                    mDlgIProgress.dismiss();
                    break;
            }
        }
    }

    private void checkRawData() {
        // When several rows match the date, the loop leaves mBioHrvRawData set to the last one.
        mBioHrvRawDataList = mPD.queryBioHrvRawDataList(mBioHrvData.date);
        if (mBioHrvRawDataList != null && mBioHrvRawDataList.size() > 0) {
            for (int i = 0; i < mBioHrvRawDataList.size(); i++)
                mBioHrvRawData = mBioHrvRawDataList.get(i);
            mIsDataExist = true;
        }
        else
            mIsDataExist = false;
    }

    private void getRawDate() {
        // Runs at most once per fragment instance, because RawDataTransferTask is never cleared.
        // After a download it still runs, since no thread was created while data was missing.
        if (mIsDataExist)
            if (RawDataTransferTask == null) {
                // The progress dialog is skipped while the activity is finishing; TRANS_COMPLETE
                // dismisses it.
                if (mDlgIProgress != null && !mActivity.isFinishing()) {
                    mDlgIProgress.setDescription(mActivity.getString(R.string.rawdata_drawing));
                    mDlgIProgress.showHelper(mActivity);
                }

                RawDataTransferTask = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (mBioHrvRawData != null && mBioHrvRawData.data_string != null) {

                            BioRawDataMethod mBioRawDataMethod = new BioRawDataMethod();
                            // The mtkFilter output feeds all three series, while the CSV log below
                            // uses getRawDataArray on the same string instead.
                            ArrayList mRawDataArray = mBioRawDataMethod.mtkFilter(mBioHrvRawData.data_string);

                            setView1RawData(mRawDataArray); //RawData normal view.
                            setView2RawData(mRawDataArray); //RawData butterworth view.
                            setView3RawData(mRawDataArray); //RawData filtered view.

                            ArrayList mArrayList = mBioRawDataMethod.getRawDataArray(mBioHrvRawData.data_string);
                            mRawDataLog = setRawDataLog(mArrayList);
                            // The series and log are written on this thread before the message is
                            // sent, so the handler reads complete lists.
                            mHandler.sendEmptyMessage(TRANS_COMPLETE);
                        } else
                            Log.e("getRawDate", "mBioHrvRawData.data_string is null");
                    }
                });
                RawDataTransferTask.start();
            }
    }

    private void setView1RawData(ArrayList rawDataArray) {
        mRawData = setRawData(rawDataArray);
    }

    private void setView2RawData(ArrayList rawDataArray) { //BUT filter
        BioRawDataMethod mBioRawDataMethod = new BioRawDataMethod();
        // The same butterworth pass is applied three times, each time on the previous output.
        ArrayList<Double> mAL = mBioRawDataMethod.butterworth(
                mBioRawDataMethod.butterworth(
                        mBioRawDataMethod.butterworth(rawDataArray,
                                0.00195,
                                40.0),
                        0.00195,
                        40.0),
                0.00195,
                40.0);
        mRawData1 = setRawData(mAL);
    }

    private void setView3RawData(ArrayList rawDataArray) {
        BioRawDataMethod mBioRawDataMethod = new BioRawDataMethod();
        try {
            // If filter throws, mRawData2 keeps its earlier list, which is empty on the first
            // decode.
            ArrayList<Double> mAL = mBioRawDataMethod.filter(rawDataArray, HrvRawDataHz, 0.5, 40.0, 3, 5);
            mRawData2 = setRawData(mAL);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns each value into an Entry with its index as x and its parsed float as y: a Double 1.5
     * becomes Entry(0, 1.5f) at index 0. Null or empty input gives an empty list and a log line.
     */
    private ArrayList<Entry> setRawData(ArrayList rawArrayList) {
        ArrayList<Entry> rawData = new ArrayList<>();
        if (rawArrayList != null)
            if (rawArrayList.size() != 0) {

                for (int i = 0; i < rawArrayList.size(); i++)
                    if (i < rawArrayList.size())
                        rawData.add(new Entry(i, Float.parseFloat(String.valueOf(rawArrayList.get(i)))));

            } else
                Log.e("setRawData", "setRawData is empty");
        else
            Log.e("setRawData", "setRawData is null");

        return rawData;
    }

    public String setRawDataLog(ArrayList data) {

        int RawDataHz = HrvRawDataHz;
        // Timestamps are whole seconds since the epoch, taken from the record's date.
        long CountTime = mBioHrvData.date.getTime() / 1000L;
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < data.size(); i++) {
            // Writes rows of 16 values with the current second before the first value. When the
            // value count is not a multiple of 16, the text ends with a comma and no newline.
            int key = i % 16;
            switch (key) {
                case 0:
                    sb.append(CountTime);
                    sb.append(",");
                    sb.append(data.get(i));
                    sb.append(",");
                    break;
                case 15:
                    sb.append(data.get(i));
                    sb.append("\n");
                    break;
                default:
                    sb.append(data.get(i));
                    sb.append(",");
            }
            // The step comes after the row start is written, and index 0 also steps. At 256, index
            // 0 writes T and steps to T+1, rows starting at 16 through 256 carry T+1, and index
            // 256 then steps to T+2.
            if (i % RawDataHz == 0)
                CountTime++;
        }
        Timber.i("setRawDataLogResult: " + sb);
        return sb.toString();
    }

    @Override
    public String getDialogTag() {
        // Fixed tag string this dialog fragment reports about itself.
        return "df_bio_hrv_data";
    }

}
