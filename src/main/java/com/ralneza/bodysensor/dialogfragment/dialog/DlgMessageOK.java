/*
 * The setters only collect values; onCreateView reads them once when the view is built. It joins
 * the lines and sets them, then calls the setupContent hook so a subclass can restyle the finished
 * text view.
 */
package com.ralneza.bodysensor.dialogfragment.dialog;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralneza.bodysensor.R;
import com.ralneza.bodysensor.dialogfragment.DFBasePopup;

import java.util.ArrayList;
import java.util.List;

/**
 * A message with an OK button: a title (the app name when none is set) and lines of description,
 * one per addDesString. Set them before showHelper.
 */
public class DlgMessageOK extends DFBasePopup {
    private String mTitle = null;
    private List<String> mListDes = new ArrayList<>();
    /**
     * Set by DlgMessageGravityLeftOK. It picks both the line separator and whether the joined text
     * goes through Html.fromHtml.
     */
    protected boolean mIsHtml = false;

    public DlgMessageOK setTitle(String title) {
        mTitle = title;
        return this;
    }

    public DlgMessageOK addDesString(String des) {
        mListDes.add(des);
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dlg_message, container);
        ((TextView) view.findViewById(R.id.txt_title)).setText(mTitle == null ? getString(R.string.app_name) : mTitle);
        TextView textContent = (TextView) view.findViewById(R.id.text_content);
        // HTML mode joins with "<br>" because newlines collapse to spaces in HTML. With no lines
        // added the text is empty.
        String des = TextUtils.join(mIsHtml ? "<br>" : "\n", mListDes);
        textContent.setText(mIsHtml ? Html.fromHtml(des) : des);
        setupContent(textContent);
        setupButtons(view);
        hideButtonCancel();
        return view;
    }

    /**
     * An empty hook, run after the text is set, so an override sees the final content.
     */
    protected void setupContent(TextView textContent) {
    }

    @Override
    public String getDialogTag() {
        return "dlg_message_ok";
    }
}
