/*
 * Draws activity or sleep trends into an offscreen bitmap, and a touch-driven time hint into a
 * second overlay bitmap; onDraw only copies both onto the screen. Data arrives through
 * setChartData or setSleepScore, and each of these calls and each size change redraws the main
 * cache with a background object chosen by period and type. Bar charts scale ViewChartData values
 * against the largest activity value or 100, while daily sleep draws runs of sleep levels along a
 * start-to-stop timeline. drawTimeHint installs a touch listener that turns the finger's x into a
 * 0–1 fraction, redraws the overlay and reports the fraction to the listener. The geometry fields
 * set in onSizeChanged must exist before anything is drawn, so redraws are skipped while the size
 * is still unknown.
 */
package com.ralneza.bodysensor.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.ralneza.bodysensor.R;
import com.ralneza.bodysensor.data.SleepMoveData;
import com.ralneza.bodysensor.data.SleepScore;
import com.ralneza.bodysensor.data.TrendPeriod;
import com.ralneza.bodysensor.data.TrendType;
import com.ralneza.bodysensor.data.sleep.SleepLevel;
import com.ralneza.bodysensor.util.UtilCalendar;
import com.ralneza.bodysensor.util.UtilLocale;

import timber.log.Timber;

public class ViewTrendChart extends ViewBase {
    private OnTimeHintListener mOnTimeHintListener;

    /**
     * Receives the hint position as a fraction of the plot width from 0 to 1, or -1 once the
     * finger is lifted or the touch is cancelled; it is called on every touch event, even when the
     * position has not changed.
     */
    public interface OnTimeHintListener {
        void onTimeHintUpdated(float percentage);
    }

    /**
     * Holds one value, goal and colour slot per bar; all three arrays have length mSize, and the
     * caller fills mValues and mMaxValueIndex before passing the object to setChartData.
     */
    public static class ViewChartData {
        public boolean mIsValid;
        public boolean mHasBest;

        public int mSize;
        /**
         * A value of -1 (the default) or any value at or below 0 means no bar is drawn for that
         * slot.
         */
        public double[] mValues;
        public int[] mGoals;
        /**
         * Each entry indexes mBarPaints; calculateChartBarColors overwrites them on every redraw.
         */
        public int[] mColorIndexes;
        /**
         * -1 means no maximum is known; getMaxActivityValue then scales against 100, and it also
         * positions the best mark.
         */
        public int mMaxValueIndex;

        public ViewChartData(int size, boolean hasBest) {
            mIsValid = false;

            mHasBest = hasBest;

            mSize = size;

            mMaxValueIndex = -1;
            mValues = new double[mSize];
            mGoals = new int[mSize];
            mColorIndexes = new int[mSize];

            for (int i = 0; i < mSize; i++) {
                mValues[i] = -1.0;
                mGoals[i] = 0;
                mColorIndexes[i] = 0;
            }
        }

        void initValues(double value) {
            for (int i = 0; i < mSize; i++) {
                mValues[i] = value;
            }
        }

        void initGoals(int goal) {
            for (int i = 0; i < mSize; i++) {
                mGoals[i] = goal;
            }
        }
    }

    private Context mContext;

    private int mWidth;
    private int mHeight;

    private float mPaddingCanvasBottom;
    private float mXCanvasStart;
    private float mYCanvasStart;
    private float mXCanvasEnd;
    private float mYCanvasEnd;
    private float mInnerWidth;
    private float mInnerHeight;
    private float mBestHeight;

    private float mTimeIndexTextSize;
    private float mTimeHintHeight;

    private final Paint mPaintLineDivider;
    private final Paint mPaintLineGoal;
    private final Paint[] mBarPaints;
    private final Paint mPaintTextSleepTime;

    /**
     * Each of these indexes mBarPaints, so their order must match the paint array built in the
     * constructor.
     */
    private final int BAR_ACTIVITY_DAY = 0;
    private final int BAR_ACTIVITY_WEEK = 1;
    private final int BAR_SLEEP_VERY_GOOD = 2;
    private final int BAR_SLEEP_GOOD = 3;
    private final int BAR_SLEEP_POOR = 4;
    private final int BAR_DEEP_SLEEP = 5;
    private final int BAR_LIGHT_SLEEP = 6;
    private final int BAR_AWAKE = 7;
    private final int UNKNOWN = 8;

    private final float BAR_RADIUS = 8.0f;

    private Bitmap mBmpBest;
    private Bitmap mBmpTimeHint;

