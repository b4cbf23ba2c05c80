/*
 * Shows the exercise tab. Each time it resumes, it loads two kinds of exercise records for the
 * target device from DBProgramData. If GoMore records exist, it shows the first one's training
 * effect, activity score and VO2max with rating texts, and starts a timer that refreshes the
 * remaining recovery time; otherwise it hides that summary panel. It then places a child list
 * fragment in the detail frame and feeds it the GoMore list, or the other list if the GoMore list
 * is empty. List item clicks open a detail dialog and the four info icons open explanation
 * dialogs. mPD is set in onResume and read by the click handlers, and the timer is cancelled on
 * pause.
 */
package com.ralneza.bodysensor.fragment.exercise;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralneza.bodysensor.MainActivity;
import com.ralneza.bodysensor.R;
import com.ralneza.bodysensor.data.BioExerciseCountsData;
import com.ralneza.bodysensor.data.DBProgramData;
import com.ralneza.bodysensor.data.ExerciseType;
import com.ralneza.bodysensor.dialogfragment.DFBase;
import com.ralneza.bodysensor.dialogfragment.dialog.DlgMessageGravityLeftOK;
import com.ralneza.bodysensor.listener.OnItemClickedListener;
import com.ixvanix.bluetooth.command.gomore.sport.data.GoMoreExerciseCountsData;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Receives item clicks from the child list fragment, which gets this instance through
 * setFExercise, and receives clicks from the four info icons.
 */
public class FTabExercise extends Fragment implements OnItemClickedListener, View.OnClickListener {
    private View rootView;
    private MainActivity mActivity;
    private FTabExerciseList mFTabExerciseList;
    /**
     * Only EXERCISE_LIST is handled in updateFrameLayout; any other value leaves the detail frame
     * unchanged.
     */
    private ExerciseType mExerciseType = ExerciseType.EXERCISE_LIST;

    private TextView txt_training_effect_data;
    private TextView txt_training_effect_annotation;
    private TextView txt_recover_time_data;
    private TextView txt_activity_score_data;
    private TextView txt_activity_score_annotation;
    private TextView txt_vo2_data;
    private TextView txt_vo2_annotation;
    private ImageView inb_training_effect;
    private ImageView inb_recover_time;
    private ImageView inb_activity_score;
    private ImageView inb_vo2;
    private View view_gomore_sum_parameter;
    /**
     * Assigned in onResume and again in setVo2MaxAnnotation; the VO2 info dialog and the item
     * detail dialog read it.
     */
    private DBProgramData mPD;
    
