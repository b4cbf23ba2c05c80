/*
 * Lets the user pick one answer to a single GoMore questionnaire question: breathing, muscle,
 * perceived exertion or exercise type. The answer is stored on the exercise record that starts at
 * startTime on the target device. Before showing, the caller picks the question with
 * setChildViewType and sets the record and the object to notify with one of the setStartTime
 * overloads. onCreateView builds the list, and initTypeLogic fills it from the matching string
 * array. Tapping a row clears has_operational on stored records up to that one, writes the chosen
 * enum into the record, saves it, and asks the parent questionnaire to refresh.
 */
package com.ralneza.bodysensor.dialogfragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralneza.bodysensor.MainActivity;
import com.ralneza.bodysensor.R;
import com.ralneza.bodysensor.data.DBProgramData;
import com.ralneza.bodysensor.fragment.exercise.FTabExerciseSource.FTabExerciseGoMore;
import com.ixvanix.bluetooth.command.gomore.network_api.type.GoMoreBreath;
import com.ixvanix.bluetooth.command.gomore.network_api.type.GoMoreMuscle;
import com.ixvanix.bluetooth.command.gomore.network_api.type.GoMoreRpe;
import com.ixvanix.bluetooth.command.gomore.network_api.type.GoMoreType;
import com.ixvanix.bluetooth.command.gomore.sport.data.GoMoreExerciseCountsData;

import java.util.Date;
import java.util.List;

public class DFQuestionnaireChild extends DFBaseFromRight {
    private DBProgramData mPD;
    private TextView textTitle;
    private RecyclerView mRecyclerView;
    private MainActivity mActivity;
    private GoMoreTypeAdapter goMoreTypeAdapter;
    private FTabExerciseGoMore fTabExerciseGoMore;
    private DFQuestionnaireParent dfQuestionnaireParent;
    private Date startTime;
    private String[] displayArray;

    @Override
    public String getDialogTag() {
        return "df_bio_gomore_questionnaire_child";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = (MainActivity) getActivity();
        // Keeps the screen on while the questionnaire is open. The flag is set on the activity
        // window and is not cleared here.
        mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        View view = inflater.inflate(R.layout.df_questionnaire_child, container);
        setupButtons(view);
        mPD = DBProgramData.getInstance();
        textTitle = (TextView) view.findViewById(R.id.text_title_bar);
        // There is no OK step because each tap saves at once; Back closes through the base cancel
        // listener.
        view.findViewById(R.id.btnOK).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.btnBack).setOnClickListener(mCancelClickListener);

