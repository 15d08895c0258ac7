// Stand-in for XCL-Charts' org.xclcharts.renderer.XChart: chart range, padding, background, border and title.
package org.xclcharts.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import org.xclcharts.renderer.plot.PlotLegend;

public abstract class XChart {
    private float mWidth = 0;
    private float mHeight = 0;
    private float mPaddingLeft = 0;
    private float mPaddingTop = 0;
    private float mPaddingRight = 0;
    private float mPaddingBottom = 0;
    private String mTitle = "";
    private Paint mTitlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mApplyBackgroundColor = false;
    private Paint mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mRoundBorder = false;
    private Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private PlotLegend mPlotLegend = new PlotLegend();

    public XChart() {
        mTitlePaint.setColor(Color.BLACK);
        mTitlePaint.setTextSize(24);
        mTitlePaint.setTextAlign(Paint.Align.CENTER);
        mBackgroundPaint.setColor(Color.WHITE);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(2);
        mBorderPaint.setColor(Color.GRAY);
    }

    public void setChartRange(float width, float height) {
        mWidth = width;
        mHeight = height;
    }

    public void setPadding(float left, float top, float right, float bottom) {
        mPaddingLeft = left;
        mPaddingTop = top;
        mPaddingRight = right;
        mPaddingBottom = bottom;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setApplyBackgroundColor(boolean apply) {
        mApplyBackgroundColor = apply;
    }

    public void setBackgroundColor(int color) {
        mBackgroundPaint.setColor(color);
    }

    public void showRoundBorder() {
        mRoundBorder = true;
    }

    public PlotLegend getPlotLegend() {
        return mPlotLegend;
    }

    /**
     * Draws the chart within its range; false when no range is set yet.
     */
    public boolean render(Canvas canvas) {
        if (mWidth <= 0 || mHeight <= 0) {
            return false;
        }
        RectF chartRect = new RectF(0, 0, mWidth, mHeight);
        if (mApplyBackgroundColor) {
            if (mRoundBorder) {
                canvas.drawRoundRect(chartRect, 15, 15, mBackgroundPaint);
            } else {
                canvas.drawRect(chartRect, mBackgroundPaint);
            }
        }
        if (mRoundBorder) {
            canvas.drawRoundRect(chartRect, 15, 15, mBorderPaint);
        }
        RectF plotRect = new RectF(mPaddingLeft, mPaddingTop, mWidth - mPaddingRight, mHeight - mPaddingBottom);
        drawPlot(canvas, chartRect, plotRect);
        if (mTitle != null && mTitle.length() > 0) {
            canvas.drawText(mTitle, mWidth / 2, mTitlePaint.getTextSize() + 4, mTitlePaint);
        }
        return true;
    }

    protected abstract void drawPlot(Canvas canvas, RectF chartRect, RectF plotRect);
}
