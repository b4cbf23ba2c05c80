/*
 * Plays a list of samples into a LineChart piece by piece. A transparent placeholder data set of
 * mXAxisRange points fixes the X extent, and a colored data set shows the current window. While
 * isDrawFinish is false, a background thread posts a message once a second, and the Handler copies
 * the next slice into the visible set and redraws. initRawDataChartView must run before startDraw,
 * since the handler reads the config and the chart. notifyDate swaps in a new sample list without
 * resetting the playback position.
 */
package com.ralneza.bodysensor.fragment.bio.instant_rawdate;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.ralneza.bodysensor.R;

import java.util.ArrayList;

public class InstRawDataChartHandler {


    //取得繪圖設定部分
    InstRawDateChartConfig mChartConfig;
    //上下文與繪圖物件
    Context mContext;
    /**
     * Set in initRawDataChartView; every drawing method uses it without a null check.
     */
    LineChart mLineChart;

    //兩個資料集，因初始化要呈現空圖表，必須初始化二個 , 後部分用於呈現有資料的動態圖表
    LineDataSet emptySet;
    /**
     * Null until the first drawChart call; after that, only its values are replaced.
     */
    LineDataSet rawDateSet;

    //資料陣列
    LineData lineData;

    //初始擁有與繪圖用邏輯 : 繪圖邏輯
    public Boolean getDrawFinish() {
        return isDrawFinish;
    }

    /**
     * The background loop keeps posting redraws only while this is false.
     */
    public Boolean isDrawFinish = true;
    /**
     * The full sample list. It is replaced by startDraw or notifyDate, and the handler slices
     * windows out of it.
     */
    ArrayList<Double> drawingRawData = new ArrayList<>();
    /**
     * The slice currently on screen. The handler clears it before refilling, and copyArray depends
     * on that for its X offsets.
     */
    ArrayList<Entry> drawingRawDataPart = new ArrayList<>();

    int pauseIndex = 0;


    /**
     * Index of the first sample in the current window; it moves forward by a whole window after
     * four steps.
     */
    int startIndex;
    int nowMaxIndex = 1000 * 100;
    /**
     * How many parts of the current window have been shown, from 0 to 3.
     */
    int status = 0;

    public void initRawDataChartView(Context context, LineChart mLineChart, InstRawDateChartConfig mChartConfig) {

        //取得繪圖設定
        this.mContext = context;
        this.mChartConfig = mChartConfig;
        this.mLineChart = mLineChart;
        // initChart fixes the left Y axis at -60 to 60 and turns auto min/max off, so samples
        // outside that range are clipped. Grid density comes from the config's xNum and yNum.
        initChart();
    }

    //設定要繪製的圖表
    private LineChart initChart() {

        // 非繪製區域
        mLineChart.setNoDataText("");
        // No scaling operations (otherwise it can be scaled separately via setScaleXEnabled(...) and SetScaleYEnabled(...))
        mLineChart.setScaleEnabled(false);
        // 禁止使用縮放的手勢
        mLineChart.setScaleXEnabled(false);
        // 禁止點擊實體圖表回傳
        mLineChart.setHighlightPerTapEnabled(false);
        // 關閉繪製圖例
        mLineChart.getLegend().setEnabled(false);
        //設定 圖表表頭說明文字Title
        mLineChart.setDescription(mChartConfig.getDescription());

        // -------------------- X Axis --------------------
        // 不繪製X軸標籤
        mLineChart.getXAxis().setDrawLabels(false);
        // 設定X軸標籤格數
        mLineChart.getXAxis().setLabelCount(mChartConfig.xNum, true);
        // 設定X軸網格色彩
        mLineChart.getXAxis().setGridColor(ContextCompat.getColor(mContext, R.color.colorAccent));

        // -------------------- Y Axis --------------------
        // 設定Y軸標籤格數
        mLineChart.getAxisLeft().setLabelCount(mChartConfig.yNum, true);
        // 設定Y軸網格色彩
        mLineChart.getAxisLeft().setGridColor(ContextCompat.getColor(mContext, R.color.colorAccent));

        // 不繪製Y軸標籤
        mLineChart.getAxisLeft().setDrawLabels(false);

        // 設定Y軸最小值
        mLineChart.getAxisLeft().setAxisMinimum(-60);
        // 設定Y軸最大值
        mLineChart.getAxisLeft().setAxisMaximum(60);

        // 立即更新圖表，否則會有動畫跑
        mLineChart.animateXY(0, 0);

        // -------------------- 右側的Y Axis --------------------
        // 繪製右側的標籤
        mLineChart.getAxisRight().setDrawLabels(true);
        // 禁止右側的Y軸 否則右側多出一條的軸線
        mLineChart.getAxisRight().setEnabled(false);

        // 取消背景色
        mLineChart.setDrawGridBackground(false);
        //禁用圖表的調整與數據調整
        mLineChart.setAutoScaleMinMaxEnabled(false);

        return mLineChart;
    }


