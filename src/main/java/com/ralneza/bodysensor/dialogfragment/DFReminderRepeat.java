/*
 * Edits a reminder's weekly repeat as seven checkboxes, Sunday first, each tied to one bit of
 * WEEKLY_ALARM. setReminderData and setReminder must be called before the view is created, since
 * the boxes are set from mReminderData.repeat at that point. saveData sums the checked bits back
 * into repeat on the shared ReminderData and has DFReminderNew redraw its repeat label.
 */
package com.ralneza.bodysensor.dialogfragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.ralneza.bodysensor.R;
import com.ralneza.bodysensor.data.ReminderData;

public class DFReminderRepeat extends DFBaseFromRight {

    /**
     * Index i pairs with WEEKLY_ALARM.values()[i], so the order of the assignments in updataView
     * must match the enum.
     */
    private CheckBox[] mCheckBoxs = new CheckBox[7];
    private ReminderData mReminderData;
    private DFReminderNew mDFReminderNew;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.df_reminder_repeat,container);

        updataView(view);

        initWeeklyAlemMask(mReminderData.repeat);

        return view;
    }

    public void setReminderData(ReminderData data){
        this.mReminderData = data;
    }

    public void setReminder(DFReminderNew reminder){
        this.mDFReminderNew = reminder;
    }

    private void updataView(View view){
        view.findViewById(R.id.btnBack).setOnClickListener(mCancelClickListener);
        view.findViewById(R.id.btnOK).setOnClickListener(mOKClickListener);
        mCheckBoxs[0] = (CheckBox) view.findViewById(R.id.chkBoxEverySunday);
        mCheckBoxs[1] = (CheckBox) view.findViewById(R.id.chkBoxEveryMonday);
        mCheckBoxs[2] = (CheckBox) view.findViewById(R.id.chkBoxEveryTuesday);
        mCheckBoxs[3] = (CheckBox) view.findViewById(R.id.chkBoxEveryWednesday);
        mCheckBoxs[4] = (CheckBox) view.findViewById(R.id.chkBoxEveryThursday);
        mCheckBoxs[5] = (CheckBox) view.findViewById(R.id.chkBoxEveryFriday);
        mCheckBoxs[6] = (CheckBox) view.findViewById(R.id.chkBoxEverySaturday);
    }

    /**
     * Checks each box whose bit is set, and bits above 64 are ignored. Example: 65 checks Sunday
     * and Saturday.
     */
    private void initWeeklyAlemMask(int weekly){
        WEEKLY_ALARM[] weeklyAlarms = WEEKLY_ALARM.values();
        for(int i = 0; i < mCheckBoxs.length; i++){
            int weeklyMask = weeklyAlarms[i].getValue();
            if ((weekly & weeklyMask) == weeklyMask) {
                mCheckBoxs[i].setChecked(true);
            } else {
                mCheckBoxs[i].setChecked(false);
            }
        }
    }

    private int getWeeklyAlermMask(){
        WEEKLY_ALARM[] weeklyAlarms = WEEKLY_ALARM.values();
        int mask = 0;
        for(int i = 0; i < mCheckBoxs.length; i++){
            if (mCheckBoxs[i].isChecked()){
                // Each bit is distinct, so adding them gives the same result as OR-ing them:
                // Monday and Wednesday give 2+8=10, and no boxes checked gives 0, which the other
                // screens show as never.
                mask += weeklyAlarms[i].getValue();
            }
        }
        return mask;
    }

    @Override
    public void saveData() {
        // Writes into the object DFReminderNew is editing; nothing reaches the database until that
        // dialog's OK.
        mReminderData.repeat = getWeeklyAlermMask();
        mDFReminderNew.updataRepeatMark();
    }

    @Override
    public String getDialogTag() {
        return "df_reminder_repeat";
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


}