    /**
     * Both lists are replaced by fresh query results on every resume.
     */
    private List<BioExerciseCountsData> mBioExerciseCountsData = new ArrayList<>();
    private List<GoMoreExerciseCountsData> mBioGoMoreExerciseCountsData = new ArrayList<>();
    /**
     * The first GoMore record from the latest resume; getRestTime computes the recovery countdown
     * from it.
     */
    private GoMoreExerciseCountsData lastData;
    /**
     * Only one timer is kept; it is cancelled before a new one starts and on pause.
     */
    private CountDownTimer mCounter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_bio_exercise, container, false);
        // Kept because every dialog in this class is shown through the activity.
        mActivity = (MainActivity) getActivity();
        initView();
        return rootView;
    }

    private void initView() {
        // Created once per view creation and reused by every replace in updateFrameLayout.
        mFTabExerciseList = new FTabExerciseList();
        mFTabExerciseList.setFExercise(this);
        
        view_gomore_sum_parameter = (View) rootView.findViewById(R.id.view_gomore_sum_parameter);
        
        txt_training_effect_data = (TextView) rootView.findViewById(R.id.training_effect_data);
        txt_training_effect_annotation = (TextView) rootView.findViewById(R.id.training_effect_annotation);
        txt_recover_time_data = (TextView) rootView.findViewById(R.id.recover_time_data);
        txt_activity_score_data = (TextView) rootView.findViewById(R.id.txt_activity_score_data);
        txt_activity_score_annotation = (TextView) rootView.findViewById(R.id.txt_activity_score_annotation);
        txt_vo2_data = (TextView) rootView.findViewById(R.id.txt_vo2_data);
        txt_vo2_annotation = (TextView) rootView.findViewById(R.id.txt_vo2_annotation);

        inb_training_effect = (ImageView) rootView.findViewById(R.id.inb_training_effect);
        inb_recover_time = (ImageView) rootView.findViewById(R.id.inb_recover_time);
        inb_activity_score = (ImageView) rootView.findViewById(R.id.inb_activity_score);
        inb_vo2 = (ImageView) rootView.findViewById(R.id.inb_vo2);
        inb_training_effect.setOnClickListener(this);
        inb_recover_time.setOnClickListener(this);
        inb_activity_score.setOnClickListener(this);
        inb_vo2.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // One dialog per click; the matching case fills in its title and text before it is shown.
        DlgMessageGravityLeftOK dialog = new DlgMessageGravityLeftOK();
        switch (v.getId()){
            case R.id.inb_training_effect:
                dialog.setTitle( getString(R.string.what_is_training_effect_title) );
                dialog.addDesString( getString(R.string.what_is_training_effect_message) );
                break;

            case R.id.inb_recover_time:
                dialog.setTitle( getString(R.string.what_is_recover_time_title) );
                dialog.addDesString( getString(R.string.what_is_recover_time_message) );
                break;

            case R.id.inb_activity_score:
                dialog.setTitle( getString(R.string.what_is_activity_score_title) );
                dialog.addDesString( getString(R.string.what_is_activity_score_message) );
                break;

            case R.id.inb_vo2:
                // Target zone uses the heart rate reserve, 220 minus age minus resting rate,
                // scaled to 70% and 90% and shifted back by the resting rate. Example: age 30 and
                // resting 60 give a reserve of 130, a lower bound of 91+60-1=150 and an upper
                // bound of 117+60-1=176; the int cast truncates any fraction.
                int rent_heart_rate = mPD.getPersonRestingHeartRate();
                float Heart_Rate_Reserve = 220 - mPD.getPersonAge() - rent_heart_rate;
                dialog.setTitle( getString(R.string.what_is_vo2_title) );
                // The message resource is a format string whose two integer arguments are the
                // lower and upper zone bounds; it is added as HTML.
                dialog.addHtmlString( getString(R.string.what_is_vo2_message,
                        (int)( (Heart_Rate_Reserve * (float)70 / (float)100) + (float)rent_heart_rate - 1 ) ,
                        (int)( (Heart_Rate_Reserve * (float)90 / (float)100) + (float)rent_heart_rate - 1 )
                ) );
                break;
        }

        dialog.showHelper(mActivity);
    }

    private void updateFrameLayout() {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();

        switch (mExerciseType) {
            case EXERCISE_LIST:
                ft.replace(R.id.frame_exercise_detail, mFTabExerciseList, "bio_exercise_list");
                // GoMore records take priority; the plain exercise list is passed only when there
                // are no GoMore records.
                if(mBioGoMoreExerciseCountsData.size()>0)
                    mFTabExerciseList.setGomoreData(mBioGoMoreExerciseCountsData);
                else
                    mFTabExerciseList.setExerciseData(mBioExerciseCountsData);
                commitTransaction(ft);
                break;
            default:
                break;
        }
    }

    private void commitTransaction(FragmentTransaction ft) {
        ft.commit();
        // Runs the committed replace at once instead of posting it, so the child list is attached
        // before the caller continues.
        getChildFragmentManager().executePendingTransactions();
    }

    @Override
    public void onItemClicked(int position) {
        // A new detail dialog is built per click and given this fragment and mPD with the clicked
        // position, which is left to the dialog to resolve.
        DFBase dialog = new FTabExerciseData();
        ((FTabExerciseData)dialog).setExercise(this);
        ((FTabExerciseData)dialog).setExerciseData(mPD, position);
        if (dialog != null)
            dialog.showHelper(mActivity);
    }

    /**
     * The timer lasts as long as the rest time measured at start and ticks every 30 seconds. Each
     * tick re-reads the clock through getRestTime instead of using millisUntilFinished, so the
     * shown value follows real time.
     */
    private void countDownRecoverTime() {
        int RestTime = getRestTime();
        if (mCounter != null) mCounter.cancel();
        mCounter = new CountDownTimer(RestTime, 30000) {
            public void onTick(long millisUntilFinished) {
                int RestTimeS = getRestTime()/1000;
                if(txt_recover_time_data != null) {
                    // Days are total seconds divided by 86400; once at least a day remains, only
                    // the day count is shown. Example: 100000 s shows "1 day ".
                    int num_of_day = (int) (RestTimeS / 3600) / 24;
                    // Total hours rather than the remainder after days; it is only used in the
                    // branch where fewer than 24 hours remain.
                    int num_of_hour = (int) (RestTimeS / 3600);
                    String t_of_time = "";
                    int m_of_time = ((int) RestTimeS % 3600) / 60;
                    int s_of_time = (int) RestTimeS % 60;
                    if (num_of_day > 0) {
                        t_of_time = "" + num_of_day + " day ";
                    } else {
                        if (num_of_day > 0 && num_of_hour > 0) {
                            t_of_time += "" + "\n";
                        }
                        // Below a day, hours and minutes go on separate lines. Example: 5000 s
                        // gives 1 h and 1400 s left over, which is 23 m, so the text is "1 h ", a
                        // newline, then "23 m ". Under a minute leaves the text empty, so "0" is
                        // shown.
                        if (num_of_hour > 0) {
                            t_of_time += "" + num_of_hour + " h ";
                        }
                        if (m_of_time > 0 && num_of_hour > 0) {
                            t_of_time += "" + "\n";
                        }
                        if (m_of_time > 0 || num_of_hour > 0) {
                            t_of_time += "" + m_of_time + " m ";
                        }
                        if (t_of_time.isEmpty()) {
                            t_of_time = "0";
                        }
                    }
                    txt_recover_time_data.setText("" + t_of_time);
                }else {
                    txt_recover_time_data.setText("0");
                }
            }

            public void onFinish() {

            }
        }.start();
    }

    /**
     * Returns the milliseconds until recovery ends, never negative. Recovery ends at the record's
     * end time plus recover_time seconds. Example: a record that ended 15 minutes ago with
     * recover_time 3600 gives 45 minutes, or 2,700,000 ms. With no record, or once that moment has
     * passed, it returns 0.
     */
    private int getRestTime()
    {
        if(lastData != null){
            Date getRestTimetoDate = new Date(lastData.endTime.getTime() + lastData.recover_time*1000);
            Date now = new Date();
            long  RestTime = getRestTimetoDate.getTime() - now.getTime();
            if(RestTime > 0) {
                return (int) RestTime;
            } else {
                return 0;
            }
        } else {
            return 0;
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Fetched here on every resume, so mPD is available for the queries below and for later
        // clicks.
        mPD = DBProgramData.getInstance();

        // Both queries are keyed by the MAC address of the current target device.
        mBioExerciseCountsData = mPD.queryBioExerciseList(mPD.getTargetDeviceMac());
        mBioGoMoreExerciseCountsData = mPD.queryGoMoreExerciseRecordList(mPD.getTargetDeviceMac());
        
        if(mBioGoMoreExerciseCountsData.size()>0){
            // The summary always reflects element 0 of the query result.
            lastData = mBioGoMoreExerciseCountsData.get(0);
            // The countdown only starts when the summary panel exists in the layout.
            if(view_gomore_sum_parameter!= null)
            {
                view_gomore_sum_parameter.setVisibility(View.VISIBLE);
                countDownRecoverTime();
            }
            txt_training_effect_data.setText(""+lastData.training_effect);
            setTrainingEffectAnnotation(lastData.training_effect);
            txt_activity_score_data.setText(""+lastData.activity_score);
            setActivityScoreAnnotation(lastData.activity_score);
            // vo2max is stored as text; Float.valueOf throws NumberFormatException if it is not
            // numeric. A positive value is shown with its rating, and zero or less shows "--" with
            // the rating hidden.
            float vo2 = Float.valueOf(lastData.vo2max);
            if(vo2>0) {
                txt_vo2_data.setText(lastData.vo2max);
                txt_vo2_annotation.setVisibility(View.VISIBLE);
            }else{
                txt_vo2_data.setText("--");
                txt_vo2_annotation.setVisibility(View.GONE);
            }
            // The rating text is set even when the annotation view is hidden.
            setVo2MaxAnnotation(vo2);

        }else{
            if(view_gomore_sum_parameter!= null)
                view_gomore_sum_parameter.setVisibility(View.GONE);
        }

        // Runs after the summary so the list fragment gets the lists loaded above.
        updateFrameLayout();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mCounter != null) {
            // Stops updates while the fragment is paused; onResume starts a new timer when GoMore
            // records exist.
            mCounter.cancel();
            mCounter = null;
        }
    }
    
    /**
     * Bands: below 2 downgrade, 2 to under 3 maintain, 3 to under 4 improve, 4 to under 5 highly
     * improve, 5 and above overreach. The last else is reached only by NaN, because every
     * comparison with NaN is false.
     */
    private void setTrainingEffectAnnotation(float val)
    {
        if(val < 2)
        {
            txt_training_effect_annotation.setText(R.string.te_downgrade);
        }else if(val >= 2 && val < 3)
        {
            txt_training_effect_annotation.setText(R.string.te_maintain);
        }else if(val >= 3 && val < 4)
        {
            txt_training_effect_annotation.setText(R.string.te_improve);
        }else if(val >= 4 && val < 5)
        {
            txt_training_effect_annotation.setText(R.string.te_highly_improve);
        }else if(val >= 5)
        {
            txt_training_effect_annotation.setText(R.string.te_overreach);
        }else {
            txt_training_effect_annotation.setText(R.string.te_downgrade);
        }
    }

    /**
     * Bands: up to 30 not enough, 31 to 60 maintain, 61 to 100 improve; anything the earlier tests
     * miss, such as scores above 100, is shown as excessive.
     */
    private void setActivityScoreAnnotation(float val)
    {
        if(val <= 30)
        {
            txt_activity_score_annotation.setText(R.string.activity_index_not_enough);
        }else if(val >= 31 && val <= 60)
        {
            txt_activity_score_annotation.setText(R.string.activity_index_maintain);
        }else if(val >= 61 && val <= 100)
        {
            txt_activity_score_annotation.setText(R.string.activity_index_improve);
        }else {
            txt_activity_score_annotation.setText(R.string.activity_index_excessive);
        }
    }

    // Rates the VO2max value by gender and age band.
    private void setVo2MaxAnnotation(float val)
    {
        // Re-reads the singleton so the person's gender and age are current here.
        mPD = DBProgramData.getInstance();
        int gender = mPD.getPersonGender();
        int age = mPD.getPersonAge();
        // Gender 0 selects the male thresholds; every other value uses the female table.
        if(gender == 0){//male
            // Age bands are up to 29, 30-39, 40-49, 50-59, 60-69 and 70 plus, which cover every
            // integer age. Each band's categories run upward with lower bounds inclusive. Example:
            // a 35-year-old male with 45.0 matches 43.9 to under 47.0 and is rated good.
            if( (age<=29 && val<36.7) ||
                (age>=30 && age<=39 && val<35.2) ||
                (age>=40 && age<=49 && val<33.8) ||
                (age>=50 && age<=59 && val<30.9) ||
                (age>=60 && age<=69 && val<27.3) ||
                (age>=70 && val<24.6)
                    ) {
                txt_vo2_annotation.setText(R.string.vo2_max_very_poor);
            }else if( (age<=29 && val>=36.7 && val<41.0) ||
                      (age>=30 && age<=39 && val>=35.2 && val<39.5) ||
                      (age>=40 && age<=49 && val>=33.8 && val<37.6) ||
                      (age>=50 && age<=59 && val>=30.9 && val<34.8) ||
                      (age>=60 && age<=69 && val>=27.3 && val<31.6) ||
                      (age>=70 && val>=24.6 && val<28.4)
                    ){
                txt_vo2_annotation.setText(R.string.vo2_max_poor);
                //fair
            }else if( (age<=29 && val>=41.0 && val<44.8) ||
                    (age>=30 && age<=39 && val>=39.5 && val<43.9) ||
                    (age>=40 && age<=49 && val>=37.6 && val<41.0) ||
                    (age>=50 && age<=59 && val>=34.8 && val<38.1) ||
                    (age>=60 && age<=69 && val>=31.6 && val<34.9) ||
                    (age>=70 && val>=28.4 && val<31.6)
                    ){
                txt_vo2_annotation.setText(R.string.vo2_max_fair);
                //good
            }else if( (age<=29 && val>=44.8 && val<48.5) ||
                    (age>=30 && age<=39 && val>=43.9 && val<47.0) ||
                    (age>=40 && age<=49 && val>=41.0 && val<44.9) ||
                    (age>=50 && age<=59 && val>=38.1 && val<41.8) ||
                    (age>=60 && age<=69 && val>=34.9 && val<38.3) ||
                    (age>=70 && val>=31.6 && val<35.2)
                    ){
                txt_vo2_annotation.setText(R.string.vo2_max_good);
                //excellent
            }else if( (age<=29 && val>=48.5 && val<54.0) ||
                    (age>=30 && age<=39 && val>=47.0 && val<51.7) ||
                    (age>=40 && age<=49 && val>=44.9 && val<49.6) ||
                    (age>=50 && age<=59 && val>=41.8 && val<46.8) ||
                    (age>=60 && age<=69 && val>=38.3 && val<42.7) ||
                    (age>=70 && val>=35.2 && val<39.5)
                    ){
                txt_vo2_annotation.setText(R.string.vo2_max_excellent);
            }else if( (age<=29 && val>=54.0) ||
                    (age>=30 && age<=39 && val>=51.7) ||
                    (age>=40 && age<=49 && val>=49.6) ||
                    (age>=50 && age<=59 && val>=46.8) ||
                    (age>=60 && age<=69 && val>=42.7) ||
                    (age>=70 && val>=39.5)
                    ){
                txt_vo2_annotation.setText(R.string.vo2_max_superior);
                //outside
            }else {
                txt_vo2_annotation.setText(R.string.vo2_outside);
            }
            
        }else {//female

            // Same six bands with lower thresholds. Example: a 45-year-old female with 36.0 falls
            // in 35.2 to under 38.6 and is rated good.
            if( (age<=29 && val<30.9) ||
                (age>=30 && age<=39 && val<29.4) ||
                (age>=40 && age<=49 && val<28.2) ||
                (age>=50 && age<=59 && val<25.8) ||
                (age>=60 && age<=69 && val<23.9) ||
                (age>=70 && val<22.2)
                 ) 
            {
                txt_vo2_annotation.setText(R.string.vo2_max_very_poor);
            }else if( (age<=29 && val>=30.9 && val<35.2) ||
                      (age>=30 && age<=39 && val>=29.4 && val<33.8) ||
                      (age>=40 && age<=49 && val>=28.2 && val<32.3) ||
                      (age>=50 && age<=59 && val>=25.8 && val<29.4) ||
                      (age>=60 && age<=69 && val>=23.9 && val<26.6) ||
                      (age>=70 && val>=22.2 && val<25.3)
                    ){
                txt_vo2_annotation.setText(R.string.vo2_max_poor);
                //fair
            }else if( (age<=29 && val>=35.2 && val<38.5) ||
                    (age>=30 && age<=39 && val>=33.8 && val<36.9) ||
                    (age>=40 && age<=49 && val>=32.3 && val<35.2) ||
                    (age>=50 && age<=59 && val>=29.4 && val<32.3) ||
                    (age>=60 && age<=69 && val>=26.6 && val<29.4) ||
                    (age>=70 && val>=25.3 && val<28.0)
                    ){
                txt_vo2_annotation.setText(R.string.vo2_max_fair);
                //good
            }else if( (age<=29 && val>=38.5 && val<42.4) ||
                    (age>=30 && age<=39 && val>=36.9 && val<41.0) ||
                    (age>=40 && age<=49 && val>=35.2 && val<38.6) ||
                    (age>=50 && age<=59 && val>=32.3 && val<35.2) ||
                    (age>=60 && age<=69 && val>=29.4 && val<32.3) ||
                    (age>=70 && val>=28.0 && val<29.8)
                    ){
                txt_vo2_annotation.setText(R.string.vo2_max_good);
                //excellent
            }else if( (age<=29 && val>=42.4 && val<46.8) ||
                    (age>=30 && age<=39 && val>=41.0 && val<45.3) ||
                    (age>=40 && age<=49 && val>=38.6 && val<43.1) ||
                    (age>=50 && age<=59 && val>=35.2 && val<38.8) ||
                    (age>=60 && age<=69 && val>=32.3 && val<35.9) ||
                    (age>=70 && val>=29.8 && val<32.5)
                    ){
                txt_vo2_annotation.setText(R.string.vo2_max_excellent);
            }else if( (age<=29 && val>=46.8) ||
                    (age>=30 && age<=39 && val>=45.3) ||
                    (age>=40 && age<=49 && val>=43.1) ||
                    (age>=50 && age<=59 && val>=38.8) ||
                    (age>=60 && age<=69 && val>=35.9) ||
                    (age>=70 && val>=32.5)
                    ){
                txt_vo2_annotation.setText(R.string.vo2_max_superior);
                //outside
            }else {
                txt_vo2_annotation.setText(R.string.vo2_outside);
            }
        }
    }
}
