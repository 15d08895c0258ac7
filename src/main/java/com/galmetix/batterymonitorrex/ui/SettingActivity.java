/*
 * Hosts a two-page settings screen, one page for battery parameters and one for warning
 * thresholds, used either to add a vehicle or to edit the current one. The mode comes from the
 * KEY_REQUEST_CODE intent extra and is kept in the static requestCode. Action-bar tabs and a
 * ViewPager keep each other in step. While alive, the activity is registered with the app's main
 * handler, and its public methods forward scan results and field values into the two fragments.
 * Leaving goes through onBackPressed, which validates both fragments through their listener
 * interfaces, writes to the vehicle database, refreshes the app's vehicle list and finishes with a
 * result code.
 */
package com.galmetix.batterymonitorrex.ui;

import android.Manifest;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.galmetix.batterymonitorrex.R;
import com.galmetix.batterymonitorrex.app.App;
import com.galmetix.batterymonitorrex.entity.VehicleInfo;

import java.util.HashMap;
import java.util.Map;

public class SettingActivity extends FragmentActivity implements ActionBar.TabListener, View.OnClickListener
{
    private static final String LOGTAG = SettingActivity.class.getSimpleName();

    /**
     * Callers pass REQUEST_CODE_ADD_VEHICLE or REQUEST_CODE_SETTING. Any other value, including
     * the default 0 when the extra is absent, keeps the layout's default title and makes back
     * presses do nothing.
     */
    public static final String KEY_REQUEST_CODE = "request_code";   // 请求码

    private static final int TAB_INDEX_0_BATTERY = 0;       // viewPager 索引值
    private static final int TAB_INDEX_1_WARNING = 1;
    private static final int TAB_INDEX_COUNT = 2;

    /**
     * Set to 3 for only 2 pages, so every page stays created and attached. The back-press path
     * relies on both listener fields having been set in onAttachFragment.
     */
    private static final int offScreenPageLimit = TAB_INDEX_COUNT + 1;  // 保证所有页面常驻
    /**
     * Static, so it holds the mode of the most recently created instance. It is read from the
     * intent in init before the title and back-press logic use it.
     */
    public static int requestCode;

    /**
     * Static record that the add path inserts and then matches by name. It must be non-null once
     * an add-mode back press passes validation.
     */
    public static VehicleInfo mVehicleInfo = null;  // 每辆车的具体信息

    // ViewPager相关定义
    private ViewPager mViewPager;    // 滑动翻页控件
    private ViewPagerAdapter mViewPagerAdapter;
    /**
     * Set in onAttachFragment. Validation and scan callbacks go through these references, while
     * the region, date and limit setters call the field instances directly.
     */
    private Listener_battery_setting myListener_battery_setting;
    private Listener_warning_setting myListener_warning_setting;

    /**
     * Created once with the activity. The adapter hands out these same instances for pages 0 and
     * 1.
     */
    private BatterySettingFragment mFragment_battery_setting = new BatterySettingFragment();
    private WarningMsgSettingFragment mFragment_warning_setting = new WarningMsgSettingFragment();

    /**
     * Add-mode codes. The request code arrives through KEY_REQUEST_CODE, and
     * RESULT_CODE_OKAY_ADD_VEHICLE is set only after a successful insert.
     */
    public static final int REQUEST_CODE_ADD_VEHICLE = 10011;   // 添加车辆请求码
    public static final int RESULT_CODE_OKAY_ADD_VEHICLE = 10021;
    public static final int RESULT_CODE_CANCEL_ADD_VEHICLE = 10022;

    /**
     * Edit-mode codes. The dialog in updateVehicleInfo finishes with OKAY_MOD after a successful
     * update, or with CANCEL_MOD when the user answers No.
     */
    public static final int REQUEST_CODE_SETTING = 10012;       // 设置参数请求码
    public static final int RESULT_CODE_OKAY_MOD_VEHICLE = 10023;
    public static final int RESULT_CODE_CANCEL_MOD_VEHICLE = 10024;
    public static final int RESULT_CODE_OKAY_DELETE_VEHICLE = 10025;

