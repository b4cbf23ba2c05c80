/*
 * Syncs a B000-type tracker: sync() sets the device clock with the B000 command and runs the
 * minute-level sync. It then runs SOS registration and the Bio Bp and Bio Hrv records, and finally
 * either the generic exercise sync or the GoMore exercise download. Progress is reported against a
 * total made of the minute-sync hour count plus fixed weights for the later phases. The GoMore
 * download is driven by static GomoreLoadType fields, shared by every instance, which the loop
 * both advances (groupNum, groupIndex, retrySyncSportTime) and waits on (existThisHeader,
 * finishThisIndexBlack). A weakly referenced SpeedHandler calls slowDown on this tracker when it
 * receives COMMAND_SLOW_DOWN.
 */
package com.ixvanix.bluetooth.activitytracker;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ixvanix.bluetooth.command.gomore.GomoreLoadType;
import com.ixvanix.bluetooth.command.gomore.sport.GoMoreDeleteCommand;
import com.ixvanix.bluetooth.command.gomore.sport.ReadGoMoreDataCommand;
import com.ixvanix.bluetooth.command.gomore.uuid.ReadUuidCommand;
import com.ixvanix.bluetooth.command.gomore.uuid.SetUuidCommand;
import com.ixvanix.bluetooth.command.hrv.BioNotificationCommand;
import com.ixvanix.bluetooth.util.UtilLog;
import com.ixvanix.bluetooth.util.UtilTime;

import java.lang.ref.WeakReference;
import java.util.Date;

public class MGActivityTrackerImplB000 extends MGActivityTrackerImplB000Base {
	
	public MGActivityTrackerImplB000(MGActivityTracker activityTracker) {
		super(activityTracker);
		
	}
	
	@Override
	protected void init() {
		// Both read helpers run twice; readGoMoreUuid sends no command on the second pass once
		// device_id is non-null.
		super.init();
		
		readGoMoreEnable();
        readGoMoreUuid();

		readGoMoreEnable();
		readGoMoreUuid();

        if(mActivityTracker.device_id!=null && !mActivityTracker.device_id.isEmpty()){
        	return;
        }
	}
	
	@Override
	protected void syncTime() {
        /* use B000 command to sync time */
        Date date = new Date();
        // Overrides the inherited time sync with the B000 time command, using the phone's current
        // time.
        updateDeviceTimeB000(date);
    }
	
    /**
     * Holds the tracker weakly so queued messages do not keep it alive; once the tracker is
     * collected, messages are dropped.
     */
    private static class SpeedHandler extends Handler {
        public static final int COMMAND_SLOW_DOWN = 0;
        private final WeakReference<MGActivityTrackerImplB000> mImplB000;

        public SpeedHandler(MGActivityTrackerImplB000 implB000) {
            mImplB000 = new WeakReference<MGActivityTrackerImplB000>(implB000);
        }

