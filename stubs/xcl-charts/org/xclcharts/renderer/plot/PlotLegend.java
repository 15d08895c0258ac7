// Stand-in for XCL-Charts' org.xclcharts.renderer.plot.PlotLegend: keeps its settings (no legend is drawn).
package org.xclcharts.renderer.plot;

import android.graphics.Paint;

public class PlotLegend {
    private boolean mVisible = true;
    private Paint mLegendLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public void hideLegend() {
        mVisible = false;
    }

    public Paint getLegendLabelPaint() {
        return mLegendLabelPaint;
    }
}
