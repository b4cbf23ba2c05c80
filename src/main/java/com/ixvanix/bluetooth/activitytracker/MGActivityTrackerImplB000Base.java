/*
 * Runs one tracker model's sync steps by sending one command object per step to the shared
 * mActivityTracker, each step reporting success as a boolean. Minute data is pulled hour by hour
 * from a start date, which is the saved last sync date or one derived from the device's earliest
 * record. Each hour is read for steps, moves and heart rate, and each kind takes a set write
 * followed by a read for every slot. Blood pressure and HRV use the same set-then-read pattern
 * over indices 0 to 9. Exercise sync polls static ExerciseLoadType flags that change outside its
 * own loop. Progress callbacks and saved sync dates are skipped once the inherited onSyncFail flag
 * is set.
 */
package com.ixvanix.bluetooth.activitytracker;

import com.ixvanix.bluetooth.command.activity_tracker.EarliestDateCommand;
import com.ixvanix.bluetooth.command.activity_tracker.ReadMinutesBaseMoveCommand;
import com.ixvanix.bluetooth.command.activity_tracker.ReadMinutesBaseStepCommand;
import com.ixvanix.bluetooth.command.activity_tracker.SetMinutesBaseMoveDateCommand;
import com.ixvanix.bluetooth.command.activity_tracker.SetMinutesBaseStepDateCommand;
import com.ixvanix.bluetooth.command.gomore.sport.ReadGoMoreHeaderForDataCommand;
import com.ixvanix.bluetooth.command.gomore.sport.SetGoMoreHeaderForDataCommand;
import com.ixvanix.bluetooth.command.gomore.uuid.SetUuidCommand;
import com.ixvanix.bluetooth.command.hrm.ReadHeartRateCommand;
import com.ixvanix.bluetooth.command.hrm.SetHeartRateDateCommand;
import com.ixvanix.bluetooth.command.hrv.BioNotificationCommand;
import com.ixvanix.bluetooth.command.hrv.ReadBioBpDataCommand;
import com.ixvanix.bluetooth.command.hrv.ReadBioHrvDataCommand;
import com.ixvanix.bluetooth.command.hrv.SetAndroidCommand;
import com.ixvanix.bluetooth.command.hrv.SetBioBpDataCommand;
import com.ixvanix.bluetooth.command.hrv.SetBioHrvDataCommand;
import com.ixvanix.bluetooth.command.hrv.exercise.ExerciseDeleteCommand;
import com.ixvanix.bluetooth.command.hrv.exercise.ExerciseLoadType;
import com.ixvanix.bluetooth.command.hrv.exercise.ReadBioExerciseDataCommand;
import com.ixvanix.bluetooth.command.hrv.exercise.ReadBioExerciseHeaderCommand;
import com.ixvanix.bluetooth.command.hrv.exercise.SetBioExerciseHeaderCommand;
import com.ixvanix.bluetooth.command.setting.UpdateDeviceTimeCommand;
import com.ixvanix.bluetooth.command.weather.SetWeatherDataCommand;
import com.ixvanix.bluetooth.util.UtilLog;
import com.ixvanix.bluetooth.util.UtilTime;
import com.ixvanix.bluetooth.weather.WeatherSimpleData;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * sync() is empty here, so the protected steps below run only when something else calls them in
 * order.
 */
abstract class MGActivityTrackerImplB000Base extends MGActivityTrackerImpl {
    public MGActivityTrackerImplB000Base(MGActivityTracker mActivityTracker) {
        super(mActivityTracker);
    }
    @Override
    protected void syncTime() {
        // Sends the phone's current clock to the device.
        Date date = new Date();
        updateDeviceTimeB000(date);
    }
    @Override
    protected void syncExercise(){
        // Exercise sync for this model is the bio exercise flow below, which also ends by
        // reporting finish through sysFinish().
        syncBioExercise();
    }


