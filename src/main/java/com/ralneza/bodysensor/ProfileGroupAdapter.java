/*
 * Adapts the shared profile editor to one member of a group. It fills the inherited form fields
 * from a GroupMemberData, adds school id, seat number, email and a paired-band section, and on
 * save builds a new GroupMemberData from the form. initProfileView must run before
 * updateProfileView, because the views that updateProfileView and updateGroupDeviceView touch are
 * looked up there. Where a saved member goes depends on the hosting dialog fragment. Pairing and
 * unlinking a band reload or edit mMemberProfile and redraw the device section.
 */
package com.ralneza.bodysensor;

import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralneza.bodysensor.data.DeviceData;
import com.ralneza.bodysensor.data.group.GroupKind;
import com.ralneza.bodysensor.data.group.GroupMemberData;
import com.ralneza.bodysensor.dialogfragment.DFAddNewDevice;
import com.ralneza.bodysensor.dialogfragment.DFBase;
import com.ralneza.bodysensor.dialogfragment.DFProfile;
import com.ralneza.bodysensor.dialogfragment.dialog.DlgMessageYN;
import com.ralneza.bodysensor.dialogfragment.group.DFAddGroupMember;
import com.ralneza.bodysensor.dialogfragment.group.DFAddNewGroup;
import com.ralneza.bodysensor.ui.WarningUtil;
import com.ralneza.bodysensor.util.UtilCVT;
import com.ralneza.bodysensor.util.UtilCalendar;
import com.ralneza.bodysensor.util.UtilDBG;
import com.ralneza.bodysensor.util.UtilLocale;

import java.util.Calendar;
import java.util.Date;

public class ProfileGroupAdapter extends ProfileAdapter {
    /**
     * Stays null until setGroupKind is called; while null, isStudent is false, so no school id is
     * required and the school block is not shown.
     */
    private GroupKind mGroupKind = null;
    /**
     * The member being edited. Null marks a new member: the form shows defaults, the device
     * section is hidden, and saveProfile adds the member instead of updating one.
     */
    private GroupMemberData mMemberProfile = null;

    private View mViewDeviceSection;
    private EditText mEdtSchoolId;
    private EditText mEdtSeatNumber;
    private EditText mEdtEmail;
    private View mViewNonePaired;
    private View mViewDeviceInfo;
    private TextView mTextDeviceName;
    private TextView mTextDeviceSyncTime;

    public ProfileGroupAdapter(MXWActivity context, DFProfile profileDialog) {
        super(context, profileDialog);
    }

    public void setGroupKind(@NonNull GroupKind target_kind) {
        mGroupKind = target_kind;
    }

    public void setGroupMember(GroupMemberData member) {
        mMemberProfile = member;
    }

    public GroupMemberData getGroupMemberData() {
        return mMemberProfile;
    }

    /**
     * Only SCHOOL groups count as students. This decides both the school-id check and whether the
     * school view is shown.
     */
    private boolean isStudent() {
        return mGroupKind == GroupKind.SCHOOL;
    }

    @Override
    public boolean checkProfileDate() {
        // A student with a blank school id fails the check with a long toast; every other case is
        // left to the base class check.
        if (isStudent() && getEditText(mEdtSchoolId, "").equals("")) {
            WarningUtil.showToastLong(mActivity, R.string.warning_school_id_empty);
            return false;

        } else {
            return super.checkProfileDate();
        }
    }

    /**
     * Has three states: with no member the whole device section is hidden; with an empty MAC only
     * the not-paired row shows; otherwise the band is looked up in mPD by MAC and its name and
     * last hourly sync date are shown.
     */
    private void updateGroupDeviceView() {
        if (mMemberProfile == null) {
            mViewNonePaired.setVisibility(View.GONE);
            mViewDeviceInfo.setVisibility(View.GONE);
            mViewDeviceSection.setVisibility(View.GONE);

        } else {
            UtilDBG.d("[KAI] ProfileGroupAdapter > updateDeviceView > mac : " + mMemberProfile.targetDeviceMac);
            mViewDeviceSection.setVisibility(View.VISIBLE);

            // An empty string means no band is paired. The field is compared with equals, so it is
            // expected to be non-null.
            if (mMemberProfile.targetDeviceMac.equals("")) {
                mViewNonePaired.setVisibility(View.VISIBLE);
                mViewDeviceInfo.setVisibility(View.GONE);
            } else {
                mViewNonePaired.setVisibility(View.GONE);
                mViewDeviceInfo.setVisibility(View.VISIBLE);

                DeviceData device = mPD.getGroupDeviceByAddress(mMemberProfile.targetDeviceMac);
                UtilCalendar calLastSync = new UtilCalendar(device.lastHourlySyncTime);

                mTextDeviceName.setText(device.displayName);
                mTextDeviceSyncTime.setText(UtilLocale.calToString(calLastSync, UtilLocale.DateFmt.YMDWeek));
            }
        }
    }





