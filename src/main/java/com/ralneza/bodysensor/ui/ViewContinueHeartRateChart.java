/*
 * Draws a day's heart-rate trace over hourly step bars into an off-screen bitmap, and onDraw only
 * copies that bitmap to the screen. onSizeChanged allocates the bitmap and works out the plot
 * rectangle from fixed fractions of the view size. setChartData stores the records and the scale.
 * Both then call updateBmpCache, which returns early until the view has a size, then draws the
 * background, the step bars and a trace coloured by heart-rate zone. setStepData only stores its
 * data, so it must be called before setChartData or a resize for the bars to appear.
 */
package com.ralneza.bodysensor.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Xfermode;
import android.util.AttributeSet;

import com.ralneza.bodysensor.R;
import com.ralneza.bodysensor.data.MinutesStepData;
import com.ralneza.bodysensor.data.TrendPeriod;
import com.ralneza.bodysensor.data.heart.HeartRateData;

import java.util.List;

import timber.log.Timber;

public class ViewContinueHeartRateChart extends ViewBase {
    private static final int HOURS_OF_DAY = 24;
    /**
     * Paint for the step bars; its stroke width is set on each draw from the column width.
     */
    private final Paint mPaintDarkBar = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint mPaintBar;
    /**
     * Scale bounds of the plot; setChartData replaces these starting values before anything is
     * drawn.
     */
    private int mHeartRateMax = -1;
    private int mHeartRateMin = 1000;
    private List<HeartRateData> mRecords;
    private List<MinutesStepData> mStepRecords;
    private Bitmap mBmpCache;
    private TrendPeriod mTrendPeriod = TrendPeriod.Daily;
    private TrendChartBackground mTrendBackground;
    private int mStepMax = 0;
    private float mPaddingChartBottom;
    private float mPaddingChartTop;
    private float mPaddingChartLeft;
    private float mPaddingChartRight;
    /**
     * Plot rectangle in view pixels, set in onSizeChanged; a value v maps to y = mYCanvasStart +
     * innerHeight * (mHeartRateMax - v) / (mHeartRateMax - mHeartRateMin), so larger values sit
     * higher.
     */
    private float mXCanvasStart;
    private float mYCanvasStart;
    private float mXCanvasEnd;
    private float mYCanvasEnd;
    private float mInnerWidth;
    private int mWidth = 0;
    private int mHeight = 0;
    private float mSizeOfTextTimeIndex;

    public ViewContinueHeartRateChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaintDarkBar.setStyle(Paint.Style.STROKE);
        mPaintDarkBar.setColor(getResources().getColor(R.color.app_blue_dark));
        mPaintDarkBar.setAlpha(180);