    /**
     * Sleep values are compared as scores: 85 and above is very good, 60 up to 85 is good, and
     * anything lower is poor.
     */
    private static final float TRESHOLD_DSLEEP_GOOD = 60.0f;
    private static final float TRESHOLD_DSLEEP_VERY_GOOD = 85.0f;

    private TrendType mTrendType = TrendType.Activity;
    private TrendPeriod mTrendPeriod = TrendPeriod.Daily;
    private ViewChartData mChartData;
    private SleepScore mSleepScore;

    private Bitmap mBmpCache;
    private Bitmap mBmpCacheTimeHint;
    private String mStrDailySleepStart;
    private String mStrDailySleepStop;
    /**
     * -1 means no hint is shown; values from 0 to 1 place the hint line across the plot width.
     */
    private float mHintPercentage = -1.0f;

    private TrendChartBackground mTrendBackground;

    public ViewTrendChart(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;

        mWidth = 0;
        mHeight = 0;
        mHintPercentage = -1.0f;

        // Both stroke paints are 2 px wide; the goal paint's 2-on, 4-off dash pattern is reused
        // for the dotted hint line.
        mPaintLineDivider = createStrokeLinePaint(2.0f, R.color.app_greye6);
        mPaintLineGoal = createStrokeLinePaint(2.0f, R.color.app_grey58);
        mPaintLineGoal.setPathEffect(new DashPathEffect(new float[]{2.0f, 4.0f}, 0f));

        // Order follows the BAR_* constants from 0 to 8, with the final white paint used for the
        // UNKNOWN sleep level.
        mBarPaints = new Paint[]{
                createBarPaint(R.color.app_activity_day),
                createBarPaint(R.color.app_activity_week),
                createBarPaint(R.color.app_sleep_very_good),
                createBarPaint(R.color.app_sleep_good),
                createBarPaint(R.color.app_sleep_poor),
                createBarPaint(R.color.app_deep_sleep),
                createBarPaint(R.color.app_light_sleep),
                createBarPaint(R.color.app_awake),
                createBarPaint(R.color.app_white)
        };

        mBmpBest = BitmapFactory.decodeResource(getResources(), R.drawable.activity_best);
        mBmpTimeHint = BitmapFactory.decodeResource(getResources(), R.drawable.sleep_time_hint);

        mPaintTextSleepTime = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        mPaintTextSleepTime.setTextAlign(Paint.Align.CENTER);
        mPaintTextSleepTime.setColor(getResources().getColor(R.color.app_white));
        // Keeps the default typeface when the font asset cannot be loaded.
        Typeface typeface = getTypeface(context,"Avenir-Roman.ttf");
        if(typeface != null)
            mPaintTextSleepTime.setTypeface(typeface);

        if (isInEditMode()) {
            return;
        }
    }

    public void setOnTimeHintListener(OnTimeHintListener listener) {
        mOnTimeHintListener = listener;
    }

    @Override
    public void releaseResource() {
        releaseBitmap(mBmpCache);
        releaseBitmap(mBmpCacheTimeHint);

        releaseBitmap(mBmpBest);
        releaseBitmap(mBmpTimeHint);
    }

    private Paint createStrokeLinePaint(float strokeWidth, int colorID){
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(getResources().getColor(colorID));

        return paint;
    }

    private Paint createBarPaint(int colorID){
        Paint paint =  new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColor(getResources().getColor(colorID));

        return paint;
    }