        // recyclerView
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerview_sport_type);
        // The adapter is created before initTypeLogic, which fills it.
        goMoreTypeAdapter = new GoMoreTypeAdapter();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(goMoreTypeAdapter);
        // initial logic data setting
        initTypeLogic();
        return view;
    }

    /**
     * Used from the questionnaire summary, which is refreshed after every tap.
     */
    public void setStartTime(Date startTime, DFQuestionnaireParent dfQuestionnaireParent) {
        this.startTime = startTime;
        this.dfQuestionnaireParent = dfQuestionnaireParent;
    }

    /**
     * Used from the exercise tab, which reloads only when this view is dismissed.
     */
    public void setStartTime(Date startTime, FTabExerciseGoMore fTabExerciseGoMore) {
        this.startTime = startTime;
        this.fTabExerciseGoMore = fTabExerciseGoMore;
    }

    /**
     * These are instance fields, not static ones, so callers need an instance to read them, as
     * DFQuestionnaireParent does. Without a setChildViewType call, sportType stays BREATH.
     */
    public final int BREATH = 0;
    public final int MUSCLE = 1;
    public final int PRE = 2;
    public final int TYPE = 3;
    private int sportType = BREATH;

    /**
     * Takes one of the four constants above and must be called before the view is created, because
     * initTypeLogic reads it only once.
     */
    public void setChildViewType(int typeString) {
        sportType = typeString;
    }

    /**
     * Each case sets the title and list. displayArray is kept because the click handler uses its
     * length as the valid range for the tapped row.
     */
    public void initTypeLogic() {
        switch (sportType) {
            case BREATH:
                textTitle.setText(R.string.gomore_questionnaire_breath_title);
                displayArray = getResources().getStringArray(R.array.gomore_questionnaire_breath_list);
                goMoreTypeAdapter.setList(displayArray);
                goMoreTypeAdapter.notifyDataSetChanged();
                break;
            case MUSCLE:
                textTitle.setText(R.string.gomore_questionnaire_muscle_title);
                displayArray = getResources().getStringArray(R.array.gomore_questionnaire_muscle_list);
                goMoreTypeAdapter.setList(displayArray);
                goMoreTypeAdapter.notifyDataSetChanged();
                break;
            case PRE:
                textTitle.setText(R.string.gomore_questionnaire_rpe_title);
                displayArray = getResources().getStringArray(R.array.gomore_questionnaire_rpe_list);
                goMoreTypeAdapter.setList(displayArray);
                goMoreTypeAdapter.notifyDataSetChanged();
                break;
            case TYPE:
                textTitle.setText(R.string.gomore_questionnaire_exercise_type_title);
                displayArray = getResources().getStringArray(R.array.gomore_questionnaire_exercise_type_list);
                goMoreTypeAdapter.setList(displayArray);
                goMoreTypeAdapter.notifyDataSetChanged();
                break;
            default:
                // An unknown type leaves the title unset and the list empty, since the adapter
                // starts with an empty array.
                Log.e("DFQuestionnaireChild", "wrong setting");
                break;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Set only by the FTabExerciseGoMore overload of setStartTime.
        if (fTabExerciseGoMore != null) {
            fTabExerciseGoMore.loadGoMoreSportSetting();
        }
    }


    /**
     * Single-choice list. lastCheckedPosition of -1 means no row is ticked. The stored answer is
     * not read back, so every opening starts with nothing ticked.
     */
    public class GoMoreTypeAdapter extends RecyclerView.Adapter<GoMoreTypeAdapter.ViewHolder> {
        private String[] list = {};
        private int lastCheckedPosition = -1;

        public void setList(String[] list) {
            this.list = list;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.listitem_gomore_type, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            holder.txtTitle.setText(list[position]);
            // Only the row at lastCheckedPosition shows the tick icon; all others are hidden but
            // keep their space.
            holder.imgCheckIcon.setVisibility(position == lastCheckedPosition ? View.VISIBLE : View.INVISIBLE);
        }

        @Override
        public int getItemCount() {
            return list.length;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView txtTitle;
            public ImageView imgCheckIcon;

            public ViewHolder(View itemView) {
                super(itemView);
                txtTitle = (TextView) itemView.findViewById(R.id.txt_title);
                imgCheckIcon = (ImageView) itemView.findViewById(R.id.img_check_icon);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getAdapterPosition gives -1 (RecyclerView.NO_POSITION) when the holder
                        // is not bound; the bounds checks below then skip storing an answer.
                        lastCheckedPosition = getAdapterPosition();
                        // save data
                        GoMoreExerciseCountsData mData = mPD.querySingleGoMoreExerciseRecords(mPD.getTargetDeviceMac(), startTime);
                        List<GoMoreExerciseCountsData> list = mPD.queryGoMoreExerciseRecordList(mPD.getTargetDeviceMac());
                        // Walks the stored list in order, clearing has_operational and saving each
                        // record. Reaching the record with the same start time sets i to the size,
                        // so the loop ends after saving that one. Example: five records with the
                        // match at index 2 means indices 0, 1 and 2 are cleared and saved, while 3
                        // and 4 are left alone.
                        for (int i = 0; i < list.size(); i++) {
                            GoMoreExerciseCountsData tempData = list.get(i);
                            tempData.has_operational = false;
                            // Cleared on the separate object as well, because that is the one
                            // saved at the end with the new answer.
                            mData.has_operational = false;
                            if (tempData.startTime.getTime() == startTime.getTime())
                                i = list.size();
                            mPD.saveGoMoreExerciseRecord(mPD.getTargetDeviceMac(), tempData);
                        }
                        // The row index goes straight into the enum lookup, so each string array's
                        // order must match the lookup. DFQuestionnaireParent reads answers back by
                        // using getValue() as an index into the same arrays.
                        switch (sportType) {
                            case BREATH:
                                // Skips the write for the -1 position, or for a row beyond the
                                // displayed array.
                                if (displayArray.length > lastCheckedPosition && lastCheckedPosition >= 0) {
                                    mData.breath = GoMoreBreath.getGoMoreBreath(lastCheckedPosition);
                                }
                                break;
                            case MUSCLE:
                                if (displayArray.length > lastCheckedPosition && lastCheckedPosition >= 0) {
                                    mData.muscle = GoMoreMuscle.getGoMoreMuscle(lastCheckedPosition);
                                }
                                break;
                            case PRE:
                                if (displayArray.length > lastCheckedPosition && lastCheckedPosition >= 0) {
                                    mData.rpe = GoMoreRpe.getGoMoreRpe(lastCheckedPosition);
                                }
                                break;
                            case TYPE:
                                if (displayArray.length > lastCheckedPosition && lastCheckedPosition >= 0) {
                                    mData.type_id = GoMoreType.getGoMoreTpye(lastCheckedPosition);
                                }
                                break;
                            default:
                                Log.e("DFQuestionnaireChild", "wrong setting");
                                break;
                        }
                        // Saved on every tap, even when the switch stored nothing.
                        mPD.saveGoMoreExerciseRecord(mPD.getTargetDeviceMac(), mData);
                        // A full rebind moves the tick from the old row to the newly tapped one.
                        notifyDataSetChanged();
                        if (dfQuestionnaireParent != null) {
                            // Refreshes the summary's answer texts right away, while this list
                            // stays open.
                            dfQuestionnaireParent.loadGoMoreSportSetting();
                        }
                    }
                });
            }
        }
    }
}
