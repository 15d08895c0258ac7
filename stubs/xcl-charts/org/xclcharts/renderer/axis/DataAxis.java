// Stand-in for XCL-Charts' org.xclcharts.renderer.axis.DataAxis: the value axis.
package org.xclcharts.renderer.axis;

import org.xclcharts.common.IFormatterTextCallBack;

public class DataAxis extends Axis {
    private double mAxisMax = 100;
    private double mAxisMin = 0;
    private double mAxisSteps = 10;
    private IFormatterTextCallBack mLabelFormatter;

    public void setAxisMax(double max) {
        mAxisMax = max;
    }

    public double getAxisMax() {
        return mAxisMax;
    }

    public void setAxisMin(double min) {
        mAxisMin = min;
    }

    public double getAxisMin() {
        return mAxisMin;
    }

    public void setAxisSteps(double steps) {
        mAxisSteps = steps;
    }

    public double getAxisSteps() {
        return mAxisSteps;
    }

    public void setLabelFormatter(IFormatterTextCallBack callBack) {
        mLabelFormatter = callBack;
    }

    public String getFormatterLabel(double value) {
        String text = Double.toString(value);
        if (mLabelFormatter == null) {
            return text;
        }
        try {
            return mLabelFormatter.textFormatter(text);
        } catch (Exception e) {
            return text;
        }
    }
}
