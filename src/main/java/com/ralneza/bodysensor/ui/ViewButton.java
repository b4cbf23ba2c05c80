/*
 * A Button that, when inflated from XML through either constructor, sets its font from a typeface
 * file named by a custom attribute.
 */
package com.ralneza.bodysensor.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.ralneza.bodysensor.R;

public class ViewButton extends Button {

	public ViewButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupTypeFace(context, attrs);
	}

	public ViewButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupTypeFace(context, attrs);
	}
	
	private void setupTypeFace(Context context, AttributeSet attrs) {
		// Skipped in the layout editor preview, so the font is only loaded when running on a
		// device.
		if(isInEditMode()) return;
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.mxw);
		// index of the typeface file name attribute within R.styleable.mxw
		String typefaceFilename = typedArray.getString(3);
		// The array is recycled as soon as the single value is read, because it is not used again.
		typedArray.recycle();
		Typeface typeface = ViewBase.getTypeface(context, typefaceFilename);
		// If no typeface is returned, the button keeps its default font.
		if(typeface!=null) setTypeface(typeface);
	}

}
