/*
 * Draws a ring-style progress indicator by painting, into a cached bitmap the size of the view, a
 * white filled arc over the part of the circle that progress has not yet reached; onDraw only
 * copies that bitmap onto the screen. setProgress and setMax redraw at once, while
 * animationProgress moves a separate drawn value toward the target through a Handler loop and
 * notifies the listener once it arrives. The bitmap exists only after onSizeChanged gives a
 * positive size, so redraws before layout are skipped.
 */
package com.ralneza.bodysensor.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;

import com.ralneza.bodysensor.R;

import timber.log.Timber;

public class ViewWhiteCircleProgress extends ViewBase implements ViewProgress {
    /**
     * Milliseconds between animation steps; each step moves the drawn progress by 2 units.
     */
    private static final int ANIMATION_FREQUENCY = 15;
    private int mWidth;
    private int mHeight;
    Bitmap mBmpCache;
    Paint mPaintGrey;
    Paint mPaintProgress;
    Paint mPaintWhiteRound;

    int progressColor;
    private float mMax;
    private float mProgress;
    /**
     * Progress value currently shown during animation; it trails mProgress until the Handler loop
     * catches up.
     */
    private float mDrawProgress;
    private final float mStrokeWidth = 30.0f;
    public OnAnimationListener mListener;
    private static final int UPDATE_CURRENT_PROGRESS = 100;
    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that
     * constructs the view. Example: drawn 0, target 5 gives 2, 4, then 5 after clamping, and a
     * fourth message finds them equal and fires onAnimationFinish.
     */
    private Handler mUIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == UPDATE_CURRENT_PROGRESS) {
                // Once the values match, no further message is scheduled, which ends the loop.
                if (mDrawProgress == mProgress) {
                    if (mListener != null) {
                        mListener.onAnimationFinish();
                    }
                } else {
                    if (mDrawProgress < mProgress) {
                        mDrawProgress += 2;
                        if (mDrawProgress > mProgress) {
                            mDrawProgress = mProgress;
                        }
                        this.sendEmptyMessageDelayed(UPDATE_CURRENT_PROGRESS, ANIMATION_FREQUENCY);
                    } else {
                        mDrawProgress -= 2;
                        if (mDrawProgress < mProgress) {
                            mDrawProgress = mProgress;
                        }
                        this.sendEmptyMessageDelayed(UPDATE_CURRENT_PROGRESS, ANIMATION_FREQUENCY);
                    }
                }
                // Redraws on every message, including the final one that only notifies the
                // listener.
                updateBmpCache(mDrawProgress);
            }
        }
    };

    public void setOnAnimationListener(OnAnimationListener listener) {
        mListener = listener;
    }

    public void setColor(int color) {
        progressColor = color;
    }

    public ViewWhiteCircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.mxw, 0, 0);
            // The default colour also serves as a marker that the attribute was left unset, which
            // is why it is compared and logged just below.
            progressColor = a.getInt(2, 0xFF123456);
            if (progressColor == 0xFF123456) Timber.i("check the progressColor of ViewCirclePorgress is set or not");
            // refresh the paint
            mPaintProgress = new Paint();
            mPaintProgress.setStyle(Paint.Style.STROKE);
            mPaintProgress.setColor(progressColor);
            mPaintProgress.setAntiAlias(true);
            mPaintProgress.setStrokeWidth(mStrokeWidth);

            a.recycle();
        } else {
            Timber.e("not expected, the attrs is null in ViewCircleProgress constructor");
        }

        mWidth = 0;
        mHeight = 0;
        mMax = 100.0f;
        mProgress = 0.0f;


        mPaintGrey = new Paint();
        mPaintGrey.setStyle(Paint.Style.STROKE);
        // Also the paint passed to drawBitmap in onDraw.
        mPaintGrey.setColor(getResources().getColor(R.color.app_greye6));
        mPaintGrey.setAntiAlias(true);
        mPaintGrey.setStrokeWidth(mStrokeWidth);
        mPaintWhiteRound = new Paint();
        mPaintWhiteRound.setStyle(Paint.Style.FILL);
        mPaintWhiteRound.setColor(getResources().getColor(R.color.white));
        mPaintWhiteRound.setAntiAlias(true);
        mPaintWhiteRound.setStrokeWidth(mStrokeWidth);

    }

    /**
     * Recycle of the resources here
     */
    public void releaseResource() {
        releaseBitmap(mBmpCache);
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (w > 0 && h > 0) {
            mWidth = w;
            mHeight = h;
            // Sized to the full view, and redrawn with the target progress rather than the
            // animated one.
            mBmpCache = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            updateBmpCache(mProgress);
        } else if (w == 0 || h == 0) {
            if (mBmpCache != null) {
                mBmpCache.recycle();
            }
            mBmpCache = null;
        }

        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBmpCache != null) {
            canvas.drawBitmap(mBmpCache, 0, 0, mPaintGrey);
        }
        super.onDraw(canvas);
    }

    /**
     * Redraws immediately with the target progress, without animation.
     */
    public void setMax(int max) {
        this.mMax = max;
        updateBmpCache(mProgress);
    }

    /**
     * Jumps straight to the value and leaves mDrawProgress unchanged, so a later animation starts
     * from the old drawn value unless progress was 0.
     */
    public void setProgress(float progress) {
        this.mProgress = progress;
        updateBmpCache(mProgress);
    }

    public void animationProgress(float progress) {
        // Starting from zero, the animation restarts from the beginning instead of any leftover
        // drawn value.
        if (mProgress == 0)
            mDrawProgress = mProgress;
        mProgress = progress;
        mUIHandler.sendEmptyMessage(UPDATE_CURRENT_PROGRESS);
    }

    private void updateBmpCache(float progress) {
        if (mWidth <= 0 || mHeight <= 0) {
            return;
        }
        if (mBmpCache == null || mBmpCache.isRecycled()) {
            return;
        }


        // calculate common used values
        CircleRect totalRect = new CircleRect(mWidth, mHeight, mStrokeWidth);

        // base: Draw on the Canvas
        Canvas canvasCache = new Canvas(mBmpCache);
        final int centerX = canvasCache.getWidth() / 2;
        final int centerY = canvasCache.getHeight() / 2;
        // SRC mode replaces every pixel with transparent instead of blending, which erases the
        // previous arc before the new one is drawn.
        canvasCache.drawColor(0, PorterDuff.Mode.SRC);
        // draw progress arc
        drawProgressArc(canvasCache, new RectF((float) totalRect.x, (float) totalRect.y, (float) (totalRect.x + totalRect.width), (float) (totalRect.y + totalRect.height)), progress, centerX, centerY);

        // Schedules onDraw, which copies the refreshed bitmap to the screen.
        invalidate();
    }

    private void drawProgressArc(Canvas canvasCache, RectF area, float progress, int centerX, int centerY) {
        // Example: progress 25 with mMax 100 gives 90 degrees. Values above mMax are clamped to a
        // full circle.
        float sweepAngle = progress * 360 / mMax;
        if (sweepAngle > 360) {
            sweepAngle = 360;
        }
        mPaintProgress.setColor(progressColor);
        mPaintWhiteRound.setColor(getResources().getColor(R.color.white));
        // fill the part of the circle not yet covered by the progress in white
        float sweep = 360 - sweepAngle;
        // Angles run clockwise from three o'clock, so -90 is twelve o'clock. With 90 degrees done,
        // white covers from 0 for 270 degrees, which leaves the quarter from twelve to three
        // o'clock uncovered. The paint fills, and useCenter is false.
        canvasCache.drawArc(area, sweepAngle - 90, sweep, false, mPaintWhiteRound);
    }

    /**
     * A square centred in the canvas, sized to its shorter side and inset by half the stroke so a
     * stroke drawn along it stays inside. Example: 400x300 with stroke 30 gives x 65, y 15 and
     * side 270. The compound float additions are truncated to int.
     */
    private class CircleRect {
        /**
         * auto calculate the rect of the box
         *
         * @param width  the width of the canvas
         * @param height the height of the canvas
         * @param stroke the stroke of the draw
         */
        public CircleRect(int width, int height, float stroke) {
            if (width > height) {
                x = (width - height) / 2;
                y = 0;
                this.width = height;
                this.height = height;
            } else {
                x = 0;
                y = (height - width) / 2;
                this.width = width;
                this.height = width;
            }
            x += stroke / 2;
            y += stroke / 2;
            this.width -= stroke;
            this.height -= stroke;
        }

        int x;
        int y;
        int width;
        int height;
    }
}
