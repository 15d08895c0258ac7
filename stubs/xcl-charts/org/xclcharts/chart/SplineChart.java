// Stand-in for XCL-Charts' org.xclcharts.chart.SplineChart: each line drawn as a polyline through its points.
package org.xclcharts.chart;

import android.graphics.Canvas;
import android.graphics.RectF;

import org.xclcharts.renderer.AxesChart;

import java.util.ArrayList;
import java.util.List;

public class SplineChart extends AxesChart {
    private List<SplineData> mDataSet = new ArrayList<>();
    private double mMaxValue = 0d;
    private double mMinValue = 0d;

    public void setDataSource(List<SplineData> dataSeries) {
        mDataSet = dataSeries;
    }

    public void setCategories(List<String> categories) {
        categoryAxis.setDataBuilding(categories);
    }

    public void setCategoryAxisMax(double value) {
        mMaxValue = value;
    }

    public void setCategoryAxisMin(double value) {
        mMinValue = value;
    }

    private float getLnXValPosition(RectF plotRect, double value) {
        double range = mMaxValue - mMinValue;
        if (range <= 0) {
            return plotRect.left;
        }
        return (float) (plotRect.left + (value - mMinValue) / range * plotRect.width());
    }

    @Override
    protected void drawPlot(Canvas canvas, RectF chartRect, RectF plotRect) {
        drawDataAxis(canvas, plotRect);
        List<String> categories = categoryAxis.getDataSet();
        if (categories.isEmpty()) {
            drawCategoryLabel(canvas, plotRect, Double.toString(mMinValue), plotRect.left);
            drawCategoryLabel(canvas, plotRect, Double.toString(mMaxValue), plotRect.right);
        } else if (categories.size() == 1) {
            drawCategoryLabel(canvas, plotRect, categories.get(0), plotRect.left);
        } else {
            for (int i = 0; i < categories.size(); i++) {
                float x = plotRect.left + plotRect.width() * i / (categories.size() - 1);
                drawCategoryLabel(canvas, plotRect, categories.get(i), x);
            }
        }
        for (SplineData data : mDataSet) {
            float lastX = 0;
            float lastY = 0;
            List<PointD> points = data.getLineDataSet();
            for (int i = 0; i < points.size(); i++) {
                float x = getLnXValPosition(plotRect, points.get(i).x);
                float y = getVPValPosition(plotRect, points.get(i).y);
                if (i > 0) {
                    // Each pair of neighbouring points is joined by a straight segment, whereas
                    // XCL-Charts' SplineChart draws a smoothed curve through them.
                    canvas.drawLine(lastX, lastY, x, y, data.getLinePaint());
                }
                canvas.drawCircle(x, y, 4, data.getLinePaint());
                lastX = x;
                lastY = y;
            }
        }
        drawAxesAndTitles(canvas, chartRect, plotRect);
    }
}
