/*
 * Text view that reads a font name from its XML attributes and applies the typeface ViewBase
 * returns for that name.
 */
package com.ralneza.bodysensor.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ralneza.bodysensor.R;

public class ViewTextView extends TextView {
    /**
     * Without attributes there is no font name to read, so this constructor skips typeface setup.
     */
    public ViewTextView(Context context) {
        super(context);
    }

    public ViewTextView(Context context, AttributeSet attr) {
        super(context, attr);
        setupTypeFace(context, attr);
    }

    public ViewTextView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        setupTypeFace(context, attr);
    }

    private void setupTypeFace(Context context, AttributeSet attrs) {
        // Returns early in the layout editor, so no attributes are read and no font is loaded.
        if (isInEditMode()) {
            return;
        }

        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.mxw);
        String fontName = arr.getString(3);
        arr.recycle();

        // A null typeface keeps the default font.
        Typeface tf = ViewBase.getTypeface(context, fontName);
        if (tf != null) {
            setTypeface(tf);
        }
    }
}
