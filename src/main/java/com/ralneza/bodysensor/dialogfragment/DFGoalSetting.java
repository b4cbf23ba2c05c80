/*
 * Edits the daily step goal, either as its own dialog or as a step inside FContainerFirst when
 * setFCFirst was called before the view is created. The text field starts with the stored goal and
 * caps typed values at 100000. checkData refuses an empty or zero value. saveData stores the goal,
 * sets the goal type to steps, sends it to the device when one is ready, notifies an
 * OnGoalChangedListener and moves the container on. In container mode the cancel button is hidden
 * and the dialog is not dismissed after OK.
 */
package com.ralneza.bodysensor.dialogfragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ralneza.bodysensor.BleDeviceModel;
import com.ralneza.bodysensor.MXWApp;
import com.ralneza.bodysensor.R;
import com.ralneza.bodysensor.SharedPrefWrapper;
import com.ralneza.bodysensor.data.DBProgramData;
import com.ralneza.bodysensor.fragment.FContainerFirst;
import com.ralneza.bodysensor.ui.ViewLinearLayout;
import com.ralneza.bodysensor.ui.WarningUtil;
import com.ixvanix.bluetooth.activitytracker.GoalType;

public class DFGoalSetting extends DFBaseFromRight implements View.OnClickListener {

	/**
	 * Called after saveData stores a new goal.
	 */
	public interface OnGoalChangedListener {
		public void onGoalChanged();
	}
	
	/**
	 * Highest goal the text watcher lets stand.
	 */
	private static final int HIGH_BOUND_DAILY_GOAL = 100 * 1000;
	
	/**
	 * Set through setFCFirst; when non-null, the view is built for embedding and saveData advances
	 * the container.
	 */
	private FContainerFirst mFCFirst = null;
	private OnGoalChangedListener mListener;

    private DBProgramData mPD;
    private EditText mEditDailyGoal;
    private ViewLinearLayout mGoalLayout;

	private SharedPrefWrapper mSharedPref;

	public void setOnGoalChangedListener(OnGoalChangedListener l) {
		mListener = l;
	}

	@Override
    public void saveData() {
    	String s = getGoalString();
    	// An empty field counts as 0.
    	int goal = s.length() > 0 ? Integer.parseInt(s) : 0;
    	
    	mPD.setPersonGoal(goal);
        mSharedPref.setDeviceGoalType(GoalType.STEP);
        // The goal reaches the device only when one is ready; otherwise only the stored value
        // changes.
        if (MXWApp.isDeviceReady())
            BleDeviceModel.getInstance().setDailyGoal();

		if(mListener != null)
			mListener.onGoalChanged();
		
		// call next step
		if(mFCFirst != null)
			mFCFirst.nextStep();
    }

	@Override
	public boolean checkData() {
    	String s = getGoalString();
    	int goal = s.length() > 0 ? Integer.parseInt(s) : 0;
    	
    	// Empty, zero or negative values are refused with a warning.
    	if(goal <= 0) {
	        WarningUtil.showDFMessageOK(getActivity(), 0, R.string.goal_error_no_value);
    		return false;
    	}
    	
		return true;
	}

	@Override
	public View onCreateView(LayoutInflater i, ViewGroup g, Bundle b) {
		View v;
		
		// set content by DFGoalSetting or FContainerFirst
		if(mFCFirst == null) {
			v = i.inflate(R.layout.df_goal_setting, g);
		}
		else {
			v = i.inflate(R.layout.df_goal_setting, null);
		}

		mSharedPref = SharedPrefWrapper.getInstance();
        mPD = DBProgramData.getInstance();

        mGoalLayout = (ViewLinearLayout)v.findViewById(R.id.goal_layout);
        mGoalLayout.setHideInputNonEditing(true, this);

        mEditDailyGoal = (EditText)v.findViewById(R.id.edit_daily_goal);
        int goal = mPD.getPersonGoal();
        mEditDailyGoal.setText(String.valueOf(goal));

        setupTitleText(v, R.string.profile_daily_goal);
        setupButtons(v);

        // dismiss when ok or cancel
        mDismissAfterOKCancel = mFCFirst == null;
        
        // if FContainerFirst, hide left button (cancel)
        if(mFCFirst != null) {
        	hideButtonCancel();
        }

        // Puts the cursor after the loaded goal.
        mEditDailyGoal.setSelection(mEditDailyGoal.getText().toString().length());
        mEditDailyGoal.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
		    	String s_goal = getGoalString();
		    	int goal = s_goal.length() > 0 ? Integer.parseInt(s_goal) : 0;
		    	
		    	// Example: typing 150000 resets the text to 100000, moves the cursor to the end
		    	// and shows the limit message. The setText call fires this watcher again, but
		    	// 100000 is not above the bound, so it stops there.
		    	if(goal > HIGH_BOUND_DAILY_GOAL) {
		    		mEditDailyGoal.setText(String.valueOf(HIGH_BOUND_DAILY_GOAL));
		    		mEditDailyGoal.setSelection(mEditDailyGoal.getText().toString().length());

		            WarningUtil.showDFMessageOK(getActivity(), null, 
		            		String.format(getString(R.string.goal_error_high_bound), HIGH_BOUND_DAILY_GOAL));
		    	}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
        
        return v;
	}
	
	private String getGoalString() {
		return mEditDailyGoal.getText().toString();
	}

	@Override
	public String getDialogTag() {
		return "df_goal_setting";
	}
	
	public void setFCFirst(FContainerFirst fc) {
		mFCFirst = fc;
	}

	@Override
	public void onClick(View v) {
		// Only filters fast repeat clicks; no other click handling follows.
		if (MXWApp.isClickFast(v)) {
            return;
        }
		
	}
}
