/*
 * Draws a heart-rate trend for a day, week, month or year into an off-screen bitmap, which onDraw
 * copies to the screen. onSizeChanged allocates the bitmap and works out the plot rectangle, and
 * setChartData stores the records and scale. Both call updateBmpCache, which draws only once there
 * are a size and records. Depending on the chart type, each record becomes either a min-to-max bar
 * capped by two dots or a point on a line through the averages. setChartType only stores the type,
 * so it takes effect at the next setChartData or resize.
 */
package com.ralneza.bodysensor.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.ralneza.bodysensor.R;
import com.ralneza.bodysensor.data.TrendPeriod;
import com.ralneza.bodysensor.data.heart.HeartRateTrendData;

import java.util.List;

import timber.log.Timber;

public class ViewHeartRateChart extends ViewBase {
    /**
     * Values for setChartType: bars spanning each record's min to max, or a line through averages.
     */
    public static final int HRM_CHART_TYPE_MAX_AND_MIN = 0;
    public static final int HRM_CHART_TYPE_AVG = 1;
    private final Paint mPaintLineDivider;
    private final Paint mPaintPoint;
    private final Paint mPaintBar;
    /**
     * Scale bounds; setChartData replaces these starting values before drawing.
     */
    private int mHeartRateMax = -1;
    private int mHeartRateMin = 1000;
    private List<HeartRateTrendData> mRecords;
    private Bitmap mBmpCache;
    private TrendPeriod mTrendPeriod = TrendPeriod.Daily;
    private TrendChartBackground mTrendBackground;
    private float mPaddingChartBottom;
    private float mPaddingChartTop;
    private float mPaddingChartLeft;
    private float mPaddingChartRight;
    private float mXCanvasStart;
    private float mYCanvasStart;
    private float mXCanvasEnd;
    private float mYCanvasEnd;
    private float mInnerWidth;
    private int mWidth = 0;
    private int mHeight = 0;
    private float mSizeOfTextTimeIndex;
    private int mHrmChartType = HRM_CHART_TYPE_MAX_AND_MIN;


