/*
 * Edits one reminder, new or existing: the time comes from a TimePicker, and DFReminderRepeat and
 * DFReminderTag change the repeat mask and the tag on the same ReminderData object. setReminder
 * and setReminderData must both be called before the fragment is shown, because view setup reads
 * mReminderData and OK calls back into the owning DFReminder. For a new reminder the chosen time
 * lives in the hour and min fields and OK saves a new row; for an existing one the picker writes
 * straight into the ReminderData, which is the very object in DFReminder's list, and OK updates
 * that row. In both cases OK stores the next occurrence as the timestamp, then has DFReminder
 * reload and resend before this dialog closes.
 */
package com.ralneza.bodysensor.dialogfragment;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.ralneza.bodysensor.MainActivity;
import com.ralneza.bodysensor.R;
import com.ralneza.bodysensor.data.DBProgramData;
import com.ralneza.bodysensor.data.ReminderData;
import com.ralneza.bodysensor.dialogfragment.dialog.DlgMessageOK;

import java.util.Calendar;

public class DFReminderNew extends DFBaseFromRight implements View.OnClickListener, TimePicker.OnTimeChangedListener {

    private MainActivity mActivity;
    private TextView mReminderRepeatmark, mReminderTagmark;
    private TimePicker mTimePicker;
    private DFReminder mDFReminder;
    private DBProgramData mPD;


    /**
     * In edit mode this is the object from DFReminder's list, so the picker and sub-dialogs change
     * that list entry even before OK is pressed.
     */
    private ReminderData mReminderData;

    /**
     * True when editing an existing reminder, false for a new one.
     */
    private boolean mReminderStatus = false;
    /**
     * Turned on only after the picker has been preset to the stored time, so change callbacks from
     * that presetting write nothing and only later picker changes reach mReminderData.
     */
    private boolean mReminderEditStatus = false;