    /**
     * Rebuilds both cache bitmaps only when the size really changes, then derives the plot
     * rectangle. For example, an Activity chart 500 px high gets bottom padding of 80, label text
     * of 32, an inner height of 500-80-4=416, a best-mark height of 16.64 and a time-hint height
     * of 69.33. setChartData and setSleepScore do not recompute these values.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // A zero or negative size can happen before layout, and creating a bitmap with it would
        // throw.
        if (w <= 0 || h <= 0) {
            return;
        }

        if(mWidth != w || mHeight != h) {
            mBmpCache = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            mBmpCacheTimeHint = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        }
        mWidth = w;
        mHeight = h;

        final int innerPadding = 2;
        mXCanvasStart = innerPadding;
        mYCanvasStart = innerPadding;

        switch (mTrendType) {
            case Activity:
                mPaddingCanvasBottom = mHeight * 0.16f;
                mTimeIndexTextSize = mPaddingCanvasBottom * 0.4f;
                break;
            case Sleep:
                mPaddingCanvasBottom = mHeight * 0.146f;
                mTimeIndexTextSize = mPaddingCanvasBottom * 0.6f;
                break;
        }

        mXCanvasEnd = mWidth - innerPadding;
        mYCanvasEnd = mHeight - mPaddingCanvasBottom - innerPadding;
        mInnerWidth = mWidth - (innerPadding * 2);
        mInnerHeight = mHeight - mPaddingCanvasBottom - (innerPadding * 2);
        mBestHeight = mInnerHeight / 25.0f;

        mTimeHintHeight = (float)(mInnerHeight / 6.0f);
        mPaintTextSleepTime.setTextSize(mTimeHintHeight * 0.5f);

        // Redraws right away so data set before the first layout appears once the size is known.
        updateBmpCache();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Both caches are drawn at the origin; the hint overlay goes second so it sits above the
        // bars.
        if (mBmpCache != null) {
            canvas.drawBitmap(mBmpCache, 0, 0, mPaintLineDivider);
        }
        if (mBmpCacheTimeHint != null) {
            canvas.drawBitmap(mBmpCacheTimeHint, 0, 0, mPaintLineDivider);
        }
        super.onDraw(canvas);
    }

    /**
     * Replaces the data object by reference, so changes the caller makes later only show after
     * another update call.
     */
    public void setChartData(TrendType type, TrendPeriod period, ViewChartData chartData) {
        mTrendType = type;
        mTrendPeriod = period;
        mChartData = chartData;

        updateBmpCache();
    }

    /**
     * Forces the daily sleep mode, since the timeline drawing only runs for Sleep with the Daily
     * period.
     */
    public void setSleepScore(SleepScore sleep) {
        mTrendType = TrendType.Sleep;
        mTrendPeriod = TrendPeriod.Daily;
        mSleepScore = sleep;

        updateBmpCache();
    }

    /**
     * Only stores the labels; they are drawn at the next redraw, so call this before setSleepScore
     * or setChartData for them to appear.
     */
    public void setDailySleepDuration(String start, String stop) {
        mStrDailySleepStart = start;
        mStrDailySleepStop = stop;
    }

    /**
     * Clears the main cache, then picks a background drawer based on period and, for Daily only,
     * on type. All periods except Daily Sleep draw bars.
     */
    private void updateBmpCache() {
        if (mWidth <= 0 || mHeight <= 0) {
            return;
        }

        Canvas canvas = new Canvas(mBmpCache);
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        switch (mTrendPeriod) {
            case Daily:
                if (mTrendType == TrendType.Activity) {
                    mTrendBackground = new TrendDailyActivityBackground(mContext, canvas, mInnerWidth, mTimeIndexTextSize);
                    drawBmpCacheLineChart(canvas);
                } else {
                    mTrendBackground = new TrendDailySleepBackground(mContext, canvas, mInnerWidth, mTimeIndexTextSize);
                    drawBmpCacheDailySleep(canvas);
                }
                break;
            case Weekly:
                mTrendBackground = new TrendWeeklyBackground(mContext, canvas, mInnerWidth, mTimeIndexTextSize);
                drawBmpCacheLineChart(canvas);
                break;
            case Monthly:
                mTrendBackground = new TrendMonthlyBackground(mContext, canvas, mInnerWidth, mTimeIndexTextSize);
                drawBmpCacheLineChart(canvas);
                break;
            case Yearly:
                mTrendBackground = new TrendYearlyBackground(mContext, canvas, mInnerWidth, mTimeIndexTextSize);
                drawBmpCacheLineChart(canvas);
                break;
        }

        invalidate();
    }

    /**
     * The bar area leaves 16 px above the baseline, and when a best mark is shown it also reserves
     * twice the mark's height at the top so the tallest bar never covers it.
     */
    private void drawBmpCacheLineChart(Canvas canvas) {
        if (mChartData == null) {
            return;
        }

        mTrendBackground.drawDividerLinesAndTimeIndex(mChartData.mSize, mXCanvasStart, mXCanvasEnd, mYCanvasStart, mYCanvasEnd);

        calculateChartBarColors();

        drawChartBars(
                canvas,
                getMaxActivityValue(),
                mYCanvasEnd,
                mYCanvasEnd - 16.0f,
                mInnerHeight - 16.0f - (mChartData.mHasBest ? (mBestHeight * 2.0f) : 0.0f));
    }

