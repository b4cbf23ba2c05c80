/*
 * Summary screen of the GoMore questionnaire for one exercise record. It shows the stored
 * breathing, muscle and RPE answers for the record at startTime on the target device. Tapping one
 * of the three rows opens DFQuestionnaireChild for that question. setStartTime must be called
 * before showing, because loading queries by startTime and dismissing notifies the given exercise
 * tab. The child calls loadGoMoreSportSetting after each choice, and onResume reloads again, so
 * the texts follow the stored record.
 */
package com.ralneza.bodysensor.dialogfragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.ralneza.bodysensor.MainActivity;
import com.ralneza.bodysensor.R;
import com.ralneza.bodysensor.data.DBProgramData;
import com.ralneza.bodysensor.fragment.exercise.FTabExerciseSource.FTabExerciseGoMore;
import com.ixvanix.bluetooth.command.gomore.sport.data.GoMoreExerciseCountsData;

import java.util.Date;

public class DFQuestionnaireParent extends DFBaseFromRight implements View.OnClickListener {
    private DBProgramData mPD;
    private MainActivity mActivity;
    private TextView txtBreathType, txtMuscleType, txtRpeType;
    private Date startTime;
    private FTabExerciseGoMore fTabExerciseGoMore;

    @Override
    public String getDialogTag() {
        return "df_bio_gomore_questionnaire_parent";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = (MainActivity) getActivity();
        // Keeps the screen on through the activity window flag; it is not cleared here.
        mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        View view = inflater.inflate(R.layout.df_questionnaire_parent, container);
        setupButtons(view);
        mPD = DBProgramData.getInstance();
        TextView textTitle = (TextView) view.findViewById(R.id.text_title_bar);
        textTitle.setText(R.string.gomore_questionnaire_title);
        view.findViewById(R.id.btnBack).setOnClickListener(mCancelClickListener);
        // There is nothing to confirm here, since answers are saved in the child, so OK is hidden.
        view.findViewById(R.id.btnOK).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.view_qn_breath).setOnClickListener(this);
        view.findViewById(R.id.view_qn_muscle).setOnClickListener(this);
        view.findViewById(R.id.view_qn_rpe).setOnClickListener(this);
        txtBreathType = (TextView) view.findViewById(R.id.txt_breath_type);
        txtMuscleType = (TextView) view.findViewById(R.id.txt_muscle_type);
        txtRpeType = (TextView) view.findViewById(R.id.txt_rpe_type);

        // Fills the three answer texts as soon as the views are found.
        loadGoMoreSportSetting();
        return view;
    }

    public void setStartTime(Date startTime, FTabExerciseGoMore fTabExerciseGoMore) {
        this.startTime = startTime;
        this.fTabExerciseGoMore = fTabExerciseGoMore;
    }

    public void loadGoMoreSportSetting() {
        // Uses the same singleton as the field, read again here because the child can call this
        // before onCreateView assigns the field.
        DBProgramData mPD = DBProgramData.getInstance();
        GoMoreExerciseCountsData exerciseCountsData = mPD.querySingleGoMoreExerciseRecords(mPD.getTargetDeviceMac(), startTime);
        String[] breathArray = mActivity.getResources().getStringArray(R.array.gomore_questionnaire_breath_list);
        String[] muscleArray = mActivity.getResources().getStringArray(R.array.gomore_questionnaire_muscle_list);
        String[] rpeArray =  mActivity.getResources().getStringArray(R.array.gomore_questionnaire_rpe_list);
        // Each stored enum's getValue() is used directly as an index into the same string arrays
        // the child lists, so each value must fall within its array's length.
        txtBreathType.setText(breathArray[exerciseCountsData.breath.getValue()]);
        txtMuscleType.setText(muscleArray[exerciseCountsData.muscle.getValue()]);
        txtRpeType.setText(rpeArray[exerciseCountsData.rpe.getValue()]);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads when the screen becomes active again, so answers changed while it was covered
        // are shown.
        loadGoMoreSportSetting();
    }

    @Override
    public void onClick(View v) {
        // A new child is made for every tap. Its question is chosen by the tapped row's id, and
        // with any other id it keeps its default, BREATH.
        DFBase dfQuestionnaireChild = new DFQuestionnaireChild();
        switch (v.getId()) {
            case R.id.view_qn_breath:
                ((DFQuestionnaireChild) dfQuestionnaireChild).setChildViewType(((DFQuestionnaireChild) dfQuestionnaireChild).BREATH);
                break;
            case R.id.view_qn_muscle:
                ((DFQuestionnaireChild) dfQuestionnaireChild).setChildViewType(((DFQuestionnaireChild) dfQuestionnaireChild).MUSCLE);
                break;
            case R.id.view_qn_rpe:
                ((DFQuestionnaireChild) dfQuestionnaireChild).setChildViewType(((DFQuestionnaireChild) dfQuestionnaireChild).PRE);
                break;
        }
        ((DFQuestionnaireChild) dfQuestionnaireChild).setStartTime(startTime, this);
        if (dfQuestionnaireChild != null) {
            dfQuestionnaireChild.showHelper(mActivity);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // On close, the exercise tab that opened this screen reloads its GoMore settings.
        fTabExerciseGoMore.loadGoMoreSportSetting();
    }
}