    /**
     * Time for a new reminder: it starts at the current time rather than being read from the
     * picker, and changes only when the picker reports a change.
     */
    private int hour;
    private int min;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.df_reminder_new, null);
        mActivity = (MainActivity)this.getActivity();
        mPD = DBProgramData.getInstance();

        updataView(view);

        updataTime();

        updataRepeatMark();

        updataTagMark();


        return view;
    }

    public void setReminder(DFReminder reminder){
        this.mDFReminder = reminder;
    }

    /**
     * Null means a new reminder; a fresh ReminderData is created and mReminderStatus stays false.
     */
    public void setReminderData(ReminderData data){

        if (data != null){
            this.mReminderData = data;
            mReminderStatus = true;
        }else{
            mReminderData = new ReminderData();
        }

    }


    public enum WEEKLY_ALARM
    {
        SUNDAY(1),MONDAY(2),TUESDAY(4),WEDNESDAY(8),THURSDAY(16),FRIDAY(32),SATURDAY(64);


        private int value = 0;

        WEEKLY_ALARM(int value) {
            this.value = value;
        }

        public int getValue(){
            return value;
        }
    }

    /**
     * Decodes the mask the same way as DFReminderAdapter.updataRepeatMark, but into the repeat
     * label here; DFReminderRepeat calls this after changing the mask.
     */
    public void updataRepeatMark(){


        String[] mReminderRepeatMark = new String[]  { getString(R.string.sunday_short)
                                                        ,getString(R.string.monday_short)
                                                        ,getString(R.string.tuesday_short)
                                                        ,getString(R.string.wednesday_short)
                                                        ,getString(R.string.thursday_short)
                                                        ,getString(R.string.friday_short)
                                                        ,getString(R.string.saturday_short)
        };

        if (mReminderData.repeat == 0){
            mReminderRepeatmark.setText(R.string.never);
        }else if(mReminderData.repeat == 0b111110){
            mReminderRepeatmark.setText(R.string.weekday);
        }else if(mReminderData.repeat == 0b1000001){
            mReminderRepeatmark.setText(R.string.weekend);
        }else if(mReminderData.repeat == 0b1111111){
            mReminderRepeatmark.setText(R.string.everyday);
        }else{
            int _repeat = mReminderData.repeat;

            WEEKLY_ALARM[] weeklyAlarms = WEEKLY_ALARM.values();
            String temp = "";

            for(int i = 0; i <weeklyAlarms.length ; i++){
                int weeklyMask = weeklyAlarms[i].getValue();
                if ((_repeat & weeklyMask) == weeklyMask) {
                    temp += mReminderRepeatMark[i]+", ";
                }
            }

            temp = temp.substring(0,temp.length()-2);
            mReminderRepeatmark.setText(temp);

        }

    }

    public void updataTagMark(){
        // A null tag leaves the label as the layout set it; OK refuses to save until a tag is set.
        if (mReminderData.tag != null){
            mReminderTagmark.setText(mReminderData.tag);
        }
    }


    private void updataView(View view){
        mReminderTagmark = (TextView) view.findViewById(R.id.view_reminder_tag_mark);
        mReminderRepeatmark = (TextView) view.findViewById(R.id.view_reminder_repeat_mark);




        view.findViewById(R.id.view_reminder_repeat).setOnClickListener(this);
        view.findViewById(R.id.view_reminder_tag).setOnClickListener(this);




        view.findViewById(R.id.btnBack).setOnClickListener(mCancelClickListener);
        view.findViewById(R.id.btnOK).setOnClickListener(this);
        mTimePicker = (TimePicker) view.findViewById(R.id.reminder_timepicker);
        mTimePicker.setOnTimeChangedListener(this);
    }

    /**
     * For a new reminder the picker keeps its own starting value while hour and min take the
     * current time. For an existing one the picker is moved to the stored time, using
     * setHour/setMinute on API 23 and later and the older setters below that.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void updataTime(){
        if (!mReminderStatus){
            hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            min = Calendar.getInstance().get(Calendar.MINUTE);
        }else{
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mTimePicker.setHour(mReminderData.hour);
                mTimePicker.setMinute(mReminderData.min);
            } else {
                mTimePicker.setCurrentHour(mReminderData.hour);
                mTimePicker.setCurrentMinute(mReminderData.min);
            }
            mReminderEditStatus = true;
        }

    }

    @Override
    public void onClick(View v) {

        DFBase dfBase = null;

        switch (v.getId()){

            case R.id.btnOK:
                // The tag is the only field checked before saving.
                if (mReminderData.tag != null){
                    if (!mReminderStatus){
                        // New reminders use the hour and min fields; edits use the values the
                        // picker wrote into mReminderData.
                        mPD.saveReminderData(mReminderData.status,hour,min,mReminderData.repeat,mReminderData.tag,getTimeStamp(hour,min));
                    }else{
                        mPD.updataReminderData(mReminderData.id,mReminderData.status,mReminderData.hour,mReminderData.min,mReminderData.repeat
                                                            ,mReminderData.tag,getTimeStamp(mReminderData.hour, mReminderData.min));
                    }

                    // Must come after the database write, because refreshRecyclerView re-queries
                    // the database and resends every slot to the device.
                    mDFReminder.refreshRecyclerView();

                    dismiss();
                }else{
                    DlgMessageOK dlg = new DlgMessageOK();
                    dlg.setTitle("Tag Can Not be blank");
                    dlg.addDesString("Choose the preset tag or customize the tag.");
                    dlg.showHelper(mActivity);

                }


                break;
            case R.id.view_reminder_repeat:
                // The repeat dialog writes the new mask into this same mReminderData and then
                // calls updataRepeatMark to redraw the label.
                DFReminderRepeat reminderRepeat = new DFReminderRepeat();
                reminderRepeat.setReminder(this);
                reminderRepeat.setReminderData(mReminderData);
                dfBase = reminderRepeat;
                break;
            case R.id.view_reminder_tag:
                DFReminderTag reminderTag = new DFReminderTag();
                reminderTag.setReminder(this);
                reminderTag.setReminderData(mReminderData);
                dfBase = reminderTag;
                break;
            default:break;


        }

        if (dfBase!= null) {
            dfBase.showHelper(mActivity);
        }
    }

    @Override
    public String getDialogTag() {
        return "df_reminder_new";
    }

    @Override
    public void onTimeChanged(TimePicker timePicker, int hourOfDay, int minute) {
        // In new mode the time goes into the fields; in edit mode, once setup has finished, it
        // goes straight into mReminderData.
        if (!mReminderStatus){
            hour = hourOfDay;
            min = minute;
        }

        if (mReminderEditStatus){
            mReminderData.hour = hourOfDay;
            mReminderData.min  = minute;
        }


    }

    // Next occurrence of hour:min in epoch seconds (tomorrow if already passed today).
    private int getTimeStamp(int hour,int min){
        Calendar calendarNow = Calendar.getInstance();
        Calendar calendarSet = Calendar.getInstance();
        calendarSet.set(Calendar.HOUR_OF_DAY, hour);
        calendarSet.set(Calendar.MINUTE, min);
        calendarSet.set(Calendar.SECOND, 0);

        // Only a time strictly earlier than now moves a day ahead; for example, 08:00 chosen at
        // 09:15 becomes 08:00 tomorrow.
        if (calendarNow.getTimeInMillis()/1000 > calendarSet.getTimeInMillis()/1000)
            calendarSet.add(Calendar.DATE, 1);

        return Integer.parseInt(String.valueOf(calendarSet.getTimeInMillis()/1000));
    }

}