    //這份資料只是拿來初始化一個站位而以 ，讓圖表實際繪製時，确保資料在指定聽果內
    private void setEmptyDataSet(int data) {
        //建立基礎多點資料集
        ArrayList<Entry> mEmptyRawData = new ArrayList<>();

        //推入指定範圍的資料數量
        for (int i = 0; i < mChartConfig.mXAxisRange; i++) {
            //推入固定值，確保X軸範圍存在，但不去影響目前資料表
            mEmptyRawData.add(new Entry(mEmptyRawData.size(), data));
        }

        // 將是陣列的資料轉成資料集
        emptySet = new LineDataSet(mEmptyRawData, "");
        // Each of the mXAxisRange entries sits at x 0, 1, 2 and so on, all with the same y. With
        // the color set to 0 (fully transparent), the line is invisible but the X axis still spans
        // the full window, 1024 points with the default config.
        emptySet.setFormSize(15f);
        emptySet.setFormLineWidth(1f);
        // 設定線的寬度
        emptySet.setLineWidth(1f);
        // 設定線的顏色
        emptySet.setColor(0);
        emptySet.setDrawCircles(false);
        emptySet.setHighlightEnabled(false);
        emptySet.setDrawValues(false);

    }


    //塞入傳遞的資料集 : 這份是不定時更動的資料集
    private void setRawDateDataSet(ArrayList<Entry> mChartData) {

        //此時為非空陣列，我們只需要更新他
        if (rawDateSet != null) {
            //新增資料為圖表資料更新
            rawDateSet.setValues(mChartData);
            // lineData.notifyDataChanged recomputes the data bounds after the values are swapped;
            // drawChart then notifies the chart.
            rawDateSet.setDrawValues(true);
            lineData.notifyDataChanged();


        } else {
            //初始化有效顯示資料物件
            rawDateSet = new LineDataSet(mChartData, "");
            //設定內容實體資料初始化
            rawDateSet.setFormSize(15f);
            rawDateSet.setFormLineWidth(1f);
            // 設定線的寬度
            rawDateSet.setLineWidth(1f);
            // 設定線的顏色
            rawDateSet.setColor(mContext.getResources().getColor(R.color.colorPrimaryDark));
            rawDateSet.setDrawCircles(false);
            rawDateSet.setHighlightEnabled(false);
            rawDateSet.setDrawValues(true);
        }

    }

    //繪製圖表新增新的資料集
    private void drawChart(int data , ArrayList<Entry> mChartData) {

        //未指定，則開啟一個新的資料集
        if (lineData == null) {
            //建立圖表資料物件
            lineData = new LineData();
            //起始圖表填寫一個空的空的資料集
            //判斷空資料集
            if (emptySet == null) {
                // Built once, with y set to the first sample truncated to an int, which the
                // handler passes in.
                setEmptyDataSet(data);
            }
            // The placeholder is added first, so it is data set 0 and the visible trace is data
            // set 1.
            lineData.addDataSet(emptySet);

            //增加圖表資料的部分
            setRawDateDataSet(mChartData);
            if (rawDateSet != null) {
                lineData.addDataSet(rawDateSet);
            }

            //資料指定給 圖表資料物件
            mLineChart.setData(lineData);
        } else {
            //非第一次進來，因為資料集不變，資料變化的寫法
            setRawDateDataSet(mChartData);
        }

        // The chart has to recompute from the changed data before invalidate redraws it; otherwise
        // the old bounds would be used.
        mLineChart.notifyDataSetChanged();
        //重繪圖表
        mLineChart.invalidate();
    }





