/*
 * Binds reminder rows for DFReminder: each row shows the time in 12-hour form, a text for the
 * weekday repeat mask, the tag, and an on/off toggle. The list it holds is the one DFReminder
 * passes in and indexes, and updata, onItemDissmiss and onItemMove change that list in place.
 * Toggle taps go to the OnReminderItemClickedListener with the row's position, and that listener
 * writes the change to the database and the device. Binding also writes back to the database for
 * one-time reminders, switching them off once their stored timestamp has passed.
 */
package com.ralneza.bodysensor.dialogfragment;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ralneza.bodysensor.R;
import com.ralneza.bodysensor.data.DBProgramData;
import com.ralneza.bodysensor.data.ReminderData;
import com.ralneza.bodysensor.listener.OnItemTouchHelperAdapterListener;
import com.ralneza.bodysensor.listener.OnReminderItemClickedListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class DFReminderAdapter extends RecyclerView.Adapter<DFReminderAdapter.ViewHolder> implements OnItemTouchHelperAdapterListener {
    private Context mContext;
    /**
     * Shared with the owning fragment; replacing it with a copy would leave the fragment's
     * position lookups reading stale data.
     */
    public List<ReminderData> mReminderData;
    public OnReminderItemClickedListener mOnReminderItemClickedListener;
    private DBProgramData mPD;

    public class ViewHolder extends RecyclerView.ViewHolder{

        public TextView textTime;
        public TextView textRepeat;
        public TextView textTag;
        public ToggleButton mToggleButton;

        public ViewHolder(View itemView) {
            super(itemView);
            textTime = (TextView) itemView.findViewById(R.id.reminder_time);
            textRepeat = (TextView) itemView.findViewById(R.id.reminder_repeat);
            textTag = (TextView) itemView.findViewById(R.id.reminder_tag);
            mToggleButton = (ToggleButton)itemView.findViewById(R.id.toggle_move_reminder);
            mToggleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnReminderItemClickedListener!= null){
                        // getAdapterPosition gives the row's current position, which can differ
                        // from the position it was bound at. The tag colour is set here directly
                        // because the listener does not ask the adapter to rebind after a toggle.
                        mOnReminderItemClickedListener.onToggleButtonClicked(getAdapterPosition(), mToggleButton.isChecked());
                        if (mToggleButton.isChecked()){
                            textTag.setTextColor(ContextCompat.getColor(mContext, R.color.app_home_digit));
                        }else{
                            textTag.setTextColor(ContextCompat.getColor(mContext, R.color.app_grey6d));
                        }
                    }
                }
            });

        }

    }

    public DFReminderAdapter(List<ReminderData> mReminderData, Context mContext, OnReminderItemClickedListener listener){
        this.mReminderData = mReminderData;
        this.mContext = mContext;
        this.mOnReminderItemClickedListener = listener;


    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.df_reminder_apadter,parent,false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        mPD = DBProgramData.getInstance();
        ReminderData data = mReminderData.get(position);
        Calendar calendar = Calendar.getInstance();
        // Only hour and minute are set; the date stays today, and it is used only by the formatter
        // below.
        calendar.set(Calendar.HOUR_OF_DAY,data.hour);
        calendar.set(Calendar.MINUTE,data.min);

        SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm a");
        // A one-time reminder is switched off once its time has passed.
        if (data.repeat == 0) {
            // The toggle is on only while the stored timestamp is now or later. The same result is
            // written to the database at each bind, while the in-memory status, which picks the
            // tag colour below, is not changed here.
            holder.mToggleButton.setChecked(getTimeStamp(data.timestamp));
            mPD.updataReminderData(data.id,getTimeStamp(data.timestamp)?"true":"false",data.hour,data.min,data.repeat,data.tag,data.timestamp);
        }else{
            holder.mToggleButton.setChecked(data.status.equals("true")?true:false);
        }
        holder.textTime.setText(String.valueOf(dateFormat.format(calendar.getTime())));
        holder.textRepeat.setText(updataRepeatMark(data.repeat));
        holder.textTag.setText(data.tag);

        if (data.status.equals("true")){
            holder.textTag.setTextColor(ContextCompat.getColor(mContext, R.color.app_home_digit));
        }else{
            holder.textTag.setTextColor(ContextCompat.getColor(mContext, R.color.app_grey6d));
        }
    }

    @Override
    public int getItemCount() {
        return mReminderData.size();
    }


    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        Collections.swap(mReminderData, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);

    }

    @Override
    public void onItemDissmiss(int position) {
        // Removes from the shared list, so the owning fragment must read anything it needs at this
        // position before calling this.
        mReminderData.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Clears and refills the existing list instead of replacing the reference, so the owning
     * fragment's field sees the new contents.
     */
    protected void updata(List<ReminderData> data){
        mReminderData.clear();
        mReminderData.addAll(data);
        notifyDataSetChanged();
    }

    public String updataRepeatMark(int repeat){
        String   mReminderRepeatMark ;

        String[] weekDay = new String[]  { mContext.getString(R.string.sunday_short)
                ,mContext.getString(R.string.monday_short)
                ,mContext.getString(R.string.tuesday_short)
                ,mContext.getString(R.string.wednesday_short)
                ,mContext.getString(R.string.thursday_short)
                ,mContext.getString(R.string.friday_short)
                ,mContext.getString(R.string.saturday_short)
        };

        // Whole-week patterns get a single word. Bits run from SUNDAY=1 to SATURDAY=64: 0b111110
        // is 62, Monday to Friday (2+4+8+16+32); 0b1000001 is 65, Sunday and Saturday; 0b1111111
        // is 127, every day.
        if (repeat == 0){
            mReminderRepeatMark = mContext.getString(R.string.never);
        }else if(repeat == 0b111110){
            mReminderRepeatMark = mContext.getString(R.string.weekday);
        }else if(repeat == 0b1000001){
            mReminderRepeatMark = mContext.getString(R.string.weekend);
        }else if(repeat == 0b1111111){
            mReminderRepeatMark = mContext.getString(R.string.everyday);
        }else{
            int _repeat = repeat;

            WEEKLY_ALARM[] weeklyAlarms = WEEKLY_ALARM.values();
            String temp = "";


            // Enum order matches the weekDay array, Sunday first. Example: a repeat of 10 (2+8)
            // collects the short Monday and Wednesday names, each followed by ", ".
            for(int i = 0; i <weeklyAlarms.length ; i++){
                int weeklyMask = weeklyAlarms[i].getValue();
                if ((_repeat & weeklyMask) == weeklyMask) {
                    temp += weekDay[i]+", ";
                }
            }

            // Drops the trailing ", " after the last day.
            mReminderRepeatMark = temp.substring(0,temp.length()-2);

        }

        return mReminderRepeatMark;
    }

    /**
     * DFReminderNew and DFReminderRepeat each declare their own enum with this bit layout, and the
     * three must stay in step because the mask is stored in the database and sent to the device.
     */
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
     * Returns true when the given epoch-second timestamp is the current second or later, and false
     * once it has passed.
     */
    private boolean getTimeStamp(int timeStamp){
        Calendar calendarNow = Calendar.getInstance();

        int cur = Integer.parseInt(String.valueOf(calendarNow.getTimeInMillis()/1000));

        if (cur > timeStamp) return false;

        return true;
    }

}
