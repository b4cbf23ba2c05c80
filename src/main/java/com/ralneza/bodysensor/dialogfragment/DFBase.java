/*
 * Subclasses supply getDialogTag and may override getDialogTheme, checkData, saveData and
 * viewDismiss. onCreate applies the theme with no title, and setupButtons must run on the inflated
 * view before the hide and show helpers, which use the buttons it found.
 */
package com.ralneza.bodysensor.dialogfragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralneza.bodysensor.MXWApp;
import com.ralneza.bodysensor.R;

/**
 * Base of the app's dialog fragments: the theme (its window animation) comes from getDialogTheme,
 * the title bar holds text_title_bar, btnOK and btnCancel. OK saves when checkData accepts; OK and
 * Cancel then dismiss unless mDismissAfterOKCancel was cleared (a page embedded in a flow).
 */
public abstract class DFBase extends DialogFragment {
    protected Button mBtnOK;
    protected Button mBtnCancel;
    protected boolean mDismissAfterOKCancel = true;

    protected View.OnClickListener mOKClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A click that isClickFast reports is dropped before checkData, so it neither
            // validates nor saves.
            if (MXWApp.isClickFast(v)) {
                return;
            }
            // A false from checkData keeps the dialog open with nothing saved.
            if (!checkData()) {
                return;
            }
            saveData();
            if (mDismissAfterOKCancel) {
                viewDismiss();
            }
        }
    };

    protected View.OnClickListener mCancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Cancel never calls saveData, so it only closes.
            if (mDismissAfterOKCancel) {
                viewDismiss();
            }
        }
    };

    public abstract String getDialogTag();

    /**
     * 0 keeps the platform's dialog theme; the DFBaseFrom* and DFBasePopup bases choose their own.
     */
    public int getDialogTheme() {
        return 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle takes effect only before the dialog is created, which is why it runs in
        // onCreate.
        setStyle(STYLE_NO_TITLE, getDialogTheme());
    }

    public void showHelper(FragmentActivity activity) {
        // The tag from getDialogTag is the name the fragment gets in the activity's fragment
        // manager.
        show(activity.getSupportFragmentManager(), getDialogTag());
    }

    public boolean checkData() {
        return true;
    }

    public void saveData() {
    }

    /**
     * OK and Cancel both close through this, so an override changes how both end.
     */
    public void viewDismiss() {
        dismiss();
    }

    public void setupTitleText(View view, int resId) {
        setupTitleText(view, getString(resId));
    }

    public void setupTitleText(View view, String title) {
        ((TextView) view.findViewById(R.id.text_title_bar)).setText(title);
    }

    public void setupButtons(View view) {
        mBtnOK = (Button) view.findViewById(R.id.btnOK);
        mBtnCancel = (Button) view.findViewById(R.id.btnCancel);
        // A layout may lack either button; its field then stays null and gets no listener.
        if (mBtnOK != null) {
            mBtnOK.setOnClickListener(mOKClickListener);
        }
        if (mBtnCancel != null) {
            mBtnCancel.setOnClickListener(mCancelClickListener);
        }
    }

    public void hideButtonOK() {
        // INVISIBLE keeps the button's space so the title bar does not shift; the button must have
        // been found by setupButtons.
        mBtnOK.setVisibility(View.INVISIBLE);
    }

    public void hideButtonCancel() {
        mBtnCancel.setVisibility(View.INVISIBLE);
    }

    public void showButtonCancel() {
        mBtnCancel.setVisibility(View.VISIBLE);
    }
}
