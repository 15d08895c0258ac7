// Stand-in for XCL-Charts' org.xclcharts.chart.BarData: one series of bars.
package org.xclcharts.chart;

import java.util.List;

public class BarData {
    private String mKey;
    private List<Double> mDataSet;
    private List<Integer> mDataColor;
    private int mColor;

    public BarData(String key, List<Double> dataSeries, List<Integer> dataColor, int color) {
        mKey = key;
        mDataSet = dataSeries;
        mDataColor = dataColor;
        mColor = color;
    }

    public List<Double> getDataSet() {
        return mDataSet;
    }

    /**
     * The colour of the bar at index: its own colour if given, else the series colour.
     */
    public int getColor(int index) {
        if (mDataColor != null && index < mDataColor.size()) {
            return mDataColor.get(index);
        }
        return mColor;
    }
}