    /**
     * Sleeps 1000 ms and then posts message 1 on each pass, and exits once isDrawFinish becomes
     * true.
     */
    Thread drawThread = new Thread(new Runnable() {
        @Override
        public void run() {
            //未繪製完成前，每秒更新一次
            while (!isDrawFinish) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The Handler was created on the thread that constructed this object, so the chart
                // work in handleMessage runs there and not on this thread.
                mHandler.sendEmptyMessage(1);
            }
        }
    });

    /**
     * Starts only when idle or not yet started, and replays from index 0 with status kept.
     */
    public Boolean startDraw(ArrayList<Double> nowIntDate) {

        // Starts playback from index 0 only when idle or when the thread has never run; status is
        // not reset.
        if (isDrawFinish || drawThread.getState() == Thread.State.NEW) {
            isDrawFinish = false;
            drawingRawData = nowIntDate;
            //載入新資料
            startIndex = 0;
            nowMaxIndex = 1000 * 10;
            drawThread.start();
        }
        return isDrawFinish;
    }


    /**
     * Replaces the sample list and clears isDrawFinish. startIndex and status stay as they are, so
     * playback continues at the same position in the new list.
     */
    public void notifyDate(ArrayList<Double> intDate, int lastIndex) {
        this.drawingRawData = intDate;
        this.nowMaxIndex = lastIndex;
        if (isDrawFinish) {
            isDrawFinish = false;
        }
    }


    //處理繪圖
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 处理消息
            if (msg.what == 1) {
                // The window grows from a fixed start. With partPoint 256 and startIndex 0, the
                // successive steps draw [0,256), [0,512), [0,768) and [0,1024).
                int startPoint = 0 + startIndex;
                //依目前狀態計算終點
                int endPoint = mChartConfig.partPoint * (status + 1) + startIndex;

                // If the list does not yet hold more than endPoint samples, the tick does nothing
                // and status is left unchanged, so the same step is retried on the next tick.
                if (endPoint < drawingRawData.size()) {
                    //移除已經繪製的部分
                    drawingRawDataPart.clear();
                    //藉由複製更動過的資料陣列 , 檢查區間正確時 , 才挖取指定資料進行繪圖
                    drawingRawDataPart.addAll(copyArray(drawingRawData, startPoint, endPoint));
                    //繪圖 : 前端資料集固定空點 現在第一集資料正確 , 挖取繪圖索引部分

                    drawChart((int) drawingRawData.get(0).intValue(),drawingRawDataPart);

                    //顯示四次
                    status++;

                    //終端
                    if (status == 4) {

                        //計算新的起點
                        //重繪新的繪圖與新的起點
                        status = 0;
                        // After the fourth step the next window starts where this one ended; with
                        // the defaults, startIndex moves from 0 to 1024.
                        startIndex = (endPoint);

                    }
                }
            }
        }
    };


    /**
     * 複製部分資料陣列 - 顯示部分
     *
     * @param raw      原始資料陣列
     * @param startIdx 起點
     * @param endIdx   終點
     * @return ArrayList Entry 繪圖物件
     */
    private ArrayList<Entry> copyArray(ArrayList<Double> raw, int startIdx, int endIdx) {

        // Reversed bounds are swapped, and equal bounds yield an empty list.
        if (startIdx > endIdx) {
            int swap = endIdx;
            endIdx = startIdx;
            startIdx = swap;
        }
        ArrayList<Entry> tmp = new ArrayList<>();

        for (int i = startIdx; i < endIdx; ++i) {
            // X is the position in tmp plus the size of drawingRawDataPart, which is 0 after the
            // handler's clear, so each window is plotted from x 0 and lines up with the
            // placeholder.
            tmp.add(new Entry(tmp.size() + drawingRawDataPart.size() , Float.parseFloat(String.valueOf(raw.get(i)))));
        }
        return tmp;
    }


}