    @Override
    public void initProfileView(View view) {
        super.initProfileView(view);

        mViewDeviceSection = view.findViewById(R.id.view_group_device);

        // The school block is only ever made visible here; for other kinds it keeps the layout's
        // own visibility.
        if (isStudent()) {
            view.findViewById(R.id.view_school_group).setVisibility(View.VISIBLE);
        }

        mEdtSchoolId = (EditText) view.findViewById(R.id.edit_school_id);
        mEdtSeatNumber = (EditText) view.findViewById(R.id.edit_seat_number);
        mEdtEmail = (EditText) view.findViewById(R.id.edit_email);

        mViewNonePaired = view.findViewById(R.id.device_none_paired);
        mViewDeviceInfo = view.findViewById(R.id.view_device_info);
        mTextDeviceName = (TextView) view.findViewById(R.id.text_device_name);
        mTextDeviceSyncTime = (TextView) view.findViewById(R.id.text_device_sync_time);

        // Both clicks are handled by onClick in this class.
        view.findViewById(R.id.add_a_device).setOnClickListener(this);
        view.findViewById(R.id.view_unlink_device).setOnClickListener(this);
    }

    @Override
    public void updateProfileView() {
        UtilDBG.i("[KAI] ProfileGroupAdapter > updateProfileView");

        // With no loaded member, a default GroupMemberData fills the form, so a new member opens
        // with that object's default values.
        GroupMemberData member = mMemberProfile==null ? new GroupMemberData() : mMemberProfile;

        mPhotoData = member.photo;
        // The previous bitmap is dropped first; the image view is only set when the member has
        // photo bytes.
        mBmpPhoto = null;
        if (mPhotoData != null) {
            mBmpPhoto = BitmapFactory.decodeByteArray(mPhotoData, 0, mPhotoData.length);
            mImagePhoto.setImageBitmap(mBmpPhoto);
        }

        String str;

        str = member.name;
        mEdtUserName.setText(str);

        mBirthday = member.birthday;
        UtilCalendar cal = new UtilCalendar(mBirthday);
        Date date = new Date(cal.getTimeInMillis());
        str = UtilLocale.dateToString(date, UtilLocale.DateFmt.YMD);
        mTextBirthday.setText(str);

        int sex = member.gender;
        // Gender 0 selects male and any other value selects female; saveProfile writes back 0 or
        // 1.
        mRGSex.check(sex == 0 ? R.id.rbtn_male : R.id.rbtn_female);


        double tmpD;
        tmpD = member.height;
        // Stored values are metric. Both the metric and imperial integers are kept, each converted
        // by doubleToInt, so either unit set can be shown.
        mHeightCM = UtilCVT.doubleToInt(tmpD);
        mHeightInch = UtilCVT.doubleToInt(UtilCVT.cmToInch(tmpD));

        tmpD = member.stride;
        mStrideCM = UtilCVT.doubleToInt(tmpD);
        mStrideInch = UtilCVT.doubleToInt(UtilCVT.cmToInch(tmpD));

        tmpD = member.weight;
        mWeightKg = UtilCVT.doubleToInt(tmpD);
        mWeightLbs = UtilCVT.doubleToInt(UtilCVT.kgToLb(tmpD));

        // Only the unit set in use is written to the views.
        if (isMetric()) {
            updateValueMetric();
        } else {
            updateValueImperial();
        }

        // sleep and wake times are stored as minutes of the day
        UtilCalendar calTemp = new UtilCalendar(new Date());
        mSleepTime = member.sleepLogBegin;
        // For example, 1410 minutes gives hour 1410/60 = 23 and minute 1410%60 = 30, which is
        // shown as 11:30 PM style text.
        calTemp.set(Calendar.HOUR_OF_DAY, mSleepTime/60);
        calTemp.set(Calendar.MINUTE, mSleepTime%60);
        str = UtilLocale.calToString(calTemp, UtilLocale.DateFmt.HMa);
        mTextSleepStart.setText(str);

        mWakeTime = member.sleepLogEnd;
        calTemp.set(Calendar.HOUR_OF_DAY, mWakeTime/60);
        calTemp.set(Calendar.MINUTE, mWakeTime%60);
        str = UtilLocale.calToString(calTemp, UtilLocale.DateFmt.HMa);
        mTextSleepWake.setText(str);

        mEdtSchoolId.setText(member.school_Id);
        // A seat number of 0 or less shows as blank. saveProfile stores -1 for a blank field, so a
        // blank seat survives a load and save.
        mEdtSeatNumber.setText(member.seatNumber <= 0 ? "" : String.valueOf(member.seatNumber));
        mEdtEmail.setText(member.email);

        updateGroupDeviceView();
    }

