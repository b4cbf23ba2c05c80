/*
 * Lists the stored reminders in a swipeable list and keeps the device's reminder slots in step
 * with the database. Reminders are read from DBProgramData into a list that this fragment and its
 * DFReminderAdapter share by reference, so adapter refreshes and removals change the list that the
 * position-based handlers here index into. Each change (a toggle, a swipe delete, or a save in
 * DFReminderNew through refreshRecyclerView) writes the database first, then re-queries it and
 * pushes the whole list to the device with sendReminder. Tapping a row or the add button opens
 * DFReminderNew, which calls back into refreshRecyclerView.
 */
package com.ralneza.bodysensor.dialogfragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralneza.bodysensor.MXWApp;
import com.ralneza.bodysensor.MainActivity;
import com.ralneza.bodysensor.R;
import com.ralneza.bodysensor.data.DBProgramData;
import com.ralneza.bodysensor.data.ReminderData;
import com.ralneza.bodysensor.dialogfragment.dialog.DlgMessageOK;
import com.ralneza.bodysensor.listener.OnReminderItemClickedListener;
import com.yanzhenjie.recyclerview.swipe.SwipeItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.yanzhenjie.recyclerview.swipe.widget.DefaultItemDecoration;

import java.util.Calendar;
import java.util.List;

public class DFReminder extends DFBaseFromRight implements View.OnClickListener, OnReminderItemClickedListener {

