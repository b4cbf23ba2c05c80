/*
 * Draws a circular progress ring: a colored arc runs clockwise from the top over progress/max of
 * the circle, and a grey arc fills the rest. Both arcs are rendered into an offscreen bitmap sized
 * to the view, which onDraw copies to the screen. setProgress and setMax redraw at once.
 * animationProgress instead moves a separate drawn value toward the target by 2 every 15 ms on a
 * Handler, redrawing each step and notifying the listener when the two values meet. The bitmap is
 * created only in onSizeChanged for a positive size, so updates before layout draw nothing until
 * that first size change.
 */
package com.ralneza.bodysensor.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;

import com.ralneza.bodysensor.R;

import timber.log.Timber;

public class ViewNewCircleProgress extends ViewBase implements ViewProgress {
    /**
     * Delay in milliseconds between animation steps, passed to sendEmptyMessageDelayed.
     */
    private static final int ANIMATION_FREQUENCY = 15;

    private static final int UPDATE_CURRENT_PROGRESS = 100;

    Bitmap mBmpCache;
    Paint mPaintProgress;
    int progressColor;

    Paint mPaintGrey;

    /**
     * Stroke width in pixels, shared by both paints and used by CircleRect to inset the ring.
     */
    private final float mStrokeWidth = 30;
    private int mWidth;
    private int mHeight;

    private float mMax;

    private float mProgress;
    /**
     * Value actually drawn while animating; it trails mProgress until the Handler steps it equal.
     */
    private float mDrawProgress;
    public OnAnimationListener mListener;

