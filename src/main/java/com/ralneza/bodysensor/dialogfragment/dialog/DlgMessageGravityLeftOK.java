/*
 * Adds only an alignment override and an HTML switch; DlgMessageOK still joins and sets the text.
 */
package com.ralneza.bodysensor.dialogfragment.dialog;

import android.view.Gravity;
import android.widget.TextView;

/**
 * DlgMessageOK with the description aligned left, for longer texts; addHtmlString adds a line of
 * HTML, and the whole description is then read as HTML.
 */
public class DlgMessageGravityLeftOK extends DlgMessageOK {

    public DlgMessageGravityLeftOK addHtmlString(String html) {
        // The flag covers the whole description, so plain lines added earlier or later with
        // addDesString are read as HTML too.
        mIsHtml = true;
        addDesString(html);
        return this;
    }

    @Override
    protected void setupContent(TextView textContent) {
        textContent.setGravity(Gravity.START);
    }

    @Override
    public String getDialogTag() {
        return "dlg_message_gravity_left_ok";
    }
}
