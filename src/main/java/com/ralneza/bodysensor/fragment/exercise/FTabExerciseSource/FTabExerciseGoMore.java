/*
 * Shows the GoMore questionnaire answers and exercise type for the record matched by startTime,
 * and runs the workout calculation. setStartTime must be called before loadGoMoreSportSetting;
 * with no start time, or no records for the target device, both sections are hidden. Submitting
 * starts a calculation, shows a progress dialog and runs a thread that checks for completion once
 * a second. The thread reports back through the uiThread handler: message 2 shows a failure toast,
 * and message 1 reloads the record and dismisses the parent tab if the record is now operational.
 */
package com.ralneza.bodysensor.fragment.exercise.FTabExerciseSource;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralneza.bodysensor.MXWActivity;
import com.ralneza.bodysensor.R;
import com.ralneza.bodysensor.data.DBProgramData;
import com.ralneza.bodysensor.dialogfragment.DFBase;
import com.ralneza.bodysensor.dialogfragment.DFQuestionnaireChild;
import com.ralneza.bodysensor.dialogfragment.DFQuestionnaireParent;
import com.ralneza.bodysensor.dialogfragment.dialog.DlgIProgress;
import com.ralneza.bodysensor.fragment.exercise.FTabExerciseData;
import com.ralneza.bodysensor.gomore.GoMoreCalculateHandle;
import com.ixvanix.bluetooth.command.gomore.sport.data.GoMoreExerciseCountsData;

import java.util.Date;
import java.util.List;

