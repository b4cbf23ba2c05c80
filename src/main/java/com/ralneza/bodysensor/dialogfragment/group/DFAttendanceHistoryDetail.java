/*
 * Both setters must be called before showing: onCreateView queries the rows with mHistory's id and
 * titles the view with mGroup's name. Each attendance entry is turned into a member name and
 * formatted as an attended or absent line. The lines go once into a plain array adapter.
 */
package com.ralneza.bodysensor.dialogfragment.group;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ralneza.bodysensor.R;
import com.ralneza.bodysensor.data.DBProgramData;
import com.ralneza.bodysensor.data.group.AttendanceMember;
import com.ralneza.bodysensor.data.group.GroupData;
import com.ralneza.bodysensor.data.group.HistoryData;
import com.ralneza.bodysensor.dialogfragment.DFBaseFromRight;
import com.ralneza.bodysensor.util.UtilLocale;

import java.util.ArrayList;
import java.util.List;

/**
 * One attendance record of a group (opened from DFAttendanceHistory): each member of it,
 * attended or absent.
 */
public class DFAttendanceHistoryDetail extends DFBaseFromRight {
    private GroupData mGroup;
    private HistoryData mHistory;

    public void setGroupData(GroupData group) {
        mGroup = group;
    }

    public void setHistoryData(HistoryData history) {
        mHistory = history;
    }

    @Override
    public String getDialogTag() {
        return "df_attendance_history_detail";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.df_attendance_history, container);
        DBProgramData pd = DBProgramData.getInstance();
        List<String> rows = new ArrayList<>();
        // One row per attendance entry of this record, in the order the query returns them.
        for (AttendanceMember attendance : pd.queryAttendanceMembers(mHistory.history_id)) {
            // The entry holds only the member id, so the name is looked up among the group
            // members.
            String name = pd.getGroupMember(attendance.getMemberId()).name;
            // The chosen string resource takes the member name as its format argument.
            rows.add(getString(attendance.isAttendance() ? R.string.group_attended : R.string.group_absent, name));
        }
        ListView listView = (ListView) v.findViewById(R.id.list_attendance_history);
        listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, rows));

        // The title is the group name, a space, then the record's date and time in YMDHMa form.
        setupTitleText(v, mGroup.name + " " + UtilLocale.dateToString(mHistory.date, UtilLocale.DateFmt.YMDHMa));
        setupButtons(v);
        // Nothing here can be confirmed, so the OK button is hidden.
        hideButtonOK();
        return v;
    }
}
