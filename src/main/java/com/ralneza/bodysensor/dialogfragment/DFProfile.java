/*
 * Shows a profile editor that slides in from the right. It edits either the user's own profile or
 * a group member's, and hands view setup, validation and saving to a ProfileAdapter chosen in
 * onCreateView. Callers set the group member, the host fragment, the DBProgramData and the update
 * listener before the view is created, because onCreateView reads them once. Pressing OK runs
 * checkData and then saveData. When a DBProgramData is set and GoMore is supported, saving waits
 * for the asynchronous GoMore setup to succeed. When embedded in a host fragment, the cancel
 * button is hidden and the view stays open after saving.
 */
package com.ralneza.bodysensor.dialogfragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ralneza.bodysensor.MXWActivity;
import com.ralneza.bodysensor.MXWApp;
import com.ralneza.bodysensor.ProfileAdapter;
import com.ralneza.bodysensor.ProfileGroupAdapter;
import com.ralneza.bodysensor.ProfileUserAdapter;
import com.ralneza.bodysensor.R;
import com.ralneza.bodysensor.data.DBProgramData;
import com.ralneza.bodysensor.data.DeviceData;
import com.ralneza.bodysensor.data.group.GroupKind;
import com.ralneza.bodysensor.data.group.GroupMemberData;
import com.ralneza.bodysensor.dialogfragment.dialog.DlgIProgress;
import com.ralneza.bodysensor.listener.OnGoMoreCheckSumInitListener;

public class DFProfile extends DFBaseFromRight {
    private Fragment mFragment = null;
    private MXWActivity mActivity;
    private ProfileAdapter mProfileAdapter;
    private ProfileAdapter.OnProfileUpdateListener mListener;
    private GroupKind mGroupKind = null;
    private GroupMemberData mGroupMember = null;

    /**
     * Ignores taps that MXWApp.isClickFast reports as too quick, and saves only when the adapter's
     * profile check passes.
     */
    View.OnClickListener mOKClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (MXWApp.isClickFast(v) || !checkData())
                return;
            saveData();
        }
    };

    public void setOnProfileUpdateListener(ProfileAdapter.OnProfileUpdateListener listener)
    {
        mListener = listener;
    }

    @Override
    public void saveData() {
        // No save happens while the activity reports a device sync; the user only gets a toast and
        // can press OK again later.
        if (mActivity.isSyncing()){
            Toast.makeText(getContext(), "device on sync", Toast.LENGTH_LONG).show();
        }else {
            // The GoMore path needs a DBProgramData passed through setmPD; without one, the
            // profile is saved directly even when GoMore is supported.
            if (mPD != null && MXWApp.isSupportGoMore()) {
                mDlgProgress = new DlgIProgress();
                mDlgProgress.setDescription(getString(R.string.dialog_setting_gomore));
                mDlgProgress.showHelper(getActivity());

                MXWApp.goMoreSetting(new OnGoMoreCheckSumInitListener() {
                    @Override
                    public void onSuccess() {
                        // The device is looked up by the target MAC. The profile is saved, the
                        // progress dialog closed and the view dismissed only when that device
                        // record exists.
                        DeviceData deviceData = mPD.getUserDeviceByAddress(mPD.getTargetDeviceMac());
                        if (deviceData != null) {
                            deviceData.isGomoreInit = true;
                            mPD.updateUserDeviceData(deviceData);
                            mProfileAdapter.saveProfile();
                            mDlgProgress.dismiss();
                            // mDismissAfterOKCancel is set in onCreateView and is true only when
                            // no host fragment was given.
                            if (mDismissAfterOKCancel) {
                                viewDismiss();
                            }
                        }
                    }

                    @Override
                    public void onFail() {
                        // On failure the profile is not saved and the view stays open, so OK can
                        // be pressed again.
                        mDlgProgress.dismiss();
                        Toast.makeText(getContext(), getContext().getString(R.string.setting_gomore_fail), Toast.LENGTH_LONG).show();
                    }
                });
            } else {
                mProfileAdapter.saveProfile();
                if (mDismissAfterOKCancel) {
                    viewDismiss();
                }
            }
        }
    }

    /**
     * Progress dialog shown only while the GoMore setup call is pending.
     */
    private DlgIProgress mDlgProgress;

    @Override
    public boolean checkData() {
        return mProfileAdapter.checkProfileDate();
    }

    /**
     * Optional; while null, saveData skips the GoMore setup and device update.
     */
    private DBProgramData mPD;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The adapter is released together with the view; onCreateView builds a new one each time.
        mProfileAdapter.release();
    }

    @Override
    public String getDialogTag() {
        return "df_profile";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = (MXWActivity) getActivity();

        // With a host fragment the layout is inflated with no root and left unattached. Otherwise
        // LayoutInflater attaches it to the container.
        View view = inflater.inflate(R.layout.df_profile, mFragment != null ? null : container);
        // No group kind means the user's own profile. Otherwise the group adapter edits the given
        // member, or a new one when the member is null.
        if (mGroupKind == null) {
            mProfileAdapter = new ProfileUserAdapter(mActivity, this);
        } else {
            ProfileGroupAdapter groupAdapter = new ProfileGroupAdapter(mActivity, this);
            groupAdapter.setGroupKind(mGroupKind);
            groupAdapter.setGroupMember(mGroupMember);
            mProfileAdapter = groupAdapter;
        }

        setupTitleText(view, R.string.setup_profile);
        // The listener and fragment are handed over before initProfileView, so the adapter already
        // has them while building the view.
        mProfileAdapter.setOnGroupProfileListener(mListener);
        mProfileAdapter.setFragment(mFragment);
        mProfileAdapter.initProfileView(view);

        mProfileAdapter.updateProfileView();

        setupButtons(view);
        mBtnOK.setVisibility(View.VISIBLE);
        // OK is the only save trigger; the adapter does not save by itself.
        if (mBtnOK != null) {
            mBtnOK.setOnClickListener(mOKClickListener);
        }

        // When embedded in a host fragment, the view stays open after saving and has no cancel
        // button.
        mDismissAfterOKCancel = mFragment == null;

        if (mFragment != null) {
            hideButtonCancel();
        }

        return view;
    }

    /**
     * Enables the GoMore setup path in saveData; call it before OK can be pressed.
     */
    public void setmPD(DBProgramData mPD) {
        this.mPD = mPD;
    }

    /**
     * Group mode: the profile of a member of a group of this kind (a new member while member is
     * null) instead of the user's. Read when the view is made; DFAddNewDevice pairs a band to
     * this member.
     */
    public void setGroupMember(GroupKind kind, GroupMemberData member) {
        mGroupKind = kind;
        mGroupMember = member;
    }

    /**
     * Returns the member exactly as set; this is null when a new member is being added.
     */
    public GroupMemberData getGroupMember() {
        return mGroupMember;
    }

    /**
     * Must be called before the view is created. It also decides the inflate root and whether the
     * view closes after saving.
     */
    public void setFragment(@NonNull Fragment fragment) {
        mFragment = fragment;
    }
}
