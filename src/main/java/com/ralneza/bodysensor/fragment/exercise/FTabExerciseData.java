/*
 * Shows one stored exercise session in a dialog that slides in from the right, split into basic
 * information, heart-rate chart, pace chart and GoMore sections. setExerciseData reads the profile
 * and the chosen record from DBProgramData into fields. If the target device has any GoMore
 * records it reads the GoMore record at the index and its samples; otherwise it reads the Bio
 * exercise record. initview then hands those fields to the section helpers, branching on the same
 * list size, so the two methods must agree on which path is active. onResume reloads the GoMore
 * sport setting, and onDismiss asks the parent tab to refresh.
 */
package com.ralneza.bodysensor.fragment.exercise;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralneza.bodysensor.MXWActivity;
import com.ralneza.bodysensor.R;
import com.ralneza.bodysensor.data.BioExerciseCountsData;
import com.ralneza.bodysensor.data.BioExerciseData;
import com.ralneza.bodysensor.data.BioGoMoreData;
import com.ralneza.bodysensor.data.DBProgramData;
import com.ralneza.bodysensor.dialogfragment.DFBaseFromRight;
import com.ralneza.bodysensor.fragment.exercise.FTabExerciseSource.FTabExerciseBasicInformation;
import com.ralneza.bodysensor.fragment.exercise.FTabExerciseSource.FTabExerciseGoMore;
import com.ralneza.bodysensor.fragment.exercise.FTabExerciseSource.FTabExerciseHrmChart;
import com.ralneza.bodysensor.fragment.exercise.FTabExerciseSource.FTabExercisePaceChart;
import com.ixvanix.bluetooth.command.gomore.sport.data.GoMoreExerciseCountsData;

import java.util.List;

public class FTabExerciseData extends DFBaseFromRight {

    private FTabExercise mExercise;

    /**
     * Profile values and summary heart-rate and pace figures for the chosen record, all filled by
     * setExerciseData and read only by initview.
     */
    private int mAge;
    private double mWeight;
    private double mStride;
    private int mHemMax;
    private int mHrmAvg;
    private int mHrmMin;
    private int mPaceMax;

    /**
     * Samples between the record's start and end; only the list for the active path is filled, the
     * other stays null.
     */
    private List<BioExerciseData> mBioExerciseDataList;
    private List<BioGoMoreData> mBioGomoreDataList;
    /**
     * Serves as the branch flag: non-empty means the GoMore path, empty means the Bio path, and
     * null means setExerciseData has not run yet, which onCreateView checks.
     */
    private List<GoMoreExerciseCountsData> mGomoreCountsDataList;
    private BioExerciseCountsData mExerciseCountsData;
    private GoMoreExerciseCountsData mGomoreCountsData;
    private FTabExerciseBasicInformation mFTabExerciseBasicInformation;
    private FTabExerciseHrmChart mFTabExerciseHrmChart;
    private FTabExercisePaceChart mFTabExercisePaceChart;
    private FTabExerciseGoMore mFTabExerciseGoMore;

    private View view;

