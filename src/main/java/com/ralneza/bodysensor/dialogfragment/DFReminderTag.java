/*
 * Lets the user pick a reminder tag from four built-in checkboxes or type a custom one, writing
 * the choice into the shared ReminderData. onCreateView wires the views and pre-checks the box
 * matching the current tag, and each checkbox click clears all boxes and rechecks only the clicked
 * one. saveData then takes a non-empty custom text over the clicked choice and tells the parent
 * DFReminderNew when a tag is set. An input filter and a counter keep track of the custom text's
 * UTF-8 byte length against 12.
 */
package com.ralneza.bodysensor.dialogfragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.ralneza.bodysensor.R;
import com.ralneza.bodysensor.data.ReminderData;

import java.io.UnsupportedEncodingException;

public class DFReminderTag extends DFBaseFromRight implements View.OnClickListener, TextWatcher {
    private DFReminderNew mDFReminderNew;
    private ReminderData mReminderData;

    private CheckBox mChkBoxGotobed;
    private CheckBox mChkBoxWakeUp;
    private CheckBox mChkBoxPill;
    private CheckBox mChkBoxWorkout;
    private CheckBox mChkBoxCustom;
    private EditText mCustomEditText;
    private TextView mCustomTextView;
    private TextView mCustomNumberTextView;
    /**
     * Custom tag found when the dialog opened, put back into the collapsed custom label on every
     * checkbox click so that row keeps showing the earlier text.
     */
    private String mOldTag;

    @Override
    public String getDialogTag() {
        return "df_reminder_tag";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.df_reminder_tag, container);
        updataView(view);
        // checkTag reads mReminderData.tag, so setReminderData must be called before the view is
        // created.
        checkTag(mReminderData.tag);

