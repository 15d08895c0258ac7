/*
 * Draws a fixed reference bar chart that pairs thirteen battery voltages, from 12.7 down to 11.5,
 * with a state-of-charge percentage for each. Each constructor runs the same setup. The category
 * labels and the single bar series are filled first, then handed to the chart along with axis, bar
 * and legend styling. Later, onSizeChanged gives the chart its drawing area and picks padding and
 * text sizes from the view width. render then draws the configured chart onto the canvas.
 */
package com.galmetix.batterymonitorrex.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;

import com.galmetix.batterymonitorrex.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.xclcharts.chart.BarChart;
import org.xclcharts.chart.BarData;
import org.xclcharts.chart.CustomLineData;
import org.xclcharts.common.IFormatterDoubleCallBack;
import org.xclcharts.common.IFormatterTextCallBack;
import org.xclcharts.renderer.XChart;

public class BarChart_voltage extends TouchView {
    private static final String LOGTAG = BarChart_voltage.class.getSimpleName();
    private BarChart chart = new BarChart();
    /**
     * One label per bar. The labels, the values and the colors built in chartDataSet line up by
     * position, so the first label 12.7 goes with the value 100 and the first color.
     */
    private List<String> chartLabels = new LinkedList<>();
    private List<BarData> chartData = new LinkedList<>();
    /**
     * Stays empty in this class; it is handed to the chart as its custom line list.
     */
    private List<CustomLineData> mCustomLineDataset = new LinkedList<>();

    public BarChart_voltage(Context context) {
        super(context);
        initView();
    }

    public BarChart_voltage(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public BarChart_voltage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        // The labels and bar data are filled before chartRender passes these lists to the chart.
        chartVoltageLabels();
        chartDataSet();
        chartRender();
    }

    private void chartRender() {
        try {
            // data
            chart.setDataSource(chartData);
            chart.setCategories(chartLabels);
            chart.setCustomLines(mCustomLineDataset);
            // title
            chart.getAxisTitle().setLeftAxisTitle(getResources().getString(R.string.barchart_voltage_title_battery_state_of_charge));
            chart.getAxisTitle().setLowerAxisTitle(getResources().getString(R.string.barchart_voltage_title_measured_battery_voltage));

            // data axis
            chart.getDataAxis().setAxisMax(100);
            chart.getDataAxis().setAxisMin(0);
            // With a 0 to 100 range in steps of 10, the data axis runs from 0% to 100%.
            chart.getDataAxis().setAxisSteps(10);
            chart.getPlotGrid().showHorizontalLines();
            chart.getDataAxis().setTickMarksVisible(false);
            chart.getDataAxis().setTickLabelMargin(0);
            chart.getDataAxis().getAxisPaint().setStrokeWidth(1);
            chart.getDataAxis().setLabelFormatter(new IFormatterTextCallBack() {
                @Override
                public String textFormatter(String value) {
                    // Tick values arrive as text, so they are parsed and reformatted with no
                    // decimals: "50.0" becomes "50%". A non-numeric value would make parseDouble
                    // throw inside this callback.
                    Double tmp = Double.parseDouble(value);
                    DecimalFormat df = new DecimalFormat("#0");
                    String label = df.format(tmp);
                    return label + "%";
                }
            });

            // category axis
            chart.getCategoryAxis().setTickMarksVisible(false);
            chart.getCategoryAxis().setTickLabelMargin(20);
            chart.getCategoryAxis().getAxisPaint().setStrokeWidth(1);

            // bar
            chart.getBar().setItemLabelVisible(false);  // bar value labels hidden
            chart.getBar().getItemLabelPaint().setTextSize(22);
            // Shows bar values with one decimal, so 12 becomes "12.0". This applies only if item
            // labels are made visible again.
            chart.setItemLabelFormatter(new IFormatterDoubleCallBack() {
                @Override
                public String doubleFormatter(Double value) {
                    DecimalFormat df = new DecimalFormat("#0.0");
                    return df.format(value);
                }
            });

            // legend
            chart.getPlotLegend().hideLegend();
            // The text size only matters if the legend is shown again.
            chart.getPlotLegend().getLegendLabelPaint().setTextSize(30);

        } catch (Exception e) {
            // A failure is printed and every setup call after the failing one is skipped, but the
            // view is still constructed.
            e.printStackTrace();
        }
    }