        mPaintBar = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        mPaintBar.setAntiAlias(true);
    }

    /**
     * If this is called before layout, drawing waits until onSizeChanged rebuilds the cache.
     */
    public void setChartData(TrendPeriod trendPeriod, List<HeartRateData> records, int heartRateMax, int heartRateMin) {
        Timber.d(this.getClass().getSimpleName() + " > setChartData");

        mTrendPeriod = trendPeriod;
        mRecords = records;
        mHeartRateMax = heartRateMax;
        mHeartRateMin = heartRateMin;

        // A flat series would make the range zero; widening by 20 each way turns 72/72 into
        // 52..92.
        if (mHeartRateMin == mHeartRateMax) {
            mHeartRateMax += 20;
            mHeartRateMin -= 20;
        }

        updateBmpCache();
    }

    /**
     * The bars are drawn only when setChartData or onSizeChanged next rebuilds the cache.
     */
    public void setStepData(List<MinutesStepData> stepRecords, int stepMax) {
        mStepRecords = stepRecords;
        mStepMax = stepMax;
    }

    private void updateBmpCache() {
        Timber.d(this.getClass().getSimpleName() + " > updateBmpCache > " + mWidth + " | " + mHeight);

        // Before a real size there is neither a bitmap nor a plot rectangle to draw into.
        if (mWidth <= 0 || mHeight <= 0) {
            return;
        }

        Canvas bmpCanvas = new Canvas(mBmpCache);
        // Clears the previous frame so old bars and lines do not show under the new ones.
        bmpCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        // Each background chosen here must also be a NeedDrawTrendRange, since it is cast to that
        // type below to receive the scale.
        switch (mTrendPeriod) {
            case Daily:
                // Only the daily background gets zone guides, at 50%, 70% and 85% of
                // mHeartRateMax, using the same y positions as the trace colouring and labels from
                // percentValue.
                mTrendBackground = new TrendDailyContinueHeartBackground(getContext(), bmpCanvas, mInnerWidth, mSizeOfTextTimeIndex)
                        .setPercents(calGadientHeight(0.50f), calGadientHeight(0.70f), calGadientHeight(0.85f),
                                percentValue(0.50f), percentValue(0.70f), percentValue(0.85f));
                break;
            case Weekly:
                mTrendBackground = new TrendWeeklyHeartBackground(getContext(), bmpCanvas, mInnerWidth, mSizeOfTextTimeIndex);
                break;
            case Monthly:
                mTrendBackground = new TrendMonthlyHeartBackground(getContext(), bmpCanvas, mInnerWidth, mSizeOfTextTimeIndex);
                break;
            case Yearly:
                mTrendBackground = new TrendYearlyHeartBackground(getContext(), bmpCanvas, mInnerWidth, mSizeOfTextTimeIndex);
                break;
        }

        ((NeedDrawTrendRange) mTrendBackground).setRange(mHeartRateMax, mHeartRateMin);
        mTrendBackground.drawDividerLinesAndTimeIndex(24, mXCanvasStart, mXCanvasEnd, mYCanvasStart, mYCanvasEnd);

        // Steps go first so the heart-rate trace is painted on top of the bars.
        drawSteps(bmpCanvas);
        drawLines(bmpCanvas);
        invalidate();
    }

    private void drawSteps(Canvas canvas) {
        if (mStepRecords == null) {
            return;
        }

        float innerHeight = mYCanvasEnd - mYCanvasStart;
        float lineWidth = mInnerWidth / HOURS_OF_DAY / 3f; //step数据的最小粒度是1小时，所以这里绘制步数据，每1个小时，有一个数据
        float spaceX = mInnerWidth / HOURS_OF_DAY;
        float lineX = spaceX / 2f;

        // Each bar is a vertical stroke a third of an hour column wide, centred in it; an
        // mInnerWidth of 720 gives 30-pixel columns and 10-pixel bars.
        mPaintDarkBar.setStrokeWidth(lineWidth);

        float points[] = new float[4];
        points[3] = mYCanvasEnd;
        // Expects at least 24 records, one per hour, and a positive mStepMax.
        for (int i = 0; i < HOURS_OF_DAY; i++) {
            MinutesStepData record = mStepRecords.get(i);

            points[0] = mXCanvasStart + i * spaceX + lineX;
            // The top is scaled against mStepMax, not the heart-rate range: half of mStepMax
            // reaches mid-plot, and mStepMax reaches mYCanvasStart.
            points[1] = mYCanvasStart + innerHeight * (mStepMax - record.step) / mStepMax;
            points[2] = points[0];
            canvas.drawLines(points, mPaintDarkBar);
        }
    }

    /**
     * Label for a zone line, truncated toward zero; a max of 180 at 0.85 gives 153.
     */
    private int percentValue(float percent) {
        return (int) (mHeartRateMax * percent);
    }

    private void drawLines(Canvas canvas) {
        // An offscreen layer clipped to the plot lets the SRC_IN fills below keep colour only
        // where the trace already put pixels, so the gradient becomes the line colour and the rest
        // of the bitmap is untouched.
        canvas.saveLayer(mXCanvasStart, mYCanvasStart, mXCanvasEnd, mYCanvasEnd, null,
                Canvas.MATRIX_SAVE_FLAG |
                        Canvas.CLIP_SAVE_FLAG |
                        Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
                        Canvas.FULL_COLOR_LAYER_SAVE_FLAG |
                        Canvas.CLIP_TO_LAYER_SAVE_FLAG);

        drawHeartRateLines(canvas);

        Xfermode maskMode;
        maskMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
        mPaintBar.setXfermode(maskMode);

        drawGadientRect(canvas);

        // Clears the mode so later uses of mPaintBar draw normally; restore then composites the
        // coloured trace onto the bitmap.
        mPaintBar.setXfermode(null);
        canvas.restore();
    }

    /**
     * Fills four bands from bottom to top: blue fading to yellow between 45% and 50% of
     * mHeartRateMax, yellow fading to orange between 65% and 70%, orange fading to red between 80%
     * and 85%, and red above. CLAMP holds each end colour beyond its gradient.
     */
    private void drawGadientRect(Canvas canvas) {
        mPaintBar.setStyle(Paint.Style.FILL_AND_STROKE);

        float halfHeight = calGadientHeight(0.45f);
        float oneHeight = calGadientHeight(0.50f);
        float twoHeight = calGadientHeight(0.65f);
        float threeHeight = calGadientHeight(0.70f);
        float fourHeight = calGadientHeight(0.80f);
        float fiveHeight = calGadientHeight(0.85f);

        int colorBlue = getResources().getColor(R.color.continue_hrm_chart_blue);
        int colorYellow = getResources().getColor(R.color.continue_hrm_chart_yellow);
        int colorOrange = getResources().getColor(R.color.continue_hrm_chart_orange);
        int colorRed = getResources().getColor(R.color.continue_hrm_chart_red);

        RectF rect = new RectF();

        // A higher heart rate has a smaller y, so each band's top is its upper zone height and its
        // bottom is the previous zone height.
        rect.set(mXCanvasStart, oneHeight, mXCanvasEnd, mYCanvasEnd);
        mPaintBar.setShader(new LinearGradient(mXCanvasStart, halfHeight, mXCanvasStart, oneHeight,
                colorBlue, colorYellow, Shader.TileMode.CLAMP));
        canvas.drawRect(rect, mPaintBar);

        rect.set(mXCanvasStart, threeHeight, mXCanvasEnd, oneHeight);
        mPaintBar.setShader(new LinearGradient(mXCanvasStart, twoHeight, mXCanvasStart, threeHeight,
                colorYellow, colorOrange, Shader.TileMode.CLAMP));
        canvas.drawRect(rect, mPaintBar);

        rect.set(mXCanvasStart, fiveHeight, mXCanvasEnd, threeHeight);
        mPaintBar.setShader(new LinearGradient(mXCanvasStart, fourHeight, mXCanvasStart, fiveHeight,
                colorOrange, colorRed, Shader.TileMode.CLAMP));
        canvas.drawRect(rect, mPaintBar);

        rect.set(mXCanvasStart, mYCanvasStart, mXCanvasEnd, fiveHeight);
        mPaintBar.setColor(colorRed);
        canvas.drawRect(rect, mPaintBar);
    }

    /**
     * Returns the y of the heart rate percent * mHeartRateMax under the trace's mapping; with max
     * 200, min 50 and 0.85 it gives mYCanvasStart + innerHeight * 30 / 150, the y of 170.
     */
    private float calGadientHeight(float percent) {
        float innerHeight = mYCanvasEnd - mYCanvasStart;
        float yCursor = mHeartRateMax * (1 - percent);
        float range = mHeartRateMax - mHeartRateMin;

        return mYCanvasStart + innerHeight * yCursor / range;
    }

    /**
     * Points sit at the centres of equal columns; 60 records across 300 pixels give 5-pixel
     * columns, and the first point is at mXCanvasStart + 2.5.
     */
    private void drawHeartRateLines(Canvas canvas) {
        mPaintBar.setStyle(Paint.Style.STROKE);
        mPaintBar.setStrokeWidth(4f);
        mPaintBar.setStrokeJoin(Paint.Join.ROUND);
        mPaintBar.setStrokeCap(Paint.Cap.ROUND);

        if (mRecords == null || mRecords.size() == 0) {
            return;
        }

        final int cnt = mRecords.size();
        float width = mInnerWidth / cnt;
        float innerHeight = mYCanvasEnd - mYCanvasStart;
        float range = mHeartRateMax - mHeartRateMin;
        Path path = new Path();

        // A single record cannot form a segment, so nothing is drawn for it.
        if (cnt < 2) {
            return;
        }
        float value_prev = mRecords.get(0).getHeartRate();
        float x_prev = mXCanvasStart + width / 2;
        float y_prev = mYCanvasStart + innerHeight * (mHeartRateMax - value_prev) / range;
        float x, y;

        for (int i = 1; i < cnt; i++) {
            float value = mRecords.get(i).getHeartRate();
            {
                x = mXCanvasStart + i * width + width / 2;
                y = mYCanvasStart + innerHeight * (mHeartRateMax - value) / range;


                if (value != 0) { //value == 0,说明没有这个点的监测数据，应该跳过
                    // value_prev changes only on non-zero values, so a run of zeros is bridged by
                    // one straight segment back to the last non-zero point. The dot appears only
                    // for the first non-zero record when the series starts with zero.
                    if (value_prev == 0) {
                        canvas.drawPoint(x, y, mPaintBar);
                    } else {
                        // Each segment is its own subpath, so the whole trace is stroked by one
                        // drawPath call.
                        path.moveTo(x, y);
                        path.lineTo(x_prev, y_prev);
                    }
                    x_prev = x;
                    y_prev = y;
                    value_prev = value;
                }
            }

        }

        canvas.drawPath(path, mPaintBar);
    }

    @Override
    public void releaseResource() {
        // Frees the cached pixels; onSizeChanged makes a new bitmap only when the size differs
        // from the last one.
        if (mBmpCache != null) {
            mBmpCache.recycle();
            mBmpCache = null;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Timber.d(this.getClass().getSimpleName() + " > onSizeChanged > " + w + " | " + h);

        if (w <= 0 || h <= 0) {
            return;
        }

        if (mWidth != w || mHeight != h) {
            mBmpCache = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        }

        mWidth = w;
        mHeight = h;

        // Margins as fractions of the view: 1000 x 500 gives x from 120 to 950 (mInnerWidth 830),
        // y from 60 to 420, and a label size of 30.
        mPaddingChartTop = mHeight * 0.12f;
        mPaddingChartBottom = mHeight * 0.16f;
        mPaddingChartLeft = mWidth * 0.12f;
        mPaddingChartRight = mWidth * 0.05f;

        mXCanvasStart = mPaddingChartLeft;
        mYCanvasStart = mPaddingChartTop;
        mXCanvasEnd = mWidth - mPaddingChartRight;
        mYCanvasEnd = mHeight - mPaddingChartBottom;

        mInnerWidth = mXCanvasEnd - mXCanvasStart;
        mSizeOfTextTimeIndex = mPaddingChartLeft * 0.25f;

        updateBmpCache();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBmpCache != null) {
            // All content lives in the bitmap, so each frame is one bitmap copy.
            canvas.drawBitmap(mBmpCache, 0, 0, null);
        }
        super.onDraw(canvas);
    }
}
