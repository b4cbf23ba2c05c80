/*
 * Shows the fitness playground tab. Creating the view prepares fitness mode in MainActivity and
 * turns on the tracker's real-time mode; destroying it turns real-time mode off and finishes
 * fitness, so both stay tied to the view's lifetime. Tapping an exercise tile opens a DFFitness
 * dialog for the matching FitnessType.
 */
package com.ralneza.bodysensor.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralneza.bodysensor.BaseProductFlavors;
import com.ralneza.bodysensor.MainActivity;
import com.ralneza.bodysensor.ProductFlavors;
import com.ralneza.bodysensor.R;
import com.ralneza.bodysensor.dialogfragment.DFFitness;
import com.ixvanix.bluetooth.activitytracker.FitnessType;
import com.ixvanix.bluetooth.activitytracker.MGActivityTracker;

public class FTabPlayground extends Fragment implements View.OnClickListener {

    private MainActivity mActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept for onClick and onDestroyView, which both need the activity.
        mActivity = (MainActivity) getActivity();
        View view = inflater.inflate(R.layout.fragment_playground, container, false);

        view.findViewById(R.id.view_jumping_jack).setOnClickListener(this);
        view.findViewById(R.id.view_treadmill).setOnClickListener(this);
        // Actino builds give the jumping-rope and sit-up tiles no listener, so tapping them does
        // nothing.
        if (ProductFlavors.getInstance().getProductType() != BaseProductFlavors.TYPE.Actino) {
            view.findViewById(R.id.view_jumping_rope).setOnClickListener(this);
            view.findViewById(R.id.view_sit_up).setOnClickListener(this);
        }

        mActivity.prepareFitness();
        MGActivityTracker.getInstance(mActivity).enableRealTimeMode();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        MGActivityTracker.getInstance(mActivity).disableRealTimeMode();
        mActivity.finishFitness();
    }

    @Override
    public void onClick(View v) {
        DFFitness dfFitness = new DFFitness();

        // JUMPING_ROPE is the fallback when the tapped id matches no case below.
        FitnessType type = FitnessType.JUMPING_ROPE;
        switch (v.getId()) {
            case R.id.view_jumping_jack:
                type = FitnessType.JUMPING_JACK;
                break;
            case R.id.view_jumping_rope:
                type = FitnessType.JUMPING_ROPE;
                break;
            case R.id.view_sit_up:
                type = FitnessType.SIT_UP;
                break;
            case R.id.view_treadmill:
                type = FitnessType.TREADMILL;
                break;
        }

        dfFitness.setFitnessType(type);
        dfFitness.showHelper(mActivity);
    }
}
