/*
 * Draws a vertical heart-rate zone bar into an offscreen bitmap and copies that bitmap to the
 * screen on every draw. onSizeChanged records the view size, sets the drawing bounds and a spacing
 * unit, then calls updateBmpCache. updateBmpCache clears the bitmap and paints four colour bands
 * with dashed dividers, zone names and beats-per-minute values derived from the maximum heart
 * rate. setHeartRateMax stores that maximum and repaints, but nothing is drawn until a positive
 * size has arrived. releaseResource frees the bitmap, and the next updateBmpCache re-creates it.
 */
package com.ralneza.bodysensor.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.ralneza.bodysensor.R;

import timber.log.Timber;

public class ViewHeartRateZoneBar extends ViewBase {
    /**
     * These two limits enter only calGadientHeight, where they cancel out, so a band's y position
     * depends on its fraction alone.
     */
    private static final int HEART_RATE_UPPER_LIMIT = 220;
    private static final int HEART_RATE_LOWER_LIMIT = 0;
    private final Paint mPaintBar;
    private final Paint mPaintZoneText;
    private final Paint mPaintValueText;
    private final Paint mPaintLineDivider;
    private Bitmap mBmpCache;
    private int mWidth = 0;
    private int mHeight = 0;
    /**
     * Used only to compute the value labels; it does not move the bands.
     */
    private int mHeartRateMax;
    /**
     * Set in onSizeChanged to 6.4% of the view height and used only as a horizontal spacing unit
     * for the text columns, never passed to setTextSize.
     */
    private float mTimeIndexTextSize;
    private float mXCanvasStart;
    private float mXCanvasEnd;
    private float mYCanvasStart;
    private float mYCanvasEnd;
    private Context mContext;

    public ViewHeartRateZoneBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mPaintBar = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        mPaintZoneText = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        mPaintValueText = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        Typeface typeface = ViewBase.getTypeface(context, "Avenir-Book.ttf");

        if (typeface != null) {
            mPaintZoneText.setTypeface(typeface);
            mPaintValueText.setTypeface(typeface);
        }
        // Text sizes are fixed pixel values and do not scale with the view.
        mPaintZoneText.setTextSize(36);
        mPaintValueText.setTextSize(30);

