/*
 * The chained setters fill the fields before showing, and onCreateView reads them once. When the
 * positive button is pressed, the base OK flow calls checkData, which hands the decision to the
 * handler.
 */
package com.ralneza.bodysensor.dialogfragment.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralneza.bodysensor.R;
import com.ralneza.bodysensor.dialogfragment.DFBasePopup;

/**
 * A yes/no question. The positive button runs the handler, which returns true to close the dialog;
 * the other button only closes it.
 */
public class DlgMessageYN extends DFBasePopup {
    public interface btnHandler {
        // return value: true, dismiss
        boolean onBtnHandler();
    }

    /**
     * Empty strings rather than null, so the title and text views show nothing when no value is
     * set.
     */
    private String mTitle = "";
    private String mDes = "";
    /**
     * Null keeps the layout's label; it is replaced only in onCreateView.
     */
    private String mPositiveText = null;
    private btnHandler mPositiveHandler = null;

    public DlgMessageYN setTitle(String title) {
        mTitle = title;
        return this;
    }

    public DlgMessageYN setDes(String des) {
        mDes = des;
        return this;
    }

    /**
     * A null text keeps the button's own label.
     */
    public DlgMessageYN setPositiveButton(String text, btnHandler handler) {
        mPositiveText = text;
        mPositiveHandler = handler;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dlg_message, container);
        ((TextView) view.findViewById(R.id.txt_title)).setText(mTitle);
        ((TextView) view.findViewById(R.id.text_content)).setText(mDes);
        setupButtons(view);
        if (mPositiveText != null) {
            mBtnOK.setText(mPositiveText);
        }
        return view;
    }

    /**
     * The OK flow dismisses only when this returns true, so the handler's answer decides.
     */
    @Override
    public boolean checkData() {
        // With no handler set, the positive button simply closes the dialog. A handler returning
        // false keeps it open.
        return mPositiveHandler == null || mPositiveHandler.onBtnHandler();
    }

    @Override
    public String getDialogTag() {
        return "dlg_message_yn";
    }
}
