package com.ralneza.bodysensor.ui;

import android.view.View;
import android.widget.NumberPicker;

import com.ralneza.bodysensor.R;
import com.ralneza.bodysensor.util.UtilCVT;

/**
 * The number pickers at the bottom of the profile editor (view_picker_panel): one value (cm, kg,
 * lbs) or two (feet and inches, hours and minutes). Done hands the values to the listener in the
 * unit shown and hides the panel.
 */
public class ProfilePickerPanel implements View.OnClickListener {
    public interface OnProfileChangedListener {
        void onHeightDone(int heightCm);

        void onHeightDone(int ft, int inch);

        void onWeightKgDone(int kg);

        void onWeightLbsDone(int lbs);

        void onStrideDone(int strideCm);

        void onStrideDone(int ft, int inch);

        void onSleepStartDone(int hourOfDay, int minute);

        void onSleepWakeDone(int hourOfDay, int minute);
    }

    private static final int HEIGHT = 0, WEIGHT = 1, STRIDE = 2, SLEEP_START = 3, SLEEP_WAKE = 4;

    private View mPanel;
    private NumberPicker mPicker1, mPicker2;
    private OnProfileChangedListener mListener;
    private int mMode;
    private boolean mMetric;

    public ProfilePickerPanel(View root) {
        mPanel = root.findViewById(R.id.view_picker_panel);
        mPicker1 = (NumberPicker) root.findViewById(R.id.picker_value_1);
        mPicker2 = (NumberPicker) root.findViewById(R.id.picker_value_2);
        root.findViewById(R.id.done).setOnClickListener(this);
    }

    public void setListener(OnProfileChangedListener listener) {
        mListener = listener;
    }

    public void showHeightPicker(int heightCm, boolean metric) {
        showLength(HEIGHT, heightCm, metric, 100, 250, 3, 8);
    }

    public void showStridePicker(int strideCm, boolean metric) {
        showLength(STRIDE, strideCm, metric, 30, 150, 1, 4);
    }

    public void showWeightPicker(int weightKg, boolean metric) {
        int value = metric ? weightKg : UtilCVT.doubleToInt(UtilCVT.kgToLb(weightKg));
        show(WEIGHT, metric, metric ? 20 : 44, metric ? 250 : 550, value, -1, -1, 0);
    }

    /**
     * minutes since midnight; isWake picks the wake-up time, else the time to sleep.
     */
    public void showSleepTimePicker(int minutes, boolean isWake) {
        show(isWake ? SLEEP_WAKE : SLEEP_START, true, 0, 23, minutes / 60, 0, 59, minutes % 60);
    }

    private void showLength(int mode, int cm, boolean metric, int minCm, int maxCm, int minFt, int maxFt) {
        if (metric) {
            show(mode, true, minCm, maxCm, cm, -1, -1, 0);
        } else {
            int inch = UtilCVT.doubleToInt(UtilCVT.cmToInch(cm));
            show(mode, false, minFt, maxFt, inch / 12, 0, 11, inch % 12);
        }
    }

    /**
     * A second range of -1 hides the second picker.
     */
    private void show(int mode, boolean metric, int min1, int max1, int value1, int min2, int max2, int value2) {
        mMode = mode;
        mMetric = metric;
        setup(mPicker1, min1, max1, value1);
        mPicker2.setVisibility(max2 < 0 ? View.GONE : View.VISIBLE);
        if (max2 >= 0) {
            setup(mPicker2, min2, max2, value2);
        }
        mPanel.setVisibility(View.VISIBLE);
    }

    private void setup(NumberPicker picker, int min, int max, int value) {
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(Math.max(min, Math.min(max, value)));
    }

    public boolean isVisible() {
        return mPanel.getVisibility() == View.VISIBLE;
    }

    public void hide() {
        mPanel.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        hide();
        if (mListener == null) {
            return;
        }
        int value1 = mPicker1.getValue(), value2 = mPicker2.getValue();
        switch (mMode) {
            case HEIGHT:
                if (mMetric) mListener.onHeightDone(value1);
                else mListener.onHeightDone(value1, value2);
                break;
            case STRIDE:
                if (mMetric) mListener.onStrideDone(value1);
                else mListener.onStrideDone(value1, value2);
                break;
            case WEIGHT:
                if (mMetric) mListener.onWeightKgDone(value1);
                else mListener.onWeightLbsDone(value1);
                break;
            case SLEEP_START:
                mListener.onSleepStartDone(value1, value2);
                break;
            case SLEEP_WAKE:
                mListener.onSleepWakeDone(value1, value2);
                break;
        }
    }
}
