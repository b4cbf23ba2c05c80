package com.ralneza.bodysensor.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ralneza.bodysensor.dialogfragment.DFBase;

/**
 * A LinearLayout that, once setHideInputNonEditing(true, df) is set, hides the soft keyboard and
 * drops the focus of the dialog's text field being edited when the user touches outside it.
 */
public class ViewLinearLayout extends LinearLayout {
    private boolean mHideInputNonEditing = false;
    private DFBase mDF;

    public ViewLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHideInputNonEditing(boolean hide, DFBase df) {
        mHideInputNonEditing = hide;
        mDF = df;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (mHideInputNonEditing && event.getAction() == MotionEvent.ACTION_DOWN) {
            View root = mDF.getView() != null ? mDF.getView() : this;
            View focus = root.findFocus();
            Rect rect = new Rect();
            // The rect is in the window's coordinates; the window may sit anywhere on the screen.
            int[] window = new int[2];
            getRootView().getLocationOnScreen(window);
            if (focus instanceof EditText && !(focus.getGlobalVisibleRect(rect)
                    && rect.contains((int) event.getRawX() - window[0], (int) event.getRawY() - window[1]))) {
                InputMethodManager manager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                manager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
                focus.clearFocus();
            }
        }
        return super.onInterceptTouchEvent(event);
    }
}