    private Handler mUIHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == UPDATE_CURRENT_PROGRESS) {
                // Once the drawn value has reached the target, no further message is posted, which
                // ends the loop.
                if (mDrawProgress == mProgress) {
                    if (mListener != null) {
                        mListener.onAnimationFinish();
                    }
                } else if (mDrawProgress < mProgress) {
                    // Example: target 10, drawn 5 steps to 7, 9, then 11 is clamped to 10, and the
                    // next message fires onAnimationFinish.
                    mDrawProgress += 2;

                    if (mDrawProgress > mProgress) {
                        mDrawProgress = mProgress;
                    }

                    sendEmptyMessageDelayed(UPDATE_CURRENT_PROGRESS, ANIMATION_FREQUENCY);
                } else {
                    mDrawProgress -= 2;

                    if (mDrawProgress < mProgress) {
                        mDrawProgress = mProgress;
                    }

                    sendEmptyMessageDelayed(UPDATE_CURRENT_PROGRESS, ANIMATION_FREQUENCY);
                }

                // Runs on every message, including the final one, so the last clamped value is
                // always drawn.
                updateBmpCache(mDrawProgress);
            }
        }
    };

    public void setOnAnimationListener(OnAnimationListener listener) {
        mListener = listener;
    }

    public ViewNewCircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.mxw,
                    0, 0);
            progressColor = ta.getInt(2, 0xff123456);
            // 0xff123456 is the default passed to getInt, so matching it means the attribute was
            // not supplied.
            if (progressColor == 0xff123456) {
                Timber.i("check the progressColor of ViewCirclePorgress is set or not");
            }
            mPaintProgress = new Paint();
            mPaintProgress.setStyle(Paint.Style.STROKE);
            mPaintProgress.setColor(progressColor);
            mPaintProgress.setAntiAlias(true);
            mPaintProgress.setStrokeWidth(mStrokeWidth);

            // The style values have already been read, so the TypedArray can be returned here.
            ta.recycle();
        } else {
            Timber.e("not expected, the attrs is null in ViewCircleProgress constructor");
        }

        mWidth = 0;
        mHeight = 0;
        mMax = 100;
        mProgress = 0;

        mPaintGrey = new Paint();
        mPaintGrey.setStyle(Paint.Style.STROKE);
        mPaintGrey.setColor(getResources().getColor(R.color.app_greye6));
        mPaintGrey.setAntiAlias(true);
        mPaintGrey.setStrokeWidth(mStrokeWidth);
    }

    /**
     * Only stores the color; drawProgressArc applies it on the next redraw.
     */
    public void setColor(int color) {
        progressColor = color;
    }

    public void releaseResource() {
        releaseBitmap(mBmpCache);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (w > 0 && h > 0) {
            mWidth = w;
            mHeight = h;
            // A fresh bitmap per size change; the current target progress is drawn into it
            // straight away.
            mBmpCache = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            updateBmpCache(mProgress);
        } else if (w == 0 || h == 0){
            if (mBmpCache != null) {
                mBmpCache.recycle();
            }
            mBmpCache = null;
        }

        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBmpCache != null ) {
            canvas.drawBitmap(mBmpCache, 0, 0, mPaintGrey);
        }
        super.onDraw(canvas);
    }

    public void setMax(int max) {
        mMax = max;
        updateBmpCache(mProgress);
    }

    public void setProgress(float progress) {
        mProgress = progress;
        updateBmpCache(mProgress);
    }

    public void animationProgress(float progress) {
        // Starting from zero, the animation restarts from zero rather than from a stale drawn
        // value.
        if (mProgress == 0) {
            mDrawProgress = mProgress;
        }
        mProgress = progress;

        mUIHandler.sendEmptyMessage(UPDATE_CURRENT_PROGRESS);
    }

    /**
     * Largest centered square inside the view, shrunk by the stroke so the centered stroke stays
     * inside. Example: 400x300 gives x=50, y=0, side 300, then x=65, y=15, side 270.
     */
    private class CircleRect {
        public CircleRect(int viewWidth, int viewHeight, float strokeWidth) {
            if (viewWidth > viewHeight) {
                x = (viewWidth - viewHeight)/2;
                y = 0;
                width = viewHeight;
                height = viewHeight;
            } else {
                x = 0;
                y = (viewHeight - viewWidth)/2;
                width = viewWidth;
                height = viewWidth;
            }

            x += strokeWidth / 2;
            y += strokeWidth / 2;
            width -= strokeWidth;
            height -= strokeWidth;
        }

        int x;
        int y;

        int width;
        int height;
    }

    /**
     * Redraws the whole progress circle into the cache bitmap.
     */
    private void updateBmpCache(float progress) {
        // Nothing to draw into before the view has been sized.
        if (mWidth <= 0 || mHeight <= 0) {
            return;
        }

        if (mBmpCache == null || mBmpCache.isRecycled()) {
            return;
        }

        CircleRect cr = new CircleRect(mWidth, mHeight, mStrokeWidth);
        RectF rect = new RectF(cr.x, cr.y, cr.x+ cr.width, cr.y + cr.height);
        // The whole bitmap is cleared before redrawing, so a shorter arc leaves no trace of a
        // longer one.
        Canvas canvasTemp = new Canvas(mBmpCache);
        //cleanCache
        canvasTemp.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        drawProgressArc(canvasTemp, rect, progress);

        invalidate();
    }

    private void drawProgressArc(Canvas canvas, RectF rect, float drawProgress) {
        // Example: max 100 and progress 25 give 90 degrees; progress 150 gives 540, clamped to a
        // full circle.
        float angle = (drawProgress * 360) / mMax;
        final float ptMax = 360.0f;
        if (angle > ptMax) {
            angle = ptMax;
        }

        // Zero degrees is at 3 o'clock, so -90 starts the arc at the top.
        final float orignAngle = -90.0f;

        mPaintProgress.setColor(progressColor);
        canvas.drawArc(rect, orignAngle, angle, false, mPaintProgress);
        // The grey arc covers exactly the part the colored arc left uncovered.
        canvas.drawArc(rect, orignAngle + angle, ptMax - angle, false, mPaintGrey);
    }
}
