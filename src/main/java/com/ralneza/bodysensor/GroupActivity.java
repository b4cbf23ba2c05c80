/*
 * Keeps the current group in mGroup and its members in mMembers, and rebuilds the list adapter
 * from the database after every change. The group id is stored in shared preferences, so the same
 * group reopens next time. The dialogs and the stats panel call back into onGroupAdded,
 * onProfileUpdate and the panel listener methods. Before onGroupAdded runs, mGroup is null and the
 * list has no rows.
 */
package com.ralneza.bodysensor;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralneza.bodysensor.data.DBProgramData;
import com.ralneza.bodysensor.data.group.GroupData;
import com.ralneza.bodysensor.data.group.GroupMemberData;
import com.ralneza.bodysensor.dialogfragment.DFProfile;
import com.ralneza.bodysensor.dialogfragment.group.DFAddGroupMember;
import com.ralneza.bodysensor.dialogfragment.group.DFAddNewGroup;
import com.ralneza.bodysensor.dialogfragment.group.DFAttendanceHistory;
import com.ralneza.bodysensor.ui.GroupStatsBottomPanel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Group mode (BuildConfig.GROUP_MODE_FEATURE_ENABLED). Without a group, DFAddNewGroup sets one up
 * (FGroupKind picks its kind). Then the members are listed, the first row adding one
 * (DFAddGroupMember) and a member's row opening that member's profile; the stats panel clears the
 * members' synced marks, saves them as an attendance record, or lists the records.
 */
public class GroupActivity extends MXWActivity implements GroupStatsBottomPanel.OnBottomPanelListener,
        ProfileAdapter.OnProfileUpdateListener, AdapterView.OnItemClickListener {
    private DBProgramData mPD;
    private SharedPrefWrapper mSharedPref;
    private GroupStatsBottomPanel mBottomPanel;
    private ArrayAdapter<String> mMemberAdapter;
    private List<GroupMemberData> mMembers = new ArrayList<>();
    /**
     * Null until onGroupAdded runs; every handler below dereferences it.
     */
    private GroupData mGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group);
        mPD = DBProgramData.getInstance();
        mSharedPref = SharedPrefWrapper.getInstance();
        mBottomPanel = new GroupStatsBottomPanel(this, findViewById(android.R.id.content));
        mBottomPanel.setOnBottomPanelListener(this);
        mMemberAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView listMember = (ListView) findViewById(R.id.list_group_member);
        listMember.setAdapter(mMemberAdapter);
        listMember.setOnItemClickListener(this);

        // A null result means there is no stored group to reopen, and setup is offered instead.
        GroupData group = mPD.getGroup(mSharedPref.getCurrentGroupId());
        if (group != null) {
            onGroupAdded(group);
        } else if (savedInstanceState == null) {
            new DFAddNewGroup().showHelper(this);
        }
    }

    /**
     * Called from onCreate with the stored group, and public for other callers. It records the id
     * as current, sets the title, shows the stats panel and fills the list.
     */
    public void onGroupAdded(GroupData group) {
        mGroup = group;
        mSharedPref.setCurrentGroupId(group.group_Id);
        ((TextView) findViewById(R.id.text_title_bar)).setText(group.name);
        mBottomPanel.show();
        onProfileUpdate();
    }

    /**
     * Lists the members again.
     */
    @Override
    public void onProfileUpdate() {
        // Reloads from the database rather than patching the list, so changes made in the dialogs
        // show up.
        mMembers = mPD.queryGroupMembers(mGroup.group_Id);
        mMemberAdapter.clear();
        // Row 0 is always the add-member entry, so member i sits at row i + 1; onItemClick relies
        // on this offset.
        mMemberAdapter.add(getString(R.string.group_add_member));
        for (GroupMemberData member : mMembers) {
            // A synced member is shown through the group_member_synced format string with the name
            // filled in.
            mMemberAdapter.add(member.isSynced ? getString(R.string.group_member_synced, member.name) : member.name);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position == 0) {
            DFAddGroupMember dlg = new DFAddGroupMember();
            dlg.setGroupData(mGroup);
            dlg.showHelper(this);
        } else {
            DFProfile dlg = new DFProfile();
            // Subtracts one for the add-member row, so tapping row 3 opens mMembers.get(2).
            dlg.setGroupMember(mGroup.group_kind, mMembers.get(position - 1));
            dlg.setOnProfileUpdateListener(this);
            dlg.showHelper(this);
        }
    }

    @Override
    public void onClearClicked() {
        // Clears the marks in the database first, then rebuilds the list so the synced labels
        // disappear.
        mPD.clearGroupSynced(mGroup.group_Id);
        onProfileUpdate();
    }

    @Override
    public void onSaveClicked() {
        // Stores an attendance record for the group, stamped with the current time; the member
        // list is left unchanged.
        mPD.saveAttendance(mGroup.group_Id, new Date());
    }

    @Override
    public void onHistoryClicked() {
        DFAttendanceHistory dlg = new DFAttendanceHistory();
        dlg.setGroupData(mGroup);
        dlg.showHelper(this);
    }
}
