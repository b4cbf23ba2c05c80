/*
 * Runs a GoMore sport calculation for one stored exercise record on a background thread and writes
 * the results back to the database and the tracker. A static flag lets one calculation run at a
 * time for all instances. It is cleared on entry and set again on failure, when there is nothing
 * to calculate, or after the post-success wait for the tracker's GoMore data init. Depending on
 * the record, the calculation is started by workout id or by uploading a zip of the period's sport
 * details built from the database. Result callbacks load the record by device MAC and start time,
 * update it and save it.
 */
package com.ralneza.bodysensor.gomore;

import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ralneza.bodysensor.data.BioGoMoreData;
import com.ralneza.bodysensor.data.DBProgramData;
import com.ixvanix.bluetooth.activitytracker.MGActivityTrackerApi;
import com.ixvanix.bluetooth.command.gomore.network_api.GoMoreCalculateResult;
import com.ixvanix.bluetooth.command.gomore.network_api.workout_data.ZoneGroup;
import com.ixvanix.bluetooth.command.gomore.sport.data.GoMoreExerciseCountsData;
import com.ixvanix.bluetooth.command.gomore.sport.data.SportDetail;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class GoMoreCalculateHandle {

    /**
     * Set on each started calculation so initFinishRunnable can poll the same tracker.
     */
    private MGActivityTrackerApi mMaxwellBLE;

    /**
     * calculate sport data lock
     */
    static boolean isCalculateSportFinish = true ;

    /**
     * waits up to 60 seconds for the GoMore data init to complete, then releases the lock
     */
    Runnable initFinishRunnable = new Runnable() {
        @Override
        public void run() {
            // The flag is set after 60 one-second sleeps even if the init never completes.
            int count = 0;
            while (!mMaxwellBLE.isInitGoMoreDataComplete()){
                if (count >= 60){
                    break;
                }
                count ++;
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            isCalculateSportFinish = true;
        }
    };

    /**
     * calculate GoMore sport results for the given exercise record
     */
    public void calculateGoMoreSport(final Context context , final MGActivityTrackerApi bleApi, final GoMoreExerciseCountsData bioGoMoreExerciseCountsData){
        // A call made while a calculation runs is ignored without any notice to the caller.
        if (isCalculateSportFinish){
            mMaxwellBLE = bleApi;
            isCalculateSportFinish = false;
            if (!bleApi.isReady()){
                Toast.makeText(context,"device not Ready",Toast.LENGTH_SHORT).show();
                isCalculateSportFinish = true ;
                return;
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    DBProgramData mDBProgramData = DBProgramData.getInstance();
                    Log.e("calculateSportStart" , " startTime "+bioGoMoreExerciseCountsData.startTime.toString()+ " bioGoMoreExerciseCountsData "+bioGoMoreExerciseCountsData.toString());
                    GoMoreCalculateResult goMoreCalculateResult = new GoMoreCalculateResult() {
                        @Override
                        public void goMoreReturnParameter(Date startTime, String user_workout_id, String training_effect_stamina, String time_seconds_recovery, String vo2max, ZoneGroup fileHRZone) {
                            setGoMoreReturnParameter(bleApi, startTime,user_workout_id,training_effect_stamina,time_seconds_recovery,vo2max,fileHRZone);

                            String tempLoginAuthToken="";
                            String tempSportID="run";
                            bleApi.updateGoMoreWorkoutInfo(tempLoginAuthToken, "TW", tempSportID);

                            // The lock stays taken until the tracker reports its GoMore data init
                            // complete or the wait runs out.
                            new Thread(initFinishRunnable).start();
                        }

                        @Override
                        public void goMoreCalculateFail() {
                            Log.e("calculateSport" , "Fail");

                            // This failure variant has no record to update, so it only releases
                            // the lock.
                            isCalculateSportFinish = true;
                        }

                        @Override
                        public void goMoreCalculateFail(Date startTime,String user_workout_id, String valid) {
                            setGoMoreCalculateFail(startTime,user_workout_id,valid);
                            isCalculateSportFinish = true;
                        }
                    };
                    //BioGoMoreExerciseCountsData 沒有operational和有ID
                    if (!bioGoMoreExerciseCountsData.has_operational && !bioGoMoreExerciseCountsData.workout_id.isEmpty()){
                        bleApi.calculateSport(context,bioGoMoreExerciseCountsData.startTime,bioGoMoreExerciseCountsData.workout_id,"", "TW",goMoreCalculateResult);
                    }else if (!bioGoMoreExerciseCountsData.has_operational || bioGoMoreExerciseCountsData.workout_id.isEmpty()){
                        //BioGoMoreExerciseCountsData 沒有operational和ID 或是 有 operational和沒有ID
                        File saveFile = getGoMoreJsonZip(context,mDBProgramData.getTargetDeviceMac(),bioGoMoreExerciseCountsData.startTime,bioGoMoreExerciseCountsData.endTime);
                        // getGoMoreJsonZip returns null when the period has no sport details.
                        if (saveFile != null && bleApi.isReady()) {
                            if (saveFile.exists()){
                                bleApi.calculateSport(context, bioGoMoreExerciseCountsData, saveFile,"","TW", goMoreCalculateResult);
                            }
                        } else {
                            // nothing to upload: no result callback will come to release the lock
                            isCalculateSportFinish = true;
                        }
                    } else {
                        // already calculated: no result callback will come to release the lock
                        isCalculateSportFinish = true;
                    }
                }
            }).start();
        }
    }

    public boolean isCalculateSportFinish() {
        return isCalculateSportFinish;
    }

    public void setGoMoreReturnParameter(MGActivityTrackerApi bleApi, Date date, String user_workout_id, String training_effect_stamina, String time_seconds_recovery, String vo2max, ZoneGroup fileHRZone){
        Log.e("get calculate result" , " startTime "+date.toString() + " user_workout_id " + user_workout_id + " training_effect_stamina : " + training_effect_stamina + " time_seconds_recovery " + time_seconds_recovery+ " vo2max "+vo2max +" fileHRZone " + fileHRZone.toString());
        DBProgramData mDBProgramData = DBProgramData.getInstance();
        mMaxwellBLE = bleApi;
        GoMoreExerciseCountsData restore = mDBProgramData.querySingleGoMoreExerciseRecords(mDBProgramData.getTargetDeviceMac(),date);
        restore.workout_id=user_workout_id;
        restore.vo2max=vo2max;
        restore.has_operational = true ;
        restore.fileHrZone = fileHRZone;
        // Training effect and recovery time are overwritten only if either differs from its zero
        // text; the effect is rounded half-up to one decimal, e.g. "2.45" becomes 2.5.
        if (!training_effect_stamina.equals("0.00") || !time_seconds_recovery.equals("0")) {
            restore.training_effect = new BigDecimal(training_effect_stamina).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
            restore.recover_time = Integer.valueOf(time_seconds_recovery);
        }

        //use to take the last sport data
        int last_recover_time =getRestTime(restore);
        // getRestTime returns milliseconds; values above 1000 are truncated to seconds, e.g.
        // 3,000,400 ms becomes 3000, while values of 1000 or less are passed unchanged.
        if (last_recover_time > 1000){
            last_recover_time = (int) (((float)last_recover_time/1000));
        }

        float restore_vo2max = Float.valueOf(restore.vo2max);

        // A negative parsed VO2max is sent to the tracker as 0.
        if (restore_vo2max < 0){
            restore_vo2max = 0;
        }
        mMaxwellBLE.setGoMoreLestSportConfig(last_recover_time, restore.training_effect,restore_vo2max);
        mDBProgramData.saveGoMoreExerciseRecord(mDBProgramData.getTargetDeviceMac(), restore);
    }

    /**
     * Stores only the returned workout id on the matching record; the other fields stay as saved.
     */
    public void setGoMoreCalculateFail(Date date, String workout_id, String valid){
        DBProgramData mDBProgramData = DBProgramData.getInstance();
        GoMoreExerciseCountsData restore = mDBProgramData.querySingleGoMoreExerciseRecords(mDBProgramData.getTargetDeviceMac(),date);
        restore.workout_id=workout_id;
        mDBProgramData.saveGoMoreExerciseRecord(mDBProgramData.getTargetDeviceMac(), restore);
    }

    /**
     * collect the sport details of the given device and period
     */
    private ArrayList<SportDetail> getSportDetailList(String address,Date startTime,Date endTime){
        List<BioGoMoreData> bio = DBProgramData.getInstance().getGoMoreDataList(address,startTime,endTime);
        ArrayList<SportDetail> sport = new ArrayList<>();
        for (BioGoMoreData data : bio){
            sport.add(data.sportDetail);
        }
        // Only the extracted SportDetail objects are returned; the fetched list is emptied after
        // copying.
        bio.clear();
        return sport;
    }

    /**
     * write the sport details as json and zip them for the calculation
     */
    private File getGoMoreJsonZip(Context context, String address, Date startTime, Date endTime){
        //step1 , save to file
        ArrayList<SportDetail> sport =getSportDetailList(address,startTime,endTime);
        Gson gson = new Gson();
        String json=gson.toJson(sport);
        File saveFile = null;
        SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMddHHmm");
        // The folder is this path resolved under the system data directory.
        String path = "/data/"+context.getApplicationContext().getPackageName()+"/gomore/";
        File sdCardDir = Environment.getDataDirectory();
        //get file
        File directory = new File(sdCardDir, path);

        if (!directory.exists())
            directory.mkdir();

        String fileName = path + "/file_data";
        File f = new File(sdCardDir,fileName); //file path of exercise record

        //write to file
        FileOutputStream fileout;

        Log.e("save file" , "file_data "+" json: "+json);
        // An empty detail list serializes to "[]", and then null is returned before any file is
        // written.
        if (json.equals("[]")) {
            return saveFile;
        }

        try {
            f.createNewFile();
            fileout = new FileOutputStream(f);
            OutputStreamWriter outputwriter = new OutputStreamWriter(fileout);
            outputwriter.append(json);
            outputwriter.close();

            fileout.flush();
            fileout.close();
        }catch (IOException e) {
            Log.e("Exception", "File write failed: " + e.toString());
        }

        //zip to file
        String fileName_data = path + "/file_data";
        File f_data = new File(sdCardDir,fileName_data);

        String fileName_dataZip = path + "/file_data.zip";
        File f_zip = new File(sdCardDir,fileName_dataZip);
        // The zip file is returned even if a write below fails, so callers check exists() before
        // using it.
        saveFile = f_zip;

        //write to file
        InputStream is = null;
        try {
            is = new FileInputStream(f_data);

            ZipOutputStream zipos = new ZipOutputStream(new FileOutputStream(f_zip));
            // The archive holds a single entry named after the plain JSON file, copied byte by
            // byte; the plain file is deleted once the archive is closed.
            ZipEntry anEntry = new ZipEntry(f_data.getName());
            zipos.putNextEntry(anEntry);

            int c;
            while ( (c = is.read()) != -1) {
                zipos.write(c);
            }

            is.close();
            zipos.close();
            f_data.delete();
        }catch (IOException e) {
            Log.e("Exception", "File write failed: " + e.toString());
        }

        return saveFile;
    }

    private int getRestTime(GoMoreExerciseCountsData data){
        if (data != null){
            // Recovery ends recover_time seconds after the exercise end; e.g. an end 600 s ago
            // with recover_time 3600 leaves 3000 s, returned as 3,000,000 ms.
            Date calculateSportdate = new Date(data.endTime.getTime()+ data.recover_time*1000);
            Date currentTime = new Date();
            long time = calculateSportdate.getTime() - currentTime.getTime();
            if (time > 0) {
                return (int)time;
            }
        }
        // A null record or a recovery time already passed gives 0.
        return 0;
    }

}
