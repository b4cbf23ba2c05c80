/*
 * Adds weather upload to the MGActivityTrackerImpl3A4Bv1 behaviour: a list of daily forecasts is
 * written to the tracker one day index at a time, one command per day.
 */
package com.ixvanix.bluetooth.activitytracker;

import com.ixvanix.bluetooth.command.weather.SetWeatherDataCommand;
import com.ixvanix.bluetooth.weather.WeatherSimpleData;

import java.util.List;

/**
 * 
 * Type A101 has weather feature.
 *
 */
public class MGActivityTrackerImplA101 extends MGActivityTrackerImpl3A4Bv1 {
	
	public MGActivityTrackerImplA101(MGActivityTracker activityTracker) {
		super(activityTracker);
		
		hasWeatherFeature = true;
	}
	
	@Override
	public boolean setWeatherDataList(List<WeatherSimpleData> weatherDataList) {
		// Fewer than eight entries sends nothing, and entries past index 7 are ignored, so a
		// ten-day list sends days 0 to 7.
		if (weatherDataList.size() < 8) {
			return false;
		}
		
		// Stops at the first failed day; days already written are not rolled back.
		for (int i = 0; i < 8; i++) {
			boolean isSuccess = this.setWeatherData(weatherDataList.get(i), i);
			if (!isSuccess) {
				return false;
			}
		}
		
    	return true;
    }
    
    private boolean setWeatherData(WeatherSimpleData weatherData, int dayIndex) {
    	SetWeatherDataCommand setWeatherDataCommand = new SetWeatherDataCommand(mActivityTracker, dayIndex, 
    			weatherData.temperatureUnitType, weatherData.getMaxTemp(), weatherData.getMinTemp(),
    			weatherData.getCurTemp(), weatherData.getHumidity(), weatherData.getWeatherIconId());
    	boolean succss = setWeatherDataCommand.writeWithResponse();
    	return succss;
    }

}
