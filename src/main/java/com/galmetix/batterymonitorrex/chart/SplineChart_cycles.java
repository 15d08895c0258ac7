/*
 * Draws one line of charge/discharge cycle totals against days, with one point per day. setCycles
 * dates a total with today, turns the date into a day offset from the first date this view saw,
 * and replaces today's earlier point if there is one. updateAxes then recomputes both axis ranges
 * and the labels from all points, and a redraw is posted. chartRender sets up the series and axis
 * style once, onSizeChanged fits the chart to the view, and render draws it on the canvas that
 * GraphicalView supplies. Points live only in this view object, so a new view starts empty.
 */
package com.galmetix.batterymonitorrex.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.Log;

import com.galmetix.batterymonitorrex.R;
import com.galmetix.batterymonitorrex.util.DataOperator_BatteryMonitor;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.xclcharts.chart.PointD;
import org.xclcharts.chart.SplineChart;
import org.xclcharts.chart.SplineData;
import org.xclcharts.common.IFormatterTextCallBack;

public class SplineChart_cycles extends GraphicalView {
    private static final String LOGTAG = SplineChart_cycles.class.getSimpleName();
    /**
     * Milliseconds in a 24-hour day, used to turn the gap between two parsed dates into days.
     */
    private static final long MILLIS_PER_DAY = 24L * 60 * 60 * 1000;
    private SplineChart chart = new SplineChart();
    private List<String> chartLabels = new LinkedList<>();
    private List<SplineData> chartData = new LinkedList<>();
    // one point a day: x is the number of days since the first point's date, y the charge/discharge cycles
    List<PointD> mLinePoint = new LinkedList<>();
    /**
     * Date of the first point, in yyyy-MM-dd form. It is day 0 of the x axis.
     */
    private String mFirstDate = null;

    public SplineChart_cycles(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        // The one series draws mLinePoint, the same list that setCycles later edits.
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
            chart.getAxisTitle().setLeftAxisTitle(getResources().getString(R.string.splinechart_cycles_textview_charge_discharge_cycles));
            chart.getAxisTitle().setLowerAxisTitle(getResources().getString(R.string.splinechart_cycles_date));

            // data axis
            chart.getPlotGrid().showHorizontalLines();
            chart.getDataAxis().setTickMarksVisible(false);
            chart.getDataAxis().getAxisPaint().setStrokeWidth(1);
            // Tick labels are printed with no decimals, so 6.0 shows as 6.
            chart.getDataAxis().setLabelFormatter(new IFormatterTextCallBack() {
                @Override
                public String textFormatter(String value) {
                    DecimalFormat df = new DecimalFormat("#0");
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
     * Sets today's point to the given total of charge/discharge cycles, replacing today's earlier value.
     */
    public void setCycles(int cycles) {
        String today = DataOperator_BatteryMonitor.getCurrentDate();
        // The first call fixes day 0 for the life of this view.
        if (mFirstDate == null) {
            mFirstDate = today;
        }
        double day = getDaysBetween(mFirstDate, today);
        // Only the last point is compared. Two calls on the same day therefore keep one point:
        // calling with 4 and then 5 on day 2 leaves (2, 5).
        if (!mLinePoint.isEmpty() && mLinePoint.get(mLinePoint.size() - 1).x == day) {
            mLinePoint.remove(mLinePoint.size() - 1);
        }
        mLinePoint.add(new PointD(day, cycles));
        updateAxes();
        // postInvalidate queues a redraw and may be called from any thread.
        postInvalidate();
    }

    private void updateAxes() {
        double lastDay = 0;
        double maxCycles = 0;
        for (PointD point : mLinePoint) {
            lastDay = Math.max(lastDay, point.x);
            maxCycles = Math.max(maxCycles, point.y);
        }
        chart.setCategoryAxisMin(0);
        // The maximum is at least 1, so the axis still has width when the only point is at day 0.
        chart.setCategoryAxisMax(Math.max(lastDay, 1));
        chartLabels.clear();
        // With no points there are no labels. While all points are on day 0 there is one label;
        // after that, today's date is added as a second.
        if (mFirstDate != null) {
            chartLabels.add(mFirstDate);
            if (lastDay > 0) {
                chartLabels.add(DataOperator_BatteryMonitor.getCurrentDate());
            }
        }
        // The highest total is rounded up to a multiple of 10, with a minimum of 10, and split
        // into five steps. A top of 23 gives an axis to 30 in steps of 6; a top of 0 gives 10 in
        // steps of 2.
        double axisMax = Math.max(10, Math.ceil(maxCycles / 10) * 10);
        chart.getDataAxis().setAxisMin(0);
        chart.getDataAxis().setAxisMax(axisMax);
        chart.getDataAxis().setAxisSteps(axisMax / 5);
    }

    private double getDaysBetween(String startDate, String endDate) {
        // Both dates must be in yyyy-MM-dd form. A date that fails to parse makes the result 0,
        // which puts the point on day 0.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        try {
            Date start = sdf.parse(startDate);
            Date end = sdf.parse(endDate);
            // Dates parse to midnight in the default time zone, so across a daylight-saving change
            // a gap can be 23 or 25 hours. Rounding still gives whole days: 47 h / 24 = 1.96,
            // which rounds to 2.
            return Math.round((double) (end.getTime() - start.getTime()) / MILLIS_PER_DAY);
        } catch (ParseException e) {
            Log.e(LOGTAG, e.toString());
            return 0;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        chart.setChartRange(w, h);
        // The chart range always follows the new size. Views wider than 1000 pixels get larger
        // padding and text.
        if (w > 1000) {
            chart.setPadding(95, 30, 80, 85);
            chart.getAxisTitle().getLeftAxisTitlePaint().setTextSize(27);
            chart.getAxisTitle().getLowerAxisTitlePaint().setTextSize(27);
            chart.getDataAxis().getTickLabelPaint().setTextSize(27);
            chart.getCategoryAxis().getTickLabelPaint().setTextSize(25);
        } else {
            chart.setPadding(65, 15, 60, 70);
            chart.getAxisTitle().getLeftAxisTitlePaint().setTextSize(22);
            chart.getAxisTitle().getLowerAxisTitlePaint().setTextSize(22);
            chart.getDataAxis().getTickLabelPaint().setTextSize(20);
            chart.getCategoryAxis().getTickLabelPaint().setTextSize(20);
        }
    }

    @Override
    public void render(Canvas canvas) {
        // Drawing errors are logged rather than thrown, so a failed draw does not escape onDraw.
        try {
            chart.render(canvas);
        } catch (Exception e) {
            Log.e(LOGTAG, e.toString());
        }
    }
}
