/*
 * Runs a live workout screen that counts moves, or, for the treadmill type, turns steps into
 * distance, and shows rate, heart rate and progress while a session runs. A click on the start
 * button records the start time, resets the counters and, through mHandler, calls start(), which
 * asks the tracker for current activity and heart rate data. Each update callback then feeds the
 * counters and posts the start message again 500 ms later, so reads repeat until the stop click
 * gathers the totals into a DFFitnessResult dialog. setFitnessType has to be called before the
 * view is created, since onCreateView reads it to choose move or step counting.
 */
package com.ralneza.bodysensor.dialogfragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralneza.bodysensor.MXWApp;
import com.ralneza.bodysensor.MainActivity;
import com.ralneza.bodysensor.R;
import com.ralneza.bodysensor.SharedPrefWrapper;
import com.ralneza.bodysensor.data.DBProgramData;
import com.ralneza.bodysensor.listener.OnFitnessUpdateListener;
import com.ralneza.bodysensor.ui.ViewWorkoutProgress;
import com.ralneza.bodysensor.ui.WarningUtil;
import com.ralneza.bodysensor.util.UtilCVT;
import com.ralneza.bodysensor.util.UtilFormula;
import com.ralneza.bodysensor.util.UtilTime;
import com.ixvanix.bluetooth.activitytracker.FitnessType;
import com.ixvanix.bluetooth.activitytracker.MGActivityTracker;
import com.ixvanix.bluetooth.activitytracker.MGActivityTrackerApi;
import com.ixvanix.bluetooth.activitytracker.UnitType;

import java.util.Date;

import timber.log.Timber;

public class DFFitness extends DFBaseFromBottom implements OnFitnessUpdateListener {

	public static final int MSG_BT_DEVICE_START_FITNESS = 1;
	public static final int MSG_BT_DEVICE_STOP_FITNESS = 2;

	/**
	 * 100 cm per metre times 1000 metres per km; accumulateStep divides the centimetre distance by
	 * it.
	 */
	private static final int CM_PER_KM = 100 * 1000;

	private MainActivity mActivity;
    private TextView mTxtVelocity;
    private TextView mTxtMoveCount;
    private TextView mTxtHrm;
    private LinearLayout ll_hrm;
    private ViewWorkoutProgress mWorkoutProgress;
    private TextView mTxtBtnStartStop;
    private ImageButton mImgBtnStartStop;
    private ImageView mImgFitnessType;

	private DBProgramData mPD;
	/**
	 * Running total that the result dialog shows as the count; it holds moves or steps depending
	 * on the mode.
	 */
	private int mCounts;
	private double mCalories;
	private String mDuration;
	private int mAvgHrm;
	private int mMaxHrm;
	/**
	 * True from a successful start() until stop(); every update callback returns early while it is
	 * false, which ends the read loop.
	 */
	private boolean mbStarted = false;
	private boolean mIsUnitMetric;
	private Date mStartDate;
	private FitnessType mFitnessType;
	/**
	 * Set in onCreateView and true only for TREADMILL, which routes updates through onStepUpdate
	 * instead of onMoveUpdate.
	 */
	private boolean mUsingStepNow;
	
	// for calculate move
	private static final int REPS = 20;
	/**
	 * -1 means no sample has arrived yet, so calculateMoveCount takes the next value as the
	 * baseline; resetMoveCount puts all three back to -1.
	 */
	private int mFirstMove = -1;
	private int mPreviousMove = -1;
	private int mMoveAccumulation = -1;

	// for distance of steps
	private double mdDistanceCM = -1.0;
	/**
	 * Step total for the calorie formula; only updateFitnessForStep sets it, so other fitness
	 * types keep the 0 from resetMoveCount.
	 */
	private int steps;
	
	// for heart rate
	private int hrmCount;
	private int hrmSum;
	private MGActivityTrackerApi mMaxwellBLE;

