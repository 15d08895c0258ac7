// Stand-in for XCL-Charts' org.xclcharts.chart.CustomLineData: a labelled horizontal line at a value.
package org.xclcharts.chart;

public class CustomLineData {
    private String mLabel;
    private double mValue;
    private int mColor;
    private int mLineStroke;

    public CustomLineData(String label, Double value, int color, int lineStroke) {
        mLabel = label;
        mValue = value;
        mColor = color;
        mLineStroke = lineStroke;
    }

    public String getLabel() {
        return mLabel;
    }

    public double getValue() {
        return mValue;
    }

    public int getColor() {
        return mColor;
    }

    public int getLineStroke() {
        return mLineStroke;
    }
}