    @Override
    public void saveProfile() {
        String username = getEditText(mEdtUserName, "");
        // Any selection other than male, including none, is saved as 1.
        int sex = mRGSex.getCheckedRadioButtonId()==R.id.rbtn_male ? 0 : 1;
        double height, weight, stride;
        String school_id = getEditText(mEdtSchoolId, "");
        String strSeatNo = getEditText(mEdtSeatNumber, "");
        String email = getEditText(mEdtEmail, "");
        // -1 stands for no seat number.
        int seatNo = -1;

        if (!"".equals(strSeatNo)) {
            // Text that is not a valid integer makes Integer.valueOf throw NumberFormatException.
            seatNo = Integer.valueOf(strSeatNo);
        }

        // The member is always saved in centimetres and kilograms; imperial entries are converted
        // back before storing.
        if (isMetric()) {
            height = mHeightCM;
            weight = mWeightKg;
            stride = mStrideCM;
        } else {
            height = UtilCVT.inchToCm(mHeightInch);
            weight = UtilCVT.lbToKg(mWeightLbs);
            stride = UtilCVT.inchToCm(mStrideInch);
        }

        GroupMemberData member = new GroupMemberData();

        member.name = username;
        member.gender = sex;
        member.birthday = mBirthday;
        member.height = height;
        member.weight = weight;
        member.stride = stride;
        member.photo = mPhotoData;
        member.sleepLogBegin = mSleepTime;
        member.sleepLogEnd = mWakeTime;
        member.school_Id = school_id;
        member.seatNumber = seatNo;
        member.email = email;

        // A new-group flow collects the member and moves to its next step. An add-member flow
        // collects it and goes on to pair a band. Outside those flows, the member is added or
        // updated through mPD.
        if (mFragment instanceof DFAddNewGroup) {
            ((DFAddNewGroup) mFragment).addNewMember(member);
            ((DFAddNewGroup) mFragment).nextStep();

        } else if (mFragment instanceof DFAddGroupMember) {
            ((DFAddGroupMember) mFragment).addNewMember(member);
            ((DFAddGroupMember) mFragment).pairNewDevice();

        } else if (mMemberProfile == null) {
            // Reached only when no member was loaded and the fragment is neither group flow.
            mPD.addNewMember(member);

        } else {
            // member is a fresh object, so the group and record ids are copied from the loaded
            // profile to make the update hit that same member, and its band and synced mark kept.
            member.group_Id = mMemberProfile.group_Id;
            member._Id = mMemberProfile._Id;
            member.targetDeviceMac = mMemberProfile.targetDeviceMac;
            member.isSynced = mMemberProfile.isSynced;
            mPD.updateMemberProfile(member);
        }

        // Runs after the member has been handed off on every path.
        super.saveProfile();
    }




    @Override
    public void onClick(View v) {
        // The base class sees every click first; the switch below only acts on the two ids
        // registered in initProfileView.
        super.onClick(v);

        switch (v.getId()) {
            case R.id.add_a_device: {
                // Declared final so the listener below can reach the dialog to detach itself.
                final DFBase dlg = new DFAddNewDevice();
                ((DFAddNewDevice) dlg).setDFProfile(mDFProfile);
                ((DFAddNewDevice) dlg).setOnPairDeviceListener(new DFAddNewDevice.OnPairDeviceListener() {
                    @Override
                    public void onPairDeviceFinish() {
                        // The member is re-read from mPD by its id so the newly paired MAC is
                        // shown. This needs mMemberProfile to be non-null, as it is for a loaded
                        // member. The listener is then cleared so it runs once.
                        mMemberProfile = mPD.getGroupMember(mMemberProfile._Id);
                        updateGroupDeviceView();
                        ((DFAddNewDevice) dlg).setOnPairDeviceListener(null);
                    }
                });
                dlg.showHelper(mActivity);
                break;
            }

            case R.id.view_unlink_device: {
                DFBase dlg = new DlgMessageYN();
                ((DlgMessageYN) dlg).setTitle(mActivity.getString(R.string.device_delete_title))
                        .setDes(mActivity.getString(R.string.device_delete_description))
                        .setPositiveButton(null, new DlgMessageYN.btnHandler() {
                            @Override
                            public boolean onBtnHandler() {
                                // On confirm, the band is removed from mPD, the MAC is cleared,
                                // and the member is saved and redrawn. With no MAC, nothing
                                // changes.
                                String address = mMemberProfile.targetDeviceMac;

                                if (!address.equals("")) {
                                    mPD.removeGroupDevice(mMemberProfile._Id, address);
                                    mMemberProfile.targetDeviceMac = "";
                                    mPD.updateMemberProfile(mMemberProfile);
                                    updateGroupDeviceView();
                                }

                                return true;
                            }
                        });
                // Nothing is unlinked until the positive button is pressed.
                dlg.showHelper(mActivity);
                break;
            }
        }
    }
}
