// Stand-in for XCL-Charts' org.xclcharts.chart.DialChart: round axes, a pointer and text, on a 270 degree arc
// from lower left (0) to lower right (1).
package org.xclcharts.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import org.xclcharts.renderer.XChart;
import org.xclcharts.renderer.XEnum;
import org.xclcharts.renderer.axis.RoundAxis;
import org.xclcharts.renderer.plot.Pointer;

import java.util.ArrayList;
import java.util.List;

public class DialChart extends XChart {
    private static final float START_ANGLE = 135;
    private static final float TOTAL_ANGLE = 270;
    private List<RoundAxis> mPlotAxis = new ArrayList<>();
    private Pointer mPointer = new Pointer();
    private List<AttributeInfo> mAttributeInfo = new ArrayList<>();

    private static class AttributeInfo {
        XEnum.Location location;
        String text;
        float radius;
        Paint paint;
    }

    public Pointer getPointer() {
        return mPointer;
    }

    public List<RoundAxis> getPlotAxis() {
        return mPlotAxis;
    }

    public void addStrokeRingAxis(float outerRadius, float innerRadius, List<Float> percentage, List<Integer> colors) {
        RoundAxis axis = new RoundAxis();
        axis.setStrokeRingAxis(outerRadius, innerRadius, percentage, colors);
        mPlotAxis.add(axis);
    }

    public void addOuterTicksAxis(float radius, List<String> labels) {
        RoundAxis axis = new RoundAxis();
        axis.setOuterTicksAxis(radius, labels);
        mPlotAxis.add(axis);
    }

    /**
     * Text at radius (part of the dial's radius) from the centre, on the side given by location.
     */
    public void addAttributeInfo(XEnum.Location location, String text, float radius, Paint paint) {
        AttributeInfo info = new AttributeInfo();
        info.location = location;
        info.text = text;
        info.radius = radius;
        info.paint = paint;
        mAttributeInfo.add(info);
    }

    /**
     * Removes the axes and the texts; the pointer stays.
     */
    public void clearAll() {
        mPlotAxis.clear();
        mAttributeInfo.clear();
    }

    @Override
    protected void drawPlot(Canvas canvas, RectF chartRect, RectF plotRect) {
        float cx = plotRect.centerX();
        float cy = plotRect.centerY();
        float radius = Math.min(plotRect.width(), plotRect.height()) / 2;
        for (RoundAxis axis : mPlotAxis) {
            axis.render(canvas, cx, cy, radius, START_ANGLE, TOTAL_ANGLE);
        }
        mPointer.render(canvas, cx, cy, radius, START_ANGLE, TOTAL_ANGLE);
        for (AttributeInfo info : mAttributeInfo) {
            float x = cx;
            float y = cy;
            switch (info.location) {
                case TOP:
                    y -= radius * info.radius;
                    break;
                case BOTTOM:
                    y += radius * info.radius;
                    break;
                case LEFT:
                    x -= radius * info.radius;
                    break;
                case RIGHT:
                    x += radius * info.radius;
                    break;
            }
            canvas.drawText(info.text, x, y, info.paint);
        }
    }
}