	/**
	 * START asks the tracker for data again and falls back to stop() when start() fails; STOP
	 * resets the button to its start state.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_BT_DEVICE_START_FITNESS:
				boolean started = start();
				if(!started)
					stop();
				break;
			case MSG_BT_DEVICE_STOP_FITNESS:
				stop();
				break;
			default:
				super.handleMessage(msg);
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater i, ViewGroup g, Bundle b) {
        mActivity = (MainActivity) getActivity();
        mPD = DBProgramData.getInstance();
        mMaxwellBLE = MGActivityTracker.getInstance(mActivity);
        mIsUnitMetric = SharedPrefWrapper.getInstance().getProfileUnit() == UnitType.METRIC;
        
        final MXWApp app = (MXWApp)mActivity.getApplication();
        // Registers this fragment for move, step and heart rate callbacks; onDestroyView clears
        // the registration again.
        app.setOnFitnessMoveListener(this);

		View v = i.inflate(R.layout.df_fitness, g);

        mWorkoutProgress = (ViewWorkoutProgress)v.findViewById(R.id.progress_workout);
        mImgFitnessType = (ImageView)v.findViewById(R.id.img_fitness_type);
        mTxtMoveCount = (TextView)v.findViewById(R.id.text_move_count);
        mTxtVelocity = (TextView)v.findViewById(R.id.text_velocity);
        mTxtHrm = (TextView)v.findViewById(R.id.text_hrm);
        ll_hrm = (LinearLayout)v.findViewById(R.id.ll_hrm);
        
        // The heart rate row shows only when the target device has the background heart rate
        // feature.
        if(MXWApp.hasBgMeasureHeartRateFeature(mPD.getTargetDeviceMac())){
        	ll_hrm.setVisibility(View.VISIBLE);
        }else{
        	ll_hrm.setVisibility(View.INVISIBLE); // keeps layout size
        }
        
        setVelocity(0);

        mTxtBtnStartStop = (TextView) v.findViewById(R.id.txtBtnStartStop);
        mImgBtnStartStop = (ImageButton) v.findViewById(R.id.imgBtnStartStop);
        mImgBtnStartStop.setOnClickListener(imgBtnStartStopOnClick);

        // fitness type
		if(mFitnessType != null) {
			mWorkoutProgress.setFitnessType(mFitnessType);

			mUsingStepNow = false;
			switch(mFitnessType) {
			case JUMPING_ROPE:
				mImgFitnessType.setImageResource(R.drawable.jumprope);
				mTxtVelocity.setVisibility(View.VISIBLE);
				break;
			case JUMPING_JACK:
				mImgFitnessType.setImageResource(R.drawable.jumpjack);
				mTxtVelocity.setVisibility(View.VISIBLE);
				break;
			case SIT_UP:
				mImgFitnessType.setImageResource(R.drawable.situp);
				mTxtVelocity.setVisibility(View.VISIBLE);
				break;
			case TREADMILL:
				mImgFitnessType.setImageResource(R.drawable.treadmill);
				mTxtVelocity.setVisibility(View.INVISIBLE);	// show but not visible
				// Treadmill sessions count steps and display distance instead of moves.
				mUsingStepNow = true;
				break;
			default:
				break;
			}
		}

        return v;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		// Ends the session through the handler, so callbacks arriving after it is handled return
		// early.
		mHandler.sendEmptyMessage(MSG_BT_DEVICE_STOP_FITNESS);

		// free listener
		((MXWApp)mActivity.getApplication()).setOnFitnessMoveListener(null);
		
		// The null guard makes a second release harmless.
		if(mWorkoutProgress != null) {
			mWorkoutProgress.releaseResource();
			mWorkoutProgress = null;
		}
	}
	
	@Override
	public String getDialogTag() {
		return "df_fitness";
	}
	
	public void setFitnessType(FitnessType t) {
		mFitnessType = t;
	}

	private void setVelocity(int mv) {
		// Example: 40 gives "40 " followed by the per-minute string.
		mTxtVelocity.setText(String.format("%d %s", mv, getString(R.string.velocity_per_min)));
	}
	
	private void resetMoveCount() {
		mFirstMove = -1;
		mPreviousMove = -1;
		mMoveAccumulation = -1;
		mTxtMoveCount.setText(String.valueOf(0));
		setVelocity(0);
		
		mCounts = 0;
		mDuration = "0";
		mCalories = 0D;
		mAvgHrm = 0;
		mMaxHrm = 0;
		hrmSum = hrmCount = 0;
		steps = 0;
	}
	
	private boolean start() {
		// A start during device sync fails, and the handler then calls stop().
		if(mActivity.isSyncing())
			return false;
		
		// Reads are requested only when the tracker is ready; otherwise a disconnected warning is
		// shown and the session stays stopped.
		if(mMaxwellBLE.isReady()) {
			// include start tracking when onMoveUpdate is callbacked. 
			mbStarted = true;
			// The answers come back through onMoveUpdate, onStepUpdate or onHrmUpdate, and each of
			// these schedules the next call to start().
			mMaxwellBLE.readCurrentHourlyActivityData();
			mMaxwellBLE.readCurrentHeartRateData();

			mImgBtnStartStop.setImageResource(R.drawable.fp_img_btn_stop_selector);
			mTxtBtnStartStop.setText(R.string.stop);
		}
		else {
			WarningUtil.showDFMessageOK(getActivity(), 0, R.string.dlg_device_disconnectd_content);
			mbStarted = false;
		}

		return mbStarted;
	}
	
	private void stop() {
		mbStarted = false;
		// Nothing to stop tracking

		mImgBtnStartStop.setImageResource(R.drawable.fp_img_btn_start_selector);
		mTxtBtnStartStop.setText(R.string.start);
	}
	
	private void accumulateMove(int move) {
		updateMoveCount(move);
		// mCounts mirrors the shown total, so the result dialog gets the same value.
		mCounts = mMoveAccumulation;
		mTxtMoveCount.setText(String.valueOf(mMoveAccumulation));
	}
	
	private double accumulateStep(int move) {
		updateMoveCount(move);
		
		// mCounts holds the accumulated step count of this session, which the shown distance also
		// uses.
		mCounts = mMoveAccumulation;
		// Stride is treated as centimetres: 1500 steps at 70 give 105000 cm, which is 1.05 km
		// after division by CM_PER_KM.
		mdDistanceCM = mMoveAccumulation * mPD.getPersonStride();
		
		// dive by 100,000 for converting cm to km
		double km = mdDistanceCM / CM_PER_KM;
		
		// Metric profiles see km, others see miles, both to two decimals.
		if(mIsUnitMetric)
			mTxtMoveCount.setText(String.format("%.2f", km));
		else
			mTxtMoveCount.setText(String.format("%.2f", UtilCVT.kmToMile(km)));
		
		return km;
	}

	private void updateMoveCount(int move) {
		calculateMoveCount(move);
		
		// velocity = average velocity from started tracking 
		float dur_in_sec = (System.currentTimeMillis() - mStartDate.getTime()) / 1000F;
		setVelocity((int)(mMoveAccumulation / dur_in_sec * 60));
		
		Timber.i("updateMoveCount > mMoveAccumulation = " + mMoveAccumulation);
	}
	
	/**
	 * The first sample after a reset becomes the baseline and the total starts at 0. A later value
	 * whose rise above the baseline is at or above the running total gives value minus baseline.
	 * A smaller value is treated as a counter restart, and only the rise since mPreviousMove is
	 * added. Example: first 100 gives 0, then 130 gives 30, then 10 (below 130) adds 10 for 40.
	 */
	private void calculateMoveCount(int move) {
		// firstly, record the first value. 初初进来，没得计算
		if(mFirstMove == -1) {
			mFirstMove = move;
			// mPreviousMove stays 0 until the first restart, so the value after a restart is added
			// in full.
			mPreviousMove = 0;
			mMoveAccumulation = 0;
			mdDistanceCM = 0;
		}
		else {
			// caculate 
			if(move - mFirstMove >= mMoveAccumulation) {
				// 累加数大于之前总累加数，取新数，反减first数
				mMoveAccumulation = move - mFirstMove;
			}
			else {
				//累加数小于之前累加数，重置 mPreviousMove，并累加
				if(move < mPreviousMove) {
					// After an earlier restart, a value below the last one seen again counts from
					// zero. Continuing the example, 15 after 10 adds 5 for a total of 45.
					mPreviousMove = 0;
				}
				
				mMoveAccumulation += (move - mPreviousMove);
				mPreviousMove = move;
			}
		}
	}
	
