/*
 * Applies a typeface named by a layout attribute through ViewBase.getTypeface, keeping the default
 * when none is found.
 */
package com.ralneza.bodysensor.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import com.ralneza.bodysensor.R;

public class ViewEditText extends EditText{
    public ViewEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupTypeFace(context, attrs);
    }

    public ViewEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupTypeFace(context, attrs);
    }

    private void setupTypeFace(Context context, AttributeSet attrs) {
        // Layout previews skip the lookup and keep the default typeface.
        if (isInEditMode()) {
            return;
        }

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.mxw);
        // index of the typeface attribute within the mxw styleable
        String typeFaceName = typedArray.getString(3);
        typedArray.recycle();

        // A missing or unknown name leaves the current typeface in place.
        Typeface tf = ViewBase.getTypeface(context, typeFaceName);
        if (tf != null) {
            setTypeface(tf);
        }
    }
}
