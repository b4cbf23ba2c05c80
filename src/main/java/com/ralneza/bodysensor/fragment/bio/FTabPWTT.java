/*
 * Lists blood-pressure readings in a RecyclerView. Each row gets a band label with a background
 * color, the formatted date, the sys/dia pair and the heart rate. The list comes from setBpData
 * and is shown by a new DeviceAdapter built in onCreateView and again in each onResume. A list set
 * while the fragment is resumed therefore appears only after the next resume. The adapter binds
 * and counts rows from the fragment's current mBioBpData field.
 */
package com.ralneza.bodysensor.fragment.bio;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralneza.bodysensor.R;
import com.ralneza.bodysensor.data.BioBpData;
import com.ralneza.bodysensor.listener.OnItemClickedListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * PWTT tab is a sub fragment of Bio Fragment.
 */

public class FTabPWTT extends Fragment implements OnItemClickedListener {

    private RecyclerView mRecyclerView;
    private FTabBio mFBio;

    /**
     * Starts empty, so the tab shows no rows until setBpData supplies a list.
     */
    private List<BioBpData> mBioBpData = new ArrayList<>();

    public FTabPWTT() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_bio_pwtt, container, false);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.pwtt_list_recyclerView);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // This adapter sees the field as it stands at view creation. onResume replaces it with
        // another adapter built from the same field.
        mRecyclerView.setAdapter(new DeviceAdapter(mBioBpData));

        return view;
    }

    public void setFBio(FTabBio mFBio){
        this.mFBio = mFBio;
    }

    public void setBpData(List<BioBpData> bioBpData){
        // Stores the caller's list reference as given. The rows change only at the next onResume.
        mBioBpData = bioBpData;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rebuilding the adapter on each resume picks up any list passed to setBpData while the
        // fragment was paused.
        updateAdvertisingDevices(mBioBpData);
    }

    private void updateAdvertisingDevices(List<BioBpData> bioBpData){
        // A fresh adapter rebinds every row rather than notifying the existing adapter of changes.
        mRecyclerView.setAdapter(new DeviceAdapter(bioBpData));
    }

    @Override
    public void onItemClicked(int position) {
    }

    public class DeviceAdapter extends RecyclerView.Adapter<DeviceAdapter.ViewHolder>
    {
        /** Stores a reference to the dataset for this adapter */
        public List<BioBpData> mBioBpDatalist;

        /**
         * ViewHolder is a member class that describes an item view and metadata about its place within the RecyclerView.
         * it also has instances of UI components.
         */
        public class ViewHolder extends RecyclerView.ViewHolder{
            public TextView textcolor;
            public TextView textDate;
            public TextView textStatus;
            public TextView textSysDiaData;
            public TextView textbpmData;
            public TextView textBpm;
            public ImageView imageViewBpm;
            public ImageView imageViewupload;

            /**
             * Looks up all row views once per holder, so binding does not search the layout again.
             */
            public ViewHolder(View view){
                super(view);
                textcolor = (TextView) view.findViewById(R.id.text_bp_color);
                textDate = (TextView) view.findViewById(R.id.text_bp_date);
                textStatus = (TextView) view.findViewById(R.id.text_bp_status);
                textSysDiaData = (TextView) view.findViewById(R.id.text_bp_sys_dia);
                textbpmData = (TextView) view.findViewById(R.id.text_bp_hrm);
                textBpm = (TextView) view.findViewById(R.id.text_bp_bpm);
                imageViewBpm = (ImageView) view.findViewById(R.id.image_bp_bpm);
                imageViewupload = (ImageView) view.findViewById(R.id.image_bp_upload);
            }
        }

        /**
         * The list kept here is not read by binding or counting, which both use the fragment's
         * mBioBpData.
         */
        public DeviceAdapter(List<BioBpData> bioBpData){
            mBioBpDatalist = bioBpData;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates the row without attaching it, because RecyclerView adds the view itself.
            View contactView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_bp_list, parent, false);
            ViewHolder viewHolder = new ViewHolder(contactView);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position){
            // Reads the fragment's field, so rows show whatever list that field holds at bind
            // time.
            BioBpData bioBpData = mBioBpData.get(position);

            // 12-hour clock with an AM/PM marker, for example 2:05 pm printed as 02:05:00 PM. The
            // marker text follows the default locale.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd hh:mm:ss a");

            holder.textDate.setText(String.valueOf(sdf.format(bioBpData.date)));

            // The first matching branch wins. Low is chosen if either value is low; normal needs
            // both values in range. A systolic of 140 or more with a diastolic below 90 is isolated
            // systolic hypertension, e.g. sys 150 with dia 85. Later bands match on either value.
            if(bioBpData.sys < 90 || bioBpData.dia < 60){
                holder.textcolor.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.app_hrv_hypotension_background));
                holder.textStatus.setText(R.string.hypotension);
            }else if((bioBpData.sys <= 119 && bioBpData.sys >= 90) && (bioBpData.dia >= 60 && bioBpData.dia <= 79)){
                holder.textcolor.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.app_hrv_normal_background));
                holder.textStatus.setText(R.string.normal);
            }else if(bioBpData.sys >= 140 && bioBpData.dia < 90){
                holder.textcolor.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.app_hrv_lsolated_background));
                holder.textStatus.setText(R.string.isolated_Systolic_hypertension);
            }else if(((bioBpData.sys <= 139 && bioBpData.sys >= 120)) || (bioBpData.dia >= 80 && bioBpData.dia <= 89)){
                holder.textcolor.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.app_hrv_prehypotension_background));
                holder.textStatus.setText(R.string.prehypertension);
            }else if(((bioBpData.sys <= 159 && bioBpData.sys >= 140))||(bioBpData.dia >= 90 && bioBpData.dia <= 99)){
                holder.textcolor.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.app_hrv_hypotension_stage_urgencies_background));
                holder.textStatus.setText(R.string.hypertension_stage_1);
            }else if(((bioBpData.sys <= 179 && bioBpData.sys >= 160))||(bioBpData.dia >= 100 && bioBpData.dia <= 109)){
                holder.textcolor.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.app_hrv_hypotension_stage_urgencies_background));
                holder.textStatus.setText(R.string.hypertension_stage_2);
            }else if(bioBpData.sys >= 180 || bioBpData.dia >= 110){
                holder.textcolor.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.app_hrv_hypotension_stage_urgencies_background));
                holder.textStatus.setText(R.string.hypertension_urgencies);
            }

            // Runs after the bands and overrides them. For example, sys 0 with dia 0 first gets
            // hypotension, then measurement failed with "--/--". A dia of 0 with a valid sys stays
            // hypotension, since only a dia below -1 counts as failed.
            if(bioBpData.sys < 1 || bioBpData.dia < -1){
                holder.textcolor.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.app_hrv_measurement_failed_background));
                holder.textStatus.setText(R.string.measurement_failed);
                holder.textSysDiaData.setText("--/--");
            }else
                holder.textSysDiaData.setText((String.valueOf(bioBpData.sys))+"/"+(String.valueOf(bioBpData.dia)));

            // A zero or negative heart rate shows as "--".
            if(bioBpData.hrm <= 0){
                holder.textbpmData.setText("--");
            }else
                holder.textbpmData.setText(String.valueOf(bioBpData.hrm));
            // The unit label and the icons are the same for every row.
            holder.textBpm.setText("bpm");
            holder.imageViewBpm.setImageResource(R.drawable.hrv_icon_hrm);
            holder.imageViewupload.setImageResource(R.drawable.hrv_icon_upload);
        }

        @Override
        public int getItemCount() {
            // Counts the fragment's list, matching the rows that onBindViewHolder reads.
            return mBioBpData.size();
        }
    }
}