    /**
     * Weekly and Monthly activity bars use the day colour when the goal is met and the week colour
     * otherwise. Sleep values of 90, 70 and 50 map to very good, good and poor.
     */
    private void calculateChartBarColors() {
        for (int i = 0; i < mChartData.mSize; i++) {
            switch (mTrendType) {
                case Activity:
                    switch (mTrendPeriod) {
                        case Daily:
                            mChartData.mColorIndexes[i] = BAR_ACTIVITY_DAY;
                            break;
                        case Weekly:
                        case Monthly:
                            mChartData.mColorIndexes[i] = (mChartData.mValues[i] >= mChartData.mGoals[i]) ? BAR_ACTIVITY_DAY : BAR_ACTIVITY_WEEK;
                            break;
                        case Yearly:
                            mChartData.mColorIndexes[i] = BAR_ACTIVITY_DAY;
                            break;
                    }
                    break;
                case Sleep:
                    double sleepVal = mChartData.mValues[i];
                    if (sleepVal >= TRESHOLD_DSLEEP_VERY_GOOD) {
                        mChartData.mColorIndexes[i] = BAR_SLEEP_VERY_GOOD;
                    } else if (sleepVal < TRESHOLD_DSLEEP_VERY_GOOD && sleepVal >= TRESHOLD_DSLEEP_GOOD) {
                        mChartData.mColorIndexes[i] = BAR_SLEEP_GOOD;
                    } else {
                        mChartData.mColorIndexes[i] = BAR_SLEEP_POOR;
                    }
                    break;
                default:
                    Timber.e("not expected, when drawing ViewChart");
                    break;
            }
        }

    }

    /**
     * For Activity with a valid index, the value at mMaxValueIndex becomes the full-height value;
     * sleep values are always scaled against 100.
     */
    private double getMaxActivityValue() {
        double maxValue = 100.0;
        if (mTrendType == TrendType.Activity && mChartData.mMaxValueIndex >= 0 && mChartData.mMaxValueIndex < mChartData.mSize) {
            maxValue = mChartData.mValues[mChartData.mMaxValueIndex];
        }
        return maxValue;
    }

    /**
     * Each of the groupSize equal slots holds a bar filling its middle third. With an inner width
     * of 696 and 7 slots, slot 2 spans x from 234.0 to 267.1. With a max of 100 and activityHeight
     * of 400, a value of 50 puts the top 200 px above yActivityZero.
     */
    private void drawChartBars(Canvas canvas, double maxValue, float yRectBottom, float yActivityZero, float activityHeight) {
        int groupSize = mChartData.mSize;
        RectF rectF = new RectF();
        float yRectTop;

        for (int i = 0; i < groupSize; i++) {
            if (mChartData.mValues[i] <= 0.0) {
                continue;
            }

            // A value above maxValue would reach past the reserved height, so mMaxValueIndex
            // should point at the largest value.
            yRectTop = (float) (yActivityZero - (activityHeight * mChartData.mValues[i] / maxValue));
            rectF.set(
                    mXCanvasStart + mInnerWidth * i / groupSize + mInnerWidth / 3.0f / groupSize,
                    yRectTop,
                    mXCanvasStart + mInnerWidth * i / groupSize + mInnerWidth * 2.0f / 3.0f / groupSize,
                    yRectBottom);
            canvas.drawRoundRect(rectF, BAR_RADIUS, BAR_RADIUS, mBarPaints[mChartData.mColorIndexes[i]]);
        }

        if (mChartData.mHasBest) {
            drawBestValueMark(canvas);
        }
    }

    /**
     * Keeps the bitmap's aspect ratio at mBestHeight and centres it over the slot given by
     * mMaxValueIndex; a 40x20 image becomes 2*mBestHeight wide.
     */
    private void drawBestValueMark(Canvas canvas) {
        final int groupSize = mChartData.mSize;
        float widthBest = mBestHeight * mBmpBest.getWidth() / mBmpBest.getHeight();
        float innerWidth = mInnerWidth / groupSize;
        float xLeft = mXCanvasStart + mInnerWidth * mChartData.mMaxValueIndex / groupSize + innerWidth / 2.0f - widthBest / 2.0f;
        RectF rectF = new RectF(xLeft, mYCanvasStart, xLeft + widthBest, mYCanvasStart + mBestHeight);
        canvas.drawBitmap(mBmpBest, null, rectF, mPaintLineDivider);
    }

