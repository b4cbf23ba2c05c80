/*
 * Adds hour-by-hour history sync and an eight-day weather upload to the MGActivityTrackerImplA100
 * behaviour. hourlySyncFrom walks the hours from the one containing fromDate up to now. For each
 * hour it syncs a record type only while that hour lies inside the type's window, measured from
 * the start of today. It then reports progress and saves the hour as the last hourly sync date.
 * Minute steps are fetched per slot by pairing a set command with a read command.
 */
package com.ixvanix.bluetooth.activitytracker;

import com.ixvanix.bluetooth.command.activity_tracker.ReadMinutesBaseStepCommand;
import com.ixvanix.bluetooth.command.activity_tracker.SetMinutesBaseStepDateCommand;
import com.ixvanix.bluetooth.command.weather.SetWeatherDataCommand;
import com.ixvanix.bluetooth.util.UtilLog;
import com.ixvanix.bluetooth.util.UtilTime;
import com.ixvanix.bluetooth.weather.WeatherSimpleData;

import java.util.Date;
import java.util.List;

/**
 * 
 * Type A200 has hourly sync.
 *
 */
public class MGActivityTrackerImplA200 extends MGActivityTrackerImplA100 {
	
	public MGActivityTrackerImplA200(MGActivityTracker activityTracker) {
		super(activityTracker);
		
		hasWeatherFeature = true;
	}
	
	
	@Override
	protected boolean hourlySyncFrom(Date fromDate, Date today) {
		// Windows are measured from the start of today's day, not from now, so each window is
		// anchored at midnight.
		Date startOfHour = UtilTime.getBeginningOfAnHour(fromDate);
		Date dateToday = UtilTime.getBeginningOfADay(today);
		
		// Includes the current, partial hour: with today at 15:30 the last pass handles 15:00.
		for (Date date = startOfHour; today.after(date); date = UtilTime.addHours(date, 1)) {
			
			UtilLog.d(String.format("hourly sync date: %s", date));
			
			// activity records: within 7 days
			if (UtilTime.getTimeDifferenceInSeconds(dateToday, date) <= 604800L
					&& !syncHourlyActivityRecordWithDate(date)) {
				UtilLog.d("[Bear] syncHourlyActivityRecordWithDate fail");
				return false; 
			}
			
			// move records: within 3 days
			if (UtilTime.getTimeDifferenceInSeconds(dateToday, date) <= 259200L
					&& !syncHourlyMoveWithDate(date)) {
				UtilLog.d("[Bear] syncHourlyMoveWithDate fail");
				return false; 
			}
			
			// heart rate and minute steps: within 2 days
			if (UtilTime.getTimeDifferenceInSeconds(dateToday, date) <= 172800L)	{
				if (!syncHeartRateRecordWithDate(date)) {
					UtilLog.d("[Bear] syncHeartRateRecordWithDate fail");
					return false;
				} else if (!syncMinutesBaseStepRecordWithDate(date)){
                    UtilLog.d("[Bear] syncMinutesBaseStepRecordWithDate fail");
					return false;
				}


            }

			// Reached only when every applicable record type succeeded; an hour outside all
			// windows still counts as done, and a failure leaves the saved date at the last
			// completed hour.
			mActivityTracker.notifyProgressUpdated(++mTaskProgress, mTotalSyncTaskCount);
			MGActivityTrackerDBDelegate delegate = mActivityTracker.getDelegate();
			delegate.updateLastHourlySyncDate(mActivityTracker.getTargetAddress(), date);
		}
		
		return true;
	}

    protected boolean syncMinutesBaseStepRecordWithDate(Date date) {
        // Each slot index gets a set and then a read for the same date; the first failure of
        // either skips the remaining slots.
        for (int i = 0; i < MinuteRecordConstant.SLOTS_LENGTH; i++) {
            if (!setMinuteStepDate(date, i)) {
                return false;
            }
            if (!readMinuteStep(date, i)) {
                return false;
            }
        }
        return true;
    }

    private boolean setMinuteStepDate(Date date, int hourIndex) {
        SetMinutesBaseStepDateCommand setMinutesBaseStepDateCommand = new SetMinutesBaseStepDateCommand(mActivityTracker, date, hourIndex);
        boolean success = setMinutesBaseStepDateCommand.writeWithResponse();

        return success;
    }

    private boolean readMinuteStep(Date date, int hourIndex) {
        ReadMinutesBaseStepCommand readMinutesBaseStepCommand = new ReadMinutesBaseStepCommand(mActivityTracker, date, hourIndex);
        boolean success = readMinutesBaseStepCommand.read();

        return success;
    }


    /**
     * Same rule as in A101: fewer than eight entries sends nothing, entries past index 7 are
     * ignored, and the first failed day stops the rest.
     */
    @Override
	public boolean setWeatherDataList(List<WeatherSimpleData> weatherDataList) {
		if (weatherDataList.size() < 8) {
			return false;
		}
		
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
