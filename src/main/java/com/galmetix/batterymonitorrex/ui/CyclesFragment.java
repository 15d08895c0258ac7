/*
 * Shows the stored charge/discharge cycle total both as text and as today's point on a cycles
 * chart, which is built in code inside the layout's frame. setCyclesChart reads the total from
 * App.gSharedPreferences and updates both views. It runs once when the view is created, and again
 * whenever it is called through Listener_cycles.
 */
package com.galmetix.batterymonitorrex.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galmetix.batterymonitorrex.R;
import com.galmetix.batterymonitorrex.app.App;
import com.galmetix.batterymonitorrex.chart.SplineChart_cycles;

public class CyclesFragment extends Fragment implements MainUI_BatteryMonitor.Listener_cycles
{
    private static final String LOGTAG = CyclesFragment.class.getSimpleName();

    private SplineChart_cycles mSplineChart_cycles;
    private TextView mTextView_cycles;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_cycles, container, false);

        FrameLayout mFrameLayout_splinechart = (FrameLayout) view.findViewById(R.id
                .frameLayout_fragment_cycles_splinechart);
        // A new chart is made each time the view is created, so its points start over and its day
        // 0 is the date of that first update.
        mSplineChart_cycles = new SplineChart_cycles(getActivity());
        mFrameLayout_splinechart.addView(mSplineChart_cycles);

        mTextView_cycles = (TextView) view.findViewById(R.id.textView_fragment_cycles);

        setCyclesChart();

        return view;
    }

    /** Listener_cycles */

    @Override
    public void setCyclesChart()
    {
        // A missing key gives 0. This method must run after onCreateView, because both views are
        // set there.
        int cycles = App.gSharedPreferences.getInt(App.KEY_CHARGE_DISCHARGE_CYCLES, 0);    // the stored total

        mTextView_cycles.setText(String.valueOf(cycles));
        mSplineChart_cycles.setCycles(cycles);
    }
}
