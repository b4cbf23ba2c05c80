/*
 * Callbacks that a HeartRateMonitorPresenter forwards: a change of the screen auto-off toggle and
 * taps on the zone and frequency rows.
 */
package com.ralneza.bodysensor.fragment.conf;

import android.view.View;
import android.widget.CompoundButton;

public interface HeartRateMonitorPresenterListener {

	public void onToggleHeartRateScreenAutoOff(CompoundButton btn, boolean enable);
	public void onClickHeartRateZone(View v);
	public void onClickHeartRateMeasurementFrequency(View v);
}