    private DFReminderAdapter mDFReminderAdapter;
    private MainActivity mActivity;
    /**
     * This is the same list object the adapter holds; the adapter's updata and onItemDissmiss
     * change it in place, so positions reported by the recycler view index straight into it.
     */
    private List<ReminderData> mReminderData;
    private SwipeMenuRecyclerView mReminderRecyclerView;
    private DBProgramData mPD;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.df_reminder,container);

        mActivity = (MainActivity) this.getActivity();

        mPD = DBProgramData.getInstance();

        // Loaded before the adapter is built because the adapter keeps this list itself rather
        // than a copy.
        mReminderData = mPD.queryReminderData();

        mDFReminderAdapter = new DFReminderAdapter(mReminderData,getContext(),this);

        updataView(view);

        return view;
    }



    /**
     * DFReminderNew calls this after a save: it reloads from the database, replaces the shared
     * list's contents and resends every slot to the device.
     */
    public void refreshRecyclerView(){
        List<ReminderData> data = mPD.queryReminderData();
        mDFReminderAdapter.updata(data);
        sendReminder(data);
    }



    // The device holds 10 reminder slots; slots without a reminder are cleared.
    public void sendReminder(List<ReminderData> data){
        // Slot index follows list order, so the first reminder returned by queryReminderData goes
        // to slot 0 and entries past the tenth are not sent. When the device is not ready the slot
        // is skipped, and nothing here retries it.
        for (int index = 0; index < 10;index++) {
            if (index < data.size()){
                if (MXWApp.isDeviceReady()){
                    // A status string of "true" is sent as 1 and any other value as 0.
                    MXWApp.setReminderData(index,data.get(index).status.equals("true")?1:0,data.get(index).hour, data.get(index).min
                            ,data.get(index).repeat,data.get(index).tag);
                }
            }else{
                if (MXWApp.isDeviceReady()){
                    MXWApp.setReminderData(index,0,0,0,0,"null");
                }
            }
        }
    }

    private void updataView(View view){
        view.findViewById(R.id.btnBack).setOnClickListener(mCancelClickListener);
        view.findViewById(R.id.reminder_add).setOnClickListener(this);

        mReminderRecyclerView = (SwipeMenuRecyclerView) view.findViewById(R.id.reminder_recyclerView);
        mReminderRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mReminderRecyclerView.setSwipeMenuCreator(setSwipeRecyclerViewMenu());
        mReminderRecyclerView.addItemDecoration(new DefaultItemDecoration(ContextCompat.getColor(getContext(), R.color.app_grey80)));
        mReminderRecyclerView.setSwipeMenuItemClickListener(setSwipeRecyclerViewMenuItemClickListener);
        mReminderRecyclerView.setSwipeItemClickListener(setSwipeRecyclerViewItemClickListener);
        mReminderRecyclerView.setAdapter(mDFReminderAdapter);


    }

    private SwipeMenuCreator setSwipeRecyclerViewMenu() {
        return new SwipeMenuCreator() {
            @Override
            public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {


                SwipeMenuItem rightDeleteItem = new SwipeMenuItem(getContext())
                        .setBackground(R.drawable.bt_selector_red)
                        .setText("   Delete   ")
                        .setTextColor(Color.WHITE)
                        .setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                        .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                rightMenu.addMenuItem(rightDeleteItem);// 在Item右侧添加一个菜单。
            }
        };
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.reminder_add:
                // Counts from the database rather than from the in-memory list; the limit of 10
                // matches the slot count that sendReminder fills.
                if (mPD.queryReminderData().size()<10){
                    changPageToReminderNew(null);
                }else{
                    DlgMessageOK dlg = new DlgMessageOK();
                    dlg.setTitle(getString(R.string.warning));
                    dlg.addDesString("You can only have up to 10 reminder");
                    dlg.showHelper(mActivity);
                }
                break;
            default:break;
        }
    }

    @Override
    public String getDialogTag() {
        return "df_reminder";
    }

    private SwipeMenuItemClickListener setSwipeRecyclerViewMenuItemClickListener = new SwipeMenuItemClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge) {
            menuBridge.closeMenu();

            int adapterPosition = menuBridge.getAdapterPosition();

            // The row's id is read before onItemDissmiss removes the entry from the shared list;
            // with these two lines swapped, the wrong row would be deleted or the index would run
            // past the end.
            mPD.deleteReminderData(mReminderData.get(adapterPosition).id);
            mDFReminderAdapter.onItemDissmiss(adapterPosition);

            // Resending from a fresh query moves the remaining reminders down into lower slots and
            // clears the freed last one. For example, deleting the second of three reminders sends
            // the remaining two to slots 0 and 1 and clears slot 2.
            sendReminder(mPD.queryReminderData());
        }
    };

    private SwipeItemClickListener setSwipeRecyclerViewItemClickListener = new SwipeItemClickListener() {
        @Override
        public void onItemClick(View itemView, int position) {
            changPageToReminderNew(mReminderData.get(position));
        }
    };

    /**
     * The adapter calls this with the row position when its toggle is tapped. The timestamp is
     * recomputed so that a one-time reminder switched back on gets its next occurrence, which
     * stops the adapter's passed-time check from turning it off again at the next bind. Both the
     * database row and the in-memory object are updated before the list is resent.
     */
    @Override
    public void onToggleButtonClicked(int pos, boolean isCheck) {
        ReminderData data = mReminderData.get(pos);
        int timestamp = getTimeStamp(data.hour, data.min);
        mPD.updataReminderData(data.id,isCheck?"true":"false",data.hour,data.min,data.repeat,data.tag,timestamp);
        data.status = isCheck?"true":"false";
        data.timestamp = timestamp;
        List<ReminderData> reminderData = mPD.queryReminderData();
        sendReminder(reminderData);

    }

    /**
     * Passing null opens the editor in new-reminder mode; passing a row's data opens it in edit
     * mode on that same object.
     */
    private void changPageToReminderNew(ReminderData data){
        DFReminderNew dfReminderNew = null;
        dfReminderNew = new DFReminderNew();
        dfReminderNew.setReminder(this);
        dfReminderNew.setReminderData(data);

        if (dfReminderNew != null) {
            dfReminderNew.showHelper(mActivity);
        }
    }



    // Next occurrence of hour:min in epoch seconds (tomorrow if already passed today).
    private int getTimeStamp(int hour,int min){
        Calendar calendarNow = Calendar.getInstance();
        Calendar calendarSet = Calendar.getInstance();
        calendarSet.set(Calendar.HOUR_OF_DAY, hour);
        calendarSet.set(Calendar.MINUTE, min);
        calendarSet.set(Calendar.SECOND, 0);

        // The comparison is in whole seconds, and because milliseconds are never cleared they drop
        // out in the division. Example: at 14:30:20, a time of 14:30 gives 14:30:00 today, which
        // is earlier, so the result is 14:30:00 tomorrow; 15:00 stays today.
        if (calendarNow.getTimeInMillis()/1000 > calendarSet.getTimeInMillis()/1000)
            calendarSet.add(Calendar.DATE, 1);



        return Integer.parseInt(String.valueOf(calendarSet.getTimeInMillis()/1000));
    }







}