    protected void updateDeviceTimeB000(Date date) {
        new UpdateDeviceTimeCommand(mActivityTracker, date).writeWithResponse();
    }
    //设置手机信息
    protected void updataPhoneType() {
        boolean b = setPhoneType();
        if(!b){
            UtilLog.e("PhoneType sync fail");
        }
    }
    //当从未同步时候，限定范围
    protected Date getMinutesSyncFromDate() {
        Date lastDate = mActivityTracker.getDelegate().getLastMinutesSyncDate(
                mActivityTracker.getTargetAddress());
        if (lastDate == null) {
            // Passes the device's earliest record date and 14 to the inherited newRefineDate.
            lastDate = newRefineDate(getEarliestDate(), 14);
        }
        return lastDate;
    }
    //生成限定范围(存储范围为14天)
    private  Date getNewDay(){
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
        Date date= new Date();
        Calendar ca =Calendar.getInstance();
        ca.setTime(date);
        ca.add(Calendar.HOUR, -14*24);
        Date time = ca.getTime();
        return time;
    }
    //获取手表最早一条记录的日期
    @Override
    protected Date getEarliestDate() {
        // The earliest date is cached on the tracker, so only the first call reads the device; if
        // that read yields null, the next call reads again.
        if (mActivityTracker.earliestDate != null) {
            return mActivityTracker.earliestDate;
        }

        EarliestDateCommand commandSet = new EarliestDateCommand(mActivityTracker);
        commandSet.read();
        mActivityTracker.earliestDate = commandSet.getEarliestDate();
        return mActivityTracker.earliestDate;
    }

    /**
     * Steps one hour at a time while fromDate is before targetDate, doing steps, moves, then heart
     * rate. The first failure returns false before the saved date moves, so a later sync can
     * resume from the last saved hour. Example: from 09:20 to 11:00 syncs 09:20 and 10:20 and
     * saves 09:00 then 10:00; 11:20 is not before 11:00, so the loop stops. The saved value is the
     * start of the hour just read.
     */
    protected boolean minutesSyncFrom(Date fromDate, Date targetDate) {
        while (fromDate.before(targetDate)) {
            if (!syncMinutesBaseStepRecordWithDate(fromDate)) {
                UtilLog.e("sync fail, syncMinutesBaseStepRecordWithDate sync fail");
                return false;
            }
            if (!syncMinutesBaseMoveRecordWithDate(fromDate)) {
                UtilLog.e("sync fail, syncMinutesBaseMoveRecordWithDate sync fail");
                return false;
            }
            if (!syncMinutesHeartRecordWithDate(fromDate)) {
                UtilLog.e("sync fail, syncMinutesBaseMoveRecordWithDate sync fail");
                return false;
            }
            //当同步失败的时候不再回调成功,只发送失败的回调
            if (onSyncFail == false) {
                // Progress advances once per fully synced hour.
                mActivityTracker.notifyProgressUpdated(++mTaskProgress, mTotalSyncTaskCount);
                mActivityTracker.getDelegate().updateLastMinutesSyncDate(
                        mActivityTracker.getTargetAddress(),
                        UtilTime.getBeginningOfAnHour(fromDate));
            }
            fromDate = UtilTime.addHours(fromDate, 1);
        }
        return true;
    }

