package com.ralneza.bodysensor.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

/**
 * Base of the app's drawn views. getTypeface loads a font file from the assets once and keeps it.
 */
public class ViewBase extends View {
    private static final String FONT_FOLDER = "";
    private static final Map<String, Typeface> sTypefaces = new HashMap<>();

    public ViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * null when no name is given or the file can't be loaded.
     */
    public static Typeface getTypeface(Context context, String fileName) {
        if (fileName == null) {
            return null;
        }
        Typeface typeface = sTypefaces.get(fileName);
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), FONT_FOLDER + fileName);
                sTypefaces.put(fileName, typeface);
            } catch (RuntimeException e) {
                Timber.e("getTypeface, can't load %s", fileName);
            }
        }
        return typeface;
    }

    protected void releaseBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * Frees the bitmaps a view keeps; views that keep some override it.
     */
    protected void releaseResource() {
    }
}