    public FTabExerciseData() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_bio_exercise_data, container, false);
        // Rebuilt by the system (after a rotation, say): the record is read again by its index.
        if (mGomoreCountsDataList == null) {
            setExerciseData(DBProgramData.getInstance(), getArguments().getInt("index"));
        }
        initview(view);
        return view;
    }

    @Override
    public String getDialogTag() {
        return "df_bio_exercise_data";
    }

    /**
     * The tab that onDismiss refreshes.
     */
    public void setExercise(FTabExercise fragment) {
        mExercise = fragment;
    }

    /**
     * Must run before the dialog is shown, since initview reads every field set here. index has to
     * be valid in whichever list is chosen, or get() throws. It is kept in the arguments, so a
     * dialog the system rebuilds reads the same record.
     */
    public void setExerciseData(DBProgramData programData, int index) {
        Bundle arguments = new Bundle();
        arguments.putInt("index", index);
        setArguments(arguments);
        mGomoreCountsDataList = programData.queryGoMoreExerciseRecordList(programData.getTargetDeviceMac());
        mStride = programData.getPersonStride();
        mWeight = programData.getPersonWeight();
        mAge = programData.getPersonAge();
        // Once any GoMore record exists, Bio records are never shown, and index is taken as a
        // position in the GoMore list.
        if (mGomoreCountsDataList.size() > 0) {
            mGomoreCountsData = programData.queryGoMoreExerciseRecordList(programData.getTargetDeviceMac()).get(index);
            // The record's startTime and endTime bound every sample query on this path.
            mHemMax = programData.getGoMoreDataMaxHrm(programData.getTargetDeviceMac(), mGomoreCountsData.startTime, mGomoreCountsData.endTime);
            // On this path the average comes straight from the record; only the maximum, minimum
            // and pace are queried over the time range.
            mHrmAvg = mGomoreCountsData.hrm;
            mHrmMin = programData.getGoMoreDataMinHrm(programData.getTargetDeviceMac(), mGomoreCountsData.startTime, mGomoreCountsData.endTime);
            mPaceMax = programData.getGoMoreDataMaxPace(programData.getTargetDeviceMac(), mGomoreCountsData.startTime, mGomoreCountsData.endTime);
            mBioGomoreDataList = programData.getGoMoreDataList(programData.getTargetDeviceMac(), mGomoreCountsData.startTime, mGomoreCountsData.endTime);
        } else {
            // Reached only when the GoMore list is empty; here all four summary values are queried
            // over startDate to stopDate.
            mExerciseCountsData = programData.queryBioExerciseList(programData.getTargetDeviceMac()).get(index);
            mHemMax = programData.getBioExerciseDataHrmMax(programData.getTargetDeviceMac(), mExerciseCountsData.startDate, mExerciseCountsData.stopDate);
            mHrmAvg = programData.getBioExerciseDataHrmAvg(programData.getTargetDeviceMac(), mExerciseCountsData.startDate, mExerciseCountsData.stopDate);
            mHrmMin = programData.getBioExerciseDataHrmMin(programData.getTargetDeviceMac(), mExerciseCountsData.startDate, mExerciseCountsData.stopDate);
            mPaceMax = programData.getBioExerciseDataPaceMax(programData.getTargetDeviceMac(), mExerciseCountsData.startDate, mExerciseCountsData.stopDate);
            mBioExerciseDataList = programData.getBioExerciseDataList(programData.getTargetDeviceMac(), mExerciseCountsData.startDate, mExerciseCountsData.stopDate);
        }
    }

    private void initview(View view) {
        mFTabExerciseBasicInformation = new FTabExerciseBasicInformation(view);
        mFTabExerciseHrmChart = new FTabExerciseHrmChart(view, getContext());
        // The header values are set before branching, since both paths share them.
        mFTabExerciseHrmChart.SetExerciseHrmTabData(mHemMax, mHrmAvg);
        mFTabExercisePaceChart = new FTabExercisePaceChart(view, getContext());
        if (mGomoreCountsDataList.size() > 0) {
            mFTabExerciseBasicInformation.setExerciseBasicData(mGomoreCountsData, mStride, mWeight);
            mFTabExerciseHrmChart.SetExerciseHrmChart(mGomoreCountsData, mBioGomoreDataList, mHemMax, mHrmMin, mAge);
            mFTabExercisePaceChart.setExercisePaceTabData(mGomoreCountsData, mPaceMax);
            mFTabExercisePaceChart.SetExercisePaceChart(mBioGomoreDataList, mGomoreCountsData);
            mFTabExerciseGoMore = new FTabExerciseGoMore(view, (MXWActivity) getActivity(), this);
            // Only the GoMore path passes a start time; the Bio path loads the sport setting
            // without one.
            mFTabExerciseGoMore.setStartTime(mGomoreCountsData.startTime);
            mFTabExerciseGoMore.loadGoMoreSportSetting();
        } else {
            mFTabExerciseBasicInformation.setExerciseBasicData(mExerciseCountsData, mStride, mWeight);
            mFTabExerciseHrmChart.SetExerciseHrmChart(mExerciseCountsData, mBioExerciseDataList, mHemMax, mHrmMin, mAge);
            mFTabExercisePaceChart.setExercisePaceTabData(mExerciseCountsData, mPaceMax);
            mFTabExercisePaceChart.SetExercisePaceChart(mBioExerciseDataList, mExerciseCountsData);
            mFTabExerciseGoMore = new FTabExerciseGoMore(view, (MXWActivity) getActivity(), this);
            mFTabExerciseGoMore.loadGoMoreSportSetting();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Null until initview has run. On first show the setting is loaded twice, once in initview
        // and once here.
        if (null != mFTabExerciseGoMore) {
            mFTabExerciseGoMore.loadGoMoreSportSetting();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        // Lets the parent refresh after the dialog closes. When the system rebuilds the screen, the
        // old dialog's parent is gone and the rebuilt dialog has none; the rebuilt parent read its
        // records when it resumed.
        if (mExercise != null && mExercise.isAdded()) {
            mExercise.onResume();
        }
    }

}
