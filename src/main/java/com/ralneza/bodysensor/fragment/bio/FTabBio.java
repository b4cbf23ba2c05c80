/*
 * Hosts the bio measurement tab. A radio group picks HRV or PWTT, and the matching child fragment
 * is swapped into a frame and fed records queried from the program database for the target device
 * MAC. Both child fragments are created with each new view and keep a back-reference to this
 * fragment, which they use to open the HRV detail page and the instant measurement dialog. Sync
 * results arrive through the activity's listener and trigger a reload of the current child, as
 * onResume does.
 */
package com.ralneza.bodysensor.fragment.bio;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.ralneza.bodysensor.MainActivity;
import com.ralneza.bodysensor.R;
import com.ralneza.bodysensor.data.BioHrvData;
import com.ralneza.bodysensor.data.BioType;
import com.ralneza.bodysensor.data.DBProgramData;
import com.ralneza.bodysensor.dialogfragment.DFBase;
import com.ralneza.bodysensor.listener.OnSyncDeviceListener;
import com.ralneza.bodysensor.ui.WarningUtil;
import com.ixvanix.bluetooth.MGPeripheral;
import com.ixvanix.bluetooth.activitytracker.MGActivityTracker;
import com.ixvanix.bluetooth.activitytracker.MGActivityTrackerApi;

public class FTabBio extends Fragment {
    private MainActivity mActivity;
    private DBProgramData mPD;

    private MGActivityTrackerApi mMaxwellBLE;

