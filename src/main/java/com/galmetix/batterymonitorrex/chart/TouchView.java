/*
 * A GraphicalView whose subclasses must also return, from bindChart, the XChart objects they draw.
 * It adds no behaviour of its own, and its constructors only pass their arguments on.
 */
package com.galmetix.batterymonitorrex.chart;

import android.content.Context;
import android.util.AttributeSet;

import java.util.List;

import org.xclcharts.renderer.XChart;

public abstract class TouchView extends GraphicalView {
    private static final String LOGTAG = TouchView.class.getSimpleName();

    public TouchView(Context context) {
        super(context);
    }

    public TouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public abstract List<XChart> bindChart();
}
