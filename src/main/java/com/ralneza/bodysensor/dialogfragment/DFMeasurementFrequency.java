/*
 * Lets the user pick how often the heart rate is measured and set a no-disturbing start and end
 * time. onCreateView reads the saved row index and both times from SharedPrefWrapper, picks one of
 * two label arrays depending on whether the target device is time-based, and fills the list
 * through the inner adapter. Clicking a row stores the matching value, notifies the listener, then
 * fades in that row's check mark and dismisses the dialog. The time buttons open a DlgTimePicker
 * whose positive button saves the new time and notifies the same listener, so that listener must
 * be set before the dialog is used.
 */
package com.ralneza.bodysensor.dialogfragment;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ralneza.bodysensor.MXWApp;
import com.ralneza.bodysensor.MainActivity;
import com.ralneza.bodysensor.R;
import com.ralneza.bodysensor.SharedPrefWrapper;
import com.ralneza.bodysensor.data.DBProgramData;
import com.ralneza.bodysensor.dialogfragment.dialog.DlgTimePicker;
import com.ralneza.bodysensor.ui.WarningUtil;
import com.ralneza.bodysensor.util.UtilLocale;
import com.ralneza.bodysensor.util.UtilTime;

import java.util.Date;

public class DFMeasurementFrequency extends DFBaseFromRight implements View.OnClickListener {
    private MainActivity mActivity;
    private DBProgramData mPD;
    private SharedPrefWrapper mSharedPref;
    private ListView mListView;
    private TextView mMeasurementFrequencyComment;
    private String[] mMeasurementFrequencyArray;
    private OnMeasurementFrequencyChangedListener mListener;
    /**
     * Saved row position, read once in onCreateView; the adapter shows the check mark only on the
     * row whose position equals it.
     */
    private int index;
    /**
     * Times are stored as minutes since midnight, for example 22:30 is 22 * 60 + 30 = 1350; the
     * pickers split them back with / 60 and % 60.
     */
    private int noDisturbingStartTime;
    private int noDisturbingEndTime;
    private Button mBtnNoDisturbingStartTime;
    private Button mBtnNoDisturbingEndTime;

    public void setOnMeasurementFrequencyChangedListener(OnMeasurementFrequencyChangedListener mListener) {
        this.mListener = mListener;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.df_heart_rate_measurement_frequency, container, false);

        mPD = DBProgramData.getInstance();
        mActivity = (MainActivity) getActivity();
        mSharedPref = SharedPrefWrapper.getInstance();

        // Read before the adapter is created because getView compares every row position against
        // it.
        index = mSharedPref.getHeartRateMeasurementFrequencyIndex();

        mListView = (ListView) v.findViewById(R.id.lv_measurement_frequency);
        // Either label array is shown, but a clicked position indexes frequencies directly, so row
        // order in both arrays must match the order of frequencies.
        if (MXWApp.isTimeBase(mPD.getTargetDeviceMac()))
            mMeasurementFrequencyArray = getResources().getStringArray(R.array.new_measurement_frequency);
        else
            mMeasurementFrequencyArray = getResources().getStringArray(R.array.measurement_frequency);

        MeasurementFrequencyListAdapter adapter = new MeasurementFrequencyListAdapter();
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(mItemClickListener);

        mMeasurementFrequencyComment = (TextView) v.findViewById(R.id.text_measurement_frequency_comment);
        mMeasurementFrequencyComment.setText(Html.fromHtml(getString(R.string.df_heart_rate_measurement_frequency_comment)));

