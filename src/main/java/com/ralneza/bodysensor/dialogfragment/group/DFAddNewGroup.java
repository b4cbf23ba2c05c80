/*
 * Builds the parent's pages, then puts the kind page in front, giving the order kind, profile,
 * pairing. Choosing a kind calls setGroupKind, which opens the other pages. The group is created
 * only on the first addNewMember, so leaving before the profile is done stores nothing.
 */
package com.ralneza.bodysensor.dialogfragment.group;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralneza.bodysensor.GroupActivity;
import com.ralneza.bodysensor.R;
import com.ralneza.bodysensor.data.DBProgramData;
import com.ralneza.bodysensor.data.group.GroupData;
import com.ralneza.bodysensor.data.group.GroupKind;
import com.ralneza.bodysensor.data.group.GroupMemberData;
import com.ralneza.bodysensor.fragment.group.FGroupKind;

/**
 * Sets a group up in GroupActivity: its kind (FGroupKind), then its first member and the
 * member's band as DFAddGroupMember does. The group, named after its kind, is stored with that
 * member and becomes GroupActivity's group.
 */
public class DFAddNewGroup extends DFAddGroupMember {
    /** In GroupKind order, as FGroupKind lists the kinds. */
    private static final int[] KIND_NAMES = {R.string.strFamily, R.string.strSchool, R.string.strOthers};

    /**
     * Null until FGroupKind reports a choice; the page count and the group's name both depend on
     * it.
     */
    private GroupKind mGroupKind = null;

    @Override
    public String getDialogTag() {
        return "df_add_new_group";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent fills mFPages and sets the adapter before the kind page is inserted at index
        // 0.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        FGroupKind groupKind = new FGroupKind();
        groupKind.setDFAddNewGroup(this);
        mFPages.add(0, groupKind);
        return view;
    }

    /**
     * The profile page reads the kind when it is made, so the pages after the first come in once
     * the kind is chosen.
     */
    @Override
    protected int getPageCount() {
        return mGroupKind == null ? 1 : super.getPageCount();
    }

    public void setGroupKind(GroupKind kind) {
        mGroupKind = kind;
        mDFProfile.setGroupMember(kind, null);
        // Makes the pager ask getPageCount again, which now returns all three pages.
        mViewPager.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void addNewMember(GroupMemberData member) {
        // mGroup is null only before the first member, so the group is stored and reported to
        // GroupActivity once.
        if (mGroup == null) {
            mGroup = new GroupData();
            mGroup.group_kind = mGroupKind;
            // The kind's value indexes KIND_NAMES; for example, value 1 gives strSchool.
            mGroup.name = getString(KIND_NAMES[mGroupKind.getValue()]);
            DBProgramData.getInstance().addNewGroup(mGroup);
            ((GroupActivity) getActivity()).onGroupAdded(mGroup);
        }
        // Runs after the group is stored, so the parent can copy its group_Id into the member.
        super.addNewMember(member);
    }
}
