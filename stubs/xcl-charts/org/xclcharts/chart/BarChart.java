// Stand-in for XCL-Charts' org.xclcharts.chart.BarChart: vertical bars, one slot per category.
package org.xclcharts.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import org.xclcharts.common.IFormatterDoubleCallBack;
import org.xclcharts.renderer.AxesChart;
import org.xclcharts.renderer.bar.Bar;

import java.util.ArrayList;
import java.util.List;

public class BarChart extends AxesChart {
    private List<BarData> mDataSet = new ArrayList<>();
    private List<CustomLineData> mCustomLines = new ArrayList<>();
    private Bar mBar = new Bar();
    private IFormatterDoubleCallBack mItemLabelFormatter;

    public void setDataSource(List<BarData> dataSeries) {
        mDataSet = dataSeries;
    }

    public void setCategories(List<String> categories) {
        categoryAxis.setDataBuilding(categories);
    }

    public void setCustomLines(List<CustomLineData> customLineDataset) {
        mCustomLines = customLineDataset;
    }

    public Bar getBar() {
        return mBar;
    }

    public void setItemLabelFormatter(IFormatterDoubleCallBack callBack) {
        mItemLabelFormatter = callBack;
    }

    private String getFormatterItemLabel(double value) {
        if (mItemLabelFormatter == null) {
            return Double.toString(value);
        }
        return mItemLabelFormatter.doubleFormatter(value);
    }

    @Override
    protected void drawPlot(Canvas canvas, RectF chartRect, RectF plotRect) {
        drawDataAxis(canvas, plotRect);
        List<String> categories = categoryAxis.getDataSet();
        int count = categories.size();
        for (BarData data : mDataSet) {
            count = Math.max(count, data.getDataSet().size());
        }
        if (count > 0 && !mDataSet.isEmpty()) {
            float slot = plotRect.width() / count;
            float barWidth = slot * 0.6f / mDataSet.size();
            Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            for (int s = 0; s < mDataSet.size(); s++) {
                List<Double> values = mDataSet.get(s).getDataSet();
                for (int i = 0; i < values.size(); i++) {
                    float left = plotRect.left + slot * i + slot * 0.2f + barWidth * s;
                    float top = getVPValPosition(plotRect, values.get(i));
                    barPaint.setColor(mDataSet.get(s).getColor(i));
                    canvas.drawRect(left, top, left + barWidth, plotRect.bottom, barPaint);
                    if (mBar.getItemLabelVisible()) {
                        canvas.drawText(getFormatterItemLabel(values.get(i)), left + barWidth / 2, top - 4,
                                mBar.getItemLabelPaint());
                    }
                }
            }
            for (int i = 0; i < categories.size(); i++) {
                drawCategoryLabel(canvas, plotRect, categories.get(i), plotRect.left + slot * i + slot / 2);
            }
        }
        for (CustomLineData line : mCustomLines) {
            Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            linePaint.setColor(line.getColor());
            linePaint.setStrokeWidth(line.getLineStroke());
            float y = getVPValPosition(plotRect, line.getValue());
            canvas.drawLine(plotRect.left, y, plotRect.right, y, linePaint);
            if (line.getLabel() != null) {
                canvas.drawText(line.getLabel(), plotRect.left + 4, y - 4, linePaint);
            }
        }
        drawAxesAndTitles(canvas, chartRect, plotRect);
    }
}
