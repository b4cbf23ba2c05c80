/*
 * Sets up an MPAndroidChart LineChart as a fixed black trace over a gray 25-by-25 grid, with
 * labels, legend, tap highlighting and scaling gestures turned off, and then plots the given
 * entries. initViewMPChart has to run first because it stores the chart that startMPChart draws
 * into. It calls startMPChart only when the list has entries, and otherwise it just logs. The
 * Y-axis adjustment in startMPChart reads the range the chart computed from the data, so it relies
 * on setData having run first.
 */
package com.ralneza.bodysensor.fragment.bio;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.ralneza.bodysensor.R;

import java.util.ArrayList;

public class FTabRawDataChart {

    /**
     * Set only by initViewMPChart, and startMPChart dereferences it without a check, so calling
     * startMPChart before initialization throws a NullPointerException.
     */
    private LineChart mChart;
    /**
     * Replaced with a new data set on every startMPChart call; the previous set is not reused.
     */
    private LineDataSet set;

    /**
     * 初始化 MPCharart
     *
     * @param context      context
     * @param lineChart    MPCharart
     * @param mRawData     原始資料陣列
     * @param mIsTurnLight 標準螢光模式
     * @param zoomIn       放大倍率
     */
    public void initViewMPChart(Context context, LineChart lineChart, ArrayList<Entry> mRawData, boolean mIsTurnLight, int zoomIn) {

        mChart = lineChart;
        mChart.setNoDataText("");
        mChart.setScaleEnabled(false);//No scaling operations (otherwise it can be scaled separately via setScaleXEnabled(...) and SetScaleYEnabled(...))
        mChart.setScaleXEnabled(false); // 禁止使用放大的手勢
        // Makes the X scale at least zoomIn and leaves Y at 1, so a zoomIn of 4 shows about a
        // quarter of the X range at a time.
        mChart.setScaleMinima(zoomIn, 1f); // 放大倍率
        mChart.getLegend().setEnabled(false);// 不畫圖例
        mChart.setHighlightPerTapEnabled(false);// 禁止點擊實體圖表回傳
        mChart.animateXY(0, 0);// 立即更新圖表 參數為毫秒 否則 會有動畫慢慢跑 (0,0)代表XY皆立即更新
        mChart.getLegend().setXEntrySpace(1f);// 圖例的間隔
        mChart.setSelected(false);// 禁止選取
        // -------------------- X Axis --------------------
        mChart.getXAxis().setDrawLabels(false);// 不繪製標籤
        // The count is forced, so exactly 25 evenly spaced grid lines are drawn even though no
        // labels are shown.
        mChart.getXAxis().setLabelCount(25, true);// 繪製25格標籤
        mChart.getXAxis().setDrawGridLines(true);// 繪製軸網格
        mChart.getXAxis().setGridColor(ContextCompat.getColor(context, R.color.rawdata_lattice_gray));// 設定軸網格色彩
        // -------------------- Y Axis --------------------
        mChart.getAxisLeft().setDrawZeroLine(false);// 0值所在處繪製的深色線
        mChart.getAxisRight().setEnabled(false);// 禁止右邊Y軸
        mChart.getAxisLeft().setDrawLabels(false);// 不繪製標籤
        mChart.getAxisLeft().setLabelCount(25, true);
        mChart.getAxisLeft().setDrawGridLines(true);// 繪製軸網格
        mChart.getAxisLeft().setGridColor(ContextCompat.getColor(context, R.color.rawdata_lattice_gray));// 設定軸網格色彩
        // -------------------- 取消背景色 --------------------
        mChart.setDrawGridBackground(false);

        // 開始繪圖
        if (mRawData.size() != 0) {
            // An empty list skips plotting entirely, so the chart keeps the blank no-data text set
            // above.
            startMPChart(mRawData, mIsTurnLight);
        } else {
            Log.e("mRawData", "mRawData.size is empty");
        }

    }

    /**
     * 開始繪圖 並依指標差距調整Y軸範圍
     *
     * @param mChartData   原始資料陣列
     * @param mIsTurnLight 是否標準螢光模式?
     */
    public void startMPChart(ArrayList<Entry> mChartData, boolean mIsTurnLight) {
        // 設定線型
        set = new LineDataSet(mChartData, "");// 資料線
        // The style is plain: a one-pixel black line with no point markers and no value text.
        set.setLineWidth(1f); // 線的寬度
        set.setColor(Color.BLACK);// 線的顏色
        set.setDrawCircles(false);// 繪與點
        set.setDrawCircleHole(false);// 點終端 繪製點超出點內
        set.setDrawValues(false); // 是否繪製文字 - 表示各點的值

        // 巨正確資料集產生繪圖屬性
        LineData data = new LineData(set);

        //繪製基礎圖表
        mChart.setData(data);

        //計算最大與最小指標差距
        double MaxMinDifferece = mChart.getAxisLeft().getAxisMaximum() - mChart.getAxisLeft().getAxisMinimum();
        //清除上方的文字說明
        mChart.getDescription().setEnabled(false);

        //非標準螢光模式 依差距擴大Y軸下限 ; 標準螢光模式 則最大最小值各溢出差距的70%
        if (!mIsTurnLight) {
            //指標的距離 12.5  , 25, 50, 100,200
            //由距離判斷Y軸的MIN與MAX 輸出調整格數
            if (MaxMinDifferece < 12.5) {
                // Each band raises the top by 1 and lowers the bottom by the band limit. For
                // example, a span of 8 falls under 12.5, so the bottom drops by 12.5 and the flat
                // trace sits in the upper part of the plot.
                mChart.getAxisLeft().setAxisMaximum(mChart.getAxisLeft().getAxisMaximum() + 1);
                mChart.getAxisLeft().setAxisMinimum(mChart.getAxisLeft().getAxisMinimum() - Float.parseFloat("12.5"));
            } else if (MaxMinDifferece < 25) {
                mChart.getAxisLeft().setAxisMaximum(mChart.getAxisLeft().getAxisMaximum() + 1);
                mChart.getAxisLeft().setAxisMinimum(mChart.getAxisLeft().getAxisMinimum() - Float.parseFloat("25"));
            } else if (MaxMinDifferece < 50) {
                mChart.getAxisLeft().setAxisMaximum(mChart.getAxisLeft().getAxisMaximum() + 1);
                mChart.getAxisLeft().setAxisMinimum(mChart.getAxisLeft().getAxisMinimum() - Float.parseFloat("50"));
            } else if (MaxMinDifferece < 100) {
                mChart.getAxisLeft().setAxisMaximum(mChart.getAxisLeft().getAxisMaximum() + 1);
                mChart.getAxisLeft().setAxisMinimum(mChart.getAxisLeft().getAxisMinimum() - Float.parseFloat("100"));
            } else if (MaxMinDifferece < 200) {
                mChart.getAxisLeft().setAxisMaximum(mChart.getAxisLeft().getAxisMaximum() + 1);
                mChart.getAxisLeft().setAxisMinimum(mChart.getAxisLeft().getAxisMinimum() - Float.parseFloat("200"));
            } else {
                //超過200不放大
                mChart.getDescription().setText("");
            }
        } else {
            // Widens both ends by 70% of the span. A span of 10 becomes 24, so the trace fills
            // roughly the middle 42% of the height.
            mChart.getAxisLeft().setAxisMaximum(mChart.getAxisLeft().getAxisMaximum() + (float) MaxMinDifferece * 0.7f);
            mChart.getAxisLeft().setAxisMinimum(mChart.getAxisLeft().getAxisMinimum() - (float) MaxMinDifferece * 0.7f);

            mChart.getDescription().setText("");
        }

    }
}
