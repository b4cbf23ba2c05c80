/*
 * Stand-in for MPAndroidChart v3.0.x (package com.github.mikephil.charting): the library is served
 * only by JitPack, not by Maven Central, so this app carries a plain replacement with just the
 * members its code calls. Written from those callers, not from the library.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

/**
 * A line chart drawn plainly: each data set as a polyline scaled into the view by the X axis and
 * the left Y axis, with grid, axis lines, limit lines, labels and description. The right Y axis
 * keeps its settings but is not drawn. No touch, zoom or animation.
 */
public class LineChart extends View {

    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    /**
     * The legend keeps its settings but is never drawn, whereas MPAndroidChart draws an enabled
     * legend, which is the default, beside the chart.
     */
    private final Legend mLegend = new Legend();
    private Description mDescription = new Description();
    private LineData mData;
    private String mNoDataText = "No chart data available.";
    private boolean mDrawGridBackground;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mContent = new RectF();

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(LineData data) {
        mData = data;
        notifyDataSetChanged();
        invalidate();
    }

    public LineData getData() {
        return mData;
    }

    /** Fits the axes whose bounds were not set to the data. */
    public void notifyDataSetChanged() {
        if (mData == null || mData.getEntryCount() == 0) {
            return;
        }
        mXAxis.calculate(mData.getXMin(), mData.getXMax());
        mAxisLeft.calculate(mData.getYMin(), mData.getYMax());
        mAxisRight.calculate(mData.getYMin(), mData.getYMax());
    }