	@Override
	public void onMoveUpdate(int raw_data) {
		Timber.d("onMoveUpdate : " + raw_data);
		
		// Ignored when no session runs, so answers that arrive after stop leave the totals
		// unchanged.
		if(!mbStarted)
			return;

		// Move counting only; treadmill sessions are driven by onStepUpdate.
		if(!mUsingStepNow) {
			updateFitnessForMove(raw_data);
			
			// read the next data
			mHandler.removeMessages(MSG_BT_DEVICE_START_FITNESS);
			mHandler.sendEmptyMessageDelayed(MSG_BT_DEVICE_START_FITNESS, 500);
		}
	}

	@Override
	public void onStepUpdate(int raw_data) {
        Timber.d("onStepUpdate : " + raw_data);

        if (!mbStarted)
            return;

        if (mUsingStepNow) {
            updateFitnessForStep(raw_data);

            // read the next data
            mHandler.removeMessages(MSG_BT_DEVICE_START_FITNESS);
            mHandler.sendEmptyMessageDelayed(MSG_BT_DEVICE_START_FITNESS, 500);
        }
	}
		
	@Override
	public void onHrmUpdate(int raw_hrm) {
		Timber.d("onHrmUpdate : " + raw_hrm);
		
		if(!mbStarted)
			return;
		
		// Heart rate updates run in every mode and also keep the read loop going.
		updateFitnessForHrm(raw_hrm);
		
		// read the next data
		mHandler.removeMessages(MSG_BT_DEVICE_START_FITNESS);
		mHandler.sendEmptyMessageDelayed(MSG_BT_DEVICE_START_FITNESS, 500);
	}
	
