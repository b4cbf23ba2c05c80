/*
 * Base for multi-page dialogs whose steps are pages in a ViewPager. Subclasses must set mViewPager
 * and fill mFPages. nextStep and previousStep move one page at a time: going back from the first
 * page dismisses the dialog, and going forward past the last page calls finish. The hardware back
 * key is routed to onBackPressed.
 */
package com.ralneza.bodysensor.dialogfragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import com.ralneza.bodysensor.StepInterface;

import java.util.ArrayList;
import java.util.List;

public abstract class DFStepped extends DFBaseFromRight implements StepInterface {
    protected ViewPager mViewPager;
    protected List<Fragment> mFPages = new ArrayList<Fragment>();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View view = getView();
        // The root view must be focusable in touch mode to receive key events at all.
        view.setFocusableInTouchMode(true);
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of back is routed. Since onBackPressed returns false by
                // default, the key is not consumed and normal back handling continues.
                if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                    return onBackPressed();
                }
                return false;
            }
        });
    }

    @Override
    public void previousStep() {
        int item = mViewPager.getCurrentItem() - 1;
        if (item >= 0) {
            mViewPager.setCurrentItem(item);
        } else {
            dismiss();
        }
    }

    @Override
    public void nextStep() {
        int item = mViewPager.getCurrentItem() + 1;
        // mFPages.size() is the bound. With 3 pages on page 2, item 3 fails the check and finish
        // runs.
        if (item < mFPages.size()) {
            mViewPager.setCurrentItem(item);
        } else {
            // at the end of steps
            finish();
        }
    }

    @Override
    public void finish() {
        this.dismiss();
    }

    protected boolean onBackPressed() {
        return false;
    }
}
