/*
 * Draws a hexagonal progress ring: a translucent filled outer hexagon, a fainter inner hexagon, a
 * grey outline, and a coloured part of that outline swept clockwise from the top in proportion to
 * progress. A pre-draw listener rebuilds both hexagon paths from the current view size before
 * every frame, and onSizeChanged allocates the mask bitmap and arc bounds that drawProgress needs.
 * setProgress jumps straight to a value. animationProgress instead lets a Handler step the drawn
 * value towards the target every 15 ms and call the listener when they meet. The ImageView's own
 * drawable is painted over the ring.
 */
package com.ralneza.bodysensor.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

public class ViewHexagonProgress extends ImageView implements ViewProgress {

    /**
     * Fractions of the view size taken up by the centred outer and inner hexagons.
     */
    private final float OUTER_PERCENT = 0.9f;
    private final float INTER_PERCENT = 0.75f;
    private static final int ANIMATION_FREQUENCY = 15;
    private static final int UPDATE_CURRENT_PROGRESS = 100;
    public OnAnimationListener mListener;
    private Path mPathOuterHexagon;
    private Path mPathInterHexagon;
    private Bitmap mProgressMask;
    private RectF mRect;
    private Paint mPaintOpacticyBackground;
    private Paint mPaintDarkBackground;
    private Paint mPaintGreyProgress;
    private Paint mPaintProgress;
    private int outerColor = Color.argb(128, 44, 62, 80);
    private int interColor = Color.argb(32, 44, 62, 80);
    private int greyColor = Color.rgb(194, 195, 195);
    private int progressColor = Color.rgb(12, 183, 154);
    /**
     * The value currently drawn, which trails mProgress during an animation; mMax is the progress
     * that equals a full 360° sweep.
     */
    private float mDrawProgress = 0;
    private float mProgress = 0;
    private float mMax = 100;
    /**
     * Each UPDATE message raises the drawn value by 2, caps it at the target and schedules the
     * next step 15 ms later. Going from 0 to 50 takes 25 steps, and the 26th message finds the two
     * equal and notifies the listener. When the drawn value is above the target, there is no step
     * and no callback, only a redraw.
     */
    private Handler mUIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            switch (msg.what) {
                case UPDATE_CURRENT_PROGRESS:
                    if (mDrawProgress == mProgress) {
                        if (mListener != null) {
                            mListener.onAnimationFinish();
                        }
                    } else if (mDrawProgress < mProgress) {
                        mDrawProgress += 2;
                        if (mDrawProgress > mProgress) {
                            mDrawProgress = mProgress;
                        }
                        sendEmptyMessageDelayed(UPDATE_CURRENT_PROGRESS, ANIMATION_FREQUENCY);
                    }
                    // Every message redraws, including the one that finds the target reached.
                    updateProgress();
                    break;
            }
        }
    };

    public ViewHexagonProgress(Context context) {
        super(context);
        init(context);
    }

    public ViewHexagonProgress(Context context, AttributeSet attrs) {

        super(context, attrs);
        init(context);
    }

    @Override
    public void setOnAnimationListener(OnAnimationListener listener) {
        this.mListener = listener;
    }

    private void init(Context context) {
        mPathOuterHexagon = new Path();
        mPathInterHexagon = new Path();
        // Runs before each draw, so the paths always match the current width and height.
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {

                preDrawOuterHexagon();
                preDrawInterHexagon();
                return true;
            }

            private void preDrawOuterHexagon() {

                // For a 200 px wide view, dx = 10 and width = 180, giving vertices at x 190, 145,
                // 55 and 10: points at left and right, flat edges at top and bottom.
                float dx = (getWidth() * (1 - OUTER_PERCENT)) / 2;
                float dy = (getHeight() * (1 - OUTER_PERCENT)) / 2;
                float width = OUTER_PERCENT * getWidth();
                float height = OUTER_PERCENT * getHeight();
                mPathOuterHexagon.reset();
                mPathOuterHexagon.moveTo(dx + width, dy + height / 2);
                mPathOuterHexagon.lineTo(dx + 3 * width / 4, dy);
                mPathOuterHexagon.lineTo(dx + width / 4, dy);
                mPathOuterHexagon.lineTo(dx, dy + height / 2);
                mPathOuterHexagon.lineTo(dx + width / 4, dy + height);
                mPathOuterHexagon.lineTo(dx + 3 * width / 4, dy + height);
                mPathOuterHexagon.close();
            }

            private void preDrawInterHexagon() {

                // The same shape at 75% of the view, so it sits inside the outer hexagon.
                float dx = (getWidth() * (1 - INTER_PERCENT)) / 2;
                float dy = (getHeight() * (1 - INTER_PERCENT)) / 2;
                float width = INTER_PERCENT * getWidth();
                float height = INTER_PERCENT * getHeight();
                mPathInterHexagon.reset();
                mPathInterHexagon.moveTo(dx + width, dy + height / 2);
                mPathInterHexagon.lineTo(dx + 3 * width / 4, dy);
                mPathInterHexagon.lineTo(dx + width / 4, dy);
                mPathInterHexagon.lineTo(dx, dy + height / 2);
                mPathInterHexagon.lineTo(dx + width / 4, dy + height);
                mPathInterHexagon.lineTo(dx + 3 * width / 4, dy + height);
                mPathInterHexagon.close();
            }
        });

        // A 50 px corner radius rounds the hexagon corners for the three paints that draw the
        // paths.
        CornerPathEffect cornerPathEffect = new CornerPathEffect(50);
        mPaintOpacticyBackground = new Paint();
        mPaintOpacticyBackground.setAntiAlias(true);
        mPaintOpacticyBackground.setPathEffect(cornerPathEffect);
        mPaintOpacticyBackground.setStyle(Paint.Style.FILL_AND_STROKE);
        // Filling and stroking with a 25 px stroke makes this shape extend past the outer path by
        // half the stroke width.
        mPaintOpacticyBackground.setStrokeWidth(25);
        mPaintOpacticyBackground.setColor(outerColor);

        mPaintDarkBackground = new Paint();
        mPaintDarkBackground.setAntiAlias(true);
        mPaintDarkBackground.setPathEffect(cornerPathEffect);
        mPaintDarkBackground.setStyle(Paint.Style.FILL);
        mPaintDarkBackground.setColor(interColor);

        mPaintGreyProgress = new Paint();
        mPaintGreyProgress.setAntiAlias(true);
        mPaintGreyProgress.setPathEffect(cornerPathEffect);
        mPaintGreyProgress.setStyle(Paint.Style.STROKE);
        // The same 25 px width as the background stroke, so this outline lies on its rim;
        // drawProgress also uses it as the mask for the coloured arc.
        mPaintGreyProgress.setStrokeWidth(25);
        mPaintGreyProgress.setColor(greyColor);

        mPaintProgress = new Paint();
        mPaintProgress.setAntiAlias(true);
        // No colour is set here; setColor supplies it.
        mPaintProgress.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        super.onSizeChanged(w, h, oldw, oldh);
        // Without a positive measured size no mask exists, and drawProgress returns early.
        if (getMeasuredWidth() > 0 && getMeasuredHeight() > 0) {
            mProgressMask = Bitmap.createBitmap(getMeasuredWidth(), getMeasuredHeight(), Bitmap.Config.ARGB_4444);
        }
        // The arc bounds cover the whole view so that the wedge reaches every part of the outline.
        mRect = new RectF(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Backgrounds go first, then the grey outline, then the coloured progress over that
        // outline.
        canvas.drawPath(mPathOuterHexagon, mPaintOpacticyBackground);
        canvas.drawPath(mPathInterHexagon, mPaintDarkBackground);
        canvas.drawPath(mPathOuterHexagon, mPaintGreyProgress);
        drawProgress(canvas);
        super.onDraw(canvas);
    }

    private void drawProgress(Canvas canvas) {
        if (mProgressMask == null) {
            return;
        }
        // An offscreen layer makes the SRC_IN arc combine only with the mask drawn in this layer,
        // not with the hexagons already on the canvas.
        canvas.saveLayer(0, 0, getMeasuredWidth(), getMeasuredHeight(), null, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG |
                Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG |
                Canvas.CLIP_TO_LAYER_SAVE_FLAG);
        Canvas canvas2 = new Canvas(mProgressMask);
        // Paints the grey outline onto the mask bitmap, and the bitmap is then drawn into the
        // layer, so the outline holds the layer's only opaque pixels.
        canvas2.drawPath(mPathOuterHexagon, mPaintGreyProgress);
        canvas.drawBitmap(mProgressMask, 0, 0, mPaintGreyProgress);
        mPaintProgress.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // SRC_IN keeps the progress colour only where the layer already has outline pixels, so the
        // wedge starting at 12 o'clock colours just that part of the outline.
        canvas.drawArc(mRect, -90, getSweepAngle(), true, mPaintProgress);
        // Cleared so that later draws with this paint use normal blending.
        mPaintProgress.setXfermode(null);
        // Composites the layer onto the view's canvas.
        canvas.restore();
    }

    private float getSweepAngle() {
        // With mMax at 100, a drawn value of 25 gives 90°, a quarter turn from 12 to 3 o'clock;
        // values above mMax are capped at a full turn.
        float result = mDrawProgress * 360 / mMax;
        if (result > 360) {
            return 360;
        }
        return result;
    }

    @Override
    public void setColor(int color) {

        mPaintProgress.setColor(color);
    }

    @Override
    public void setProgress(float progress) {
        // Sets both the target and the drawn value, so the sweep jumps straight to the new value.
        mProgress = progress;
        mDrawProgress = progress;
        updateProgress();
    }

    @Override
    public void animationProgress(float progress) {
        // When the previous target was 0, the drawn value restarts from 0.
        if (mProgress == 0) {
            mDrawProgress = mProgress;
        }

        mProgress = progress;
        // Starts the Handler's stepping loop, which runs until the drawn value reaches the new
        // target.
        mUIHandler.sendEmptyMessage(UPDATE_CURRENT_PROGRESS);
    }

    private void updateProgress() {
        invalidate();
    }

    @Override
    public void releaseResource() {

    }
}