public class FTabExerciseGoMore implements View.OnClickListener {
    private TextView qnBreath, qnMuscle, qnRpe, qnEdit, exercise_type, iconExercise_type, gomoreSubmit;
    private LinearLayout llQuestionnaireEdit;
    private MXWActivity mActivity;
    private FTabExerciseData fTabExerciseData;
    private View viewQuestionnaire, viewExerciseType;
    private DlgIProgress mDlgProgress;
    private GoMoreCalculateHandle goMoreCalculateHandle;
    /**
     * Counts seconds while the calculation is unfinished. Message 2 is sent once, when the count
     * reaches exactly 15, but the loop keeps polling. A late finish therefore still sends message
     * 1 after the failure toast.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            int count = 0;
            while (goMoreCalculateHandle.isCalculateSportFinish() == false) {
                count++;
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if (count == 15) {
                    uiThread.sendEmptyMessage(2);
                }
            }
            // The one-second delay comes before the record is reloaded on the handler thread.
            uiThread.sendEmptyMessageDelayed(1, 1000);
        }
    };
    private Date startTime;
    private GoMoreExerciseCountsData goMoreExerciseCountsData;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs this object, so
     * the worker's messages are handled there and not on the polling thread.
     */
    Handler uiThread = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                DBProgramData mDbProgramData = DBProgramData.getInstance();
                // The record is queried again because the calculation may have changed its
                // has_operational flag; the copy loaded earlier is replaced.
                goMoreExerciseCountsData = mDbProgramData.querySingleGoMoreExerciseRecords(mDbProgramData.getTargetDeviceMac(), startTime);
                if (goMoreExerciseCountsData.has_operational) {
                    processVisible(false);
                    fTabExerciseData.dismiss();
                } else {
                    processVisible(false);

                }
            } else if (msg.what == 2) {
                processVisible(false);
                Toast.makeText(mActivity, "calculation fail", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * One progress dialog and one calculation handle are created per instance and reused for every
     * submit.
     */
    public FTabExerciseGoMore(View view, MXWActivity mActivity, FTabExerciseData fTabExerciseData) {

        this.mActivity = mActivity;
        this.fTabExerciseData = fTabExerciseData;

        qnBreath = (TextView) view.findViewById(R.id.questionnaire_breath);
        qnMuscle = (TextView) view.findViewById(R.id.questionnaire_muscle);
        qnRpe = (TextView) view.findViewById(R.id.questionnaire_rpe);
        qnEdit = (TextView) view.findViewById(R.id.questionnaire_edit);
        qnEdit.setOnClickListener(this);

        llQuestionnaireEdit = (LinearLayout) view.findViewById(R.id.ll_questionnaire_edit);

        viewQuestionnaire = (View) view.findViewById(R.id.bio_gomore_questionnaire);
        viewExerciseType = (View) view.findViewById(R.id.bio_gomore_exercise_type);
        viewExerciseType.setOnClickListener(this);

        exercise_type = (TextView) view.findViewById(R.id.exercise_type);
        iconExercise_type = (TextView) view.findViewById(R.id.icon_exercise_type);

        gomoreSubmit = (TextView) view.findViewById(R.id.gomore_submit_workout_evaluation);
        gomoreSubmit.setOnClickListener(this);

        mDlgProgress = new DlgIProgress();
        mDlgProgress.setDescription(mActivity.getString(R.string.update_and_calculate_data));

        goMoreCalculateHandle = new GoMoreCalculateHandle();
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public void loadGoMoreSportSetting() {
        DBProgramData mDbProgramData = DBProgramData.getInstance();
        List<GoMoreExerciseCountsData> mExerciseCountData = mDbProgramData.queryGoMoreExerciseRecordList(mDbProgramData.getTargetDeviceMac());

        // Either an empty record list for the device or a missing start time hides both sections,
        // and no record is loaded.
        if (mExerciseCountData.size() == 0 || startTime == null) {
            viewExerciseType.setVisibility(View.GONE);
            viewQuestionnaire.setVisibility(View.GONE);
        } else {
            goMoreExerciseCountsData = mDbProgramData.querySingleGoMoreExerciseRecords(mDbProgramData.getTargetDeviceMac(), startTime);

            String[] breathStringList = mActivity.getResources().getStringArray(R.array.gomore_questionnaire_breath_list);
            String[] muscleStringList = mActivity.getResources().getStringArray(R.array.gomore_questionnaire_muscle_list);
            String[] rpeStringList = mActivity.getResources().getStringArray(R.array.gomore_questionnaire_rpe_list);
            String[] typeStringList = mActivity.getResources().getStringArray(R.array.gomore_questionnaire_exercise_type_list);

            // Each answer's getValue() is used as an index into its string array, so the value
            // must be within that array's bounds.
            qnBreath.setText(breathStringList[goMoreExerciseCountsData.breath.getValue()]);
            qnMuscle.setText(muscleStringList[goMoreExerciseCountsData.muscle.getValue()]);
            qnRpe.setText(rpeStringList[goMoreExerciseCountsData.rpe.getValue()]);
            exercise_type.setText(typeStringList[goMoreExerciseCountsData.type_id.getValue()]);

            // A non-empty workout_id hides the questionnaire edit row and the type icon. Hiding
            // the icon also turns off the exercise-type click in onClick, which checks isShown().
            if (!goMoreExerciseCountsData.workout_id.isEmpty()) {
                llQuestionnaireEdit.setVisibility(View.GONE);
                iconExercise_type.setVisibility(View.GONE);
            }

            // Submit is hidden only when the record is both operational and has a workout_id.
            if (goMoreExerciseCountsData.has_operational && !goMoreExerciseCountsData.workout_id.isEmpty()) {
                gomoreSubmit.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        DFBase dialog;
        switch (v.getId()) {
            case R.id.questionnaire_edit:

                // The parent dialog gets this object along with the start time.
                dialog = new DFQuestionnaireParent();
                ((DFQuestionnaireParent) dialog).setStartTime(startTime, this);
                dialog.showHelper(mActivity);

                break;

            case R.id.gomore_submit_workout_evaluation:

                // A new calculation and polling thread start only when the previous calculation
                // has finished, so repeated taps do not start a second thread.
                if (goMoreCalculateHandle.isCalculateSportFinish()) {
                    goMoreCalculateHandle.calculateGoMoreSport(mActivity, mActivity.getmMaxwellBLE(), goMoreExerciseCountsData);

                    processVisible(true);
                    new Thread(runnable).start();
                }

                break;

            case R.id.bio_gomore_exercise_type:
                // isShown() is false if the icon or any ancestor is not visible, so a hidden icon
                // blocks the dialog.
                if (iconExercise_type.isShown()) {
                    dialog = new DFQuestionnaireChild();
                    // 3 selects the exercise type view
                    ((DFQuestionnaireChild) dialog).setChildViewType(3);
                    ((DFQuestionnaireChild) dialog).setStartTime(startTime, this);
                    dialog.showHelper(mActivity);

                }
                break;
        }
    }

    /**
     * Showing and hiding both act on the same dialog instance created in the constructor.
     */
    private void processVisible(boolean visible) {
        if (visible) {
            mDlgProgress.showHelper(mActivity);
        } else {
            mDlgProgress.dismiss();
        }
    }
}
