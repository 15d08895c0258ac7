// Stand-in for XCL-Charts' org.xclcharts.renderer.bar.Bar: bar item label settings.
package org.xclcharts.renderer.bar;

import android.graphics.Color;
import android.graphics.Paint;

public class Bar {
    private boolean mItemLabelVisible = true;
    private Paint mItemLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Bar() {
        mItemLabelPaint.setColor(Color.DKGRAY);
        mItemLabelPaint.setTextSize(18);
        mItemLabelPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setItemLabelVisible(boolean visible) {
        mItemLabelVisible = visible;
    }

    public boolean getItemLabelVisible() {
        return mItemLabelVisible;
    }

    public Paint getItemLabelPaint() {
        return mItemLabelPaint;
    }
}
