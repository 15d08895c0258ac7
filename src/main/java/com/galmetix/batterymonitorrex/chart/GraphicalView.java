/*
 * Base class for the custom chart views. onDraw first lets View draw as usual and then hands the
 * canvas to render, which each subclass implements to paint its chart. The three constructors only
 * pass their arguments on to View.
 */
package com.galmetix.batterymonitorrex.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public abstract class GraphicalView extends View {
    private static final String LOGTAG = GraphicalView.class.getSimpleName();

    public GraphicalView(Context context) {
        super(context);
    }

    public GraphicalView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GraphicalView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        render(canvas);
    }

    public abstract void render(Canvas canvas);
}
