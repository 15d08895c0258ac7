package com.galmetix.batterymonitorrex.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageButton;

/**
 * ImageButton that writes its content description on its image, for the buttons whose shipped images are
 * plain placeholder shapes that alone would not say what the button does. Without an image it writes nothing.
 */
public class LabelledImageButton extends ImageButton {
    private final Paint mPaint_label = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LabelledImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint_label.setColor(Color.BLACK);
        mPaint_label.setTextAlign(Paint.Align.CENTER);
        mPaint_label.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                getResources().getDisplayMetrics()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The image is drawn first, so the text lands on top of it.
        super.onDraw(canvas);
        // The label is written only over an image that has a description; a button without either
        // draws as a plain ImageButton.
        if (getDrawable() != null && getContentDescription() != null) {
            // Ascent is negative, so this puts the middle of the text at the middle of the view:
            // height 100, ascent -20, descent 5 gives a baseline of (100 + 20 - 5) / 2 = 57.5.
            float baseline = (getHeight() - mPaint_label.ascent() - mPaint_label.descent()) / 2;
            canvas.drawText(getContentDescription().toString(), getWidth() / 2f, baseline, mPaint_label);
        }
    }
}
