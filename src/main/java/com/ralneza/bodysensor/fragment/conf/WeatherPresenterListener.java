/*
 * Callback that a WeatherPresenter invokes when the weather toggle changes.
 */
package com.ralneza.bodysensor.fragment.conf;

import android.widget.CompoundButton;

public interface WeatherPresenterListener {
	public boolean onToggleWeather(CompoundButton btn, boolean enable);
}
