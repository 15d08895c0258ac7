// Stand-in for XCL-Charts' org.xclcharts.renderer.plot.Pointer: the dial's pointer.
package org.xclcharts.renderer.plot;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import org.xclcharts.renderer.XEnum;

public class Pointer {
    private float mPercentage = 0.0f;
    private float mLength = 1.0f;
    private float mBaseRadius = 10;
    private XEnum.PointerStyle mPointerStyle = XEnum.PointerStyle.LINE;
    private Paint mPointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mBaseCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Pointer() {
        mPointerPaint.setColor(Color.BLACK);
        mPointerPaint.setStrokeWidth(3);
        mBaseCirclePaint.setColor(Color.BLACK);
    }

    /**
     * @param percentage 0..1 of the dial's sweep
     */
    public void setPercentage(float percentage) {
        mPercentage = percentage;
    }

    public float getPercentage() {
        return mPercentage;
    }

    public void setLength(float length) {
        mLength = length;
    }

    public void setPointerStyle(XEnum.PointerStyle style) {
        mPointerStyle = style;
    }

    public Paint getPointerPaint() {
        return mPointerPaint;
    }

    public Paint getBaseCirclePaint() {
        return mBaseCirclePaint;
    }

    public void setBaseRadius(float radius) {
        mBaseRadius = radius;
    }

    public void render(Canvas canvas, float cx, float cy, float radius, float startAngle, float totalAngle) {
        float percentage = Math.max(0f, Math.min(1f, mPercentage));
        double angle = Math.toRadians(startAngle + totalAngle * percentage);
        float tipX = cx + (float) (Math.cos(angle) * radius * mLength);
        float tipY = cy + (float) (Math.sin(angle) * radius * mLength);
        if (mPointerStyle == XEnum.PointerStyle.TRIANGLE) {
            float dx = (float) (-Math.sin(angle) * mBaseRadius);
            float dy = (float) (Math.cos(angle) * mBaseRadius);
            Path path = new Path();
            path.moveTo(tipX, tipY);
            path.lineTo(cx + dx, cy + dy);
            path.lineTo(cx - dx, cy - dy);
            path.close();
            canvas.drawPath(path, mPointerPaint);
        } else {
            canvas.drawLine(cx, cy, tipX, tipY, mPointerPaint);
        }
        canvas.drawCircle(cx, cy, mBaseRadius, mBaseCirclePaint);
    }
}
