/*
 * Drives the heart rate section of a settings screen and forwards taps and toggle changes to a
 * HeartRateMonitorPresenterListener. The measurement frequency label and the no-disturb label are
 * filled from SharedPrefWrapper values, using string resources from the Context passed to
 * setContext. setContext must therefore come before updateMeasurementFrequency, or before
 * setMeasurementFrequencyVisibility(View.VISIBLE), which calls it. DBProgramData supplies the
 * target device MAC, which chooses the frequency string array.
 */
package com.ralneza.bodysensor.fragment.conf;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ralneza.bodysensor.MXWApp;
import com.ralneza.bodysensor.R;
import com.ralneza.bodysensor.SharedPrefWrapper;
import com.ralneza.bodysensor.data.DBProgramData;
import com.ralneza.bodysensor.util.UtilLocale;
import com.ralneza.bodysensor.util.UtilTime;

import java.util.Date;

public class HeartRateMonitorPresenter {
	private HeartRateMonitorPresenterListener mListener;
	/**
	 * Singleton program data, read only for the target device MAC in updateMeasurementFrequency.
	 */
	private DBProgramData mPD;
	private Context mContext;
	private View mViewHeartRate;
	private View mViewHeartRateZone;
	private View mViewHeartRateMeasurementFrequency;
	private View mViewHeartRateMeasurementFrequencyDivider;
	private TextView mTextViewHeartRateMeasurementFrequency;
	private TextView mTextViewHeartRateMeasurementFrequencyDisturb;
	private ToggleButton mToggleHeartRateScreenAutoOff;
	
	private CompoundButton.OnCheckedChangeListener mToggleHeartRateScreenAutoOffSwitchListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton btn, boolean enable) {
			mListener.onToggleHeartRateScreenAutoOff(btn, enable);
		}
	};
	
	private View.OnClickListener mViewHeartRateZoneClickedListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mListener.onClickHeartRateZone(v);
		}
	};
	
	private View.OnClickListener mViewHeartRateMeasurementFrequencyClickedListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mListener.onClickHeartRateMeasurementFrequency(v);
		}
	};
	
	/**
	 * Only the zone and frequency rows get click listeners here; the screen auto-off toggle gets
	 * its listener in updateScreenAutoOff. mContext stays unset until setContext.
	 */
	public HeartRateMonitorPresenter(View view) {
		mViewHeartRate = view.findViewById(R.id.category_heart_rate);
		mViewHeartRateZone = view.findViewById(R.id.view_heart_rate_zone);
		mViewHeartRateZone.setOnClickListener(mViewHeartRateZoneClickedListener);
		
		mViewHeartRateMeasurementFrequency = view.findViewById(R.id.view_heart_rate_measurement_frequency);
		mViewHeartRateMeasurementFrequencyDivider = view.findViewById(R.id.view_heart_rate_measurement_frequency_divider);
		mTextViewHeartRateMeasurementFrequency = (TextView)view.findViewById(R.id.text_heart_rate_measurement_frequency);
		mViewHeartRateMeasurementFrequency.setOnClickListener(mViewHeartRateMeasurementFrequencyClickedListener);
		mTextViewHeartRateMeasurementFrequencyDisturb = (TextView)view.findViewById(R.id.text_heart_rate_measurement_frequency_no_disturb);
		mToggleHeartRateScreenAutoOff = (ToggleButton)view.findViewById(R.id.toggle_heart_rate_screen_auto_off);
		mPD = DBProgramData.getInstance();
	}
	
	
	public HeartRateMonitorPresenter setContext(Context context) {
		mContext = context;
		return this;
	}

	/**
	 * On the first call the state is applied before the listener is attached, so setting it up
	 * reports nothing to the listener.
	 */
	public void updateScreenAutoOff(boolean enabledAutoOff) {
		mToggleHeartRateScreenAutoOff.setChecked(enabledAutoOff);
		mToggleHeartRateScreenAutoOff.setOnCheckedChangeListener(mToggleHeartRateScreenAutoOffSwitchListener);
	}
	
	public void updateMeasurementFrequency() {
		SharedPrefWrapper shared = SharedPrefWrapper.getInstance();
		
		// Stored index into whichever array is chosen below; for example, index 2 shows that
		// array's third string, and an index at or past the array length throws
		// ArrayIndexOutOfBoundsException.
		int hrMeasurementFreqIndex = shared.getHeartRateMeasurementFrequencyIndex();
		String[] measurementFrequencyStrings;
		
		// Devices for which MXWApp.isTimeBase returns true use the new_measurement_frequency
		// labels and all others use measurement_frequency, so the same stored index is read
		// against either array.
		if(MXWApp.isTimeBase(mPD.getTargetDeviceMac())){
			measurementFrequencyStrings = 
					mContext.getResources().getStringArray(R.array.new_measurement_frequency);
		}else{
			measurementFrequencyStrings = 
					mContext.getResources().getStringArray(R.array.measurement_frequency);	
		}
		
		mTextViewHeartRateMeasurementFrequency.setText(measurementFrequencyStrings[hrMeasurementFreqIndex]);
		// Also refreshes the no-disturb label, so every frequency refresh redraws the quiet-hours
		// range too.
		updateNoDisturbingTime();
	}
	
	private void updateNoDisturbingTime() {
		SharedPrefWrapper shared = SharedPrefWrapper.getInstance();
		
		// Passes the formatted stored start and end times, start first, as the two arguments of
		// the df_heart_rate_measurement_frequency_no_disturbing format string.
		mTextViewHeartRateMeasurementFrequencyDisturb.setText(
				mContext.getString(R.string.df_heart_rate_measurement_frequency_no_disturbing
						, noDisturbingTimeToString(shared.getHrmMeasurementNoDisturbingStart())
						, noDisturbingTimeToString(shared.getHrmMeasurementNoDisturbingEnd())
						)
				);
	}
	
	/**
	 * Converts the stored int time to milliseconds with UtilTime.getMillisForIntTime, then formats
	 * that instant with UtilLocale's HMa pattern.
	 */
	private String noDisturbingTimeToString(int time) {
		 long millsForTime = UtilTime.getMillisForIntTime(time);
		 return UtilLocale.dateToString(new Date(millsForTime), UtilLocale.DateFmt.HMa);
	}

	public void setVisibility(int v){
		mViewHeartRate.setVisibility(v);
	}
	
	public void setMeasurementFrequencyVisibility(int v){
		mViewHeartRateMeasurementFrequency.setVisibility(v);
		mViewHeartRateMeasurementFrequencyDivider.setVisibility(v);
		
		// Only a row being shown is refreshed, so hiding the row never touches mContext.
		if(v == View.VISIBLE) {
			updateMeasurementFrequency();
		}
	}
	
	public HeartRateMonitorPresenter setListener(HeartRateMonitorPresenterListener l) {
		mListener = l;
		return this;
	}
}