    /**
     * 退出时提示是否更新电池参数
     */
    private void updateVehicleInfo()
    {
        // Non-cancelable three-way dialog. Cancel only closes it and stays on the screen, No
        // discards the edits and finishes, and Yes validates and saves.
        AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
        builder.setCancelable(false);
        builder.setTitle((getResources().getString(R.string.dialog_title_info)));
        builder.setMessage(getResources().getString(R.string.dialog_msg_confirm_to_update_settings));

        builder.setNeutralButton(getResources().getString(R.string.dialog_btn_cancel), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });

        builder.setPositiveButton(getResources().getString(R.string.dialog_btn_yes), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                // Battery-page validation gates the save; the warning page's check runs only after
                // it passes. If validation fails, or the update returns false, the dialog is
                // already gone, no result is set, and the screen stays open for corrections.
                if (myListener_battery_setting.chkInput_mod())
                {
                    myListener_warning_setting.chkInput_mod();
                    if (App.gDbOperator.updateVehicleInfo(App.gCurrent_vehicle_info))   // 更新数据库
                    {
                        // The list is reloaded from the database, so the current vehicle is
                        // swapped for its freshly loaded copy with the same id. Otherwise the app
                        // would keep pointing at an object outside the new list. The loop has no
                        // break, so the last matching id wins.
                        App.refresh_gArrayList_vehicle_info();
                        for (VehicleInfo vehicleInfo : App.gArraylist_vehicle_info)
                        {
                            if (App.gCurrent_vehicle_info.getId() == vehicleInfo.getId())
                            {
                                App.gCurrent_vehicle_info = vehicleInfo;
                            }
                        }
                        SettingActivity.this.setResult(RESULT_CODE_OKAY_MOD_VEHICLE);
                        SettingActivity.this.finish();
                    }
                }
            }
        });

        builder.setNegativeButton(getResources().getString(R.string.dialog_btn_no), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                SettingActivity.this.setResult(RESULT_CODE_CANCEL_MOD_VEHICLE);
                SettingActivity.this.finish();
            }
        });
        builder.create().show();
    }

    // 检测GPS是否开启
    void checkGpsEnabled()
    {
        // If the GPS provider is off, the user gets a toast and the system location settings
        // screen. A null LocationManager, or a SecurityException or IllegalArgumentException from
        // the provider check, is silently ignored.
        LocationManager locationManager = (LocationManager) SettingActivity.this.getSystemService(Context.LOCATION_SERVICE);
        try
        {
            if (locationManager != null)
            {
                boolean result = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                if (!result)
                {
                    Toast.makeText(SettingActivity.this, getResources().getString(R.string
                                    .toast_pls_enable_gps),
                            Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);   // 跳转到手机的设置界面
                    // SINGLE_TOP avoids stacking a second copy when that settings screen is
                    // already on top.
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
            }
        }
        catch (SecurityException | IllegalArgumentException e)
        {
        }
    }

    /**
     * 更新FragmentBatterySetting数据（蓝牙列表完成扫描时）
     */
    public void finishScanning()
    {
        // Scan callbacks use the listener reference set in onAttachFragment, not the field
        // instance.
        myListener_battery_setting.finishScanning();
    }

    /**
     * 更新FragmentBatterySetting数据（蓝牙扫描到设备时）
     */
    public void addDevice2List(String device_mac)
    {
        myListener_battery_setting.addDevice2List(device_mac);
    }

    /**
     * 更新FragmentBatterySetting数据（地区）
     */
    public void setRegion_FragmentBatterySetting(String region_map)
    {
        // This and the following setters return nothing and call the field fragment instances
        // directly rather than the listener references.
        mFragment_battery_setting.setRegion(region_map);
    }

    /**
     * 更新FragmentBatterySetting数据（地区索引）
     */
    public void setRegionIndex_FragmentBatterySetting(int region_index)
    {
        mFragment_battery_setting.setRegionIndex(region_index);
    }

    /**
     * 更新FragmentWarningSetting数据（电池剩余天数）
     */
    public void setBatteryLifeRemaining_FragmentWarningSetting(int day_of_remaining)
    {
        mFragment_warning_setting.setBatteryLifeRemaining(day_of_remaining);
    }

    /**
     * 更新FragmentWarningSetting数据（高温设定值）
     */
    public void setHighTempLimit_FragmentWarningSetting(boolean is_centigrade, int high_limit)
    {
        mFragment_warning_setting.setHighTempLimit(is_centigrade, high_limit);
    }

    /**
     * 更新FragmentWarningSetting数据（低温设定值）
     */
    public void setLowTempLimit_FragmentWarningSetting(boolean is_centigrade, int low_limit)
    {
        mFragment_warning_setting.setLowTempLimit(is_centigrade, low_limit);
    }


    /**
     * 更新FragmentBatterySetting数据（安装日期）
     */
    public void setStartDate_FragmentBatterySetting(String start_date)
    {
        mFragment_battery_setting.setStartDate(start_date);
    }

    private void setUpActionBar()
    {
        // Built without an attribute set and installed as the action bar's custom view. Its title
        // and back button are then configured from requestCode.
        AppTitleLayout mAppTitleLayout = new AppTitleLayout(this, null);

        ActionBar actionBar = getActionBar();
        if (actionBar != null)
        {
            // Tab navigation mode is needed for the addTab calls in setUpTabs.
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
            actionBar.setHomeButtonEnabled(false);

            actionBar.setDisplayShowTitleEnabled(false);    // 默认使用自定义的
            actionBar.setDisplayShowHomeEnabled(true);

            // 使用自定义标题栏
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            // setDisplayOptions with a single flag replaces the whole option mask. After that
            // line, only the custom view option remains of the display settings above.
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setCustomView(mAppTitleLayout);
        }

        TextView mTextView_app_title = (TextView) mAppTitleLayout.findViewById(R.id.textView_app_title);
        // Any requestCode other than the two known codes leaves the layout's default title text.
        if (requestCode == REQUEST_CODE_ADD_VEHICLE)
        {
            mTextView_app_title.setText(getResources().getString(R.string.action_add_battery));
        }
        else if (requestCode == REQUEST_CODE_SETTING)
        {
            mTextView_app_title.setText(getResources().getString(R.string.action_settings));
        }

        ImageButton mImgBtn_app_back = (ImageButton) mAppTitleLayout.findViewById(R.id.imgBtn_app_back);
        mImgBtn_app_back.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.app_back));
        // The back button goes to onClick, which calls onBackPressed, so it follows the same
        // save-or-confirm flow as the hardware back key.
        mImgBtn_app_back.setOnClickListener(this);
    }

    private void setUpViewPager()
    {
        // Uses the support fragment manager, whose fragments trigger onAttachFragment and so fill
        // the listener fields.
        mViewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());

        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        mViewPager.setOffscreenPageLimit(offScreenPageLimit);
        mViewPager.setAdapter(mViewPagerAdapter);

        // 页面切换时同步选中对应的Tab
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrollStateChanged(int state)
            {
                switch (state)
                {
                    case ViewPager.SCROLL_STATE_IDLE:
                        break;
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        break;
                    case ViewPager.SCROLL_STATE_SETTLING:
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPageSelected(int position)
            {
                final ActionBar actionBar = SettingActivity.this.getActionBar();
                if (actionBar != null)
                {
                    // Keeps the tab in step with swipes. Selecting the tab in turn calls
                    // onTabSelected, which sets the same page again.
                    actionBar.setSelectedNavigationItem(position);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
            }
        });
    }

    /**
     * 为每个页面添加一个Tab
     */
    private void setUpTabs()
    {
        ActionBar actionBar = getActionBar();
        if (actionBar != null)
        {
            // Adds one tab per adapter page in page order, so a tab's position equals its page
            // index in onTabSelected. setUpViewPager must run first because it creates the
            // adapter.
            for (int i = 0; i < mViewPagerAdapter.getCount(); i++)
            {
                actionBar.addTab(actionBar.newTab().setText(mViewPagerAdapter.getPageTitle(i)).setTabListener(this));
            }
        }
    }

    private void init()
    {
        // Runtime permissions are requested only on Android 6.0 and later; the reply arrives in
        // onRequestPermissionsResult.
        if (App.getSDKVersion() >= Build.VERSION_CODES.M)
        {
            App.checkAndRequestRuntimePermissions(this);
        }

        Intent intent = getIntent();
        // Read before the action bar is built, since the title depends on it.
        requestCode = intent.getIntExtra(KEY_REQUEST_CODE, 0);

        setUpActionBar();
        setUpViewPager();
        setUpTabs();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main);

        App.keepScreenOn(this, true);
        // init must follow setContentView because setUpViewPager looks up R.id.viewPager in the
        // inflated layout.
        init();

        // Registers this activity with the app's main handler; the null in onDestroy undoes it.
        App.gMainHandler.setmSettingAct(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        switch (requestCode)
        {
            case App.REQUEST_RUNTIME_PERMISSIONS:
            {
                // Both permissions start as granted and are overwritten by the actual results, so
                // one missing from this request counts as granted. Example: if only SEND_SMS was
                // requested and denied, location stays granted and the check fails on SMS.
                Map<String, Integer> perms = new HashMap<>();
                perms.put(Manifest.permission.SEND_SMS, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);

                // An empty result array, such as from an interrupted request, leads to no dialog
                // and no toast.
                if (grantResults.length > 0)
                {
                    for (int i = 0; i < permissions.length; i++)
                    {
                        perms.put(permissions[i], grantResults[i]);
                    }
                    // Check for SEND_SMS and ACCESS_FINE_LOCATION
                    if (perms.get(Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                    {
                        // All Permissions Granted
                    }
                    else
                    {
                        // If either permission returns true, the explanation dialog offers a
                        // retry. Otherwise only a toast is shown, because the system will not
                        // prompt again.
                        boolean b_sms = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.SEND_SMS);
                        boolean b_loc = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION);

                        if (b_sms || b_loc)
                        {
                            showDialogOK(getResources().getString(R.string.permission_dialog_content),
                                    new DialogInterface.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which)
                                        {
                                            // Both dialog buttons share this listener, so the
                                            // button id decides what happens: OK requests the
                                            // permissions again and Cancel does nothing.
                                            switch (which)
                                            {
                                                case DialogInterface.BUTTON_POSITIVE:
                                                    App.checkAndRequestRuntimePermissions(SettingActivity.this);
                                                    break;
                                                case DialogInterface.BUTTON_NEGATIVE:
                                                    break;
                                            }
                                        }
                                    });
                        }
                        else
                        {
                            Toast.makeText(SettingActivity.this, getResources().getString(R.string.permission_dialog_toast), Toast.LENGTH_LONG).show();
                            // shouldShowRequestPermissionRationale will return false while
                            // 1. The first time the app(your activity) is running.
                            // 2. The user turned the permissions off by checking the never ask again check box.
                        }
                    }
                }
            }
            break;
        }
    }

    private void showDialogOK(String message, DialogInterface.OnClickListener okListener)
    {
        // The same listener is attached to both buttons, so it must switch on its which argument.
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(getResources().getString(R.string.dialog_btn_ok), okListener)
                .setNegativeButton(getResources().getString(R.string.dialog_btn_cancel), okListener)
                .create()
                .show();
    }

    @Override
    public void onAttachFragment(Fragment fragment)
    {
        super.onAttachFragment(fragment);
        // Runs for each support fragment as it attaches. The casts require each fragment class to
        // implement the matching listener interface.
        if (fragment instanceof BatterySettingFragment)
        {
            myListener_battery_setting = (Listener_battery_setting) fragment;
        }
        if (fragment instanceof WarningMsgSettingFragment)
        {
            myListener_warning_setting = (Listener_warning_setting) fragment;
        }
    }

    @Override
    public void onBackPressed()
    {
        // super is never called, so back only leaves through a successful save here or through the
        // edit-mode dialog.
        if (requestCode == REQUEST_CODE_ADD_VEHICLE)    // 添加车辆
        {
            // Add mode saves without asking. Battery validation must pass, then the warning page
            // is checked and the shared mVehicleInfo inserted; a failed validation or insert keeps
            // the user on the screen.
            if (myListener_battery_setting.chkInput())
            {
                myListener_warning_setting.chkInput();

                if (App.gDbOperator.insertVehicleInfo2Db(mVehicleInfo))
                {
                    App.refresh_gArrayList_vehicle_info();
                    // The newly inserted record is found in the reloaded list by name, compared
                    // case-insensitively. The first match becomes the current vehicle.
                    for (VehicleInfo vehicleInfo : App.gArraylist_vehicle_info)
                    {
                        if (mVehicleInfo.getVehicle_name().equalsIgnoreCase(vehicleInfo.getVehicle_name()))
                        {
                            App.gCurrent_vehicle_info = vehicleInfo;
                            break;
                        }
                    }

                    SettingActivity.this.setResult(RESULT_CODE_OKAY_ADD_VEHICLE);
                    this.finish();
                }
            }
        }

        else if (requestCode == REQUEST_CODE_SETTING)   // 更改参数信息
        {
            updateVehicleInfo();
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        App.gMainHandler.setmSettingAct(null);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.imgBtn_app_back:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft)
    {
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft)
    {
        // Tab positions equal page indices because setUpTabs adds one tab per page in order.
        mViewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft)
    {
    }

    /** 内部接口，用于更新设置参数 */

    /**
     * 更新电池设置参数：回调接口
     */
    interface Listener_battery_setting
    {
        /**
         * Implemented by the battery page. chkInput is the add-mode check and chkInput_mod the
         * edit-mode check, and each returns false to keep the user on the screen. The scan methods
         * receive Bluetooth results forwarded by the activity.
         */
        void writeSetting();

        boolean chkInput();

        boolean chkInput_mod();

        void addDevice2List(String device_mac);

        void finishScanning();
    }

    /**
     * 更新预警设置参数：回调接口
     */
    interface Listener_warning_setting
    {
        /**
         * Implemented by the warning page. The activity calls its check only after the battery
         * page's check has passed.
         */
        void writeSetting();

        boolean chkInput();

        boolean chkInput_mod();
    }

    /**
     * ViewPager适配器类
     */
    private class ViewPagerAdapter extends FragmentPagerAdapter
    {
        ViewPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public int getCount()
        {
            return TAB_INDEX_COUNT;
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            // Positions other than 0 and 1 produce a null title.
            String tab_label = null;
            switch (position)
            {
                case TAB_INDEX_0_BATTERY:
                    tab_label = getString(R.string.tab_battery_setting);
                    break;

                case TAB_INDEX_1_WARNING:
                    tab_label = getString(R.string.tab_warning_msg_setting);
                    break;

                default:
                    break;
            }
            return tab_label;
        }

        @Override
        public Fragment getItem(int position)
        {
            // Returns the activity's pre-created fragments rather than new ones, so the setters
            // and the pager work on the same objects. Positions other than 0 and 1 throw.
            Fragment fragment;
            switch (position)
            {
                case TAB_INDEX_0_BATTERY:
                    fragment = mFragment_battery_setting;
                    break;

                case TAB_INDEX_1_WARNING:
                    fragment = mFragment_warning_setting;
                    break;

                default:
                    throw new IllegalStateException("No fragment at position " + position);
            }
            return fragment;
        }
    }
}