        return view;
    }

    public void setReminderData(ReminderData data) {
        mReminderData = data;
    }

    public void setReminder(DFReminderNew mDFReminderNew) {
        this.mDFReminderNew = mDFReminderNew;
    }

    private void updataView(View view) {
        // title bar
        view.findViewById(R.id.btnBack).setOnClickListener(mCancelClickListener);

        // title bar OK button
        view.findViewById(R.id.btnOK).setOnClickListener(mOKClickListener);

        mChkBoxGotobed = (CheckBox) view.findViewById(R.id.chkBoxGotobed);
        mChkBoxWakeUp = (CheckBox) view.findViewById(R.id.chkBoxWakeUp);
        mChkBoxPill = (CheckBox) view.findViewById(R.id.chkBoxPill);
        mChkBoxWorkout = (CheckBox) view.findViewById(R.id.chkBoxWorkout);
        mChkBoxCustom = (CheckBox) view.findViewById(R.id.chkBoxCustom);

        mChkBoxGotobed.setOnClickListener(this);
        mChkBoxWakeUp.setOnClickListener(this);
        mChkBoxPill.setOnClickListener(this);
        mChkBoxWorkout.setOnClickListener(this);
        mChkBoxCustom.setOnClickListener(this);

        mCustomEditText = (EditText) view.findViewById(R.id.text_edit_Custom);
        mCustomEditText.addTextChangedListener(this);
        mCustomEditText.setFilters(new InputFilter[] { filter });
        mCustomTextView = (TextView) view.findViewById(R.id.text_Custom);
        mCustomNumberTextView = (TextView) view.findViewById(R.id.text_Custom_number);
    }

    /**
     * Check editing data
     *
     * @param tag
     */
    private void checkTag(String tag) {
        // A null tag leaves every box unchecked. Built-in tags are compared with the current
        // locale's strings, so any text that matches none of them becomes a custom tag.
        if (tag != null) {
            if (tag.equals(getString(R.string.go_to_bed))) {
                mChkBoxGotobed.setChecked(true);
            } else if (tag.equals(getString(R.string.wake_up))) {
                mChkBoxWakeUp.setChecked(true);
            } else if (tag.equals(getString(R.string.pill))) {
                mChkBoxPill.setChecked(true);
            } else if (tag.equals(getString(R.string.workout))) {
                mChkBoxWorkout.setChecked(true);
            } else {
                // Custom tag: the editor opens already filled with the tag, and the plain label is
                // hidden.
                mOldTag = tag;
                mChkBoxCustom.setChecked(true);
                mCustomTextView.setText(tag);
                mCustomEditText.setText(tag);
                mCustomEditText.setVisibility(View.VISIBLE);
                mCustomTextView.setVisibility(View.GONE);
            }
        }
    }

    public void chkBoxClear() {
        mChkBoxGotobed.setChecked(false);
        mChkBoxWakeUp.setChecked(false);
        mChkBoxPill.setChecked(false);
        mChkBoxWorkout.setChecked(false);
        mChkBoxCustom.setChecked(false);
        // Only an open editor is collapsed, which puts the label back and hides the byte counter.
        if (mCustomEditText.getVisibility() == View.VISIBLE) {
            mCustomEditText.setVisibility(View.GONE);
            mCustomTextView.setVisibility(View.VISIBLE);
            mCustomNumberTextView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Clearing every box before rechecking the clicked one makes the five checkboxes act as a
        // single choice.
        chkBoxClear();
        if (mOldTag != null) {
            mCustomTextView.setText(mOldTag);
        }
        String text = null;
        switch (v.getId()) {
            case R.id.chkBoxGotobed:
                mChkBoxGotobed.setChecked(true);
                text = getString(R.string.go_to_bed);
                break;
            case R.id.chkBoxWakeUp:
                mChkBoxWakeUp.setChecked(true);
                text = getString(R.string.wake_up);
                break;
            case R.id.chkBoxPill:
                mChkBoxPill.setChecked(true);
                text = getString(R.string.pill);
                break;
            case R.id.chkBoxWorkout:
                mChkBoxWorkout.setChecked(true);
                text = getString(R.string.workout);
                break;
            // The custom branch leaves text null, so the tag is cleared here and the typed text is
            // picked up later in saveData.
            case R.id.chkBoxCustom:
                mChkBoxCustom.setChecked(true);
                mCustomEditText.setVisibility(View.VISIBLE);
                mCustomNumberTextView.setVisibility(View.VISIBLE);
                mCustomTextView.setVisibility(View.GONE);
                break;
        }
        mReminderData.tag = text;
    }

    @Override
    public void saveData() {
        if (mCustomEditText.getVisibility() == View.VISIBLE) {
            // Empty editor text keeps the tag set by onClick or checkTag. For example, clicking
            // custom and typing nothing leaves the tag null, so the parent is not notified.
            if (mCustomEditText.getText().toString().length() != 0) {
                mReminderData.tag = mCustomEditText.getText().toString();
            }
        }
        // setReminder must have been called before this, since a non-null tag always reaches
        // mDFReminderNew.
        if (mReminderData.tag != null) {
            mDFReminderNew.updataTagMark();
        }
    }

    /**
     * Input filter limiting the UTF-8 byte length of the custom tag
     */
    InputFilter filter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Only the text already present is measured. With "abcdefghijkl" (12 bytes) in the
            // field, any typed character is replaced by "" and dropped, while deletions still
            // apply because their replacement is already empty.
            if ((getStrLength(dest.toString())) >= 12)                                                                                  // reject new input once 12 bytes are reached
                return "";
            else
                return source;
        }
    };

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Shows the bytes left out of 12, e.g. "abc" gives 9.
        mCustomNumberTextView.setText(String.valueOf(12 - getStrLength(s.toString())));
    }

    /**
     * Get UTF-8 byte length
     *
     * @param value
     */
    private int getStrLength(String value) {
        int len = 0;
        try {
            // ASCII characters count one byte and CJK characters three. UTF-8 is a charset every
            // Java runtime must support, so the catch does not run in practice.
            len = value.toString().getBytes("UTF-8").length;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return len;
    }

}