        mPaintLineDivider = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        mPaintLineDivider.setStyle(Paint.Style.STROKE);
        mPaintLineDivider.setStrokeWidth(2);
        // Dashes of 5 px on and 5 px off for the zone divider lines.
        mPaintLineDivider.setPathEffect(new DashPathEffect(new float[]{5, 5}, 0));
    }

    /**
     * If this is called before the first layout, the early return in updateBmpCache skips the
     * repaint, and onSizeChanged later draws with the stored value.
     */
    public void setHeartRateMax(int dataMax) {
        this.mHeartRateMax = dataMax;
        updateBmpCache();
    }

    public void updateBmpCache() {
        Timber.d(getClass().getSimpleName() + " > updateBmpCache > " + this.mWidth + " | " + this.mHeight);
        // Skips drawing until onSizeChanged has supplied a positive size.
        if (this.mWidth <= 0 || this.mHeight <= 0) return;
        // Re-creates the bitmap after releaseResource has set it to null.
        if (mBmpCache == null) mBmpCache = Bitmap.createBitmap(this.mWidth, this.mHeight, Bitmap.Config.ARGB_8888);
        Canvas cacheCanvas = new Canvas(mBmpCache);
        // The bitmap is reused between repaints, so the old bands and labels are cleared to
        // transparent first.
        cacheCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        drawGadientRect(cacheCanvas);
        // Requests onDraw so that the refreshed bitmap reaches the screen.
        invalidate();
    }

    /**
     * Bands fill the left 20% of the width, up to x1. In each band a vertical LinearGradient
     * shifts from the lower colour to the upper colour across the 5% of height just below the
     * band's top, and CLAMP keeps the plain lower colour beneath that. Zone names start just right
     * of the bar at x2, values start near the right edge at x3, and a dashed line runs from x1 to
     * x4 at each gradient start.
     */
    private void drawGadientRect(Canvas cacheCanvas) {
        mPaintBar.setStyle(Paint.Style.FILL_AND_STROKE);
        float height45 = calGadientHeight(0.45f);
        float height50 = calGadientHeight(0.5f);
        float height65 = calGadientHeight(0.65f);
        float height70 = calGadientHeight(0.7f);
        float height80 = calGadientHeight(0.8f);
        float height85 = calGadientHeight(0.85f);

        int color1 = getResources().getColor(R.color.continue_hrm_chart_blue);
        int color2 = getResources().getColor(R.color.continue_hrm_chart_yellow);
        int color3 = getResources().getColor(R.color.continue_hrm_chart_orange);
        int color4 = getResources().getColor(R.color.continue_hrm_chart_red);

        RectF rectFDrawing = new RectF();
        // For a 500 x 400 view: x1 = 100 and the spacing unit is 25.6, so x2 = 125.6, x3 = 423.2
        // and x4 = 413.2.
        float x1 = mXCanvasEnd * 0.2f;
        float x2 = (x1 + this.mTimeIndexTextSize);
        float x3 = (mXCanvasEnd - this.mTimeIndexTextSize * 3);
        float x4 = x3 - 10;

        String strPercent50 = percentValue(0.5f);
        String strPercent70 = percentValue(0.7f);
        String strPercent85 = percentValue(0.85f);

        //1st gradient zone
        rectFDrawing.set(mXCanvasStart, height50, x1, mYCanvasEnd);
        // With a height of 400, height45 = 220 and height50 = 200, so the band from y 200 to 400
        // is blue below y 220 and shades to yellow at its top.
        Shader shader50 = new LinearGradient(mXCanvasStart, height45, mXCanvasStart, height50, color1, color2, Shader.TileMode.CLAMP);
        mPaintBar.setShader(shader50);
        cacheCanvas.drawRect(rectFDrawing, mPaintBar);

        cacheCanvas.drawLine(x1, height45, x4, height45, mPaintLineDivider);
        // Value text sits 15 px below the divider and the zone name 15 px above it.
        cacheCanvas.drawText(strPercent50, x3, height45 + 15, mPaintValueText);
        cacheCanvas.drawText(mContext.getString(R.string.df_heart_rate_fat_burn_zone), x2, height45 - 15, mPaintZoneText);

        //2nd gradient zone
        rectFDrawing.set(mXCanvasStart, height70, x1, height50);
        Shader shader70 = new LinearGradient(mXCanvasStart, height65, mXCanvasStart, height70, color2, color3, Shader.TileMode.CLAMP);
        mPaintBar.setShader(shader70);
        cacheCanvas.drawRect(rectFDrawing, mPaintBar);

        cacheCanvas.drawLine(x1, height65, x4, height65, mPaintLineDivider);
        cacheCanvas.drawText(strPercent70, x3, height65 + 15, mPaintValueText);
        cacheCanvas.drawText(mContext.getString(R.string.df_heart_rate_aerobic_zone), x2, height65 - 15, mPaintZoneText);

        //3rd gradient zone
        rectFDrawing.set(mXCanvasStart, height85, x1, height70);
        Shader shader85 = new LinearGradient(mXCanvasStart, height80, mXCanvasStart, height85, color3, color4, Shader.TileMode.CLAMP);
        mPaintBar.setShader(shader85);
        cacheCanvas.drawRect(rectFDrawing, mPaintBar);

        cacheCanvas.drawLine(x1, height80, x4, height80, mPaintLineDivider);
        cacheCanvas.drawText(strPercent85, x3, height80 + 15, mPaintValueText);
        cacheCanvas.drawText(mContext.getString(R.string.df_heart_rate_hardcore_zone), x2, height80 - 15, mPaintZoneText);

        //4th zone, top of the bar
        rectFDrawing.set(mXCanvasStart, mYCanvasStart, x1, height85);
        // The third band's shader is still set on the paint, and it clamps to color4 above
        // height85, so this band comes out solid color4.
        mPaintBar.setColor(color4);
        cacheCanvas.drawRect(rectFDrawing, mPaintBar);
    }

    /**
     * Maps a fraction of the maximum to a y coordinate from the top as start + total × (1 −
     * percent); on a 400 px canvas, 0.85 gives 60 and 0.5 gives 200, so higher zones sit higher on
     * screen.
     */
    private float calGadientHeight(float percent) {
        float totalHeight = mYCanvasEnd - mYCanvasStart;
        return mYCanvasStart + totalHeight * ((HEART_RATE_UPPER_LIMIT * (1 - percent)) / (HEART_RATE_UPPER_LIMIT - HEART_RATE_LOWER_LIMIT));
    }

    private String percentValue(float percent) {
        // Truncates the bpm to an integer padded to three characters: a maximum of 190 gives " 95"
        // at 0.5 and "161" at 0.85.
        return String.format("%3d", (int) (mHeartRateMax * percent));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Timber.d(getClass().getSimpleName() + " > onSizeChanged > " + w + " | " + h);
        if (w <= 0 || h <= 0) return;
        // A new bitmap is allocated only when the size actually changes. An unchanged size keeps
        // the current bitmap, or leaves a released null one for updateBmpCache to re-create.
        if (this.mWidth != w || this.mHeight != h) {
            mBmpCache = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        }
        this.mWidth = w;
        this.mHeight = h;

        this.mTimeIndexTextSize = this.mHeight * 0.16f * 0.4f;
        // The drawing area spans the whole view with no padding.
        mXCanvasStart = 0;
        mYCanvasStart = 0;
        mXCanvasEnd = this.mWidth;
        mYCanvasEnd = this.mHeight;
        updateBmpCache();
    }

    /**
     * After this, onDraw draws nothing until updateBmpCache runs again.
     */
    @Override
    protected void releaseResource() {
        if (mBmpCache != null) {
            mBmpCache.recycle();
            mBmpCache = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The bitmap is null until the first positive size, and after releaseResource until redrawn.
        if (mBmpCache != null) {
            canvas.drawBitmap(mBmpCache, 0, 0, null);
        }
        super.onDraw(canvas);
    }
}
