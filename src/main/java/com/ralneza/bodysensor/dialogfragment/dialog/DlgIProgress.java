/*
 * A modal waiting popup. The caller may set a description before showing it; with none, the
 * layout's own text stays. As it cannot be cancelled, it stays open until the caller's dismiss.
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
 * A spinner with a line of text, shown while the app waits; only the code that opened it closes it.
 */
public class DlgIProgress extends DFBasePopup {
    private String mDescription = null;

    public void setDescription(String description) {
        mDescription = description;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Back presses and outside taps do not close it, so only the waiting code ends it.
        setCancelable(false);
        View view = inflater.inflate(R.layout.dlg_progress, container);
        if (mDescription != null) {
            ((TextView) view.findViewById(R.id.text_content)).setText(mDescription);
        }
        return view;
    }

    /** Callers also close it when it was not shown (FTabHRV after every sync). */
    @Override
    public void dismiss() {
        // A dialog that was never shown, or is already closed, is not added, so the call does
        // nothing instead of reaching the base dismiss.
        if (isAdded()) {
            super.dismiss();
        }
    }

    @Override
    public String getDialogTag() {
        return "dlg_i_progress";
    }
}
