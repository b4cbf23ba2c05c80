/*
 * Callbacks that a SmartKeyPresenter forwards. The result of onToggleSmartKey tells whether the
 * smart key options should be enabled, because the presenter passes it to
 * enableSmartKeyOptionsUpdated.
 */
package com.ralneza.bodysensor.fragment.conf;

import android.view.View;
import android.widget.CompoundButton;

public interface SmartKeyPresenterListener {
	public boolean onToggleSmartKey(CompoundButton btn, boolean enable);
	public void onClickLaunchCamera(View v);
	public void onClickLaunchVideo(View v);
	public void onClickCameraRemoteView(View v);
	public void onClickVideoRemoteView(View v);
	public void onClickFindPhoneView(View v);
	public boolean onToggleFindPhone(CompoundButton btn, boolean enable);
}
