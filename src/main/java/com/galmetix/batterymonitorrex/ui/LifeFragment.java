/*
 * Shows a continent map and how much of the current battery's rated life is left. The main screen
 * calls setRegion through Listener_life. It stores the index, and once the views exist it sets the
 * map and works out the days left from App.gCurrent_vehicle_info's start date and rated years. The
 * result fills a text and a 0..100 progress bar. A region set before onCreateView is replayed when
 * the view is made. When the days left reach the battery's warning limit, a battery-life warning
 * is sent through App.
 */
package com.galmetix.batterymonitorrex.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galmetix.batterymonitorrex.R;
import com.galmetix.batterymonitorrex.app.App;
import com.galmetix.batterymonitorrex.entity.VehicleInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class LifeFragment extends Fragment implements MainUI_BatteryMonitor.Listener_life
{
    private static final String LOGTAG = LifeFragment.class.getSimpleName();

    /**
     * Milliseconds in 24 hours, used to turn millisecond spans into day counts.
     */
    private static final long MILLIS_OF_DAY = 24L * 60 * 60 * 1000;

    private boolean isRegionSet = false;    // setRegion() may come before the view exists
    private int mRegion_index;

    private ImageView mImageView_map;
    private TextView mTextView_remaining;
    private ProgressBar mProgressBar_remaining;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_life, container, false);

        mImageView_map = (ImageView) view.findViewById(R.id.touchImageView_fragment_life_map);
        mTextView_remaining = (TextView) view.findViewById(R.id.textView_fragment_life_remaining);
        mProgressBar_remaining = (ProgressBar) view.findViewById(R.id.progressBar_fragment_life_remaining);
        // The bar shows the percentage of the rated life still remaining, so 100 is a brand-new
        // battery.
        mProgressBar_remaining.setMax(100);

        // The views are assigned just above, so setRegion now passes its null check and draws the
        // stored map and life.
        if (isRegionSet)
        {
            setRegion(mRegion_index);
        }

        return view;
    }

    /** show the map of a continent */
    private void setMap(int region_index)
    {
        switch (region_index)
        {
            case DialogPicker.INDEX_MAP_ASIA:
                mImageView_map.setImageResource(R.drawable.map_asia_new);
                break;
            case DialogPicker.INDEX_MAP_AUSTRALIA:
                mImageView_map.setImageResource(R.drawable.map_australia_new);
                break;
            case DialogPicker.INDEX_MAP_EUROPE:
                mImageView_map.setImageResource(R.drawable.map_europe_new);
                break;
            case DialogPicker.INDEX_MAP_NORTH_AMERICA:
                mImageView_map.setImageResource(R.drawable.map_north_america_new);
                break;
            case DialogPicker.INDEX_MAP_SOUTH_AMERICA:
                mImageView_map.setImageResource(R.drawable.map_south_america_new);
                break;
            default:    // Africa, also the default map (as in DialogPicker)
                mImageView_map.setImageResource(R.drawable.map_africa_new);
                break;
        }
    }

    /** show the rated life and the days remaining of a battery */
    private void setBatteryLife(VehicleInfo vehicleInfo)
    {
        // With no current battery there is no date and -1 years, which takes the clearing branch
        // below.
        String start_date_str = vehicleInfo == null ? null : vehicleInfo.getBattery_start_date();
        int life_in_years = vehicleInfo == null ? -1 : vehicleInfo.getBattery_life_in_years();

        Date start_date = null;
        if (start_date_str != null && start_date_str.length() > 0)
        {
            try
            {
                // The single M and d accept both "2024-03-01" and "2024-3-1". Locale.US keeps the
                // digit parsing the same whatever the device locale. An unparseable string counts
                // as no date.
                start_date = new SimpleDateFormat("yyyy-M-d", Locale.US).parse(start_date_str);
            }
            catch (ParseException e)
            {
                start_date = null;
            }
        }

        if (start_date == null || life_in_years <= 0)    // no start date or no rated life
        {
            // Clearing rather than leaving the fields keeps a previous battery's figures from
            // staying on screen.
            mTextView_remaining.setText("");
            mProgressBar_remaining.setProgress(0);
            return;
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(start_date);
        // Adding calendar years counts leap days. For example, 2024-03-01 plus 4 years ends on
        // 2028-03-01, 1461 days later.
        calendar.add(Calendar.YEAR, life_in_years);
        long end_millis = calendar.getTimeInMillis();

        calendar = Calendar.getInstance();    // today, 00:00
        // Counting from midnight keeps the figure the same all day.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long today_millis = calendar.getTimeInMillis();

        // Rounding, not truncating, absorbs an hour gained or lost to daylight saving between the
        // dates. For example, with 1461 days in total and 731 left on 2026-03-01, the bar gets
        // 731*100/1461 = 50.
        long total_days = Math.round((double) (end_millis - start_date.getTime()) / MILLIS_OF_DAY);
        long days_remaining = Math.round((double) (end_millis - today_millis) / MILLIS_OF_DAY);
        // Past the end date the text shows 0 and the bar is empty, rather than a negative count.
        if (days_remaining < 0)
        {
            days_remaining = 0;
        }

        String str = getResources().getString(R.string.fragment_life_rated_battery_life)
                + " " + life_in_years + " " + getResources().getString(R.string.fragment_life_years)
                + "\n" + days_remaining + " " + getResources().getString(R.string.fragment_life_days_ramaining);
        mTextView_remaining.setText(str);
        // total_days is positive because life_in_years > 0. Math.min caps the bar at 100 when
        // today is before the start date and more days remain than the total.
        mProgressBar_remaining.setProgress((int) Math.min(100, days_remaining * 100 / total_days));

        // The battery's life-remaining limit in days from its warning settings. INVALID_VALUE
        // marks it as unset, and then nothing is sent.
        int warning_days = vehicleInfo.getBattery_life_remaining();
        if (vehicleInfo.getWarning_enable() == 1
                && warning_days != WarningMsgSettingFragment.INVALID_VALUE
                && days_remaining <= warning_days)
        {
            // Requested on every refresh while the days left are at or below the limit.
            App.sendWarningNew(App.TYPE_WARNING_BATTERY_LIFE_REMAINING);
        }
    }

    /** Listener_life */

    @Override
    public void setRegion(int region_index)
    {
        // The index is stored before the null check so that onCreateView can replay it.
        isRegionSet = true;
        mRegion_index = region_index;
        if (mImageView_map == null)    // a battery may become current before the tab's view is created
        {
            return;
        }

        setMap(region_index);
        // The life figures come from the global current battery, not a parameter, so they are
        // right only if App.gCurrent_vehicle_info is updated before this call.
        setBatteryLife(App.gCurrent_vehicle_info);
    }
}