    public void setNoDataText(String text) {
        mNoDataText = text;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public Description getDescription() {
        return mDescription;
    }

    public void setDescription(Description description) {
        mDescription = description;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    // Touch, zoom and animation are not part of this stand-in: these change nothing it draws.
    public void setScaleEnabled(boolean enabled) {
    }

    public void setScaleXEnabled(boolean enabled) {
    }

    public void setScaleMinima(float scaleX, float scaleY) {
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
    }

    public void setAutoScaleMinMaxEnabled(boolean enabled) {
    }

    /** Draws the final state at once. */
    public void animateXY(int durationMillisX, int durationMillisY) {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        float pad = 8 * density;
        mPaint.setStyle(Paint.Style.FILL);
        if (mData == null || mData.getEntryCount() == 0) {
            mPaint.setColor(Color.GRAY);
            mPaint.setTextSize(12 * density);
            mPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, mPaint);
            return;
        }
        boolean xShown = mXAxis.isEnabled();
        boolean yShown = mAxisLeft.isEnabled();
        boolean xBottom = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        float[] xValues = labelValues(mXAxis);
        float[] yValues = labelValues(mAxisLeft);
        boolean yLabels = yShown && mAxisLeft.isDrawLabelsEnabled();
        String[] yTexts = yLabels ? labelTexts(mAxisLeft, yValues) : new String[0];
        mContent.set(pad, pad, getWidth() - pad, getHeight() - pad);
        if (yLabels) {
            mPaint.setTextSize(mAxisLeft.getTextSize() * density);
            float widest = 0;
            for (String text : yTexts) {
                widest = Math.max(widest, mPaint.measureText(text));
            }
            mContent.left += widest + pad / 2;
        }
        float xTextSize = mXAxis.getTextSize() * density;
        if (xShown && mXAxis.isDrawLabelsEnabled()) {
            if (xBottom) {
                mContent.bottom -= xTextSize + pad / 2;
            } else {
                mContent.top += xTextSize + pad / 2;
            }
        }
        if (mDrawGridBackground) {
            mPaint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(mContent, mPaint);
        }

        mPaint.setStrokeWidth(density);
        if (xShown && mXAxis.isDrawGridLinesEnabled()) {
            mPaint.setColor(mXAxis.getGridColor());
            for (float value : xValues) {
                canvas.drawLine(pixelX(value), mContent.top, pixelX(value), mContent.bottom, mPaint);
            }
        }
        if (yShown && mAxisLeft.isDrawGridLinesEnabled()) {
            mPaint.setColor(mAxisLeft.getGridColor());
            for (float value : yValues) {
                canvas.drawLine(mContent.left, pixelY(value), mContent.right, pixelY(value), mPaint);
            }
        }
        mPaint.setColor(Color.GRAY);
        if (xShown && mXAxis.isDrawAxisLineEnabled()) {
            float y = xBottom ? mContent.bottom : mContent.top;
            canvas.drawLine(mContent.left, y, mContent.right, y, mPaint);
        }
        if (yShown && mAxisLeft.isDrawAxisLineEnabled()) {
            canvas.drawLine(mContent.left, mContent.top, mContent.left, mContent.bottom, mPaint);
        }
        if (yShown && mAxisLeft.isDrawZeroLineEnabled()
                && 0 >= mAxisLeft.getAxisMinimum() && 0 <= mAxisLeft.getAxisMaximum()) {
            canvas.drawLine(mContent.left, pixelY(0), mContent.right, pixelY(0), mPaint);
        }

        canvas.save();
        canvas.clipRect(mContent);
        // Only the left axis's limit lines are drawn here, and they go under the data;
        // MPAndroidChart also draws the X and right axes' limit lines, and by default draws them
        // over the data.
        for (LimitLine line : mAxisLeft.getLimitLines()) {
            if (!line.isEnabled()) {
                continue;
            }
            float y = pixelY(line.getLimit());
            mPaint.setColor(line.getLineColor());
            mPaint.setStrokeWidth(line.getLineWidth() * density);
            canvas.drawLine(mContent.left, y, mContent.right, y, mPaint);
            mPaint.setColor(line.getTextColor());
            mPaint.setTextSize(line.getTextSize() * density);
            mPaint.setTextAlign(Paint.Align.RIGHT);
            boolean above = line.getLabelPosition() == LimitLine.LimitLabelPosition.RIGHT_TOP;
            canvas.drawText(line.getLabel(), mContent.right - pad / 2,
                    above ? y - pad / 2 : y + mPaint.getTextSize() + pad / 2, mPaint);
        }
        // Each set is drawn only as straight segments, each coloured by its starting entry;
        // MPAndroidChart's LineDataSet by default also draws a circle and a value label at each
        // entry, and it honours cubic and stepped modes.
        for (LineDataSet set : mData.getDataSets()) {
            mPaint.setStrokeWidth(set.getLineWidth() * density);
            for (int i = 1; i < set.getEntryCount(); i++) {
                mPaint.setColor(set.getColor(i - 1));
                canvas.drawLine(pixelX(set.getValues().get(i - 1).getX()), pixelY(set.getValues().get(i - 1).getY()),
                        pixelX(set.getValues().get(i).getX()), pixelY(set.getValues().get(i).getY()), mPaint);
            }
        }
        canvas.restore();

        if (xShown && mXAxis.isDrawLabelsEnabled()) {
            mPaint.setColor(mXAxis.getTextColor());
            mPaint.setTextSize(xTextSize);
            mPaint.setTextAlign(Paint.Align.CENTER);
            float y = xBottom ? mContent.bottom + xTextSize + pad / 4 : mContent.top - pad / 4;
            String[] xTexts = labelTexts(mXAxis, xValues);
            for (int i = 0; i < xValues.length; i++) {
                float half = mPaint.measureText(xTexts[i]) / 2;
                float x = Math.max(half, Math.min(getWidth() - half, pixelX(xValues[i])));
                canvas.drawText(xTexts[i], x, y, mPaint);
            }
        }
        if (yLabels) {
            mPaint.setColor(mAxisLeft.getTextColor());
            mPaint.setTextSize(mAxisLeft.getTextSize() * density);
            mPaint.setTextAlign(Paint.Align.RIGHT);
            for (int i = 0; i < yValues.length; i++) {
                canvas.drawText(yTexts[i], mContent.left - pad / 4, pixelY(yValues[i]) + mPaint.getTextSize() / 3, mPaint);
            }
        }
        if (mDescription.isEnabled() && mDescription.getText() != null && !mDescription.getText().isEmpty()) {
            mPaint.setColor(mDescription.getTextColor());
            mPaint.setTextSize(mDescription.getTextSize() * density);
            mPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(mDescription.getText(), getWidth() - pad, getHeight() - pad, mPaint);
        }
    }

    /** Label positions: the forced count evenly from minimum to maximum, else steps no finer than the granularity. */
    private static float[] labelValues(AxisBase axis) {
        float min = axis.getAxisMinimum();
        float max = axis.getAxisMaximum();
        int count = axis.getLabelCount();
        // When labels are not forced, MPAndroidChart rounds the interval to a tidy power-of-ten
        // multiple and starts labels at a multiple of it. This only divides minimum to maximum
        // evenly, unless that step is finer than the granularity.
        float step = (max - min) / (count - 1);
        if (!axis.isForceLabelsEnabled() && step >= 0 && step < axis.getGranularity()) {
            step = axis.getGranularity();
            count = (int) ((max - min) / step) + 1;
        }
        float[] values = new float[count];
        for (int i = 0; i < count; i++) {
            values[i] = i == count - 1 && axis.isForceLabelsEnabled() ? max : min + i * step;
        }
        return values;
    }

    private static String[] labelTexts(AxisBase axis, float[] values) {
        String[] texts = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            texts[i] = axis.getValueFormatter().getFormattedValue(values[i], axis);
        }
        return texts;
    }

    private float pixelX(float x) {
        return mContent.left + (x - mXAxis.getAxisMinimum()) / range(mXAxis) * mContent.width();
    }

    private float pixelY(float y) {
        float share = (y - mAxisLeft.getAxisMinimum()) / range(mAxisLeft) * mContent.height();
        return mAxisLeft.isInverted() ? mContent.top + share : mContent.bottom - share;
    }

    private static float range(AxisBase axis) {
        float range = axis.getAxisMaximum() - axis.getAxisMinimum();
        return range == 0 ? 1 : range;
    }
}