    private RadioGroup mRGMeasureType;
    /**
     * Starts as HRV to match the radio button checked in initView; updateTrendType compares
     * against it to skip redundant swaps.
     */
    private BioType mBioType = BioType.HRV;
    private FTabHRV mFTabHRV;
    private FTabPWTT mFTabPWTT;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_bio, container, false);
        mActivity = (MainActivity) getActivity();
        mPD = DBProgramData.getInstance();
        mMaxwellBLE = MGActivityTracker.getInstance(getContext());

        initView(view);
        mActivity.setOnSyncDeviceListener(onSyncDeviceListener);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Sync callbacks stop with the view; a tab that registered since keeps its own listener.
        mActivity.removeOnSyncDeviceListener(onSyncDeviceListener);
        super.onDestroyView();
    }

    private void initView(final View view) {
        // Fresh child instances are made each time the view is created. Both need the
        // back-reference before their own onCreateView runs, because FTabHRV hands it to its
        // adapter there.
        mFTabHRV = new FTabHRV();
        mFTabPWTT = new FTabPWTT();
        mFTabHRV.setFBio(this);
        mFTabPWTT.setFBio(this);

        mRGMeasureType = (RadioGroup) view.findViewById(R.id.rg_trend_as);
        // Checked before the listener is attached, so this initial selection does not trigger
        // updateTrendType; mBioType already starts as HRV.
        mRGMeasureType.check(R.id.rgb_bio_hrv);
        mRGMeasureType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                updateTrendType();
            }
        });
    }

    private void updateTrendType() {
        BioType type;
        switch (mRGMeasureType.getCheckedRadioButtonId()) {

            case R.id.rgb_bio_hrv:
                type = BioType.HRV;
                break;

            case R.id.rgb_bio_pwtt:
                type = BioType.PWTT;
                break;

            // Any other id, including -1 when no button is checked, falls back to PWTT.
            default:
                type = BioType.PWTT;
                break;
        }

        // Only an actual change swaps the child. For example, with HRV shown, picking PWTT sets
        // mBioType to PWTT and replaces the frame, while re-selecting HRV does nothing.
        if (mBioType != type) {
            mBioType = type;
            updateCurrentView();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the current child's data from the database each time the tab resumes.
        updateCurrentView();
    }

    public void transToHRVDataPage(int position) {
        DFBase dfBase = new FTabHRVData();
        FTabHRVData fTabHRVData = (FTabHRVData) dfBase;
        fTabHRVData.setFBio(this);
        // Re-queries the HRV list and takes the entry at the tapped adapter position, so it relies
        // on the query returning records in the same order as the list the adapter shows.
        fTabHRVData.setHrvData(mPD, mPD.queryBioHrv(mPD.getTargetDeviceMac()).get(position));
        if (dfBase != null) {
            dfBase.showHelper(mActivity);
        }
    }

    public void transToHRVInstantRawDataPage() {
        // The instant measurement needs a ready BLE connection; otherwise only a
        // disconnected-device message is shown.
        if (!mMaxwellBLE.isReady()) {
            WarningUtil.showDFMessageOK(getActivity(), 0,
                    R.string.dlg_device_disconnectd_content);
        } else {
            DFBase dfBase = new FTabHrvInstant();
            FTabHrvInstant fTabHrvInstant = (FTabHrvInstant) dfBase;
            fTabHrvInstant.setmPD(mPD);
            fTabHrvInstant.setonDismissListener(onHRVInstantDismissListener);
            if (dfBase != null) {
                dfBase.showHelper(mActivity);
            }
        }
    }

    /**
     * Called when the instant measurement dialog closes. When the dialog asks for a sync, the BLE
     * sync starts and the HRV tab shows its progress dialog, which the finish or fail callback
     * below closes again.
     */
    FTabHrvInstant.OnDismissListener onHRVInstantDismissListener = new FTabHrvInstant.OnDismissListener() {
        @Override
        public void onDismiss(boolean needSync) {
            if (needSync) {
                mMaxwellBLE.sync();
                mFTabHRV.onSync(true);
            }
        }
    };

    OnSyncDeviceListener onSyncDeviceListener = new OnSyncDeviceListener() {
        @Override
        public void onDeviceConnect(MGPeripheral MGPeripheral) {
        }

        @Override
        public void onDeviceDisconnect(MGPeripheral MGPeripheral) {
        }

        @Override
        public void onDeviceReady(MGPeripheral MGPeripheral) {
        }

        @Override
        public void onSyncProgressUpdate(float percentage) {
        }

        // Finish and fail are handled alike: close the HRV progress dialog, then reload the
        // current child with fresh database records.
        @Override
        public void onSyncFinish() {
            if (mFTabHRV != null) {
                mFTabHRV.setFBio(FTabBio.this);
                mFTabHRV.onSync(false);
            }
            updateCurrentView();
        }

        @Override
        public void onSyncFail() {
            if (mFTabHRV != null) {
                mFTabHRV.setFBio(FTabBio.this);
                mFTabHRV.onSync(false);
            }
            updateCurrentView();
        }

        @Override
        public void onConnectTimeOut(MGPeripheral MGPeripheral) {
        }
    };

    private void updateCurrentView() {
        updateFrameLayout();
    }

    private void updateFrameLayout() {
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        // Each branch sets the child's data after the replace is queued but before the commit
        // runs, so the child reads the fresh list when it resumes.
        switch (mBioType) {
            case HRV:
                fragmentTransaction.replace(R.id.frame_measure_detail, mFTabHRV, "bio_hrv");
                mFTabHRV.setHrvData(mPD.queryBioHrv(mPD.getTargetDeviceMac()));
                commitTransaction(fragmentTransaction);
                break;
            case PWTT:
                fragmentTransaction.replace(R.id.frame_measure_detail, mFTabPWTT, "bio_pwtt");
                mFTabPWTT.setBpData(mPD.queryBioBp(mPD.getTargetDeviceMac()));
                commitTransaction(fragmentTransaction);
                break;
        }
    }

    private void commitTransaction(FragmentTransaction fragmentTransaction) {
        if (!mActivity.isFinishing()) {
            // Each refresh pushes an unnamed entry onto the child back stack.
            fragmentTransaction.addToBackStack(null);
            // Allows committing after the activity's state was saved instead of throwing, and
            // executePendingTransactions then runs the replace right away. The whole step is
            // skipped while the activity is finishing.
            fragmentTransaction.commitAllowingStateLoss();
            getChildFragmentManager().executePendingTransactions();
        }
    }
}
