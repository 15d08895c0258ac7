/*
 * Plots battery voltage readings as one line against the minutes since the first reading. addVolt
 * times each reading with the monotonic clock, appends it, lets updateAxes recompute the axes and
 * posts a redraw. The first reading also puts the wall-clock start time into the title. addVolt
 * and render are both synchronized on the view, so the points and axes do not change while render
 * draws them. chartRender sets the style once at construction, and onSizeChanged fits the chart to
 * the view.
 */
package com.galmetix.batterymonitorrex.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.util.Log;

import com.galmetix.batterymonitorrex.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.xclcharts.chart.PointD;
import org.xclcharts.chart.SplineChart;
import org.xclcharts.chart.SplineData;
import org.xclcharts.common.IFormatterTextCallBack;

public class SplineChart_monitor extends GraphicalView {
    private static final String LOGTAG = SplineChart_monitor.class.getSimpleName();
    /**
     * Volt axis range shown before any reading. Readings outside it widen it.
     */
    private static final double VOLT_AXIS_MIN = 10;
    private static final double VOLT_AXIS_MAX = 15;
    private SplineChart chart = new SplineChart();
    private List<String> chartLabels = new LinkedList<>();
    private List<SplineData> chartData = new LinkedList<>();
    // x is the minutes since the first reading, y the volts
    List<PointD> mLinePoint = new LinkedList<>();
    /**
     * elapsedRealtime of the first reading. Every x value is measured from it.
     */
    private long mStartTime_ms = 0;

    public SplineChart_monitor(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        chartData.add(new SplineData("", mLinePoint, Color.rgb(0x35, 0xA9, 0xEF)));
        chartRender();
        updateAxes();
    }

    private void chartRender() {
        try {
            // data
            chart.setDataSource(chartData);
            chart.setCategories(chartLabels);
            // title
            chart.setTitle(getResources().getString(R.string.splinechart_monitor_title_start));
            chart.getAxisTitle().setLeftAxisTitle(getResources().getString(R.string.splinechart_monitor_title_voltage));
            chart.getAxisTitle().setLowerAxisTitle(getResources().getString(R.string.splinechart_monitor_title_time));

            // data axis
            chart.getPlotGrid().showHorizontalLines();
            chart.getDataAxis().setTickMarksVisible(false);
            chart.getDataAxis().getAxisPaint().setStrokeWidth(1);
            chart.getDataAxis().setLabelFormatter(new IFormatterTextCallBack() {
                @Override
                public String textFormatter(String value) {
                    // Tick labels keep one decimal, so 12 shows as "12.0".
                    DecimalFormat df = new DecimalFormat("#0.0");
                    return df.format(Double.parseDouble(value));
                }
            });

            // category axis
            chart.getCategoryAxis().setTickLabelMargin(10);
            chart.getCategoryAxis().getAxisPaint().setStrokeWidth(1);

            // legend
            chart.getPlotLegend().hideLegend();
        } catch (Exception e) {
            Log.e(LOGTAG, e.toString());
        }
    }

    /**
     * Adds a reading at the minutes passed since the first one, and redraws.
     */
    public synchronized void addVolt(float volt) {
        // elapsedRealtime keeps counting through sleep and ignores wall-clock changes, so the
        // minutes stay correct if the user changes the time.
        long now = SystemClock.elapsedRealtime();
        // An empty list marks the first reading, which becomes minute 0.
        if (mLinePoint.isEmpty()) {
            mStartTime_ms = now;
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.US);
            chart.setTitle(getResources().getString(R.string.splinechart_monitor_title_start) + " " + sdf.format(new Date()));
        }
        // For example, a reading 90 s after the first lands at x = 1.5.
        mLinePoint.add(new PointD((now - mStartTime_ms) / 60000d, volt));
        updateAxes();
        postInvalidate();
    }

    private void updateAxes() {
        double lastMinute = 0;
        double minVolt = VOLT_AXIS_MIN;
        double maxVolt = VOLT_AXIS_MAX;
        for (PointD point : mLinePoint) {
            lastMinute = Math.max(lastMinute, point.x);
            // Outliers widen the axis to whole volts: 9.4 V lowers the minimum to 9, and 15.2 V
            // raises the maximum to 16. Readings within 10 to 15 leave the range as it is.
            minVolt = Math.min(minVolt, Math.floor(point.y));
            maxVolt = Math.max(maxVolt, Math.ceil(point.y));
        }
        // The last minute is rounded up to a whole minute, with a minimum of 1. A last reading at
        // 2.3 min gives an axis from 0 to 3, labelled "0" and "3".
        int axisMax = (int) Math.max(1, Math.ceil(lastMinute));
        chart.setCategoryAxisMin(0);
        chart.setCategoryAxisMax(axisMax);
        chartLabels.clear();
        chartLabels.add("0");
        chartLabels.add(String.valueOf(axisMax));
        chart.getDataAxis().setAxisMin(minVolt);
        chart.getDataAxis().setAxisMax(maxVolt);
        // One volt per step, so the default axis from 10 to 15 has five steps.
        chart.getDataAxis().setAxisSteps(1);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        chart.setChartRange(w, h);
        // The chart range always follows the view. Views wider than 1000 pixels get larger padding
        // and text.
        if (w > 1000) {
            chart.setPadding(125, 60, 40, 85);
            chart.getAxisTitle().getLeftAxisTitlePaint().setTextSize(27);
            chart.getAxisTitle().getLowerAxisTitlePaint().setTextSize(27);
            chart.getDataAxis().getTickLabelPaint().setTextSize(27);
            chart.getCategoryAxis().getTickLabelPaint().setTextSize(25);
        } else {
            chart.setPadding(100, 45, 30, 70);
            chart.getAxisTitle().getLeftAxisTitlePaint().setTextSize(22);
            chart.getAxisTitle().getLowerAxisTitlePaint().setTextSize(22);
            chart.getDataAxis().getTickLabelPaint().setTextSize(20);
            chart.getCategoryAxis().getTickLabelPaint().setTextSize(20);
        }
    }

    @Override
    public synchronized void render(Canvas canvas) {
        // Errors are only logged, so a failed draw does not escape onDraw.
        try {
            chart.render(canvas);
        } catch (Exception e) {
            Log.e(LOGTAG, e.toString());
        }
    }
}
