/*
 * Radio button that reads a font name from its XML attributes and applies the typeface ViewBase
 * returns for it. It also keeps its current text when saved state is restored.
 */
package com.ralneza.bodysensor.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.ralneza.bodysensor.R;

public class ViewRadioButton extends RadioButton {
    public ViewRadioButton(Context context, AttributeSet attr) {
        super(context, attr);
        setupTypeFace(context, attr);
    }

    public ViewRadioButton(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        setupTypeFace(context, attr);
    }

    private void setupTypeFace(Context context, AttributeSet attrs) {
        // Returns early in the layout editor, so the style lookup and font loading do not run
        // there.
        if (isInEditMode()) {
            return;
        }

        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.mxw);
        String fontName = arr.getString(3);
        arr.recycle();

        // A null typeface leaves the button's default font in place.
        Typeface tf = ViewBase.getTypeface(context, fontName);
        if (tf != null) {
            setTypeface(tf);
        }
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Text is captured before the superclass restores state and set back afterwards, so
        // restored state cannot replace it.
        CharSequence tempText = getText();
        super.onRestoreInstanceState(state);
        setText(tempText);
    }
}
