package com.ralneza.bodysensor.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.ralneza.bodysensor.R;
import com.ixvanix.bluetooth.activitytracker.FitnessType;

/**
 * A workout's progress as a ring of SEGMENTS arcs: each unit of progress (20 moves, or a
 * kilometre or mile on the treadmill) lights one more arc, in orange for moves and blue for
 * distance, until the ring is full.
 */
public class ViewWorkoutProgress extends ViewBase {
    private static final int SEGMENTS = 10;
    private static final float SEGMENT_GAP_DEGREES = 6;
    private static final float STROKE_WIDTH = 30;

    private final Paint mPaintTrack;
    private final Paint mPaintProgress;
    private final RectF mRect = new RectF();
    private int mProgress;

    public ViewWorkoutProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaintTrack = createArcPaint(R.color.app_greye6);
        mPaintProgress = createArcPaint(R.color.app_activity_day);
    }

    private Paint createArcPaint(int colorId) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(STROKE_WIDTH);
        paint.setColor(getResources().getColor(colorId));
        return paint;
    }

    public void setFitnessType(FitnessType type) {
        mPaintProgress.setColor(getResources().getColor(
                type == FitnessType.TREADMILL ? R.color.app_theme_board_color : R.color.app_activity_day));
        invalidate();
    }

    public void setProgress(int progress) {
        mProgress = progress;
        invalidate();
    }

    /**
     * Nothing is kept: the ring is drawn straight onto the canvas.
     */
    @Override
    public void releaseResource() {
        super.releaseResource();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight()) - STROKE_WIDTH;
        mRect.set((getWidth() - size) / 2, (getHeight() - size) / 2, (getWidth() + size) / 2, (getHeight() + size) / 2);
        float sweep = 360f / SEGMENTS;
        for (int i = 0; i < SEGMENTS; i++) {
            canvas.drawArc(mRect, -90 + sweep * i, sweep - SEGMENT_GAP_DEGREES, false,
                    i < mProgress ? mPaintProgress : mPaintTrack);
        }
    }
}