        mBtnNoDisturbingStartTime = (Button) v.findViewById(R.id.btnNoDisturbingStartTime);
        mBtnNoDisturbingEndTime = (Button) v.findViewById(R.id.btnNoDisturbingEndTime);
        SharedPrefWrapper sp = SharedPrefWrapper.getInstance();
        noDisturbingStartTime = sp.getHrmMeasurementNoDisturbingStart();
        noDisturbingEndTime = sp.getHrmMeasurementNoDisturbingEnd();
        // Besides setting the label, updateTime registers this fragment as the button's click
        // listener, which is what routes taps to onClick.
        updateTime(mBtnNoDisturbingStartTime, noDisturbingStartTime);
        updateTime(mBtnNoDisturbingEndTime, noDisturbingEndTime);
        setupTitleText(v, R.string.df_heart_rate_measurement_frequency_title);
        return v;
    }

    @Override
    public void onClick(View view) {
        if (view == mBtnNoDisturbingStartTime) {
            showDlgTimePickerForStart();
        } else if (view == mBtnNoDisturbingEndTime) {
            showDlgTimePickerForEnd();
        }
    }

    /**
     * Value stored for each list position: position 0 gives 0, position 2 gives 120. A position
     * past the last entry would throw ArrayIndexOutOfBoundsException.
     */
    private int[] frequencies = {0, 60, 120, 180, 360};

    private ListView.OnItemClickListener mItemClickListener = new ListView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> p, View v, int pos, long id) {
            // Ignores a repeated tap that comes too soon after the previous one.
            if (MXWApp.isClickFast(v))
                return;

            // When the device is not ready nothing is saved, a message is shown and the dialog
            // stays open.
            if (!MXWApp.isDeviceReady()) {
                WarningUtil.showDFMessageOK(mActivity, 0, R.string.dlg_device_disconnectd_content);
                return;
            }

            // The position and its value are saved in preferences and passed to MXWApp before the
            // listener is called, so the listener runs after the new settings are in place.
            mSharedPref.setHeartRateMeasurementFrequencyIndex(pos);
            mSharedPref.setHeartRateMeasurementFrequency(frequencies[pos]);
            MXWApp.setHeartRateMeasurementFrequency(frequencies[pos]);

            mListener.onMeasurementFrequencyChanged();
            // Clears every visible check mark first, so only the clicked row ends up marked.
            hideAllCheck();

            View imageView = v.findViewById(R.id.img_measurement_frequency_check);
            anim(imageView);
        }

    };

    /**
     * Fades in the given check mark; making it visible and dismissing the dialog wait for
     * onAnimationEnd, so the user sees the new selection before the dialog closes.
     */
    private void anim(final View view) {
        Animation aniFadeOut = AnimationUtils.loadAnimation(mActivity, R.anim.alpha_fade_in);
        aniFadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                view.setVisibility(View.VISIBLE);
                getDialog().dismiss();
            }
        });
        view.startAnimation(aniFadeOut);
    }

    private void hideAllCheck() {
        // Hides the check mark on each row view currently laid out in the list.
        for (int i = 0; i < mListView.getChildCount(); i++) {
            // getChildAt covers only row views currently laid out, not rows scrolled out of view.
            View view = mListView.getChildAt(i);
            View imageView = view.findViewById(R.id.img_measurement_frequency_check);
            imageView.setVisibility(View.INVISIBLE);
        }
    }

    public interface OnMeasurementFrequencyChangedListener {
        public void onMeasurementFrequencyChanged();
    }

    /**
     * Supplies one row per label; getItem returns null, so only the count and the views are used.
     */
    public class MeasurementFrequencyListAdapter extends BaseAdapter {

        private LayoutInflater mLayoutInflater;

        public MeasurementFrequencyListAdapter() {
            mLayoutInflater = LayoutInflater.from(mActivity);
        }

        @Override
        public int getCount() {
            return mMeasurementFrequencyArray.length;
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            TextView text;

            // A new row stores its TextView as the view tag, so a recycled row reaches the label
            // without calling findViewById again.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.listitem_measurement_frequency, null);

                text = (TextView) convertView.findViewById(R.id.text_measurement_frequency);
                convertView.setTag(text);
            } else
                text = (TextView) convertView.getTag();

            text.setText(mMeasurementFrequencyArray[pos]);

            // Only sets the mark to visible; a row whose position differs from index keeps
            // whatever visibility its view already had.
            if (pos == index) {
                convertView.findViewById(R.id.img_measurement_frequency_check).setVisibility(View.VISIBLE);
            }

            return convertView;
        }
    }

    /**
     * Converts minutes since midnight to milliseconds with UtilTime, formats them with the HMa
     * format for the button label, and registers the click handler.
     */
    private void updateTime(Button btnTime, int time)
    {
        long millis = UtilTime.getMillisForIntTime(time);
        btnTime.setText(UtilLocale.dateToString(new Date(millis), UtilLocale.DateFmt.HMa));
        btnTime.setOnClickListener(this);
    }

    /**
     * Opens a time-only picker preset from the stored start, for example 1350 gives hour 22 and
     * minute 30. On the positive button the chosen hour and minute become minutes again, and the
     * label, field and preference are updated before the listener is told.
     */
    private void showDlgTimePickerForStart()
    {
        final DlgTimePicker dlg = new DlgTimePicker();
        dlg.showDatePicker(false);
        dlg.setTime(noDisturbingStartTime / 60, noDisturbingStartTime % 60)
                .setPositiveButton(null, new DlgTimePicker.btnHandler() {
                    public boolean onBtnHandler() {
                        int hour = dlg.getCurrentHour();
                        int minute = dlg.getCurrentMinute();

                        noDisturbingStartTime = hour * 60 + minute;
                        updateTime(mBtnNoDisturbingStartTime, noDisturbingStartTime);
                        SharedPrefWrapper.getInstance().setHrmMeasurementNoDisturbingStart(noDisturbingStartTime);
                        mListener.onMeasurementFrequencyChanged();

                        return true;
                    }
                });
        dlg.showHelper(mActivity);
    }

    /**
     * Same flow as the start picker but for the end time, writing noDisturbingEndTime and its own
     * preference.
     */
    private void showDlgTimePickerForEnd()
    {
        final DlgTimePicker dlg = new DlgTimePicker();
        dlg.showDatePicker(false);
        dlg.setTime(noDisturbingEndTime / 60, noDisturbingEndTime % 60)
                .setPositiveButton(null, new DlgTimePicker.btnHandler() {
                    public boolean onBtnHandler() {
                        int hour = dlg.getCurrentHour();
                        int minute = dlg.getCurrentMinute();

                        noDisturbingEndTime = hour * 60 + minute;
                        updateTime(mBtnNoDisturbingEndTime, noDisturbingEndTime);
                        SharedPrefWrapper.getInstance().setHrmMeasurementNoDisturbingEnd(noDisturbingEndTime);
                        mListener.onMeasurementFrequencyChanged();

                        return true;
                    }
                });
        dlg.showHelper(mActivity);
    }

    @Override
    public String getDialogTag() {
        // Fixed tag that identifies this dialog fragment.
        return "df_measurement_frequency";
    }
}