        @Override
        public void handleMessage(Message msg) {
            MGActivityTrackerImplB000 implB000 = mImplB000.get();
            if (implB000 == null) {
                return;
            }

            switch (msg.what) {
                case COMMAND_SLOW_DOWN:
                    implB000.slowDown();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Progress weights for the later phases, added to the minute-sync hour count: if that count is
     * 24, the total is 24 + 10 + 10 + 40 = 84.
     */
    private int BioBpSvc = 10;
    private int BioHrvSvc = 10;
    private int BioExerciseSvc = 40;

    private Handler mHandler;

    @Override
    public void sync() {

        // Cleared first so a failure flag left by an earlier run does not block progress reports
        // or record deletion in this one.
        onSyncFail = false;


        if (mHandler == null ) {
            // Created once and reused on later syncs.
            mHandler = new SpeedHandler(this);
        }

        if (mActivityTracker.isEnableShowSyncLabel()) {
            showSyncLabel();
        }
        speedUp();

        updateDeviceTimeB000(new Date());


		updataPhoneType();

        Date today = new Date();
        // A missing start date ends the sync before any progress is reported.
        Date minutesSyncFrom = getMinutesSyncFromDate();
        if(minutesSyncFrom == null){
            notifySyncFail();
            UtilLog.e("sync fail, no minutesSyncFromDate");
            return;
        }
        int minutesTaskCount = UtilTime.getTotalHourCountOF_E4(minutesSyncFrom, today); 
        UtilLog.d(String.format("minutesTaskCount from %s", minutesTaskCount));

        mTotalSyncTaskCount = minutesTaskCount;
        mTotalSyncTaskCount+=BioBpSvc;
        mTotalSyncTaskCount+=BioHrvSvc;
        mTotalSyncTaskCount+=BioExerciseSvc;


        if(!onSyncFail) mActivityTracker.notifyProgressUpdated(1, mTotalSyncTaskCount);



        boolean success = minutesSyncFrom(minutesSyncFrom, today);

        // A minute-sync failure skips every later phase.
        if(!success) {
            UtilLog.e("sync fail, minutes sync fail");
            notifySyncFail();
            return;
        }

        registerSos();
        syncBioBpRecordWithDate();

        syncBioHrvRecordWithDate();

        // A GoMore tracker whose stored device_id equals this fixed string is switched to the
        // generic exercise sync, and the change to hasGoMore stays on the tracker.
        if(mActivityTracker.hasGoMore && mActivityTracker.device_id.equals("000000000000000000")){
        	mActivityTracker.hasGoMore = false;
		}

        if(!mActivityTracker.hasGoMore) {
			syncBioExercise();
        }else{
            syncGoMoreExerciseData();
        }
    }
	/**
	 * Returns the cached device_id when it is set; otherwise it sends the read command, reads the
	 * reply and caches the result on the tracker.
	 */
	private String readGoMoreUuid(){
    	if(mActivityTracker.device_id!=null)
    	    return mActivityTracker.device_id;

        ReadUuidCommand readUuidCommand = new ReadUuidCommand(mActivityTracker);
        readUuidCommand.writeWithResponse();
        readUuidCommand.read();
        mActivityTracker.device_id = readUuidCommand.getUuid();
        return mActivityTracker.device_id;
	}

	private boolean setGoMoreUuid(){
        SetUuidCommand setUuidCommand = new SetUuidCommand(mActivityTracker,"000118070100000001");
        return setUuidCommand.writeWithResponse();
    }

    public void syncGoMoreExerciseData(){
        speedUp();

        if(!mActivityTracker.hasGoMore) {
            Log.e("gomore", "gomore not enable");
            return;
        }

        // Notifications are registered before the first header request and unregistered after the
        // loop ends.
        BioNotificationCommand bioNtfC = new BioNotificationCommand(mActivityTracker);
        bioNtfC.registerNotification();
        GomoreLoadType.onClosureStart();
        while(GomoreLoadType.enableClosureHeader()) {

            boolean isSuccess = readBioExrciseHeader(GomoreLoadType.groupNum, true);
            if (!isSuccess) {
                // While enableClosureHeader still allows it, the same group is retried and
                // retrySyncSportTime grows; otherwise the failure is flagged and the iteration
                // carries on.
                if(GomoreLoadType.enableClosureHeader()) {
                    GomoreLoadType.retrySyncSportTime++;
                    continue;
                } else {
                    notifySyncFail();
                }
            }

            try {
                Thread.sleep(1*500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // A group without a header moves straight to the next iteration; groupNum is not
            // advanced here.
            if(!GomoreLoadType.existThisHeader){
                continue;
            }

            // Reads header parts 0 and 1, and i-- repeats the failed part while retries are
            // allowed.
            for(int i=0; i<2; i++){
                isSuccess = readGoMoreHeader(GomoreLoadType.groupNum, i);
                if (!isSuccess) {
                    if(GomoreLoadType.enableClosureHeader()) {
                        GomoreLoadType.retrySyncSportTime++;
                        i--;
                        continue;
                    } else {
                        notifySyncFail();
                    }
                }
            }

            int renum = GomoreLoadType.getEstimatedNumber();
            GomoreLoadType.groupNum++;

            // Extended headers read no data blocks and report no progress.
            if(!GomoreLoadType.thisHeaderIsExtend) {
                boolean isContinue = false;
                // Runs at most once, since isContinue is set at the end of the first pass.
                while (!isContinue && GomoreLoadType.existThisHeader) {

                    // blocks still to read, counting down from the estimated number
                    int remaining = renum;

                    GomoreLoadType.finishThisRawdateBlack = false;

                    while (!GomoreLoadType.finishThisRawdateBlack) {

                        GomoreLoadType.finishThisIndexBlack = false;
                        // Blocks are read from the highest index down: with groupIndex 5 and an
                        // estimate of 2, indexes 7, 6 and 5 are requested, and the loop ends after
                        // index 5.
                        isSuccess = readGoMoreData(GomoreLoadType.groupIndex + remaining);
                        if(remaining==0)        GomoreLoadType.finishThisRawdateBlack = true;
                        if(renum>0 && remaining>0)  remaining--;

                        int count = 0;
                        // Polls once a second, up to 60 times, for finishThisIndexBlack to be set.
                        // A timeout or a failed send flags the sync as failed.
                        while (!GomoreLoadType.finishThisIndexBlack && count < 60) {
                            count++;
                            try {
                                Thread.sleep(1 * 1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                        }
                        if (!isSuccess || !GomoreLoadType.finishThisIndexBlack) notifySyncFail();

                        try {
                            Thread.sleep(1*500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        if(remaining==0)        GomoreLoadType.finishThisIndexBlack = true;

                    }

                    try {
                        Thread.sleep(1 * 1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // Moves past the renum + 1 blocks just read; in the example above, groupIndex
                    // becomes 8.
                    GomoreLoadType.groupIndex = GomoreLoadType.groupIndex + renum + 1;
                    isContinue = true;
                }

                if(!onSyncFail) {
                    // A group resets the retry count and adds one progress step only while no
                    // failure is flagged.
                    GomoreLoadType.retrySyncSportTime = 0;
                    mActivityTracker.notifyProgressUpdated(++mTaskProgress, mTotalSyncTaskCount);
                }
            }
        }

        // Runs after the loop; device exercise records are deleted only when no failure has been
        // flagged.
        bioNtfC.unregisterNotification();
        if (!onSyncFail) {
            setDeleteExercise();
            setDeleteGoMoreExercise();
        }
        // Runs whether or not the sync failed.
        sysFinish();
        slowDown();

    }

    private boolean readGoMoreData(int index){
        ReadGoMoreDataCommand readGoMoreDataCommand = new ReadGoMoreDataCommand(mActivityTracker, index);
        // Returns only the write result; the caller waits for finishThisIndexBlack separately.
        return readGoMoreDataCommand.writeWithNotResponse();
    }

    /**
     * Returns the write result, which the GoMore sync does not check.
     */
    protected boolean setDeleteGoMoreExercise() {
        GoMoreDeleteCommand deleteCommand = new GoMoreDeleteCommand(mActivityTracker);
        boolean success = deleteCommand.writeWithResponse();
        return success;
    }



}
