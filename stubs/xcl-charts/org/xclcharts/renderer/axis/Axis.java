// Stand-in for XCL-Charts' org.xclcharts.renderer.axis.Axis: paints and switches an axis shares.
package org.xclcharts.renderer.axis;

import android.graphics.Color;
import android.graphics.Paint;

public class Axis {
    private Paint mAxisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mTickLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mTickMarksPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mAxisLineVisible = true;
    private boolean mTickMarksVisible = true;
    private float mTickLabelMargin = 10;

    public Axis() {
        mAxisPaint.setColor(Color.DKGRAY);
        mAxisPaint.setStrokeWidth(2);
        mTickLabelPaint.setColor(Color.DKGRAY);
        mTickLabelPaint.setTextSize(18);
        mTickMarksPaint.setColor(Color.DKGRAY);
        mTickMarksPaint.setStrokeWidth(2);
    }

    public Paint getAxisPaint() {
        return mAxisPaint;
    }

    public Paint getTickLabelPaint() {
        return mTickLabelPaint;
    }

    public Paint getTickMarksPaint() {
        return mTickMarksPaint;
    }

    public void setAxisLineVisible(boolean visible) {
        mAxisLineVisible = visible;
    }

    public boolean isAxisLineVisible() {
        return mAxisLineVisible;
    }

    public void setTickMarksVisible(boolean visible) {
        mTickMarksVisible = visible;
    }

    public boolean isTickMarksVisible() {
        return mTickMarksVisible;
    }

    public void setTickLabelMargin(float margin) {
        mTickLabelMargin = margin;
    }

    public float getTickLabelMargin() {
        return mTickLabelMargin;
    }
}
