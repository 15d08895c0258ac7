// Stand-in for XCL-Charts' org.xclcharts.renderer.AxesChart: a chart with a value axis, a category axis,
// axis titles and a grid.
package org.xclcharts.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import org.xclcharts.renderer.axis.CategoryAxis;
import org.xclcharts.renderer.axis.DataAxis;
import org.xclcharts.renderer.plot.AxisTitle;
import org.xclcharts.renderer.plot.PlotGrid;

public abstract class AxesChart extends XChart {
    protected DataAxis dataAxis = new DataAxis();
    protected CategoryAxis categoryAxis = new CategoryAxis();
    protected AxisTitle axisTitle = new AxisTitle();
    protected PlotGrid plotGrid = new PlotGrid();

    public DataAxis getDataAxis() {
        return dataAxis;
    }

    public CategoryAxis getCategoryAxis() {
        return categoryAxis;
    }

    public AxisTitle getAxisTitle() {
        return axisTitle;
    }

    public PlotGrid getPlotGrid() {
        return plotGrid;
    }

    /**
     * The y position of a value on the data axis.
     */
    protected float getVPValPosition(RectF plotRect, double value) {
        double range = dataAxis.getAxisMax() - dataAxis.getAxisMin();
        if (range <= 0) {
            return plotRect.bottom;
        }
        return (float) (plotRect.bottom - (value - dataAxis.getAxisMin()) / range * plotRect.height());
    }

    /**
     * Grid lines, tick marks and labels of the data axis.
     */
    protected void drawDataAxis(Canvas canvas, RectF plotRect) {
        Paint labelPaint = new Paint(dataAxis.getTickLabelPaint());
        labelPaint.setTextAlign(Paint.Align.RIGHT);
        double min = dataAxis.getAxisMin();
        double max = dataAxis.getAxisMax();
        double steps = dataAxis.getAxisSteps() > 0 ? dataAxis.getAxisSteps() : max - min;
        for (double v = min; steps > 0 && v <= max + steps / 1000; v += steps) {
            float y = getVPValPosition(plotRect, v);
            if (plotGrid.isShowHorizontalLines()) {
                canvas.drawLine(plotRect.left, y, plotRect.right, y, plotGrid.getHorizontalLinePaint());
            }
            if (dataAxis.isTickMarksVisible()) {
                canvas.drawLine(plotRect.left - 6, y, plotRect.left, y, dataAxis.getTickMarksPaint());
            }
            canvas.drawText(dataAxis.getFormatterLabel(v), plotRect.left - dataAxis.getTickLabelMargin() - 4,
                    y + labelPaint.getTextSize() / 3, labelPaint);
        }
    }

    /**
     * The two axis lines and the axis titles.
     */
    protected void drawAxesAndTitles(Canvas canvas, RectF chartRect, RectF plotRect) {
        if (dataAxis.isAxisLineVisible()) {
            canvas.drawLine(plotRect.left, plotRect.top, plotRect.left, plotRect.bottom, dataAxis.getAxisPaint());
        }
        if (categoryAxis.isAxisLineVisible()) {
            canvas.drawLine(plotRect.left, plotRect.bottom, plotRect.right, plotRect.bottom, categoryAxis.getAxisPaint());
        }
        axisTitle.render(canvas, chartRect, plotRect);
    }

    /**
     * A category label centred on x below the plot area.
     */
    protected void drawCategoryLabel(Canvas canvas, RectF plotRect, String label, float x) {
        Paint labelPaint = new Paint(categoryAxis.getTickLabelPaint());
        labelPaint.setTextAlign(Paint.Align.CENTER);
        if (categoryAxis.isTickMarksVisible()) {
            canvas.drawLine(x, plotRect.bottom, x, plotRect.bottom + 6, categoryAxis.getTickMarksPaint());
        }
        canvas.drawText(label, x, plotRect.bottom + categoryAxis.getTickLabelMargin() + labelPaint.getTextSize(), labelPaint);
    }
}