    /**
     * For each slot 0 to SLOTS_LENGTH-1 (three slots), writes the date and slot index, then reads.
     * Any failed write or read aborts the rest of the hour.
     */
    protected boolean syncMinutesBaseStepRecordWithDate(Date date) {
        for (int i=0; i< MinuteRecordConstant.SLOTS_LENGTH; i++) {
            if (!setMinuteStepDate(date, i)) {
                return false;
            }
            if (!readMinuteStep(date, i)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Same per-slot write-then-read pattern as the step sync, using the move commands.
     */
    protected boolean syncMinutesBaseMoveRecordWithDate(Date date) {
        for (int i=0; i< MinuteRecordConstant.SLOTS_LENGTH; i++) {
            if (!setMinuteMoveDate(date, i)) {
                return false;
            }
            if (!readMinuteMove(date, i)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Same per-slot write-then-read pattern, using the heart rate commands.
     */
    protected boolean syncMinutesHeartRecordWithDate(Date date) {
        for (int i=0; i< MinuteRecordConstant.SLOTS_LENGTH; i++) {
            if (!setHeartRateDate(date, i)) {
                return false;
            }
            if (!readHeartRate(date, i)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Makes ten set/read pairs (indices 0 to 9) and stops at the first failure. Progress advances
     * once per index.
     */
    protected boolean syncBioBpRecordWithDate() {
        /**
         *sync BP sequence
         *1.set record index
         *2.sync data
         *3.repeat 1,2 until all index synced
         */

        for(int i = 0;i < 10;i ++){
            //index = 0,1,2,...,9
            if(!setBioBpData(i)){
                return  false;
            }
            if(!readBioBp()){
                return false;
            }
            if(onSyncFail == false) {
                mActivityTracker.notifyProgressUpdated(++mTaskProgress, mTotalSyncTaskCount);
            }
        }
        return true;
    }

    /**
     * Makes twenty set/read pairs: for each index 0 to 9, bank 0 and then bank 1. Progress
     * advances once per index, after both banks are read.
     */
    protected boolean syncBioHrvRecordWithDate() {
        /**
         *sync HRV sequence
         *1.set record index
         *2.sync data
         *3.repeat 1,2 until all index synced
         */
        int subIndex;//HRV has 2 banks.
        for(int i = 0;i < 10;i ++){
            //index = 0,1,2,...,9
            for(subIndex = 0;subIndex < 2;subIndex ++){
                //2 banks
                if(!setBioHrvData(i,subIndex)){
                    return  false;
                }
                if(!readBioHrv(subIndex)){
                    return false;
                }
            }
            if(onSyncFail == false) {
                mActivityTracker.notifyProgressUpdated(++mTaskProgress, mTotalSyncTaskCount);
            }
        }
        return true;
    }

    public void syncBioExercise(){
        // Notifications are registered before any header read and unregistered after the loop on
        // every exit path except an exception.
        new BioNotificationCommand(mActivityTracker).registerNotification();
        boolean b = false;
        boolean allSynced = true;
        // Starts the ExerciseLoadType state that enableClosureHeader() checks on each pass.
        ExerciseLoadType.onClosureStart();
        while (ExerciseLoadType.enableClosureHeader()){
            b = readBioExrciseHeader(ExerciseLoadType.groupNum,false);
            // groupNum is not advanced on failure, so a retry rereads the same header. Once
            // retries are no longer allowed, failure is reported and the loop exits.
            if(!b){//沒有運動資料
                if(ExerciseLoadType.enableClosureHeader()){
                    ExerciseLoadType.retrySyncSportTime ++;
                    continue;
                }else{
                    notifySyncFail();
                    break;
                }
            }
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // sub counts down from the estimated count to 0, so data indices groupIndex+index down
            // to groupIndex are read. Example: groupIndex 4 and index 2 read 6, 5, 4, then
            // groupIndex becomes 7.
            int index = ExerciseLoadType.getEstimatedNumber();
            int sub = index;
            // Advanced before the data reads so the next header pass asks for the next group.
            ExerciseLoadType.groupNum ++;
            // Extended headers skip both the data reads and the progress update.
            if(!ExerciseLoadType.thisHeaderIsExtend){
                boolean blackIndexing = false;
                // The body runs at most once: it either sets blackIndexing after one group or
                // breaks when no header exists.
                while (blackIndexing == false){//direct to 1 groupNum
                    if(ExerciseLoadType.existThisHeader){
                        ExerciseLoadType.finishThisRawdateBlack = false;
                        while (ExerciseLoadType.finishThisRawdateBlack == false){
                            ExerciseLoadType.finishThisIndexBlack = false;
                            int ii = ExerciseLoadType.groupIndex + sub;
                            // A failed data write is recorded in allSynced, but the remaining
                            // indices are still read.
                            if(!readBioExerciseData(ii)){
                                allSynced = false;
                            }
                            if(sub == 0){
                                ExerciseLoadType.finishThisRawdateBlack = true;
                            }
                            if(index > 0 && sub > 0){
                                sub --;
                            }
                            int finishTime = 0;

                            // wait up to 25 seconds for this index to finish
                            while (ExerciseLoadType.finishThisIndexBlack == false){
                                // This method only clears finishThisIndexBlack, so another thread
                                // must set it; after 25 one-second checks the index counts as not
                                // synced and the next index is read.
                                if(finishTime >= 25){
                                    allSynced = false;
                                    break;
                                }
                                finishTime ++;

                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        // Moves groupIndex past the index+1 entries just read.
                        ExerciseLoadType.groupIndex += (index+1);
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        blackIndexing = true;
                    }else{
                        break;
                    }
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (onSyncFail == false) {
                    // The retry counter resets after each successfully handled group.
                    ExerciseLoadType.retrySyncSportTime = 0;
                    mActivityTracker.notifyProgressUpdated(++mTaskProgress, mTotalSyncTaskCount);
                }
            }
        }
        // After the loop, the exercise records on the device are deleted only when every read
        // succeeded, and then the finish is reported.
        new BioNotificationCommand(mActivityTracker).unregisterNotification();
        if (allSynced && onSyncFail == false) {
            setDeleteExercise();
        }
        // Called even after a failure; sysFinish itself does nothing when onSyncFail is set.
        sysFinish();
    }

    @Override
    protected void enableSOS(boolean enable){
        super.enableSOS(enable);
    }

    //設定讀取index
    public boolean readBioExrciseHeader(int index,boolean fullIndex) {
        // The write's result is ignored; only the header read decides the return value.
        new SetBioExerciseHeaderCommand(mActivityTracker, index).writeWithResponse();
        return new ReadBioExerciseHeaderCommand(mActivityTracker,fullIndex).read();
    }

    public boolean readBioExerciseData(int index) {
        if(new ReadBioExerciseDataCommand(mActivityTracker, index).writeWithResponse()){
            return true;
        }else{
            return false;
        }
    }

    private boolean setGoMoreConfig() {
        // Returns whether the device acknowledged the write of the fixed UUID string.
        return new SetUuidCommand(mActivityTracker, "000118070100000001").writeWithResponse();
    }

    protected boolean readGoMoreHeader(int index,int offsetVal) {
        // offsetVal goes to both the write and the read, so they must agree.
        new SetGoMoreHeaderForDataCommand(mActivityTracker, index, offsetVal).writeWithResponse();
        return new ReadGoMoreHeaderForDataCommand(mActivityTracker, offsetVal).read();
    }

    //iIndex 0,1,2
    private boolean setMinuteStepDate(Date date, int iIndex) {
        // iIndex selects the slot within the hour given by date.
        return new SetMinutesBaseStepDateCommand(mActivityTracker, date, iIndex).writeWithResponse();
    }

    private boolean readMinuteStep(Date date, int iIndex) {
        return new ReadMinutesBaseStepCommand(mActivityTracker, date, iIndex).read();
    }

    //iIndex 0,1,2
    private boolean setMinuteMoveDate(Date date, int iIndex) {
        return new SetMinutesBaseMoveDateCommand(mActivityTracker, date, iIndex).writeWithResponse();
    }

    private boolean readMinuteMove(Date date, int iIndex) {
        return new ReadMinutesBaseMoveCommand(mActivityTracker, date, iIndex).read();
    }

    private boolean setBioBpData(int iIndex) {
        return new SetBioBpDataCommand(mActivityTracker, iIndex).writeWithResponse();
    }

    private boolean readBioBp() {
        return new ReadBioBpDataCommand(mActivityTracker).read();
    }

    private boolean setBioHrvData(int iIndex,int subIndex) {
        return new SetBioHrvDataCommand(mActivityTracker, iIndex,subIndex).writeWithResponse();
    }

    private boolean readBioHrv(int subIndex) {
        return new ReadBioHrvDataCommand(mActivityTracker,subIndex).read();
    }

    private boolean setHeartRateDate(Date date, int iIndex) {
        return new SetHeartRateDateCommand(mActivityTracker, date, iIndex).writeWithResponse();
    }

    private boolean readHeartRate(Date date,int iIndex) {
        return new ReadHeartRateCommand(mActivityTracker, date, iIndex).read();
    }

    private boolean setPhoneType(){
        return new SetAndroidCommand(mActivityTracker).writeWithResponse();
    }

    protected boolean setDeleteExercise(){
        return new ExerciseDeleteCommand(mActivityTracker).writeWithResponse();
    }

    protected void sysFinish(){
        if (onSyncFail == false) {
            // Forces the bar to total/total and resets mTaskProgress to 0 for the next sync before
            // reporting finish.
            mActivityTracker.notifyProgressUpdated(mTotalSyncTaskCount, mTotalSyncTaskCount);
            mTaskProgress = 0;
            mActivityTracker.notifySyncFinish();
        }
    }

    @Override
    public boolean setWeatherDataList(List<WeatherSimpleData> dataList) {
        // Needs at least 8 entries. Only the first 8 are sent, as slots 0 to 7; fewer entries
        // return false and nothing is sent.
        if(dataList.size() < 8 ) return  false;

        for(int i = 0;i < 8;i ++ ){
            // Stops at the first failed write, and slots already written stay on the device.
            if(!setWeatherData(dataList.get(i),i) ){
                return  false;
            }
        }
        // The inherited slowDown() runs only after all 8 writes succeed.
        slowDown();
        return true;
    }

    private boolean setWeatherData(WeatherSimpleData data, int iIndex) {
        return new SetWeatherDataCommand(mActivityTracker, iIndex,data.temperatureUnitType,data.getMaxTemp(),data.getMinTemp(),data.getCurTemp(),data.getHumidity(),data.getWeatherIconId()).writeWithResponse();
    }

    @Override
    public void sync() {

    }
}