	private void updateFitnessForStep(int move) {
        double km = accumulateStep(move);
        // Kept apart from mCounts for the calorie formula at stop.
        steps = mMoveAccumulation;
        // Progress takes whole units by truncation: 1.05 km gives 1, and the same distance in
        // miles gives 0.
        int value = mIsUnitMetric ? (int)km : (int)UtilCVT.kmToMile(km);
        mWorkoutProgress.setProgress(value);
	}

	private void updateFitnessForMove(int move) {
		// Example: a raw 60 becomes 30 counts before accumulation.
		move /= 2;	// times to counts
		accumulateMove(move);
		int value = mMoveAccumulation / REPS;
		mWorkoutProgress.setProgress(value);
	}
	
	private void updateFitnessForHrm(int hrm) {
		// Zero or negative readings stay out of the sum, the count and the maximum, and show "--".
		if(hrm > 0) {
			hrmSum += hrm;
			hrmCount++;
			
			if(hrm > mMaxHrm)
				mMaxHrm = hrm;

			mTxtHrm.setText(String.valueOf(hrm));
		}
		else
			mTxtHrm.setText("--");	// no update
	}

	private View.OnClickListener imgBtnStartStopOnClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// A repeat click that comes too fast is ignored.
			if (MXWApp.isClickFast(v)) {
	            return;
	        }
			
			if(mbStarted) {
				// Drops the pending read so start() does not run again after this click.
				mHandler.removeMessages(MSG_BT_DEVICE_START_FITNESS);
				mHandler.sendEmptyMessage(MSG_BT_DEVICE_STOP_FITNESS);

				// Integer average of positive readings: 80, 90 and 95 give 265 / 3 = 88; it is 0
				// when none arrived.
				mAvgHrm = hrmCount == 0 ? 0 : hrmSum / hrmCount;
				
				long dur_in_sec = (System.currentTimeMillis() - mStartDate.getTime()) / 1000;
                mDuration = UtilTime.humanTimeFormat(dur_in_sec);
				// Uses steps, which is nonzero only for treadmill sessions.
				mCalories = UtilFormula.calculateCalories(steps, mPD.getPersonStride(), mPD.getPersonWeight());
				
				DFFitnessResult dfFitnessResult = new DFFitnessResult();
				dfFitnessResult
					.seDBProgramData(mPD)
					.setCounts(mCounts)
					.setDuration(mDuration)
					.setCalories(mCalories)
					.setAvgHrm(mAvgHrm)
					.setMaxHrm(mMaxHrm)
					.showHelper(getActivity());
			}
			else {
				// The start time has to be set before the first update, because updateMoveCount
				// divides by the time since it.
				mStartDate = new Date();
				resetMoveCount();
                mWorkoutProgress.setProgress(0);
                mTxtHrm.setText("--");
				// The first read is delayed 200 ms, and the handler then calls start().
				mHandler.sendEmptyMessageDelayed(MSG_BT_DEVICE_START_FITNESS, 200);
			}
		}
	};
}
