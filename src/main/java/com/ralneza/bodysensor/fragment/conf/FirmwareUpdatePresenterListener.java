/*
 * Callbacks that a FirmwareUpdatePresenter forwards: a tap on the update row and a change of
 * update mode.
 */
package com.ralneza.bodysensor.fragment.conf;

import android.view.View;
import android.widget.RadioGroup;

public interface FirmwareUpdatePresenterListener {
		
	public void onClickFirmwareUpdate(View v);
	public void onCheckedChangedFirmwareUpdateMode(RadioGroup group, int checkedID, int index);
}
