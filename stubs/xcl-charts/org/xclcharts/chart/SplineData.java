// Stand-in for XCL-Charts' org.xclcharts.chart.SplineData: one line of points.
package org.xclcharts.chart;

import android.graphics.Paint;

import java.util.List;

public class SplineData {
    private String mKey;
    private List<PointD> mDataSet;
    private Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SplineData(String key, List<PointD> dataSeries, int color) {
        mKey = key;
        mDataSet = dataSeries;
        mLinePaint.setColor(color);
        mLinePaint.setStrokeWidth(3);
    }

    public List<PointD> getLineDataSet() {
        return mDataSet;
    }

    public Paint getLinePaint() {
        return mLinePaint;
    }
}
