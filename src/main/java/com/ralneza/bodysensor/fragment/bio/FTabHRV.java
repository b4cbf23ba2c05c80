/*
 * Lists the stored HRV records of the target device in a RecyclerView and starts an instant HRV
 * measurement from its button. The parent FTabBio supplies the list through setHrvData and the
 * back-reference through setFBio. Row clicks and the button both go back through that parent to
 * open dialogs. onSync shows a progress dialog while a sync runs, and when the sync ends it closes
 * the dialog and rebinds the list.
 */
package com.ralneza.bodysensor.fragment.bio;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralneza.bodysensor.MainActivity;
import com.ralneza.bodysensor.R;
import com.ralneza.bodysensor.data.BioHrvData;
import com.ralneza.bodysensor.dialogfragment.dialog.DlgIProgress;
import com.ralneza.bodysensor.fragment.conf.RecyclerViewDecoration;
import com.ralneza.bodysensor.ui.WarningUtil;
import com.ixvanix.bluetooth.activitytracker.type.bio.hrv.HrvTransType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class FTabHRV extends Fragment {


    private RecyclerView mRecyclerView;

    private Button mMeasuring;

    /**
     * Starts empty so the adapter has a list before the parent supplies one; setHrvData replaces
     * the reference rather than filling this list.
     */
    private List<BioHrvData> mBioHrvData = new ArrayList<>();

    /**
     * Created in onCreateView, so onSync calls made before the view exists return without effect.
     */
    private DlgIProgress mDlgProgress;

    private FTabBio mFBio;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bio_hrv, container, false);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.hrv_list_recyclerView);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // mFBio must already be set here, because the adapter keeps the reference it gets at
        // construction.
        mRecyclerView.setAdapter(new DeviceAdapter(mFBio));
        mRecyclerView.addItemDecoration(new RecyclerViewDecoration(getContext(), LinearLayoutManager.VERTICAL));
        mRecyclerView.setVisibility(View.VISIBLE);

        mMeasuring = (Button) view.findViewById(R.id.btn_record_hrv);
        mMeasuring.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == mMeasuring) {
                    MainActivity activity = (MainActivity) getActivity();
                    // Measuring is blocked while the activity is syncing, and the user gets a
                    // message instead.
                    if (!activity.isSyncing()) {
                        if (mFBio != null)
                            mFBio.transToHRVInstantRawDataPage();
                    } else {
                        WarningUtil.showDFMessageOK(getActivity(), 0,
                                R.string.not_enable_when_sync);
                    }
                }
            }
        });

        mDlgProgress = new DlgIProgress();
        mDlgProgress.setDescription(getString(R.string.sync_data));

        return view;
    }

    public void setFBio(FTabBio fmTrends) {
        mFBio = fmTrends;
    }

    public void setHrvData(List<BioHrvData> mBioHrvData) {
        this.mBioHrvData = mBioHrvData;
    }

    /**
     * Passing true shows the progress dialog. Passing false dismisses it and rebinds the list with
     * the records held at that moment; FTabBio reloads fresh records right after its own call.
     */
    public void onSync(Boolean syncing) {
        if (mDlgProgress == null)
            return;
        if (syncing) {
            mDlgProgress.showHelper(getActivity());
        } else {
            mDlgProgress.dismiss();
            updateAdvertisingDevices(mBioHrvData);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinding on resume picks up any list the parent set while the fragment was not shown.
        updateAdvertisingDevices(mBioHrvData);
    }

    // Rebinds a fresh adapter; the adapter reads mBioHrvData directly.
    private void updateAdvertisingDevices(List<BioHrvData> hrvList) {
        mRecyclerView.setAdapter(new DeviceAdapter(mFBio));
    }

    private void commitTransaction(FragmentTransaction fragmentTransaction) {
        fragmentTransaction.commit();
        getChildFragmentManager().executePendingTransactions();
    }

    /**
     * Row adapter over the outer mBioHrvData. The item count and the bound rows come from that
     * list, and row clicks are forwarded to the FTabBio given at construction.
     */
    public class DeviceAdapter extends RecyclerView.Adapter<DeviceAdapter.ViewHolder> {
        public List<BioHrvData> mBioHrvDatalist;
        FTabBio mFTabBio;

        public DeviceAdapter(FTabBio fTabBio) {
            mFTabBio = fTabBio;
        }

        @Override
        public FTabHRV.DeviceAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.listitem_hrv_list, parent, false);

            FTabHRV.DeviceAdapter.ViewHolder viewHolder = new FTabHRV.DeviceAdapter.ViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(FTabHRV.DeviceAdapter.ViewHolder holder, int position) {
            BioHrvData hrvData = mBioHrvData.get(position);

            // The hh pattern with the a marker gives a 12-hour clock, so 14:05 is shown as 02:05
            // followed by the locale's PM marker. A new formatter is built for each bind and uses
            // the default locale and time zone.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd hh:mm a");

            holder.textDate.setText(String.valueOf(sdf.format(hrvData.date)));
            holder.textHrv.setText(hrvData.sdnn);
            holder.textFatigueData.setText(String.valueOf(hrvData.fatigue));
            holder.textStressData.setText(String.valueOf(hrvData.pressureb));
            holder.textBodyageData.setText(String.valueOf(hrvData.body_age));

            holder.imageViewHrv.setImageResource(R.drawable.hrv_icon_hrv);
            holder.imageViewFatigue.setImageResource(R.drawable.hrv_icon_fatigue);
            holder.imageViewStress.setImageResource(R.drawable.hrv_icon_stress);
            holder.imageViewBodyage.setImageResource(R.drawable.hrv_icon_bodyage);
            holder.imageViewNexting.setImageResource(R.drawable.button_orange_nextimg);

            // The real-time label is shown only for records made by an instant measurement.
            // INVISIBLE keeps its space in the row so the layout does not shift.
            holder.txtRealTime.setVisibility(hrvData.trans_type ==
                    HrvTransType.INSTANT.getValue() ? View.VISIBLE : View.INVISIBLE);
        }

        @Override
        public int getItemCount() {
            return mBioHrvData.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView textDate;
            public TextView textHrv;
            public TextView textFatigueData;
            public TextView textStressData;
            public TextView textBodyageData;

            public ImageView imageViewHrv;
            public ImageView imageViewFatigue;
            public ImageView imageViewStress;
            public ImageView imageViewBodyage;
            public TextView txtRealTime;
            public ImageView imageViewNexting;

            public ViewHolder(View itemView) {
                super(itemView);
                textDate = (TextView) itemView.findViewById(R.id.text_hrv_date);
                textHrv = (TextView) itemView.findViewById(R.id.text_hrv_hrv_data);
                textFatigueData = (TextView) itemView.findViewById(R.id.text_hrv_fatigue_data);
                textStressData = (TextView) itemView.findViewById(R.id.text_hrv_stress_data);
                textBodyageData = (TextView) itemView.findViewById(R.id.text_hrv_bodyage_data);

                imageViewHrv = (ImageView) itemView.findViewById(R.id.image_hrv_hrv);
                imageViewFatigue = (ImageView) itemView.findViewById(R.id.image_hrv_fatigue);
                imageViewStress = (ImageView) itemView.findViewById(R.id.image_hrv_stress);
                imageViewBodyage = (ImageView) itemView.findViewById(R.id.image_hrv_bodyage);
                txtRealTime = (TextView) itemView.findViewById(R.id.txtRealTime);
                imageViewNexting = (ImageView) itemView.findViewById(R.id.image_hrv_nexting);
                // The top padding of 8 is in pixels, not dp, so its size on screen varies with
                // display density.
                imageViewNexting.setPadding(0, 8, 0, 0);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mFTabBio != null) {
                            // getAdapterPosition gives the row's current position in the adapter,
                            // which FTabBio uses as an index into its own re-query of the HRV
                            // list.
                            mFTabBio.transToHRVDataPage(getAdapterPosition());
                        }
                    }
                });
            }
        }
    }
}
