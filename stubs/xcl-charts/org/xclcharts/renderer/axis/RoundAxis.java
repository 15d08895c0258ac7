// Stand-in for XCL-Charts' org.xclcharts.renderer.axis.RoundAxis: a dial's ring of coloured segments
// or its ring of tick labels.
package org.xclcharts.renderer.axis;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

public class RoundAxis extends Axis {
    private static final float TICK_LENGTH = 12;
    private float mOuterRadius = 1.0f;
    private float mInnerRadius = 0.9f;
    private List<Float> mPercentage = new ArrayList<>();
    private List<Integer> mColors = new ArrayList<>();
    private List<String> mLabels = new ArrayList<>();
    private int mDetailModeSteps = 1;
    private Paint mFillAxisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RoundAxis() {
        mFillAxisPaint.setColor(Color.TRANSPARENT);
        getTickLabelPaint().setTextAlign(Paint.Align.CENTER);
    }

    /**
     * A ring between two radii (parts of the dial's radius), split into coloured segments.
     */
    public void setStrokeRingAxis(float outerRadius, float innerRadius, List<Float> percentage, List<Integer> colors) {
        mOuterRadius = Math.max(outerRadius, innerRadius);
        mInnerRadius = Math.min(outerRadius, innerRadius);
        mPercentage = percentage;
        mColors = colors;
    }

    /**
     * Tick marks and labels spread evenly along a circle at the given radius (part of the dial's radius).
     */
    public void setOuterTicksAxis(float radius, List<String> labels) {
        mOuterRadius = radius;
        mInnerRadius = radius;
        mLabels = labels;
    }

    public Paint getFillAxisPaint() {
        return mFillAxisPaint;
    }

    public void setDetailModeSteps(int steps) {
        mDetailModeSteps = steps;
    }

    public void render(Canvas canvas, float cx, float cy, float radius, float startAngle, float totalAngle) {
        canvas.drawCircle(cx, cy, radius * mInnerRadius, mFillAxisPaint);
        float angle = startAngle;
        for (int i = 0; i < mPercentage.size(); i++) {
            float mid = radius * (mOuterRadius + mInnerRadius) / 2;
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(Math.max(2, radius * (mOuterRadius - mInnerRadius)));
            paint.setColor(i < mColors.size() ? mColors.get(i) : Color.GRAY);
            float sweep = totalAngle * mPercentage.get(i);
            canvas.drawArc(new RectF(cx - mid, cy - mid, cx + mid, cy + mid), angle, sweep, false, paint);
            angle += sweep;
        }
        if (mLabels.isEmpty()) {
            return;
        }
        float r = radius * mOuterRadius;
        if (isAxisLineVisible()) {
            Paint paint = new Paint(getAxisPaint());
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawArc(new RectF(cx - r, cy - r, cx + r, cy + r), startAngle, totalAngle, false, paint);
        }
        int count = mLabels.size();
        int steps = Math.max(1, mDetailModeSteps);
        for (int i = 0; i < count; i++) {
            float labelAngle = count > 1 ? startAngle + totalAngle * i / (count - 1) : startAngle;
            if (isTickMarksVisible()) {
                drawTick(canvas, cx, cy, r, labelAngle, TICK_LENGTH);
                for (int j = 1; i < count - 1 && j < steps; j++) {
                    drawTick(canvas, cx, cy, r, labelAngle + totalAngle / (count - 1) * j / steps, TICK_LENGTH / 2);
                }
            }
            double rad = Math.toRadians(labelAngle);
            float lr = r - TICK_LENGTH - getTickLabelPaint().getTextSize();
            float x = cx + (float) (Math.cos(rad) * lr);
            float y = cy + (float) (Math.sin(rad) * lr) + getTickLabelPaint().getTextSize() / 3;
            canvas.drawText(mLabels.get(i), x, y, getTickLabelPaint());
        }
    }

    private void drawTick(Canvas canvas, float cx, float cy, float r, float angle, float length) {
        double rad = Math.toRadians(angle);
        float cos = (float) Math.cos(rad);
        float sin = (float) Math.sin(rad);
        canvas.drawLine(cx + cos * r, cy + sin * r, cx + cos * (r - length), cy + sin * (r - length), getTickMarksPaint());
    }
}
