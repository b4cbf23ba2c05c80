/*
 * Steps through the pages in mFPages with a ViewPager. The profile page gets this dialog so it can
 * hand back the finished member. The pairing page gets the same DFProfile. pairNewDevice moves on
 * to the pairing page, and stepping back from any page closes the whole flow. DFAddNewGroup builds
 * on this by inserting a page in front and overriding getPageCount.
 */
package com.ralneza.bodysensor.dialogfragment.group;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralneza.bodysensor.GroupActivity;
import com.ralneza.bodysensor.R;
import com.ralneza.bodysensor.data.DBProgramData;
import com.ralneza.bodysensor.data.group.GroupData;
import com.ralneza.bodysensor.data.group.GroupMemberData;
import com.ralneza.bodysensor.dialogfragment.DFAddNewDevice;
import com.ralneza.bodysensor.dialogfragment.DFProfile;
import com.ralneza.bodysensor.dialogfragment.DFStepped;

/**
 * Adds a member to a group in GroupActivity: the member's profile page (ProfileGroupAdapter
 * hands the member to addNewMember), then pairing the member's band. The member is stored when
 * the profile is done, so leaving the pairing page ends the flow without a band.
 */
public class DFAddGroupMember extends DFStepped {
    protected GroupData mGroup;
    /**
     * A single profile page shared with the pairing page, so pairing sees the member that
     * addNewMember stores into it.
     */
    protected DFProfile mDFProfile = new DFProfile();

    public void setGroupData(GroupData group) {
        mGroup = group;
        // A null member prepares the profile page for a new member of this group's kind.
        mDFProfile.setGroupMember(group.group_kind, null);
    }

    @Override
    public String getDialogTag() {
        return "df_add_group_member";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.df_group_pages, container, false);
        mDFProfile.setFragment(this);
        DFAddNewDevice pairing = new DFAddNewDevice();
        pairing.setFragment(this);
        pairing.setDFProfile(mDFProfile);
        // Cleared first so that a rebuilt view does not append a second set of pages.
        mFPages.clear();
        mFPages.add(mDFProfile);
        mFPages.add(pairing);

        mViewPager = (ViewPager) view.findViewById(R.id.group_view_pager);
        mViewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mFPages.get(position);
            }

            @Override
            public int getCount() {
                // Goes through getPageCount so that a subclass can hold back pages.
                return getPageCount();
            }
        });
        return view;
    }

    protected int getPageCount() {
        return mFPages.size();
    }

    public void addNewMember(GroupMemberData member) {
        // Links the member to the group before storing it, so mGroup must already be set, by
        // setGroupData or by a subclass.
        member.group_Id = mGroup.group_Id;
        DBProgramData.getInstance().addNewMember(member);
        // Hands the stored member back to the shared profile page for the pairing step.
        mDFProfile.setGroupMember(mGroup.group_kind, member);
        ((GroupActivity) getActivity()).onProfileUpdate();
    }

    public void pairNewDevice() {
        nextStep();
    }

    @Override
    public void previousStep() {
        // Stepping back ends the flow instead of moving between pages.
        finish();
    }
}
