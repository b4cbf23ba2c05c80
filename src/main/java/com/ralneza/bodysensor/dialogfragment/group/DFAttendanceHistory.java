/*
 * Lists the saved attendance histories of one group in a dialog and opens a detail dialog for the
 * tapped entry. The caller passes the group through setGroupData before the view is built.
 * onCreateView then loads that group's histories into mHistories once. The adapter and the click
 * handler both read that same list, so a row's position maps straight to an entry.
 */
package com.ralneza.bodysensor.dialogfragment.group;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralneza.bodysensor.MXWActivity;
import com.ralneza.bodysensor.R;
import com.ralneza.bodysensor.data.DBProgramData;
import com.ralneza.bodysensor.data.group.GroupData;
import com.ralneza.bodysensor.data.group.HistoryData;
import com.ralneza.bodysensor.dialogfragment.DFBaseFromRight;
import com.ralneza.bodysensor.util.UtilDBG;
import com.ralneza.bodysensor.util.UtilLocale;

import java.util.ArrayList;
import java.util.List;

public class DFAttendanceHistory extends DFBaseFromRight implements AdapterView.OnItemClickListener {
    private MXWActivity mActivity;
    private DBProgramData mPD;
    private AttendanceHistoryAdapter mAdapter;
    private ListView mLvAttendanceHistory;
    private List<HistoryData> mHistories;

    private GroupData mGroup;

    @Override
    public String getDialogTag() {
        return "df_attendance_history";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        UtilDBG.logMethod();

        // The cast is unchecked, so the host activity must be an MXWActivity. It is kept for the
        // adapter's inflater and for showing the detail dialog.
        mActivity = (MXWActivity) getActivity();

        mPD = DBProgramData.getInstance();

        View v = inflater.inflate(R.layout.df_attendance_history, container);

        // With no group set, the list stays empty and the title is blank. setGroupData has to run
        // before the view is created for anything to show.
        if( mGroup==null ) {
            mHistories = new ArrayList<>();
        }
        else {
            mHistories = mPD.queryHistoryByGroupId(mGroup.group_Id);
        }

        mLvAttendanceHistory = (ListView) v.findViewById(R.id.list_attendance_history);
        // The adapter is built only after mHistories is filled and mActivity is set, because its
        // constructor and getCount use both.
        mAdapter = new AttendanceHistoryAdapter();
        mLvAttendanceHistory.setAdapter(mAdapter);
        mLvAttendanceHistory.setOnItemClickListener(this);

        setupTitleText(v, mGroup == null ? "" : mGroup.name);
        setupButtons(v);
        hideButtonOK();

        return v;
    }

    public void setGroupData(GroupData gd) {
        mGroup = gd;
    }

    /**
     * Each row shows one history's date and time in the YMDHMa format. getItemId returns the
     * history's own id rather than its row position.
     */
    public class AttendanceHistoryAdapter extends BaseAdapter {
        private LayoutInflater mLayoutInflater;

        public AttendanceHistoryAdapter() {
            mLayoutInflater = LayoutInflater.from(mActivity);
        }

        @Override
        public int getCount() {
            return mHistories.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return  mHistories.get(position).history_id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v;
            TextView textDate;

            // A newly inflated row keeps its date TextView as the view tag, so recycled rows skip
            // findViewById.
            if(convertView==null) {
                v = mLayoutInflater.inflate(R.layout.listitem_attendance_history, null);
                textDate = (TextView) v.findViewById(R.id.text_date_time);
                v.setTag(textDate);
            }
            else {
                v = convertView;
                textDate = (TextView)v.getTag();
            }

            HistoryData hd = mHistories.get(position);
            textDate.setText(UtilLocale.dateToString(hd.date, UtilLocale.DateFmt.YMDHMa));

            return v;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The detail dialog gets both the group and the picked history. Position indexes
        // mHistories directly, because the adapter's rows are that list in order.
        DFAttendanceHistoryDetail dlg = new DFAttendanceHistoryDetail();
        dlg.setGroupData(mGroup);
        dlg.setHistoryData(mHistories.get(position));
        dlg.showHelper(mActivity);
    }
}
