/*
 * Shows a finished workout's count, duration, calories and heart rate figures in a dialog. The
 * caller fills the values through chained setters that each return this, then shows the dialog.
 * onCreateView finds the views and calls updateView once, so the values have to be set before the
 * view is created. seDBProgramData is needed too, because updateView asks it for the target device
 * to decide whether the heart rate rows appear.
 */
package com.ralneza.bodysensor.dialogfragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralneza.bodysensor.MXWApp;
import com.ralneza.bodysensor.R;
import com.ralneza.bodysensor.data.DBProgramData;

public class DFFitnessResult extends DFBaseFromRight {

	public static final String TAG = "df_fitness_result";

    /**
     * Supplies the target device address for the heart rate check; it is set only through
     * seDBProgramData.
     */
    private DBProgramData mPD;
    private View mViewBodyAvgHrm;
    private View mViewTitleAvgHrm;
    private View mViewBodyMaxHrm;
    private View mViewTitleMaxHrm;
    private ImageButton mImgBtnBack;
    private TextView mTxtCounts;
    private TextView mTxtDuration;
    private TextView mTxtCalories;
    private TextView mTxtAvgHrm;
    private TextView mTxtMaxHrm;
    
    /**
     * Display values that updateView copies into the text views.
     */
    private int mCounts;
    private String mDuration;
    private double mCalories;
    private int mAvgHrm;
    private int mMaxHrm;

	@Override
	public View onCreateView(LayoutInflater i, ViewGroup g, Bundle b) {
        View v = i.inflate(R.layout.df_fitness_result, g);
        
        mTxtCounts = (TextView)v.findViewById(R.id.text_counts);
        mTxtDuration = (TextView)v.findViewById(R.id.text_duration);
        mTxtCalories = (TextView)v.findViewById(R.id.text_calories);
        mTxtAvgHrm = (TextView)v.findViewById(R.id.text_avg_hrm);
        mTxtMaxHrm = (TextView)v.findViewById(R.id.text_max_hrm);
        mViewTitleAvgHrm = v.findViewById(R.id.view_title_avg_hrm);
        mViewBodyAvgHrm = v.findViewById(R.id.view_body_avg_hrm);
        mViewTitleMaxHrm = v.findViewById(R.id.view_title_max_hrm);
        mViewBodyMaxHrm = v.findViewById(R.id.view_body_max_hrm);
        
        mImgBtnBack = (ImageButton) v.findViewById(R.id.imgBtnBack);
        mImgBtnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The back button closes this dialog.
				getDialog().dismiss();
			}
        	
        });

        updateView();

        return v;
	}

	public void updateView() {
		mTxtCounts.setText(String.valueOf(mCounts));
		mTxtDuration.setText(mDuration);
		// Shown as Java's default double text, so 12.5 reads "12.5".
		mTxtCalories.setText(String.valueOf(mCalories));
		mTxtAvgHrm.setText(String.valueOf(mAvgHrm));
		mTxtMaxHrm.setText(String.valueOf(mMaxHrm));

        // The heart rate titles and bodies appear only when the target device measures heart rate
        // in the background.
        if(MXWApp.hasBgMeasureHeartRateFeature(mPD.getTargetDeviceMac())){
        	mViewTitleAvgHrm.setVisibility(View.VISIBLE);
    		mViewBodyAvgHrm.setVisibility(View.VISIBLE);
        	mViewTitleMaxHrm.setVisibility(View.VISIBLE);
    		mViewBodyMaxHrm.setVisibility(View.VISIBLE);
        }else{
        	mViewTitleAvgHrm.setVisibility(View.INVISIBLE); // keeps layout size
        	mViewBodyAvgHrm.setVisibility(View.INVISIBLE);
        	mViewTitleMaxHrm.setVisibility(View.INVISIBLE);
        	mViewBodyMaxHrm.setVisibility(View.INVISIBLE);
        }
	}
	
	@Override
	public String getDialogTag() {
		return TAG;
	}
	
	/**
	 * Each setter stores one value and returns this for chaining; none of them refreshes views
	 * that already exist.
	 */
	public DFFitnessResult seDBProgramData(DBProgramData pd) {
		mPD = pd;
		return this;
	}
	
	public DFFitnessResult setCounts(int n) {
		mCounts = n;
		return this;
	}
	
	public DFFitnessResult setDuration(String s) {
		mDuration = s;
		return this;
	}
	
	public DFFitnessResult setCalories(double n) {
		mCalories = n;
		return this;
	}

	public DFFitnessResult setAvgHrm(int n) {
		mAvgHrm = n;
		return this;
	}

	public DFFitnessResult setMaxHrm(int n) {
		mMaxHrm = n;
		return this;
	}

}
