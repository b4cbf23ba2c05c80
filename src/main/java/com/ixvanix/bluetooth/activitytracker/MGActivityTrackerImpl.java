/*
 * Drives an activity tracker over Bluetooth by building one command object per request against the
 * shared tracker and running its write or read, usually a date or index write followed by a read.
 * init clears an overloaded device or sets the clock and notifications. sync pulls hourly records,
 * then daily records, then sleep durations for supported models. It keeps mTaskProgress and
 * mTotalSyncTaskCount for progress reports and stores each finished hour or day through the
 * delegate so the next sync resumes there. Subclasses can override the empty hooks such as
 * updateDeviceTime and syncExercise.
 */
package com.ixvanix.bluetooth.activitytracker;

import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.activitytracker.type.GenderType;
import com.ixvanix.bluetooth.command.AlertLevel;
import com.ixvanix.bluetooth.command.activity_tracker.EarliestDateCommand;
import com.ixvanix.bluetooth.command.activity_tracker.ReadActivityPortionCommand;
import com.ixvanix.bluetooth.command.activity_tracker.ReadDailyEnergyCommand;
import com.ixvanix.bluetooth.command.activity_tracker.ReadHourlyEnergyCommand;
import com.ixvanix.bluetooth.command.activity_tracker.ReadHourlyMoveCommand;
import com.ixvanix.bluetooth.command.activity_tracker.ReadSleepDurationCommand;
import com.ixvanix.bluetooth.command.activity_tracker.SetActivityPortionCommand;
import com.ixvanix.bluetooth.command.activity_tracker.SetDailyEnergyDateCommand;
import com.ixvanix.bluetooth.command.activity_tracker.SetHourlyEnergyDateCommand;
import com.ixvanix.bluetooth.command.activity_tracker.SetHourlyMoveDateCommand;
import com.ixvanix.bluetooth.command.activity_tracker.SetSleepDurationIndexCommand;
import com.ixvanix.bluetooth.command.advertising.AdvertsingAdditionalDataCommand;
import com.ixvanix.bluetooth.command.ancs.DisableAncsCommand;
import com.ixvanix.bluetooth.command.fota.ReadFirmwareStatusCommand;
import com.ixvanix.bluetooth.command.fota.SetFirmwareStatusCommand;
import com.ixvanix.bluetooth.command.gomore.config.SetGoMoreCheckSumCommand;
import com.ixvanix.bluetooth.command.gomore.config.SetGoMoreSecretKeyCommand;
import com.ixvanix.bluetooth.command.gomore.sport.ReadGoMoreEnableCommand;
import com.ixvanix.bluetooth.command.gomore.sport.SetGoMoreEnableCommand;
import com.ixvanix.bluetooth.command.gomore.sport.SetGoMoreLestSportConfigCommand;
import com.ixvanix.bluetooth.command.gomore.sport.data.GoMoreLastSport;
import com.ixvanix.bluetooth.command.hrm.ReadCurrentHeartRateCommand;
import com.ixvanix.bluetooth.command.hrm.SetCurrentHeartRateCommand;
import com.ixvanix.bluetooth.command.hrm.SetHeartRateMeasurementFrequencyCommand;
import com.ixvanix.bluetooth.command.hrm.SetHrmScreenModeCommand;
import com.ixvanix.bluetooth.command.hrv.BioNotificationCommand;
import com.ixvanix.bluetooth.command.hrv.ReadBioBpDataCommand;
import com.ixvanix.bluetooth.command.hrv.ReadBioHrvDataCommand;
import com.ixvanix.bluetooth.command.hrv.SetBioBpDataCommand;
import com.ixvanix.bluetooth.command.hrv.SetBioHrvDataCommand;
import com.ixvanix.bluetooth.command.immediate_alert.ImmediateAlertLevelCommand;
import com.ixvanix.bluetooth.command.link_loss.LinkLossAlertLevelCommand;
import com.ixvanix.bluetooth.command.notification.SendNotificationTextCommand;
import com.ixvanix.bluetooth.command.phone.FindDeviceCommand;
import com.ixvanix.bluetooth.command.phone.MissingCallCommand;
import com.ixvanix.bluetooth.command.phone.PhoneNotificationCommand;
import com.ixvanix.bluetooth.command.phone.SmartKeyCommand;
import com.ixvanix.bluetooth.command.phone.UnreadMessageCommand;
import com.ixvanix.bluetooth.command.rawdata.ReadBioRawDataSaveCommand;
import com.ixvanix.bluetooth.command.rawdata.SetBioRawDataSaveCommand;
import com.ixvanix.bluetooth.command.rawdata.SetDeviceFunctionCommand;
import com.ixvanix.bluetooth.command.rawdata.SetInstantRawDataCommand;
import com.ixvanix.bluetooth.command.setting.AlertSettingCommand;
import com.ixvanix.bluetooth.command.setting.BleOutOfRangeCommand;
import com.ixvanix.bluetooth.command.setting.GoalSettingCommand;
import com.ixvanix.bluetooth.command.setting.ModeConfigCommand;
import com.ixvanix.bluetooth.command.setting.ModeSwitchCommand;
import com.ixvanix.bluetooth.command.setting.ResetDeviceCommand;
import com.ixvanix.bluetooth.command.setting.ResetDeviceSystemCommand;
import com.ixvanix.bluetooth.command.setting.SetCalibrationCommand;
import com.ixvanix.bluetooth.command.setting.SetDeviceLogRawDataCommand;
import com.ixvanix.bluetooth.command.setting.SetReminderCommand;
import com.ixvanix.bluetooth.command.setting.ShowSyncLabelCommand;
import com.ixvanix.bluetooth.command.setting.SlowDownCommand;
import com.ixvanix.bluetooth.command.setting.SpeedUpCommand;
import com.ixvanix.bluetooth.command.setting.SystemSettingCommand;
import com.ixvanix.bluetooth.command.setting.TimeFormatCommand;
import com.ixvanix.bluetooth.command.setting.UserSettingCommand;
import com.ixvanix.bluetooth.command.sos.SosNotificationCommand;
import com.ixvanix.bluetooth.command.sos.old.EnableSOSCommand;
import com.ixvanix.bluetooth.command.sos.old.StopSOSCommand;
import com.ixvanix.bluetooth.command.wrist_mode.SetWristModeCommand;
import com.ixvanix.bluetooth.dfu.mtk.DeviceUpdater;
import com.ixvanix.bluetooth.dfu.mtk.DeviceUpdaterListener;
import com.ixvanix.bluetooth.rawdata.InstantRawDateListener;
import com.ixvanix.bluetooth.util.Util;
import com.ixvanix.bluetooth.util.UtilLog;
import com.ixvanix.bluetooth.util.UtilTime;
import com.ixvanix.bluetooth.weather.WeatherSimpleData;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public abstract class MGActivityTrackerImpl {

    /**
     * Set when a sync failure has been reported. sync clears it and notifySyncFail sets it, so the
     * delegate hears of at most one failure per sync even if several steps fail.
     */
    public boolean onSyncFail = false;

    /**
     * Shared peripheral that every command in this class is built against; it also holds cached
     * state such as earliestDate, hasGoMore and the checksum-finish flag.
     */
    protected MGActivityTracker mActivityTracker;

    /**
     * Starts true in the constructor; nothing in this class reads or changes it.
     */
    public boolean hasWeatherFeature;

    public MGActivityTrackerImpl(MGActivityTracker activityTracker) {
        this.mActivityTracker = activityTracker;
        this.hasWeatherFeature = true;
    }

    /**
     * The early return on huge data skips the time update and notification setup, because the
     * device has just been sent a reset.
     */
    protected void init() {
        boolean hasHugeData = resetIfHasHugeData();
        if (hasHugeData) {
            return;
        }
        updateDeviceTime(new Date());

        // Gives the firmware updater the same peripheral before any FOTA call can use it.
        DeviceUpdater.setMGPeripheral(this.mActivityTracker);

        // Models in the extended E4 family get battery-level notification turned off and no Smart
        // Key subscription. Every other model subscribes to Smart Key and enables battery
        // notifications.
        if (!extendE4Structure(mActivityTracker.getTargetAddress())) {
            // enable Smart Key notification
            SmartKeyCommand command = new SmartKeyCommand(this.mActivityTracker);
            command.registerNotification();
            mActivityTracker.setBatteryLevelNotification(true);
        }else{
            mActivityTracker.setBatteryLevelNotification(false);
        }
    }

    /**
     * Only pushes the current time; no records are read.
     */
    protected void syncTime() {
        Date currentDate = new Date();
        updateDeviceTime(currentDate);

    }


    /**
     * Empty hook: no exercise data is synced in this class.
     */
    protected  void syncExercise(){

    }

    /**
     * Runs the full sync in a fixed order: device time, optional sync label, hourly records, daily
     * records, then sleep duration. A failure in any hourly or daily step reports once and stops
     * before the later steps. notifySyncFinish is sent only when both hourly and daily loops
     * succeed.
     */
    protected void sync() {
        this.onSyncFail = false;
        Date currentDate = new Date();
        // update device time first
        updateDeviceTime(currentDate);

        if (this.mActivityTracker.isEnableShowSyncLabel()) {
            this.showSyncLabel();
        }

        // Progress is reset before the totals are worked out, so each sync counts from zero
        // against its own total.
        mTaskProgress = 0;

        // Either start date can be null when the delegate has no stored date and the device
        // returns none. The sync cannot size its work then, so it fails at once.
        Date dailyActivityFromDate = getDailySyncFromDate();
        if (dailyActivityFromDate == null) {
            notifySyncFail();
            UtilLog.e("sync fail, no dailySyncFromDate");
            return;
        }

        Date hourlyActivityFromDate = getHourlySyncFromDate();
        if (hourlyActivityFromDate == null) {
            notifySyncFail();
            UtilLog.e("sync fail, no hourlySyncFromDate");
            return;
        }



        int dailySyncTaskCount = (int) UtilTime.getTotalDayCount(dailyActivityFromDate, currentDate);
        // Partial hours round up, so 5.2 hours of hourly backlog count as 6 tasks. This matches
        // the hourly loop, which also visits the partly elapsed current hour.
        int hourlySyncTaskCount = (int) Math.ceil(UtilTime.getTotalHourCount(hourlyActivityFromDate, currentDate));

        UtilLog.d(String.format("hourlySyncTaskCount: %d", hourlySyncTaskCount));
        UtilLog.d(String.format("dailySyncTaskCount: %d", dailySyncTaskCount));

        mTotalSyncTaskCount = dailySyncTaskCount + hourlySyncTaskCount;

        // Adds the two sleep-duration indexes that sleepDurationSync reads on these models. If an
        // index fails to set, progress falls short of this total.
        if (hasSleepDurationCommand()) {
            mTotalSyncTaskCount += 2;
        }

        this.mActivityTracker.notifyProgressUpdated(mTaskProgress, mTotalSyncTaskCount);

        UtilLog.d(String.format("===== hourly sync from %s to %s", hourlyActivityFromDate, currentDate));
        boolean hourlySyncResult = hourlySyncFrom(hourlyActivityFromDate, currentDate);
        if (!hourlySyncResult) {
            UtilLog.e("sync fail, hourly sync fail");
            notifySyncFail();
            return;
        }

        UtilLog.d(String.format("===== daily sync from %s to %s", dailyActivityFromDate, currentDate));
        boolean dailySyncResult = dailySyncFrom(dailyActivityFromDate, currentDate);
        if (!dailySyncResult) {
            UtilLog.e("sync fail, daily sync fail");
            notifySyncFail();
            return;
        }

        if (hasSleepDurationCommand()) {
            sleepDurationSync();
        }

        this.mActivityTracker.notifySyncFinish();
    }

    /**
     * Prefers the last daily date stored by the delegate for this address. With none stored, it
     * falls back to the device's earliest date, pulled forward to at most 31 days back.
     */
    protected Date getDailySyncFromDate() {
        Date dailySyncFromDate = this.mActivityTracker.getDelegate().getLastDailySyncDate(this.mActivityTracker.getTargetAddress());
        if (dailySyncFromDate == null) {
            // get date from device
            dailySyncFromDate = getEarliestDate();
            dailySyncFromDate = refineDate(dailySyncFromDate, 31);
        }

        return dailySyncFromDate;
    }

    /**
     * Same fallback as the daily start, but capped at 7 days, which matches the 7-day window
     * hourlySyncFrom uses for hourly energy.
     */
    protected Date getHourlySyncFromDate() {
        Date hourlySyncFromDate = this.mActivityTracker.getDelegate().getLastHourlySyncDate(this.mActivityTracker.getTargetAddress());
        if (hourlySyncFromDate == null) {
            // get date from device
            hourlySyncFromDate = getEarliestDate();
            hourlySyncFromDate = refineDate(hourlySyncFromDate, 7);
        }

        return hourlySyncFromDate;
    }

    /**
     * Clamps a device-supplied start date. A date after the reference "today" becomes that
     * reference. A date within `day` whole days of it is kept. Anything older becomes the
     * reference minus `day` days. Example with day = 31: a date 40 days back gives differentDays =
     * 40 > 31, so the result is the reference moved back 31 calendar days. A date 10 days back is
     * returned unchanged.
     */
    protected Date refineDate(Date date, int day) {
        if (date == null) {
            return null;
        }

        Date currentDate = new Date();

        // calculate current Date
        Calendar currentDateCalendar = Calendar.getInstance();
        currentDateCalendar.setTimeZone(TimeZone.getDefault());
        currentDateCalendar.setTime(currentDate);

        // Only HOUR, MINUTE and MILLISECOND are cleared here; SECOND keeps its current value. The
        // reference time comes from these fields, not from a full day boundary.
        currentDateCalendar.set(Calendar.HOUR, 0);
        currentDateCalendar.set(Calendar.MINUTE, 0);
        currentDateCalendar.set(Calendar.MILLISECOND, 0);

        currentDate = new Date();
        currentDate.setTime(currentDateCalendar.getTimeInMillis());

        if (currentDate.before(date)) {
            return currentDate;
        }

        // date difference
        long oneDay = 86400000;
        long difference = currentDate.getTime() - date.getTime();

        // Whole days by integer division, so 31.9 days counts as 31 and the date is kept.
        long differentDays = difference / oneDay;
        if (differentDays <= day) {
            return date;
        }

        currentDateCalendar.add(Calendar.DAY_OF_MONTH, -day);
        date = new Date(currentDateCalendar.getTimeInMillis());

        return date;
    }


    /**
     * Same reference time as refineDate. When the given date's epoch seconds equal the constant
     * below, the reference itself is returned. Any other non-null date is ignored, and the result
     * is always the reference minus `day` days.
     */
    protected Date newRefineDate(Date date, int day) {
        if (date == null) {
            return null;
        }

        Date currentDate = new Date();

        // calculate current Date
        Calendar currentDateCalendar = Calendar.getInstance();
        currentDateCalendar.setTimeZone(TimeZone.getDefault());
        currentDateCalendar.setTime(currentDate);

        currentDateCalendar.set(Calendar.HOUR, 0);
        currentDateCalendar.set(Calendar.MINUTE, 0);
        currentDateCalendar.set(Calendar.MILLISECOND, 0);

        currentDate = new Date();
        currentDate.setTime(currentDateCalendar.getTimeInMillis());

        if(date.getTime() / 1000 == 1617120000){
            return currentDate;
        }
        currentDateCalendar.add(Calendar.DAY_OF_MONTH, -day);
        date = new Date(currentDateCalendar.getTimeInMillis());
        return date;
    }


    /**
     * Reads the device's earliest stored date once and caches it on the tracker. Later calls,
     * including the one made during init, reuse the cache. A null reply is not kept as a value, so
     * the device is asked again next time.
     */
    protected Date getEarliestDate() {
        if (this.mActivityTracker.earliestDate != null) {
            return this.mActivityTracker.earliestDate;
        }

        EarliestDateCommand command = new EarliestDateCommand(this.mActivityTracker);
        command.read();
        this.mActivityTracker.earliestDate = command.getEarliestDate();

        return this.mActivityTracker.earliestDate;
    }

    protected void notifySyncFail() {
        if (!onSyncFail) {
            onSyncFail = true;
            this.mActivityTracker.notifySyncFail();
        }
    }

    /**
     * Walks hour by hour from the start of the hour holding syncFromDate while that hour starts
     * before currentDate. Each hour is stored as the last hourly sync date, and the next sync
     * begins at the start of that stored hour. The last visited hour is therefore read again on
     * the next run.
     */
    protected boolean hourlySyncFrom(Date syncFromDate, Date currentDate) {
        Date beginningDate = UtilTime.getBeginningOfAnHour(syncFromDate);
        Date currentBeginningDate = UtilTime.getBeginningOfADay(currentDate);
        boolean result;

        while (currentDate.after(beginningDate)) {
            UtilLog.d(String.format("hourly sync date: %s", beginningDate));

            // Hourly energy is fetched only for hours within 7 days of the start of today. Older
            // hours in the walk still advance progress and the stored date, but nothing is read
            // for them.
            if (UtilTime.getTimeDifferenceInSeconds(currentBeginningDate, beginningDate) <= 7 * 24 * 60 * 60) {
                result = syncHourlyActivityRecordWithDate(beginningDate);
                if (!result) {
                    return false;
                }
            }

            // hourly move is only synced for the last 3 days
            if (UtilTime.getTimeDifferenceInSeconds(currentBeginningDate, beginningDate) <= 3 * 24 * 60 * 60) {
                // Any failed read aborts the whole walk. The stored date then stays at the last
                // hour that finished, so a retry resumes from there.
                result = syncHourlyMoveWithDate(beginningDate);
                if (!result) {
                    return false;
                }
            }

            // update progress
            ++mTaskProgress;
            this.mActivityTracker.notifyProgressUpdated(mTaskProgress, mTotalSyncTaskCount);
            this.mActivityTracker.getDelegate().updateLastHourlySyncDate(this.mActivityTracker.getTargetAddress(), beginningDate);

            beginningDate = UtilTime.addHours(beginningDate, 1);
        }

        return true;
    }

    /**
     * Walks whole days from the start of syncFromDate's day while that day starts before today, so
     * today itself is never read. Example: a start three days ago reads days -3, -2 and -1 and
     * stores day -1, and the next sync restarts at day -1.
     */
    protected boolean dailySyncFrom(Date syncFromDate, Date currentDate) {
        Date beginningDate = UtilTime.getBeginningOfADay(currentDate);
        Date syncFromDateBeginning = UtilTime.getBeginningOfADay(syncFromDate);
        boolean result;

        while (beginningDate.after(syncFromDateBeginning)) {
            UtilLog.d(String.format("daily sync date: %s", syncFromDateBeginning));

            result = syncDailyActivityRecordWithDate(syncFromDateBeginning);
            if (!result) {
                return false;
            }

            // update progress
            ++mTaskProgress;
            this.mActivityTracker.notifyProgressUpdated(mTaskProgress, mTotalSyncTaskCount);
            this.mActivityTracker.getDelegate().updateLastDailySyncDate(this.mActivityTracker.getTargetAddress(), syncFromDateBeginning);

            syncFromDateBeginning = UtilTime.addDays(syncFromDateBeginning, 1);
        }

        return true;
    }

    /**
     * Selects the hour on the device and then reads it; the read runs only if the select
     * succeeded. The read's flag is true here and false in readCurrentHourlyActivityData.
     */
    protected boolean syncHourlyActivityRecordWithDate(Date targetDate) {
        boolean result;
        result = setHourlyEnergyDate(targetDate);
        if (!result) {
            return false;
        }

        result = readHourlyActivityData(true);
        if (!result) {
            return false;
        }

        return true;
    }

    /**
     * Same select-then-read pair as hourly energy, but for move data, used only inside the 3-day
     * window.
     */
    protected boolean syncHourlyMoveWithDate(Date targetDate) {
        boolean result;
        result = setHourlyMoveDate(targetDate);
        if (!result) {
            return false;
        }

        result = readHourlyMove();
        if (!result) {
            return false;
        }
        return true;
    }

    /**
     * Selects the day, then reads its daily energy. Either step failing returns false, and
     * dailySyncFrom then stops.
     */
    protected boolean syncDailyActivityRecordWithDate(Date targetDate) {
        boolean result;

        result = setDailyEnergyDate(targetDate);
        if (!result) {
            return false;
        }

        result = readDailyEnergy();
        if (!result) {
            return false;
        }

        return true;
    }

    /**
     * Reads only the current hour, outside the sync loop. It does not touch progress or the stored
     * hourly date, and a failed select skips the read silently.
     */
    protected void readCurrentHourlyActivityData() {
        boolean result;

        result = setHourlyEnergyDate(UtilTime.getCurrentHour());
        if (!result) {
            return;
        }

        readHourlyActivityData(false);
    }

    /**
     * Reads sleep duration for indexes 0 and 1. An index whose select fails is skipped instead of
     * aborting. The method always returns true and sync ignores its result, so sleep errors never
     * fail a sync.
     */
    protected boolean sleepDurationSync() {
        boolean result;
        for (int i = 0; i < 2; ++i) {
            UtilLog.d(String.format("Sleep Duration sync index: %d", i));
            result = setSleepDurationIndex(i);

            if (!result) {
                continue;
            }

            // The read result is ignored; only a failed index select keeps progress from
            // advancing.
            readSleepDuration();

            // update progress
            ++mTaskProgress;
            this.mActivityTracker.notifyProgressUpdated(mTaskProgress, mTotalSyncTaskCount);
        }

        return true;
    }

    protected void setMissingCallNumber(int number, boolean isForce) {
        MissingCallCommand command = new MissingCallCommand(this.mActivityTracker, number, isForce);
        command.writeWithResponse();
    }

    protected void setUnreadMessageNumber(int number, boolean isForce) {
        UnreadMessageCommand command = new UnreadMessageCommand(this.mActivityTracker, number, isForce);
        command.writeWithResponse();
    }

    protected void findDevice() {
        FindDeviceCommand command = new FindDeviceCommand(this.mActivityTracker);
        command.writeWithResponse();
    }

    protected void resetDevice() {
        ResetDeviceCommand command = new ResetDeviceCommand(this.mActivityTracker);
        command.writeWithResponse();
    }

    protected void resetDeviceSystem() {
        ResetDeviceSystemCommand command = new ResetDeviceSystemCommand(this.mActivityTracker);
        command.writeWithResponse();
    }

    protected void phoneNotification(String text) {
        PhoneNotificationCommand command = new PhoneNotificationCommand(this.mActivityTracker, text);
        command.writeWithResponse();
    }

    /**
     * Like the other setting writers below, this sends one command and ignores whether the write
     * succeeded.
     */
    protected void setGoal(int goal, GoalType goalType, boolean isForce) {
        GoalSettingCommand command = new GoalSettingCommand(this.mActivityTracker, goal, goalType, isForce);
        command.writeWithResponse();
    }

    /**
     * Sends the immediate-alert level at HIGH_ALERT.
     */
    protected void notifyOutOfRange() {
        ImmediateAlertLevelCommand command = new ImmediateAlertLevelCommand(this.mActivityTracker, AlertLevel.HIGH_ALERT);
        command.writeWithResponse();
    }

    /**
     * On maps to MILD_ALERT and off to NO_ALERT. No call here selects HIGH_ALERT for link loss.
     */
    protected void setLinkLossIndicator(boolean isOn) {
        LinkLossAlertLevelCommand command;

        if (isOn) {
            command = new LinkLossAlertLevelCommand(this.mActivityTracker, AlertLevel.MILD_ALERT);
        } else {
            command = new LinkLossAlertLevelCommand(this.mActivityTracker, AlertLevel.NO_ALERT);
        }

        command.writeWithResponse();
    }

    protected void setBleOutOfRange(boolean isOn) {
        BleOutOfRangeCommand command = new BleOutOfRangeCommand(this.mActivityTracker, isOn);
        command.writeWithResponse();
    }

    protected void setAdvertisingAdditionalData(byte[] additionalData) {
        AdvertsingAdditionalDataCommand command = new AdvertsingAdditionalDataCommand(this.mActivityTracker, additionalData);
        command.writeWithResponse();
    }

    protected void configSystemSetting(UnitType unit, LanguageType languageType, boolean isForce) {
        SystemSettingCommand command = new SystemSettingCommand(this.mActivityTracker, unit, languageType, isForce);
        command.writeWithResponse();
    }

    protected void configUserSetting(int strideLength, int height, int age, int calorieBurnGoal, GenderType genderType, int weight, int defaultHeartRate) {
        UserSettingCommand command = new UserSettingCommand(this.mActivityTracker, strideLength, height, age, calorieBurnGoal, genderType, weight, defaultHeartRate);
        command.writeWithResponse();
    }

    protected void configCalibrationSetting(int stepLengthCalibration, int autoStrideLengthCalibration, int distanceCalibration, int weightCalibration, int sleepCalibration) {
        SetCalibrationCommand command = new SetCalibrationCommand(this.mActivityTracker, stepLengthCalibration, autoStrideLengthCalibration, distanceCalibration, weightCalibration, sleepCalibration);
        command.writeWithResponse();
    }

    protected void configAlertSetting(int index, AlertTime time, Date SunDate, Date SatDate, Date FriDate, boolean isDisable, AlertTime sleepBeginningTime, AlertTime sleepEndingTime) {
        AlertSettingCommand command = new AlertSettingCommand(this.mActivityTracker, index, time, SunDate, SatDate, FriDate, isDisable, sleepBeginningTime, sleepEndingTime);
        command.writeWithResponse();
    }

    protected void configTimeFormat(TimeFormatType timeFormat) {
        TimeFormatCommand command = new TimeFormatCommand(this.mActivityTracker, timeFormat);
        command.writeWithResponse();
    }

    protected void showSyncLabel() {
        ShowSyncLabelCommand command = new ShowSyncLabelCommand(this.mActivityTracker);
        command.writeWithResponse();
    }

    /**
     * Does nothing on devices that Util.isUnSupportChangeBTSpeedDevice reports as unable to change
     * Bluetooth speed, so callers need not check first.
     */
    protected void slowDown() {
        if (Util.isUnSupportChangeBTSpeedDevice()) {
            return;
        }

        SlowDownCommand command = new SlowDownCommand(this.mActivityTracker);
        command.writeWithResponse();
    }

    /**
     * Same device check as slowDown. The raw-data readers below call this before requesting data,
     * so on unsupported devices they simply keep the current speed.
     */
    protected void speedUp() {
        if (Util.isUnSupportChangeBTSpeedDevice()) {
            return;
        }

        SpeedUpCommand command = new SpeedUpCommand(this.mActivityTracker);
        command.writeWithResponse();
    }

    protected void enableSOS(boolean isOn) {
        EnableSOSCommand command = new EnableSOSCommand(this.mActivityTracker, isOn);
        command.writeWithResponse();
    }

    protected void stopNotifySOS() {
        StopSOSCommand command = new StopSOSCommand(this.mActivityTracker);
        command.writeWithResponse();
    }

    /**
     * Writes the heart-rate request and then reads it. The read is skipped when the write fails.
     */
    protected boolean readCurrentHeartRateData() {
        boolean result;

        result = setCurrentHeartRate();
        if (!result) {
            return false;
        }

        result = readCurrentHeartRate();
        if (!result) {
            return false;
        }

        return true;
    }

    /**
     * Delegates to readRawData, which prepares the link before the request is written.
     */
    protected boolean readBioRawData(Date date, int length) {
        boolean result;

        result = readRawData(date, length);
        if (!result) {
            return false;
        }

        return true;
    }

    protected boolean setInstantRawData() {
        boolean result;

        result = readInstantRawData();
        if (!result) {
            return false;
        }

        return true;
    }

    /**
     * Overload that hands a listener to the instant raw-data command; the setup steps are the same
     * as the listener-free version.
     */
    protected boolean setInstantRawData(InstantRawDateListener listener) {
        boolean result;

        result = readInstantRawData(listener);
        if (!result) {
            return false;
        }

        return true;
    }

    protected boolean setModeConfig(int[] value) {
        boolean result;

        result = setModeConfigRate(value);
        if (!result) {
            return false;
        }

        return true;
    }

    /**
     * Passes the payload and packet limit straight to the notification-text command and returns
     * its write result.
     */
    protected boolean setNotificationMessageData(byte[] dataArray, int maxPacketSize) {
        boolean result;

        result = setSendNotificationText(dataArray, maxPacketSize);
        if (!result) {
            return false;
        }

        return true;

    }

    /**
     * Same flow as setNotificationMessageData, but through the notification-package
     * PhoneNotificationCommand, not the phone-package one used by phoneNotification.
     */
    protected boolean setPhoneNotificationMessageData(byte[] dataArray, int maxPacketSize) {
        boolean result;

        result = setPhoneNotificationMessage(dataArray, maxPacketSize);
        if (!result) {
            return false;
        }

        return true;

    }

    /**
     * Sets the blood-pressure interval in seconds, then reads. The read path subscribes to bio
     * notifications first.
     */
    protected boolean readBioBpData(int seconds) {
        boolean result;

        result = setBioBpDateFrequency(seconds);
        if (!result) {
            return false;
        }

        result = readBioBpDateFrequency();
        if (!result) {
            return false;
        }

        return true;
    }

    /**
     * Runs set-then-read for HRV indexes 0 and 1 in order. Unlike sleepDurationSync, any failure
     * returns false at once, so index 1 is never tried after index 0 fails.
     */
    protected boolean readBioHrvData(int seconds) {
        boolean result;

        for (int i = 0; i < 2; ++i) {
            result = setBioHrvDateFrequency(seconds, i);
            if (!result) {
                return false;
            }

            result = readBioHrvDateFrequency(i);
            if (!result) {
                return false;
            }
        }

        return true;
    }

    protected boolean setBpMeasureFunctionRate() {
        boolean result;

        result = setDeviceFunction();
        if (!result) {
            return false;
        }

        return true;
    }

    /**
     * FOTA status is a write followed by a read that hands results to the given listener. The read
     * happens only if the write succeeded.
     */
    public boolean getFotaStatus(DeviceUpdaterListener dfuListener) {
        boolean result;

        result = setFotaStatus();
        if (!result) {
            return false;
        }

        result = readFotaStatus(dfuListener);
        if (!result) {
            return false;
        }

        return true;
    }

    protected boolean setFotaStatus() {
        SetFirmwareStatusCommand command = new SetFirmwareStatusCommand(this.mActivityTracker);
        return command.writeWithResponse();
    }

    protected boolean readFotaStatus(DeviceUpdaterListener dfuListener) {
        ReadFirmwareStatusCommand command = new ReadFirmwareStatusCommand(this.mActivityTracker, dfuListener);
        return command.read();
    }

    protected boolean readDeviceLogRawData() {
        boolean result;

        result = readDeviceLogRawDataFrequency();
        if (!result) {
            return false;
        }

        return true;
    }

    /**
     * Short-circuit order: the portion is read only when setting its date succeeded.
     */
    protected boolean readActivityPortion(Date date) {
        return setActivityPortion(date) && readActivityPortion();
    }

    protected void setHeartRateMeasurementFrequency(int minutes) {
        SetHeartRateMeasurementFrequencyCommand command = new SetHeartRateMeasurementFrequencyCommand(this.mActivityTracker, minutes);
        command.writeWithResponse();
    }

    /**
     * Sends nothing and always reports success in this class.
     */
    protected boolean setWeatherDataList(List<WeatherSimpleData> list) {
        return true;
    }

    /**
     * Subscribes to SOS notifications and returns whether the subscription call succeeded.
     */
    public boolean registerSos() {
        SosNotificationCommand command = new SosNotificationCommand(mActivityTracker);
        return command.registerNotification();
    }

    /**
     * True for exactly eleven device types: E4, SID2, GLS2, K4, GLK4, TELY and the five _GOMORE
     * variants of SID2 to TELY. The result decides the notification setup in init.
     */
    public boolean extendE4Structure(String address) {
        MGPeripheral.DeviceType deviceType = this.mActivityTracker.getDeviceType(address);
        boolean isE4 = deviceType == MGPeripheral.DeviceType.E4 || deviceType == MGPeripheral.DeviceType.SID2 ||
                deviceType == MGPeripheral.DeviceType.GLS2 || deviceType == MGPeripheral.DeviceType.K4 ||
                deviceType == MGPeripheral.DeviceType.GLK4 || deviceType == MGPeripheral.DeviceType.TELY ||
                deviceType == MGPeripheral.DeviceType.SID2_GOMORE ||
                deviceType == MGPeripheral.DeviceType.GLS2_GOMORE || deviceType == MGPeripheral.DeviceType.K4_GOMORE ||
                deviceType == MGPeripheral.DeviceType.GLK4_GOMORE ||
                deviceType == MGPeripheral.DeviceType.TELY_GOMORE;

        return isE4;
    }

    /**
     * Writes the GoMore enable request, then reads the device state back. The value is cached in
     * the tracker's hasGoMore whatever the write returned.
     */
    protected void readGoMoreEnable() {
        SetGoMoreEnableCommand command = new SetGoMoreEnableCommand(this.mActivityTracker);
        command.writeWithResponse();
        ReadGoMoreEnableCommand readCommand = new ReadGoMoreEnableCommand(this.mActivityTracker);
        readCommand.read();
        this.mActivityTracker.hasGoMore = readCommand.isDeviceEnableGoMore();
    }

    public boolean setSecretKey(int index, byte[] newKey) {
        SetGoMoreSecretKeyCommand secretKeyCommand = new SetGoMoreSecretKeyCommand(this.mActivityTracker, index, newKey);
        return secretKeyCommand.writeWithResponse();
    }

    /**
     * The write result is not returned. Instead the command's finish flag is copied to the tracker
     * for callers to check.
     */
    public void setCheckSum(int index, byte[] newCheckSum) {
        SetGoMoreCheckSumCommand checkSumCommand = new SetGoMoreCheckSumCommand(this.mActivityTracker, index, newCheckSum);
        checkSumCommand.writeWithResponse();
        this.mActivityTracker.SetGoMoreCheckSumCommandFinish = checkSumCommand.isSetGoMoreCheckSumCommandFinish();
    }

    /**
     * Sends recovery time, train effect and VO2 max as three separate writes. Only the VO2 max
     * write's result is returned; the first two results are not checked.
     */
    protected boolean setGoMoreLestSportConfig(int value_Recovery, float trainEffect, float vo2Max) {
        SetGoMoreLestSportConfigCommand recovery_command = new SetGoMoreLestSportConfigCommand(this.mActivityTracker,GoMoreLastSport.RECOVERY_TIME,value_Recovery);
        recovery_command.writeWithResponse();
        SetGoMoreLestSportConfigCommand trainEffectCommand = new SetGoMoreLestSportConfigCommand(this.mActivityTracker, GoMoreLastSport.TRAINEFFECT, trainEffect);
        trainEffectCommand.writeWithResponse();
        SetGoMoreLestSportConfigCommand max = new SetGoMoreLestSportConfigCommand(this.mActivityTracker, GoMoreLastSport.VO2_MAX, vo2Max);
        return max.writeWithResponse();
    }

    protected boolean setDeviceModeSwitch(long newModeSwitch) {
        ModeSwitchCommand command = new ModeSwitchCommand(this.mActivityTracker, newModeSwitch);
        return command.writeWithResponse();
    }

    protected boolean setBioRawDataMode(int newMode) {
        SetBioRawDataSaveCommand command = new SetBioRawDataSaveCommand(this.mActivityTracker, newMode);
        return command.writeWithResponse();
    }

    protected boolean setWristModeFrequency(int minutes) {
        SetWristModeCommand command = new SetWristModeCommand(this.mActivityTracker, minutes);
        return command.writeWithResponse();
    }

    protected boolean setReminderFrequency(int interval, int repeat, int startTimeHour, int startTimeMinute, int durationTimeHour, String default_reminderText) {
        SetReminderCommand command = new SetReminderCommand(this.mActivityTracker, interval, repeat, startTimeHour, startTimeMinute, durationTimeHour, default_reminderText);
        return command.writeWithResponse();
    }

    // an earliest date of 21 ms marks a device holding too much data, so it gets reset
    private boolean resetIfHasHugeData() {
        Date earliestDate = getEarliestDate();
        long earliestTime = (earliestDate == null) ? 0 : earliestDate.getTime();
        if (21 == earliestTime) {
            UtilLog.d("Find huge data date, resetDevice!!!");
            resetDevice();
            return true;
        }
        return false;
    }

    /**
     * Empty hook. init, syncTime and sync all call it first, so a subclass override decides how
     * the clock is set.
     */
    protected void updateDeviceTime(Date date){}

    /**
     * Count of finished sync steps (hours, days and sleep indexes) reported with each progress
     * update.
     */
    protected int mTaskProgress;

    /**
     * Expected step total for the current sync, worked out once in sync before any step runs.
     */
    protected int mTotalSyncTaskCount;

    private boolean setDailyEnergyDate(Date date) {
        SetDailyEnergyDateCommand command = new SetDailyEnergyDateCommand(this.mActivityTracker, date);
        return command.writeWithResponse();
    }

    private boolean readDailyEnergy() {
        ReadDailyEnergyCommand command = new ReadDailyEnergyCommand(this.mActivityTracker);
        return command.read();
    }

    private boolean setHourlyEnergyDate(Date date) {
        SetHourlyEnergyDateCommand command = new SetHourlyEnergyDateCommand(this.mActivityTracker, date);
        return command.writeWithResponse();
    }

    /**
     * Passes the caller's flag to the hourly energy read; sync passes true and the single
     * current-hour read passes false.
     */
    private boolean readHourlyActivityData(boolean turnOff) {
        ReadHourlyEnergyCommand command = new ReadHourlyEnergyCommand(this.mActivityTracker, turnOff);
        return command.read();
    }

    private boolean setHourlyMoveDate(Date date) {
        SetHourlyMoveDateCommand command = new SetHourlyMoveDateCommand(this.mActivityTracker, date);
        return command.writeWithResponse();
    }

    private boolean readHourlyMove() {
        ReadHourlyMoveCommand command = new ReadHourlyMoveCommand(this.mActivityTracker);
        return command.read();
    }

    private boolean setSleepDurationIndex(int index) {
        SetSleepDurationIndexCommand command = new SetSleepDurationIndexCommand(this.mActivityTracker, index);
        return command.writeWithResponse();
    }

    private boolean readSleepDuration() {
        ReadSleepDurationCommand command = new ReadSleepDurationCommand(this.mActivityTracker);
        return command.read();
    }

    /**
     * Only six models read sleep duration: E2Ultra, E2B, E2H, E2HB, E3H and E3HB. The device type
     * is looked up again on each call.
     */
    private boolean hasSleepDurationCommand() {
        MGPeripheral.DeviceType deviceType = this.mActivityTracker.getDeviceType(this.mActivityTracker.getTargetAddress());
        return (deviceType == MGPeripheral.DeviceType.E2Ultra || deviceType == MGPeripheral.DeviceType.E2B || deviceType == MGPeripheral.DeviceType.E2H || deviceType == MGPeripheral.DeviceType.E2HB || deviceType == MGPeripheral.DeviceType.E3H || deviceType == MGPeripheral.DeviceType.E3HB);
    }

    protected void disableANCS() {
        DisableAncsCommand command = new DisableAncsCommand(mActivityTracker);
        command.writeWithResponse();
    }

    /**
     * A value of 0 turns the HRM screen mode on; any other value, including negatives, turns it
     * off.
     */
    protected boolean setHrmScreenMode(int hrmScreenModeValue) {
        SetHrmScreenModeCommand command = new SetHrmScreenModeCommand(this.mActivityTracker);
        if (hrmScreenModeValue == 0) {
            command.turnOn();
        } else {
            command.turnOff();
        }

        return command.writeWithResponse();
    }

    private boolean setCurrentHeartRate() {
        SetCurrentHeartRateCommand command = new SetCurrentHeartRateCommand(this.mActivityTracker);
        return command.writeWithResponse();
    }

    private boolean readCurrentHeartRate() {
        ReadCurrentHeartRateCommand command = new ReadCurrentHeartRateCommand(this.mActivityTracker);
        return command.read();
    }

    /**
     * Before the raw-data request it turns off battery notifications, raises link speed where
     * supported and subscribes to bio notifications. The subscription is in place before the
     * request is written. Battery notifications are not turned back on here.
     */
    private boolean readRawData(Date date, int length) {
        this.mActivityTracker.setBatteryLevelNotification(false);

        speedUp();

        BioNotificationCommand bioNotificationCommand = new BioNotificationCommand(this.mActivityTracker);
        bioNotificationCommand.registerNotification();

        ReadBioRawDataSaveCommand command = new ReadBioRawDataSaveCommand(this.mActivityTracker, date, length);
        return command.writeWithResponse();
    }

    /**
     * Same preparation as readRawData but requests instant raw data with no date range.
     */
    private boolean readInstantRawData() {
        this.mActivityTracker.setBatteryLevelNotification(false);

        speedUp();

        BioNotificationCommand bioNotificationCommand = new BioNotificationCommand(this.mActivityTracker);
        bioNotificationCommand.registerNotification();

        SetInstantRawDataCommand command = new SetInstantRawDataCommand(this.mActivityTracker);
        return command.writeWithResponse();
    }

    /**
     * Listener variant of readInstantRawData with identical setup order.
     */
    private boolean readInstantRawData(InstantRawDateListener listener) {
        this.mActivityTracker.setBatteryLevelNotification(false);

        speedUp();

        BioNotificationCommand bioNotificationCommand = new BioNotificationCommand(this.mActivityTracker);
        bioNotificationCommand.registerNotification();

        SetInstantRawDataCommand command = new SetInstantRawDataCommand(this.mActivityTracker, listener);
        return command.writeWithResponse();
    }

    private boolean setModeConfigRate(int[] value) {
        ModeConfigCommand command = new ModeConfigCommand(this.mActivityTracker, value);
        return command.writeWithResponse();
    }

    private boolean setSendNotificationText(byte[] dataArray, int maxPacketSize) {
        SendNotificationTextCommand command = new SendNotificationTextCommand(this.mActivityTracker, dataArray, maxPacketSize);
        return command.writeWithResponse();
    }

    /**
     * Uses the fully qualified name because a different PhoneNotificationCommand from the phone
     * package is already imported.
     */
    private boolean setPhoneNotificationMessage(byte[] dataArray, int maxPacketSize) {
        com.ixvanix.bluetooth.command.notification.PhoneNotificationCommand command = new com.ixvanix.bluetooth.command.notification.PhoneNotificationCommand(this.mActivityTracker, dataArray, maxPacketSize);
        return command.writeWithResponse();
    }

    /**
     * Subscribes to bio notifications before writing the device-function command, matching the
     * other bio readers.
     */
    private boolean setDeviceFunction() {

        BioNotificationCommand bioNotificationCommand = new BioNotificationCommand(this.mActivityTracker);
        bioNotificationCommand.registerNotification();

        SetDeviceFunctionCommand command = new SetDeviceFunctionCommand(this.mActivityTracker);

        return command.writeWithResponse();
    }

    private boolean setBioBpDateFrequency(int seconds) {
        SetBioBpDataCommand command = new SetBioBpDataCommand(this.mActivityTracker, seconds);
        return command.writeWithResponse();
    }

    /**
     * Only the read step subscribes to bio notifications; the set step before it does not.
     */
    private boolean readBioBpDateFrequency() {

        BioNotificationCommand bioNotificationCommand = new BioNotificationCommand(this.mActivityTracker);
        bioNotificationCommand.registerNotification();

        ReadBioBpDataCommand command = new ReadBioBpDataCommand(this.mActivityTracker);

        return command.read();
    }

    /**
     * The index selects which HRV slot gets the interval; readBioHrvData uses 0 and 1.
     */
    private boolean setBioHrvDateFrequency(int seconds, int index) {
        SetBioHrvDataCommand command = new SetBioHrvDataCommand(this.mActivityTracker, seconds, index);
        return command.writeWithResponse();
    }

    private boolean readBioHrvDateFrequency(int index) {
        ReadBioHrvDataCommand command = new ReadBioHrvDataCommand(this.mActivityTracker, index);
        return command.read();
    }

    /**
     * Subscribes to bio notifications and then writes the log request. Despite the read-style
     * name, the result comes from a write.
     */
    private boolean readDeviceLogRawDataFrequency() {

        BioNotificationCommand bioNotificationCommand = new BioNotificationCommand(this.mActivityTracker);
        bioNotificationCommand.registerNotification();

        SetDeviceLogRawDataCommand command = new SetDeviceLogRawDataCommand(this.mActivityTracker);
        return command.writeWithResponse();
    }

    /**
     * Starts a firmware update from in-memory bytes for the given FOTA device type, with progress
     * going to the listener.
     */
    protected void updateMtkDevice(int fotaDeviceType, byte[] mtkBinData, DeviceUpdaterListener dfuListener) {
        DeviceUpdater deviceUpdater = new DeviceUpdater(this.mActivityTracker, dfuListener);
        deviceUpdater.startFotaForByte(fotaDeviceType, mtkBinData);
    }

    /**
     * Builds an updater and hands it the file path through setFotaForPath; unlike the byte
     * overload, no start call is made here.
     */
    protected void updateMtkDevice(String mtkBinPath, DeviceUpdaterListener dfuListener) {
        DeviceUpdater deviceUpdater = new DeviceUpdater(this.mActivityTracker, dfuListener);
        deviceUpdater.setFotaForPath(mtkBinPath);
    }

    /**
     * Selects the date whose activity portion the following read returns.
     */
    private boolean setActivityPortion(Date date) {
        SetActivityPortionCommand command = new SetActivityPortionCommand(this.mActivityTracker, date);
        return command.writeWithResponse();
    }

    private boolean readActivityPortion() {
        ReadActivityPortionCommand command = new ReadActivityPortionCommand(this.mActivityTracker);
        return command.read();
    }
}
