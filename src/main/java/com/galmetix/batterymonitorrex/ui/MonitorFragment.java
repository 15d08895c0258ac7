/*
 * Hosts a SplineChart_monitor that is created in code and added to the layout's frame. Each
 * voltage received through Listener_monitor goes straight to the chart's addVolt. A new chart,
 * with no readings, is made each time the view is created.
 */
package com.galmetix.batterymonitorrex.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.galmetix.batterymonitorrex.R;
import com.galmetix.batterymonitorrex.chart.SplineChart_monitor;

public class MonitorFragment extends Fragment implements MainUI_BatteryMonitor.Listener_monitor
{
    private static final String LOGTAG = MonitorFragment.class.getSimpleName();

    private SplineChart_monitor mSplineChart_monitor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_monitor, container, false);

        FrameLayout mFrameLayout_splinechart = (FrameLayout) view.findViewById(R.id
                .frameLayout_fragment_monitor_splinechart);
        mSplineChart_monitor = new SplineChart_monitor(getActivity());
        mFrameLayout_splinechart.addView(mSplineChart_monitor);

        return view;
    }

    /** Listener_monitor */

    @Override
    public void addVolt(Float volt)
    {
        // Must come after onCreateView, because the chart field is still null before it. A null
        // volt throws when it is unboxed.
        mSplineChart_monitor.addVolt(volt);
    }
}