    public ViewHeartRateChart(Context context, AttributeSet attrs) {
        super(context, attrs);

        mPaintLineDivider = createStrokeLinePaint(2f, R.color.app_greye6);

        mPaintPoint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        mPaintPoint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaintPoint.setColor(getResources().getColor(R.color.app_orange));

        mPaintBar = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        mPaintBar.setAntiAlias(true);
        mPaintBar.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    /**
     * color is a resource id, resolved to a colour value here.
     */
    private Paint createStrokeLinePaint(float strokeWidth, int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(getResources().getColor(color));
        return paint;
    }

    public void setChartType(int chartType) {
        mHrmChartType = chartType;
    }

    public void setChartData(TrendPeriod trendPeriod, List<HeartRateTrendData> records, int heartRateMax, int heartRateMin) {
        Timber.d(this.getClass().getSimpleName() + " > setChartData");

        mTrendPeriod = trendPeriod;
        mRecords = records;
        mHeartRateMax = heartRateMax;
        mHeartRateMin = heartRateMin;

        // A flat series would give a zero range; the bounds are widened and the floor moved to
        // zero.
        if (mHeartRateMin == mHeartRateMax) {
            mHeartRateMax += 20;
            mHeartRateMin -= 20;

            if (mHeartRateMax < 40) {
                // When the widened top is under 40, it is raised by the widened floor so the span
                // from zero stays 40: 10/10 becomes -10..30, then 0..40.
                mHeartRateMax -= mHeartRateMin;
            }

            // This always sets the floor to zero; 70/70 becomes 50..90 and then 0..90.
            mHeartRateMin -= mHeartRateMin;
        }

        updateBmpCache();
    }

    private void updateBmpCache() {
        Timber.d(this.getClass().getSimpleName() + " > updateBmpCache > " + mWidth + " | " + mHeight);

        // Records are needed here because their count sets the number of time columns.
        if (mWidth <= 0 || mHeight <= 0 || mRecords == null) {
            return;
        }

        Canvas bmpCanvas = new Canvas(mBmpCache);
        bmpCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        switch (mTrendPeriod) {
            case Daily:
                mTrendBackground = new TrendDailyHeartBackground(getContext(), bmpCanvas, mInnerWidth, mSizeOfTextTimeIndex);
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
        // mRecords is set here; its size sets the number of time columns.
        mTrendBackground.drawDividerLinesAndTimeIndex(mRecords.size(), mXCanvasStart, mXCanvasEnd, mYCanvasStart, mYCanvasEnd);

        if (mHrmChartType == HRM_CHART_TYPE_MAX_AND_MIN) {
            drawMaxAndMinBars(bmpCanvas);
        } else {
            drawAvgBars(bmpCanvas);
        }

        invalidate();
    }

    /**
     * Each column is split into thirds, and the bar fills the middle one; 7 records over 700
     * pixels give 100-pixel columns, bars from 33.3 to 66.7, and end circles of radius 25.
     */
    private void drawMaxAndMinBars(Canvas canvas) {
        if (mRecords == null || mRecords.size() == 0) {
            return;
        }

        mPaintBar.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaintBar.setColor(getResources().getColor(R.color.app_orange_a33));

        final int cnt = mRecords.size();
        float spaceX = mInnerWidth / cnt;
        float barRadius = spaceX / 4f;
        float innerHeight = mYCanvasEnd - mYCanvasStart;
        float range = mHeartRateMax - mHeartRateMin;
        RectF tempRect = new RectF();

        for (int i = 0; i < cnt; i++) {
            HeartRateTrendData record = mRecords.get(i);
            if (!record.isValid()) {
                continue;
            }

            float barLeft = mXCanvasStart + i * spaceX + spaceX / 3f; //将给定长度的空间分成3份，每份的宽度等于spaceX/3，柱子的之间的宽度等于spaceX/3
            float barRight = barLeft + spaceX / 3f;
            float x = mXCanvasStart + i * spaceX + spaceX / 2f; //圆的圆心
            //TODO: bar的height是否应该是根据记录之间的最大值、最小值的差，然后再除以4？
            float y1 = mYCanvasStart + innerHeight * (mHeartRateMax - record.getMax()) / range + barRadius;
            // The ends are pulled inward by barRadius, so each end circle stays inside the span
            // from max to min.
            float y2 = mYCanvasStart + innerHeight * (mHeartRateMax - record.getMin()) / range - barRadius;

            // Equal max and min collapse the bar to one point where the two circles coincide.
            if (record.getMax() == record.getMin()) {
                y2 = y1;
            }

            // Moves ends that fall at or past the plot edges back inside the plot.
            y1 = adjustYPositionIfOutOfBound(y1, barRadius);
            y2 = adjustYPositionIfOutOfBound(y2, barRadius);

            tempRect.set(barLeft, y1, barRight, y2);
            canvas.drawRect(tempRect, mPaintBar);
            canvas.drawCircle(x, y1, barRadius, mPaintPoint);//画圆，定义圆心坐标 与 圆的半径 ; 圆心坐标x固定，随着数据在不断的移动，其实就是画点
            canvas.drawCircle(x, y2, barRadius, mPaintPoint);
        }
    }

    /**
     * A y at or above the top is moved down by barRadius; a y at or below the bottom is set to
     * barRadius above it.
     */
    private float adjustYPositionIfOutOfBound(float y1, float barRadius) {
        if (y1 <= mYCanvasStart) {
            y1 += barRadius;
        } else if (y1 >= mYCanvasEnd) {
            y1 = mYCanvasEnd - barRadius;
        }
        return y1;
    }

    private void drawAvgBars(Canvas canvas) {
        if (mRecords == null || mRecords.size() == 0) {
            return;
        }

        // A 10-pixel round stroke joins the averages, each centred in its column.
        mPaintBar.setStyle(Paint.Style.STROKE);
        mPaintBar.setStrokeWidth(10f);
        mPaintBar.setStrokeJoin(Paint.Join.ROUND);
        mPaintBar.setStrokeCap(Paint.Cap.ROUND);
        mPaintBar.setColor(getResources().getColor(R.color.app_orange));

        final int cnt = mRecords.size();
        float spaceX = mInnerWidth / cnt;
        float innerHeight = mYCanvasEnd - mYCanvasStart;
        float range = mHeartRateMax - mHeartRateMin;
        Path path = new Path();

        if (cnt < 2) {
            return;
        }
        float value_prev = mRecords.get(0).getAvg();
        float x_prev = mXCanvasStart + spaceX / 2;
        float y_prev = mYCanvasStart + innerHeight * (mHeartRateMax - value_prev) / range;

        for (int i = 1; i < cnt; i++) {
            float value = mRecords.get(i).getAvg();
            float x = mXCanvasStart + i * spaceX + spaceX / 2;
            float y = mYCanvasStart + innerHeight * (mHeartRateMax - value) / range;

            // Averages at or below the floor are treated as missing; after the flat-series
            // adjustment the floor is 0, so zero averages are skipped.
            if (value <= mHeartRateMin) {
                continue;
            }

            // value_prev changes only for shown values, so gaps are bridged to the last shown
            // point. The lone dot appears only when the first record's average is at or below the
            // floor.
            if (value_prev <= mHeartRateMin) {
                canvas.drawPoint(x, y, mPaintBar);
            } else {
                path.moveTo(x, y);
                path.lineTo(x_prev, y_prev);
            }

            x_prev = x;
            y_prev = y;
            value_prev = value;
        }

        canvas.drawPath(path, mPaintBar);
    }

    @Override
    public void releaseResource() {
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

        // Reallocates only on a size change, so a repeated layout at the same size keeps the
        // bitmap.
        if (mWidth != w || mHeight != h) {
            mBmpCache = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        }

        mWidth = w;
        mHeight = h;

        // Margins as fractions of the view: 1000 x 500 gives x from 120 to 950, y from 60 to 420,
        // and a label size of 30.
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
            // All chart content is in the bitmap, so each frame is one bitmap copy.
            canvas.drawBitmap(mBmpCache, 0, 0, mPaintLineDivider);
        }
        super.onDraw(canvas);
    }
}
