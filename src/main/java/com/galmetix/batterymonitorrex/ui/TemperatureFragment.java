/*
 * Shows the battery temperature on two dials, one in Celsius and one in Fahrenheit, plus a warning
 * text, and receives readings through the Listener_temperature callbacks. onCreateView builds both
 * dials in code, adds them to their frame layouts, and picks a Chinese or English efficiency image
 * from the system locale. The callbacks touch those views, so onCreateView must have run before
 * they are called. Readings outside −20 to 70 °C hide both dials and show a too-high or too-low
 * message; readings within the range are drawn on both dials, the Fahrenheit one after conversion.
 */
package com.galmetix.batterymonitorrex.ui;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmetix.batterymonitorrex.R;
import com.galmetix.batterymonitorrex.chart.DialChart_temperature_C;
import com.galmetix.batterymonitorrex.chart.DialChart_temperature_F;

import java.math.BigDecimal;
import java.util.Locale;
import java.util.Random;

public class TemperatureFragment extends Fragment implements View.OnClickListener, MainUI_BatteryMonitor
        .Listener_temperature
{
    private static final String LOGTAG = TemperatureFragment.class.getSimpleName();

    private DialChart_temperature_C mDialChart_centigrade;
    private DialChart_temperature_F mDialChart_fahrenheit;
    private TextView mTextView_temperature_warning;

    /**
     * The limits are inclusive: 70 and −20 are still drawn on the dials, and only values beyond
     * them switch to the warning text.
     */
    static final int TEMPERATURE_C_MIN = -20;         // 最低温：摄氏度（起始）
    static final int TEMPERATURE_C_MAX = 70;          // 最高温：摄氏度（终点）

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Uses the system-wide configuration, not the app's resources, so the device locale
        // decides the image. Only zh_CN, matched case-insensitively, gets the Chinese picture;
        // other Chinese locales get English.
        Configuration config = Resources.getSystem().getConfiguration();
        Locale locale = config.locale;
        String language = locale.toString();

        View view = inflater.inflate(R.layout.fragment_temperature, container, false);

        FrameLayout mFrameLayout_centigrade = (FrameLayout) view.findViewById(R.id
                .frameLayout_fragment_temperature_dialchart_centigrade);
        // The dials are views created here with the activity context, not inflated from the
        // layout, so they exist only once this method has run.
        mDialChart_centigrade = new DialChart_temperature_C(getActivity());
        mFrameLayout_centigrade.addView(mDialChart_centigrade);

        FrameLayout mFrameLayout_fahrenheit = (FrameLayout) view.findViewById(R.id
                .frameLayout_fragment_temperature_dialchart_fahrenheit);
        mDialChart_fahrenheit = new DialChart_temperature_F(getActivity());
        mFrameLayout_fahrenheit.addView(mDialChart_fahrenheit);

        mTextView_temperature_warning = (TextView) view.findViewById(R.id.textView_fragment_temperature_warning);

        ImageView mImgView_battery_efficiency = (ImageView) view.findViewById(R.id.imageView_fragment_battery_efficiency);
        if (language.equalsIgnoreCase("zh_CN"))
        {
            mImgView_battery_efficiency.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable
                    .battery_efficiency_zh_cn));
        }
        else
        {
            mImgView_battery_efficiency.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.battery_efficiency_en));
        }

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.textView_fragment_temperature_warning:

                int target = 80;
                int seed = -20;
                Random rand = new Random();
                int target_value = rand.nextInt(target) % (101) + seed;
                break;
        }
    }

    /** 实现Listener_temperature接口 */

    @Override
    public void setTemperature(int val)
    {
        // Example: 75 shows the too-high text, −25 the too-low text, and 25 draws both dials.
        if (val > TEMPERATURE_C_MAX)    // 温度过高
        {
            String str = getResources().getString(R.string.warning_temperature_too_high);
            mDialChart_centigrade.setVisibility(View.INVISIBLE);
            mDialChart_fahrenheit.setVisibility(View.INVISIBLE);
            mTextView_temperature_warning.setText(str);
            mTextView_temperature_warning.setVisibility(View.VISIBLE);
        }
        else if (val < TEMPERATURE_C_MIN)   // 温度过低
        {
            String str = getResources().getString(R.string.warning_temperature_too_low);
            mDialChart_centigrade.setVisibility(View.INVISIBLE);
            mDialChart_fahrenheit.setVisibility(View.INVISIBLE);
            mTextView_temperature_warning.setText(str);
            mTextView_temperature_warning.setVisibility(View.VISIBLE);
        }

        else    // 温度正常
        {
            // GONE rather than INVISIBLE, so the warning stops taking up layout space once the
            // reading is back in range.
            mTextView_temperature_warning.setText("");
            mTextView_temperature_warning.setVisibility(View.GONE);

            // 摄氏度转华氏度，四舍五入取整
            int fahrenheit = new BigDecimal((float) (val * 1.8 + 32))
                    .setScale(0, BigDecimal.ROUND_HALF_UP)
                    .intValue();

            // Fahrenheit is val × 1.8 + 32 rounded half up, e.g. 25 gives 77 and −3 gives 26.6,
            // which rounds to 27. Both dials are made visible again because an earlier
            // out-of-range reading may have hidden them.
            mDialChart_centigrade.setVisibility(View.VISIBLE);
            mDialChart_fahrenheit.setVisibility(View.VISIBLE);
            mDialChart_centigrade.setCurrentStatus(val);
            mDialChart_fahrenheit.setCurrentStatus(fahrenheit);
            // invalidate forces a redraw so the new needle position appears.
            mDialChart_centigrade.invalidate();
            mDialChart_fahrenheit.invalidate();
        }
    }

    @Override
    public void setBtStatus(boolean isConnected)
    {
        if (isConnected)    // 这里若是有连接，就显示刻度盘，无须指定温度值
        {
            mDialChart_centigrade.setVisibility(View.VISIBLE);
            mDialChart_fahrenheit.setVisibility(View.VISIBLE);
        }
        else
        {
            // Disconnecting sets both dials to 0, so the Fahrenheit dial shows 0 °F rather than
            // the converted 32. It redraws them and leaves their visibility and any warning text
            // unchanged.
            mDialChart_centigrade.setCurrentStatus(0.0F);
            mDialChart_fahrenheit.setCurrentStatus(0.0F);
            mDialChart_centigrade.invalidate();
            mDialChart_fahrenheit.invalidate();
        }
    }
}
