/*
 * Binds the firmware update row of a settings screen. It finds the row, its divider, a version
 * label and a mode radio group inside a given root view, then forwards row taps and radio changes
 * to a FirmwareUpdatePresenterListener. The setters return the presenter so calls can chain, for
 * example setListener(l).setFirmwareVersion(v).setFirmwareUpdateMode(0). Setting the mode checks a
 * radio button, which runs the same change callback that a user tap does.
 */
package com.ralneza.bodysensor.fragment.conf;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ralneza.bodysensor.R;

public class FirmwareUpdatePresenter {
	/**
	 * Receives the forwarded events; it is null until setListener is called.
	 */
	private FirmwareUpdatePresenterListener mListener;
	
	private View mViewFirmwareUpdate;
	private View mViewFirmwareUpdateDivider;
	private TextView mTextViewFirmwareVersion;
	private RadioGroup mRadioFirmwareUpdateMode;
	
	private View.OnClickListener mViewFirmwareUpdateClickedListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mListener.onClickFirmwareUpdate(v);
		}
	};
	
	private RadioGroup.OnCheckedChangeListener mFirmwareUpdateModeCheckListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedID) {
			// Turns the checked button's id into its position among the group's children, so the
			// listener gets both the id and that index.
			int index = group.indexOfChild(group.findViewById(checkedID));
			
			// setFirmwareUpdateMode also fires this callback, which can run before
			// any listener is set.
			if(mListener != null) {
				mListener.onCheckedChangedFirmwareUpdateMode(group, checkedID, index);
			}
		}
	};
	
	public FirmwareUpdatePresenter(View view) {
		mViewFirmwareUpdate = view.findViewById(R.id.view_firmware_update);
		mViewFirmwareUpdateDivider=view.findViewById(R.id.view_firmware_update_divider);
		mTextViewFirmwareVersion = (TextView)view.findViewById(R.id.text_firmware_version);
		mRadioFirmwareUpdateMode = (RadioGroup)view.findViewById(R.id.radio_firmware_update_remind_mode);
		
		mViewFirmwareUpdate.setOnClickListener(mViewFirmwareUpdateClickedListener);
		mRadioFirmwareUpdateMode.setOnCheckedChangeListener(mFirmwareUpdateModeCheckListener);
	}
	

	/**
	 * Applies one visibility value, such as View.GONE, to both the row and its divider so they
	 * show or hide together.
	 */
	public void setVisibility(int v){
		mViewFirmwareUpdate.setVisibility(v);
		mViewFirmwareUpdateDivider.setVisibility(v);
	}
	
	public FirmwareUpdatePresenter setListener(FirmwareUpdatePresenterListener l) {
		mListener = l;
		return this;
	}
	
	public FirmwareUpdatePresenter setFirmwareVersion(String firmwareVer){
		mTextViewFirmwareVersion.setText(firmwareVer);
		return this;
	}
	
	/**
	 * Checking the button fires the change callback once, so setting the mode also notifies the
	 * listener if one is set (RadioGroup.check would fire it twice).
	 */
	public FirmwareUpdatePresenter setFirmwareUpdateMode(int mode){
		((RadioButton)mRadioFirmwareUpdateMode.findViewById(getResIdWithFirmwareUpdateMode(mode))).setChecked(true);
		return this;
	}
	
	// mode 0 selects automatic update, any other value manual update
	private int getResIdWithFirmwareUpdateMode(int mode){
		if(mode == 0) {
			return R.id.rbtn_firmware_update_mode_auto;
		}
		return R.id.rbtn_firmware_update_mode_manual;
	}
}
