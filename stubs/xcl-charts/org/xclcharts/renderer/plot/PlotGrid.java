// Stand-in for XCL-Charts' org.xclcharts.renderer.plot.PlotGrid.
package org.xclcharts.renderer.plot;

import android.graphics.Color;
import android.graphics.Paint;

public class PlotGrid {
    private boolean mHorizontalLinesVisible = false;
    private Paint mHorizontalLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PlotGrid() {
        mHorizontalLinePaint.setColor(Color.LTGRAY);
        mHorizontalLinePaint.setStrokeWidth(1);
    }

    public void showHorizontalLines() {
        mHorizontalLinesVisible = true;
    }

    public boolean isShowHorizontalLines() {
        return mHorizontalLinesVisible;
    }

    public Paint getHorizontalLinePaint() {
        return mHorizontalLinePaint;
    }
}
