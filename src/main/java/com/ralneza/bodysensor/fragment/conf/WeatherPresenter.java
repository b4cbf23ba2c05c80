/*
 * Manages the weather section of a settings screen: one weather toggle with a view shown in its
 * place while disabled, switched by enableWeatherOptionsUpdated. Enabling checks the toggle to
 * mWeatherDefaultEnable, which starts true and is read only at that moment, so
 * setWeatherDefaultEnable must come first. After that, user changes are forwarded to
 * WeatherPresenterListener.onToggleWeather.
 */
package com.ralneza.bodysensor.fragment.conf;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.ralneza.bodysensor.R;

public class WeatherPresenter {
	private WeatherPresenterListener mListener;
	
	private View mViewWeather;
	private ToggleButton mToggleWeather;
	
	private View mDisabledToggleWeather;
	
	private boolean mWeatherDefaultEnable;
	
	private CompoundButton.OnCheckedChangeListener mToggleWeatherSwitchListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton btn, boolean enable) {
			mListener.onToggleWeather(btn, enable);
		}
	};
	
	public WeatherPresenter(View view) {
		mViewWeather = view.findViewById(R.id.view_weather);
		mToggleWeather = (ToggleButton)view.findViewById(R.id.toggle_weather);
		
		mDisabledToggleWeather = view.findViewById(R.id.disable_toggle_weather);
		
		mWeatherDefaultEnable = true;
	}
	

	public void setVisibility(int v){
		mViewWeather.setVisibility(v);
	}
	
	public WeatherPresenter setListener(WeatherPresenterListener l) {
		mListener = l;
		return this;
	}
	
	public WeatherPresenter setWeatherDefaultEnable(boolean enable) {
		mWeatherDefaultEnable = enable;
		return this;
	}
	
	public void enableWeatherOptionsUpdated(boolean enable) {
		mViewWeather.setEnabled(enable);
		
		if(enable) {
			enableWeatherOptions();
		} else {
			disableWeatherOptions();
		}
	}
	
	private void enableWeatherOptions() {
		mDisabledToggleWeather.setVisibility(View.GONE);
		mToggleWeather.setVisibility(View.VISIBLE);
		// The default is applied before the listener is attached, so it is not reported when no
		// listener was attached yet.
		mToggleWeather.setChecked(mWeatherDefaultEnable);
		mToggleWeather.setOnCheckedChangeListener(mToggleWeatherSwitchListener);
		mToggleWeather.setClickable(true);
	}
	
	private void disableWeatherOptions() {
		mDisabledToggleWeather.setVisibility(View.VISIBLE);
		mToggleWeather.setVisibility(View.GONE);
		// The listener is cleared before unchecking so the forced off state is not forwarded.
		mToggleWeather.setOnCheckedChangeListener(null);
		mToggleWeather.setChecked(false);
		mToggleWeather.setClickable(false);
	}
}