    /**
     * Draws the start and end labels even when no score is set, then one rectangle per run of
     * equal sleep levels, placed by time from the score's start to its stop.
     */
    private void drawBmpCacheDailySleep(Canvas canvas) {
        if (!isDailySleep()) {
            return;
        }

        {
            TrendDailySleepBackground trendSleepBackground = (TrendDailySleepBackground) mTrendBackground;
            trendSleepBackground.drawStartTimeIndex(mStrDailySleepStart, mXCanvasStart, mYCanvasEnd + mTimeIndexTextSize);
            trendSleepBackground.drawEndTimeIndex(mStrDailySleepStop, mXCanvasEnd, mYCanvasEnd + mTimeIndexTextSize);
        }

        if (mSleepScore == null) {
            return;
        }

        // x positions are linear in seconds: over an 8-hour span (28800 s) and an inner width of
        // 696, an entry 3600 s after the start begins at x = 2 + 87 = 89.
        long timeStart = mSleepScore.mStartTime.getUnixTime();
        long duration = mSleepScore.mStopTime.getUnixTime() - timeStart;
        float barDepth = 0.0f;
        float yRectBottom = mYCanvasEnd;
        // Leaves room of one and a half hint heights at the top, so the tallest (awake) bar stays
        // below the hint marker.
        float innerHeight = mInnerHeight - mTimeHintHeight * 3.0f / 2.0f;
        float xStart, xEnd;

        RectF rectF = new RectF();
        int size = mSleepScore.mListSleepMove.size();
        int colorIndex = 0;

        for (int i = 0; i < size;) {
            // merge consecutive entries with the same sleep level into one bar
            int start = i;
            int end = i + 1;
            while (end < size && mSleepScore.mListSleepMove.get(start).mLevel == mSleepScore.mListSleepMove.get(end).mLevel) {
                end++;
            }
            end--;

            SleepMoveData sleepMove = mSleepScore.mListSleepMove.get(start);

            // the last entry of the run extends 900 seconds past its time
            xStart = (float) (mXCanvasStart + mInnerWidth * (sleepMove.mTime.getUnixTime() - timeStart) / duration);
            xEnd = (float) (mXCanvasStart + mInnerWidth * (mSleepScore.mListSleepMove.get(end).mTime.getUnixTime() + 900L - timeStart) / duration);
            // Clamping keeps runs that start before the score's start, or end after its stop,
            // inside the plot.
            xStart = (xStart < mXCanvasStart) ? mXCanvasStart : xStart;
            xEnd = (xEnd > mXCanvasEnd) ? mXCanvasEnd : xEnd;

            sleepMove = mSleepScore.mListSleepMove.get(start);
            // Bar heights encode the level: deep fills the bottom third, light two thirds and
            // awake the full height. UNKNOWN only switches to the white paint and keeps the height
            // of the run before it.
            if (sleepMove.mLevel == SleepLevel.DEEP) {
                barDepth = yRectBottom - innerHeight / 3.0f;
                colorIndex = BAR_DEEP_SLEEP;
            }
            else if (sleepMove.mLevel == SleepLevel.LIGHT) {
                barDepth = yRectBottom - innerHeight * 2.0f / 3.0f;
                colorIndex = BAR_LIGHT_SLEEP;
            }
            else if (sleepMove.mLevel == SleepLevel.AWAKE) {
                barDepth = yRectBottom - innerHeight;
                colorIndex = BAR_AWAKE;
            } else if (sleepMove.mLevel == SleepLevel.UNKNOWN) {
                colorIndex = UNKNOWN;
            }
            rectF.set(xStart, barDepth, xEnd, yRectBottom);

            canvas.drawRect(rectF, mBarPaints[colorIndex]);
            // Jumps past the whole merged run so no entry is drawn twice.
            i = end + 1;
        }
    }

    private boolean isDailySleep() {
        return (mTrendType == TrendType.Sleep && mTrendPeriod == TrendPeriod.Daily);
    }

    /**
     * Installs a touch listener that consumes every event. Each event's x becomes a fraction, and
     * the overlay is redrawn only when that fraction changes, while the listener is notified every
     * time.
     */
    public void drawTimeHint(final long timeStart, final long timeStop) {
        createTimeHintBitmap();
        setOnTouchListener((v, event) -> {
            // Checks the low bit of the action code, so ACTION_UP (1) and ACTION_CANCEL (3) count
            // as release, while ACTION_DOWN (0) and ACTION_MOVE (2) do not.
            boolean isUp = ((event.getAction() & 0xFF) & 0x01) == 0x01;

            float percentage = getTouchPercentage((int)(event.getX()), isUp);
            if(mHintPercentage != percentage) {
                mHintPercentage = percentage;
                updateBmpCacheTimeHint(timeStart, timeStop);
            }
            if (mOnTimeHintListener != null) {
                mOnTimeHintListener.onTimeHintUpdated(mHintPercentage);
            }
            return true;
        });
    }

