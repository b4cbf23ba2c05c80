/*
 * Manages the smart key section of a settings screen: a master smart key toggle plus camera
 * launch, video launch and find phone controls, each paired with a view shown in its place while
 * it is disabled. enableSmartKeyUpdated decides whether the master toggle is usable. When it is,
 * the toggle starts at mSmartKeyDefaultEnable, and each later change goes to the listener's
 * onToggleSmartKey, whose boolean result enables or disables the options through
 * enableSmartKeyOptionsUpdated. The defaults set by setSmartKeyDefaultEnable and
 * setFinPhoneDefaultEnable are read only when enabling, so they must be set before
 * enableSmartKeyUpdated(true). Taps on the camera, video and find phone rows are forwarded from
 * construction on.
 */
package com.ralneza.bodysensor.fragment.conf;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.ralneza.bodysensor.R;

public class SmartKeyPresenter {
	private SmartKeyPresenterListener mListener;
	
	private View mViewSmartKey;
	private View mViewCameraRemote;
	private View mViewVideoRemote;
	private View mViewFindPhone;
	
	private ToggleButton mToggleSmartKey;
	private View mBtnLaunchCamera;
	private View mBtnLaunchVideo;
	private ToggleButton mToggleFindPhone;
	
	private View mDisabledToggleSmartKey;
	private View mDisabledBtnLaunchCamera;
	private View mDisabledBtnLaunchVideo;
	private View mDisabledToggleFindPhone;
	
	/**
	 * Checked states given to the smart key and find phone toggles when they are enabled; both
	 * start true in the constructor.
	 */
	private boolean mSmartKeyDefaultEnable;
	private boolean mFindPhoneDefaultEnable;
	
	private CompoundButton.OnCheckedChangeListener mToggleSmartKeySwitchListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton btn, boolean enable) {
			// The listener's answer, not the new checked state, decides whether the options are
			// shown; for example, returning false after switching on leaves the options disabled
			// while the toggle stays checked.
			boolean result = mListener.onToggleSmartKey(btn, enable);
			enableSmartKeyOptionsUpdated(result);
		}
	};
	
	private View.OnClickListener mBtnLaunchCameraClickedListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mListener.onClickLaunchCamera(v);
		}
	};
	
	private View.OnClickListener mBtnLaunchVideoClickedListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mListener.onClickLaunchVideo(v);
		}
	};
	
