// Stand-in for XCL-Charts' org.xclcharts.renderer.plot.AxisTitle: the left and lower axis titles.
package org.xclcharts.renderer.plot;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

public class AxisTitle {
    private String mLeftAxisTitle = "";
    private String mLowerAxisTitle = "";
    private Paint mLeftAxisTitlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mLowerAxisTitlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AxisTitle() {
        mLeftAxisTitlePaint.setColor(Color.DKGRAY);
        mLeftAxisTitlePaint.setTextSize(20);
        mLeftAxisTitlePaint.setTextAlign(Paint.Align.CENTER);
        mLowerAxisTitlePaint.setColor(Color.DKGRAY);
        mLowerAxisTitlePaint.setTextSize(20);
        mLowerAxisTitlePaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setLeftAxisTitle(String title) {
        mLeftAxisTitle = title;
    }

    public void setLowerAxisTitle(String title) {
        mLowerAxisTitle = title;
    }

    public Paint getLeftAxisTitlePaint() {
        return mLeftAxisTitlePaint;
    }

    public Paint getLowerAxisTitlePaint() {
        return mLowerAxisTitlePaint;
    }

    /**
     * Left title turned upright along the chart's left edge, lower title along its bottom edge.
     */
    public void render(Canvas canvas, RectF chartRect, RectF plotRect) {
        if (mLeftAxisTitle != null && mLeftAxisTitle.length() > 0) {
            float x = chartRect.left + mLeftAxisTitlePaint.getTextSize();
            float y = plotRect.centerY();
            canvas.save();
            canvas.rotate(-90, x, y);
            canvas.drawText(mLeftAxisTitle, x, y, mLeftAxisTitlePaint);
            canvas.restore();
        }
        if (mLowerAxisTitle != null && mLowerAxisTitle.length() > 0) {
            canvas.drawText(mLowerAxisTitle, plotRect.centerX(),
                    chartRect.bottom - mLowerAxisTitlePaint.descent() - 2, mLowerAxisTitlePaint);
        }
    }
}