    private void chartDataSet() {
        List<Double> dataSeriesA = new LinkedList<>();
        // Holds one color per bar, in value order: the first eight bars (100% to 30%) share the
        // first color, the next three (20%, 12%, 8%) the second, and the last two (5%, 2%) the
        // third.
        List<Integer> dataColorA = new LinkedList<>();

        dataSeriesA.add(100d);
        dataSeriesA.add(90d);
        dataSeriesA.add(80d);
        dataSeriesA.add(70d);
        dataSeriesA.add(60d);
        dataSeriesA.add(50d);
        dataSeriesA.add(40d);
        dataSeriesA.add(30d);
        dataSeriesA.add(20d);
        dataSeriesA.add(12d);
        dataSeriesA.add(8d);
        dataSeriesA.add(5d);
        dataSeriesA.add(2d);

        // bar colors: green for high charge, yellow for low, red for the lowest levels
        dataColorA.add(Color.rgb(0x4d, 0xb8, 0x49));
        dataColorA.add(Color.rgb(0x4d, 0xb8, 0x49));
        dataColorA.add(Color.rgb(0x4d, 0xb8, 0x49));
        dataColorA.add(Color.rgb(0x4d, 0xb8, 0x49));
        dataColorA.add(Color.rgb(0x4d, 0xb8, 0x49));
        dataColorA.add(Color.rgb(0x4d, 0xb8, 0x49));
        dataColorA.add(Color.rgb(0x4d, 0xb8, 0x49));
        dataColorA.add(Color.rgb(0x4d, 0xb8, 0x49));
        dataColorA.add(Color.rgb(0xfc, 0xd2, 0x09));
        dataColorA.add(Color.rgb(0xfc, 0xd2, 0x09));
        dataColorA.add(Color.rgb(0xfc, 0xd2, 0x09));
        dataColorA.add(Color.rgb(0xff, 0x00, 0x00));
        dataColorA.add(Color.rgb(0xff, 0x00, 0x00));

        BarData BarDataA = new BarData("", dataSeriesA, dataColorA,
                Color.rgb(0x35, 0xA9, 0xEF));

        chartData.add(BarDataA);
    }

    private void chartVoltageLabels() {
        // Voltages fall in 0.1 steps, and each label pairs with the value at the same index in
        // chartDataSet, for example "12.0" with 30.
        chartLabels.add("12.7");
        chartLabels.add("12.6");
        chartLabels.add("12.5");
        chartLabels.add("12.4");
        chartLabels.add("12.3");
        chartLabels.add("12.2");
        chartLabels.add("12.1");
        chartLabels.add("12.0");
        chartLabels.add("11.9");
        chartLabels.add("11.8");
        chartLabels.add("11.7");
        chartLabels.add("11.6");
        chartLabels.add("11.5");
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Sets the new width and height as the chart's drawing area before the size-dependent
        // styling below.
        chart.setChartRange(w, h);
        // Wider views get more padding and larger text. At a width of 1080 the padding is 95, 30,
        // 20, 85 with axis titles at size 27, while at 720 it is 65, 15, 10, 70 with size 22.
        // Exactly 1000 takes the smaller set.
        if (w > 1000) {
            chart.setPadding(95, 30, 20, 85);
            chart.getAxisTitle().getLeftAxisTitlePaint().setTextSize(27);
            chart.getAxisTitle().getLowerAxisTitlePaint().setTextSize(27);
            chart.getDataAxis().getTickLabelPaint().setTextSize(27);
            chart.getCategoryAxis().getTickLabelPaint().setTextSize(25);
        } else {
            chart.setPadding(65, 15, 10, 70);
            chart.getAxisTitle().getLeftAxisTitlePaint().setTextSize(22);
            chart.getAxisTitle().getLowerAxisTitlePaint().setTextSize(22);
            chart.getDataAxis().getTickLabelPaint().setTextSize(20);
            chart.getCategoryAxis().getTickLabelPaint().setTextSize(20);
        }
    }

    @Override
    public void render(Canvas canvas) {
        try {
            chart.render(canvas);
        } catch (Exception e) {
            // Drawing errors are logged instead of thrown, so they do not propagate out of render.
            Log.e(LOGTAG, e.toString());
        }
    }

    @Override
    public List<XChart> bindChart() {
        // Returns a fresh list that holds only this view's chart.
        List<XChart> lst = new ArrayList<>();
        lst.add(chart);
        return lst;
    }
}