    /**
     * Makes sure an overlay bitmap of the current view size exists; before layout it returns
     * without creating one.
     */
    private void createTimeHintBitmap() {
        if(mBmpCacheTimeHint == null) {
            if (mWidth <= 0 || mHeight <= 0) {
                return;
            }
            mBmpCacheTimeHint = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        } else if (mBmpCacheTimeHint.getWidth() != mWidth || mBmpCacheTimeHint.getHeight() != mHeight) {
            mBmpCacheTimeHint.recycle();
            mBmpCacheTimeHint = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        }
    }

    /**
     * A release gives -1, which hides the hint. Otherwise x is measured from the plot's left edge
     * and clamped to 0..1; with a start of 2 and an inner width of 696, x=350 gives 0.5.
     */
    private float getTouchPercentage(int x, boolean isUp) {
        float percentage = 0.0f;
        if(isUp) {
            percentage = -1.0f;
        } else {
            float pos = (x - mXCanvasStart) / mInnerWidth;
            if (pos > 1.0f) {
                percentage = 1.0f;
            } else if (pos < 0.0f) {
                percentage = 0.0f;
            } else {
                percentage = pos;
            }
        }
        return percentage;
    }

    /**
     * Always clears the overlay first, so a -1 fraction simply erases the previous hint before the
     * view is invalidated.
     */
    private void updateBmpCacheTimeHint(long timeStart, long timeStop) {
        if (mWidth <= 0 || mHeight <= 0) {
            return;
        }
        Canvas canvas = new Canvas(mBmpCacheTimeHint);
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        if (!(mHintPercentage >= 0 && mHintPercentage <= 1)) {
            invalidate();
            return;
        }
        float xStart = (float)(mXCanvasStart + mInnerWidth * mHintPercentage);

        drawTimeHintLine(canvas, xStart);
        // Scales the marker bitmap to mTimeHintHeight while keeping its aspect ratio; half of the
        // width is used to centre the marker on the line.
        float widthHBitmap = (float)(mBmpTimeHint.getWidth()) * mTimeHintHeight / (float)(mBmpTimeHint.getHeight());
        widthHBitmap /= 2.0f;

        xStart = xStart - widthHBitmap;
        // The line stays at the true touch point, but the marker and its text are shifted so they
        // stay inside the chart near its edges.
        xStart = getLeftBound(xStart, widthHBitmap * 2.0f);
        drawTimeHintBitmap(canvas, xStart, widthHBitmap * 2.0f);
        drawTimeHintText(canvas, xStart + widthHBitmap, timeStart, timeStop);
        invalidate();
    }

    private void drawTimeHintLine(Canvas canvas, final float xLine){
        canvas.drawLine(xLine, mYCanvasEnd, xLine, mYCanvasStart + mTimeHintHeight, mPaintLineGoal);
    }

    /**
     * Clamps the marker's left edge to between 0 and mInnerWidth minus its width; for a width of
     * 100 and an inner width of 696, -20 becomes 0 and 650 becomes 596.
     */
    private  float getLeftBound(float xLeft, final float widthHBitmap){
        float left = xLeft;
        if(left < 0){
            left = 0;
        }
        if(left > mInnerWidth - widthHBitmap){
            left = mInnerWidth - widthHBitmap;
        }
        return left;
    }

    private void drawTimeHintBitmap(Canvas canvas, float xLeft, final float widthHBitmap){
        RectF rectF = new RectF(xLeft, 0, xLeft + widthHBitmap, mTimeHintHeight);
        canvas.drawBitmap(mBmpTimeHint, null, rectF, mPaintLineDivider);
    }

    /**
     * Interpolates the clock time from the fraction: with a start of 0, a stop of 28800 and a
     * fraction of 0.25, the label shows the time 7200 seconds after the start. The text baseline
     * sits two thirds of the way down the marker.
     */
    private void drawTimeHintText(Canvas canvas, float xText, long timeStart, long timeStop){
        timeStart += (long)((timeStop - timeStart) * mHintPercentage);
        UtilCalendar calHint = new UtilCalendar(timeStart);

        String hintTime = UtilLocale.calToString(calHint, UtilLocale.DateFmt.HMa);
        canvas.drawText(hintTime, xText, mYCanvasStart + mTimeHintHeight * 2.0f / 3.0f, mPaintTextSleepTime);
    }

}