private View.OnClickListener mViewCameraRemoteClickedListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			mListener.onClickCameraRemoteView(v);
		}
	};
	
	private View.OnClickListener mViewVideoRemoteClickedListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mListener.onClickVideoRemoteView(v);
		}
	};
	
	private View.OnClickListener mViewFindPhoneClickedListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mListener.onClickFindPhoneView(v);
		}
	};
	
	private CompoundButton.OnCheckedChangeListener mFindPhoneSwitchListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton btn, boolean enable) {
			mListener.onToggleFindPhone(btn, enable);
		}
	};
	
	public SmartKeyPresenter(View view) {
		mViewSmartKey = view.findViewById(R.id.view_smart_key);
		mViewCameraRemote = view.findViewById(R.id.view_camera_remote);
		mViewVideoRemote = view.findViewById(R.id.view_video_remote);
		mViewFindPhone = view.findViewById(R.id.view_find_phone);
		
		mToggleSmartKey = (ToggleButton)view.findViewById(R.id.toggle_smart_key);
		mBtnLaunchCamera = view.findViewById(R.id.btn_launch_camera);
		mBtnLaunchVideo = view.findViewById(R.id.btn_launch_video);
		mToggleFindPhone = (ToggleButton)view.findViewById(R.id.toggle_find_phone);
		
		mDisabledToggleSmartKey = view.findViewById(R.id.disable_toggle_smart_key);
		mDisabledBtnLaunchCamera = view.findViewById(R.id.disable_btn_launch_camera);
		mDisabledBtnLaunchVideo = view.findViewById(R.id.disable_btn_launch_video);
		mDisabledToggleFindPhone = view.findViewById(R.id.disable_toggle_find_phone);
		
		mViewCameraRemote.setOnClickListener(mViewCameraRemoteClickedListener);
		mViewVideoRemote.setOnClickListener(mViewVideoRemoteClickedListener);
		mViewFindPhone.setOnClickListener(mViewFindPhoneClickedListener);
		
		mSmartKeyDefaultEnable = true;
		mFindPhoneDefaultEnable = true;
	}
	

	public void setVisibility(int v){
		mViewSmartKey.setVisibility(v);
	}
	
	public SmartKeyPresenter setListener(SmartKeyPresenterListener l) {
		mListener = l;
		return this;
	}
	
	public SmartKeyPresenter setSmartKeyDefaultEnable(boolean enable) {
		mSmartKeyDefaultEnable = enable;
		return this;
	}
	
	public SmartKeyPresenter setFinPhoneDefaultEnable(boolean enable) {
		mFindPhoneDefaultEnable = enable;
		return this;
	}
	
	public void enableSmartKeyUpdated(boolean enable) {
		mToggleSmartKey.setClickable(enable);
		
		if(enable) {
			mDisabledToggleSmartKey.setVisibility(View.GONE);
			mToggleSmartKey.setVisibility(View.VISIBLE);
			
			// The state is set before the listener is attached, so when no listener is attached
			// yet the default does not reach onToggleSmartKey; the options then follow the default
			// directly.
			mToggleSmartKey.setChecked(mSmartKeyDefaultEnable);
			mToggleSmartKey.setOnCheckedChangeListener(mToggleSmartKeySwitchListener);
			enableSmartKeyOptionsUpdated(mSmartKeyDefaultEnable);
		} else {
			mDisabledToggleSmartKey.setVisibility(View.VISIBLE);
			mToggleSmartKey.setVisibility(View.GONE);
			
			// Removing the listener first keeps the forced uncheck below from being reported as a
			// user choice.
			mToggleSmartKey.setOnCheckedChangeListener(null);
			mToggleSmartKey.setChecked(false);
			enableSmartKeyOptionsUpdated(false);
		}
	}
	
	/**
	 * Shared by the toggle callback and enableSmartKeyUpdated; it also sets the enabled state of
	 * the whole section view.
	 */
	public void enableSmartKeyOptionsUpdated(boolean enable) {
		mViewSmartKey.setEnabled(enable);
		
		if(enable) {
			enableSmartKeyOptions();
		} else {
			disableSmartKeyOptions();
		}
	}
	
	private void enableSmartKeyOptions() {
		mDisabledBtnLaunchCamera.setVisibility(View.GONE);
		mBtnLaunchCamera.setVisibility(View.VISIBLE);
		// Button click listeners exist only while the options are enabled and are removed in
		// disableSmartKeyOptions, so hidden buttons forward nothing.
		mBtnLaunchCamera.setOnClickListener(mBtnLaunchCameraClickedListener);
		
		mDisabledBtnLaunchVideo.setVisibility(View.GONE);
		mBtnLaunchVideo.setVisibility(View.VISIBLE);
		mBtnLaunchVideo.setOnClickListener(mBtnLaunchVideoClickedListener);
		
		mDisabledToggleFindPhone.setVisibility(View.GONE);
		mToggleFindPhone.setVisibility(View.VISIBLE);
		// As with the smart key toggle, the default is applied before the listener is attached.
		mToggleFindPhone.setChecked(mFindPhoneDefaultEnable);
		mToggleFindPhone.setOnCheckedChangeListener(mFindPhoneSwitchListener);
		mToggleFindPhone.setClickable(true);
	}
	
	private void disableSmartKeyOptions() {
		mDisabledBtnLaunchCamera.setVisibility(View.VISIBLE);
		mBtnLaunchCamera.setVisibility(View.GONE);
		mBtnLaunchCamera.setOnClickListener(null);
		
		mDisabledBtnLaunchVideo.setVisibility(View.VISIBLE);
		mBtnLaunchVideo.setVisibility(View.GONE);
		mBtnLaunchVideo.setOnClickListener(null);
		
		mDisabledToggleFindPhone.setVisibility(View.VISIBLE);
		mToggleFindPhone.setVisibility(View.GONE);
		mToggleFindPhone.setOnCheckedChangeListener(null);
		// The toggle is unchecked after its listener is cleared, so onToggleFindPhone is not
		// called for this change.
		mToggleFindPhone.setChecked(false);
		mToggleFindPhone.setClickable(false);
	}
}
