/*
 * Lists exercise sessions in a RecyclerView, one row per session, built from either GoMore records
 * or Bio exercise records that the parent hands over through the setters. Whenever the GoMore list
 * is non-empty, both the row count and the binding use it and the Bio list is ignored. Row clicks
 * go to the parent FTabExercise, passed to the adapter as its OnItemClickedListener, with the
 * clicked position. The adapter is rebuilt on every resume, so the parent and both lists have to
 * be set before the fragment resumes to appear.
 */
package com.ralneza.bodysensor.fragment.exercise;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralneza.bodysensor.R;
import com.ralneza.bodysensor.data.BioExerciseCountsData;
import com.ralneza.bodysensor.fragment.conf.RecyclerViewDecoration;
import com.ralneza.bodysensor.listener.OnItemClickedListener;
import com.ixvanix.bluetooth.command.gomore.sport.data.GoMoreExerciseCountsData;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FTabExerciseList extends Fragment {

    private RecyclerView mRecyclerView;
    /**
     * Start empty so getItemCount works before any setter runs; a setter given null would make it
     * throw.
     */
    private List<BioExerciseCountsData> mBioExerciseCountsData = new ArrayList<>();
    private List<GoMoreExerciseCountsData> mGomoreExerciseCountsData = new ArrayList<>();
    /**
     * Also the adapter's click listener; clicks are dropped while it is null.
     */
    private FTabExercise mFTabExercise;

    public FTabExerciseList() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_bio_exercise_list, container, false);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.exercise_list_recyclerView);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The listener is captured here; a later setFExercise takes effect only when onResume
        // builds the next adapter.
        mRecyclerView.setAdapter(new DeviceAdapter(mFTabExercise));
        mRecyclerView.addItemDecoration(new RecyclerViewDecoration(getContext(), 1));
        mRecyclerView.setVisibility(View.VISIBLE);

        return view;
    }

    public void setFExercise(FTabExercise fragment) {
        mFTabExercise = fragment;
    }

    public void setExerciseData(List<BioExerciseCountsData> list) {
        // The list is kept by reference rather than copied; the rows change only when a new
        // adapter is built.
        mBioExerciseCountsData = list;
    }

    public void setGomoreData(List<GoMoreExerciseCountsData> list) {
        mGomoreExerciseCountsData = list;
    }



    @Override
    public void onResume() {
        super.onResume();

        // A fresh adapter on each resume is the only way new lists reach the screen, as no notify
        // call exists here.
        updateAdvertisingDevices();
    }

    private void updateAdvertisingDevices() {
        mRecyclerView.setAdapter(new DeviceAdapter(mFTabExercise));
    }

    public class DeviceAdapter extends RecyclerView.Adapter<DeviceAdapter.ViewHolder> {

        public OnItemClickedListener mOnItemClickedListener;

        public DeviceAdapter(OnItemClickedListener onItemClickedListener) {
            mOnItemClickedListener = onItemClickedListener;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView textDate;
            public TextView textAvgBpm;
            public TextView textStrAvgBpm;
            public TextView textMin;
            public TextView textStrMin;
            public TextView textKm;
            public TextView textStrKm;
            public TextView textStep;
            public TextView textStrStep;
            public ImageView imageViewHrv;
            public TextView text_workout_id;

            public ViewHolder(View view) {
                super(view);

                textDate = (TextView) view.findViewById(R.id.text_exercise_date);
                textAvgBpm = (TextView) view.findViewById(R.id.text_exercise_bpm_data);
                textStrAvgBpm = (TextView) view.findViewById(R.id.text_exercise_avg_bpm);
                textMin = (TextView) view.findViewById(R.id.text_exercise_min_data);
                textStrMin = (TextView) view.findViewById(R.id.text_exercise_min);
                textKm = (TextView) view.findViewById(R.id.text_exercise_km_data);
                textStrKm = (TextView) view.findViewById(R.id.text_exercise_km);
                textStep = (TextView) view.findViewById(R.id.text_exercise_step_data);
                textStrStep = (TextView) view.findViewById(R.id.text_exercise_step);
                imageViewHrv = (ImageView) view.findViewById(R.id.image_exercise_hrv);
                text_workout_id = (TextView) view.findViewById(R.id.text_workout_id);

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnItemClickedListener != null) {
                            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) if the row
                            // is clicked during a layout change; it is passed on unchanged.
                            mOnItemClickedListener.onItemClicked(getAdapterPosition());
                        }
                    }
                });
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.listitem_exercise_list, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int i) {
            // Same rule as getItemCount, so i always lies within the list being read.
            if (mGomoreExerciseCountsData.size() >0) {
                GoMoreExerciseCountsData data = mGomoreExerciseCountsData.get(i);
                // "hh" with "a" gives a 12-hour clock, so a session starting at 14:05 shows 02:05
                // PM.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd hh:mm a");
                viewHolder.textDate.setText( String.valueOf(sdf.format(data.startTime)));
                viewHolder.textAvgBpm.setText(String.valueOf(data.hrm));
                viewHolder.textMin.setText(setTime(data.startTime, data.endTime));

                DecimalFormat kmFormat = new DecimalFormat("##0.00");
                // Dividing by 100000 reads distance as centimetres: 250000 becomes 2.5 and
                // "##0.00" shows it as 2.50, always with two decimals and at least one integer
                // digit.
                viewHolder.textKm.setText(String.valueOf(kmFormat.format((float)data.distance/ 100000.0)));
                viewHolder.textStep.setText(String.valueOf(data.steps));
                // Diagnostic text with the workout id and the seconds spent in each of six
                // heart-rate zones; fileHrZone and all six zones must be non-null or binding
                // throws.
                viewHolder.text_workout_id.setText("online info: "
                        + "work_id: " + data.workout_id
                        + "\nzone0 : " + data.fileHrZone.zone0.seconds + " sec"
                        + "\nzone1 : " + data.fileHrZone.zone1.seconds + " sec"
                        + "\nzone2 : " + data.fileHrZone.zone2.seconds + " sec"
                        + "\nzone3 : " + data.fileHrZone.zone3.seconds + " sec"
                        + "\nzone4 : " + data.fileHrZone.zone4.seconds + " sec"
                        + "\nzone5 : " + data.fileHrZone.zone5.seconds + " sec"
                );
            } else {
                // Reached only when the GoMore list is empty; this path leaves text_workout_id
                // untouched and reads step rather than steps.
                BioExerciseCountsData data = mBioExerciseCountsData.get(i);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd hh:mm a");
                viewHolder.textDate.setText( String.valueOf(sdf.format(data.startDate)));
                viewHolder.textAvgBpm.setText(String.valueOf(data.hrm));
                viewHolder.textMin.setText(setTime(data.startDate, data.stopDate));

                DecimalFormat kmFormat = new DecimalFormat("##0.00");
                viewHolder.textKm.setText(String.valueOf(kmFormat.format((float)data.distance/ 100000.0)));
                viewHolder.textStep.setText(String.valueOf(data.step));
            }

            // The icon and unit labels are the same on both paths, so they are set after the
            // branch.
            viewHolder.imageViewHrv.setImageResource(R.drawable.hrv_icon_hrm);

            viewHolder.textStrAvgBpm.setText(R.string.bmp);
            viewHolder.textStrMin.setText(R.string.min);
            viewHolder.textStrKm.setText(R.string.km);
            viewHolder.textStrStep.setText(R.string.steps);
        }

        @Override
        public int getItemCount() {
            // Picks the GoMore list whenever it has entries, matching onBindViewHolder; otherwise
            // the Bio list, which may give zero rows.
            if (mGomoreExerciseCountsData.size() > 0) return mGomoreExerciseCountsData.size();
            return mBioExerciseCountsData.size();
        }
    }

    // Elapsed whole minutes between the two dates, as text
    private String setTime(Date d0, Date d1) {
        String strMin;
        Long start = d0.getTime();
        Long over = d1.getTime();
        Long c = over - start;
        // Long division truncates: 90,500 ms gives 90 s and then 1 minute, and a stop before the
        // start gives a negative value.
        c = c / 1000 / 60;
        strMin = String.valueOf(c);

        return strMin;
    }
}
