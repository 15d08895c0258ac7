/*
 * Main screen of the battery-monitor app. It shows five fragment pages in a ViewPager that stays
 * in step with ActionBar tabs, and it binds BleService. A vehicle picked from a popup is saved and
 * then triggers a Bluetooth scan-and-connect. Its public methods pass measurements to the page
 * fragments through listener interfaces, which are wired up as each fragment attaches. App-wide
 * state lives in App's static fields: the vehicle list, the current vehicle, the service and the
 * connection flag. Call order matters: onCreate binds the service, registers with App.gMainHandler
 * and builds the views, and the chosen vehicle is connected only once the service reports in.
 */
package com.galmetix.batterymonitorrex.ui;

import android.Manifest;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.galmetix.batterymonitorrex.R;
import com.galmetix.batterymonitorrex.app.App;
import com.galmetix.batterymonitorrex.ble.BleService;
import com.galmetix.batterymonitorrex.entity.VehicleInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Serves as the listener for ActionBar tabs, for clicks on the title-bar widgets and for the main
 * popup menu; the vehicle popup uses VehicleName_onMenuItemClickListener instead.
 */
public class MainUI_BatteryMonitor extends FragmentActivity implements ActionBar.TabListener, View.OnClickListener, PopupMenu.OnMenuItemClickListener {
    private static final String LOGTAG = MainUI_BatteryMonitor.class.getSimpleName();
    /**
     * Group for the items refreshPopupMenu_vehicles adds; showPopupMenu_vehicles uses GROUP_ID +
     * 20. Neither group is read back, because each item's id, not its group, carries the vehicle's
     * position in App.gArraylist_vehicle_info.
     */
    private static final int GROUP_ID = 10010;
    private static final int INDEX_MENU_ITEM_Add_VEHICLE = 0;
    private static final int INDEX_MENU_ITEM_SETTING = 1;
    /**
     * These are positions in the inflated R.menu.main. createPopupMenu_main hides positions 2 and
     * 3 by index, so the menu resource must keep this order.
     */
    private static final int INDEX_MENU_ITEM_CREATE_BARCODE = 2;
    private static final int INDEX_MENU_ITEM_SCAN_GESTURE = 3;
    private static final int INDEX_MENU_ITEM_ABOUT = 4;

    /**
     * Pager positions. ViewPagerAdapter switches on them and setUpTabs adds one tab per position,
     * so a tab's index and its page's index are the same number.
     */
    private static final int TAB_INDEX_0_VOLTAGE = 0;
    private static final int TAB_INDEX_1_TEMPERATURE = 1;
    private static final int TAB_INDEX_2_LIFE = 2;
    private static final int TAB_INDEX_3_CYCLES = 3;
    private static final int TAB_INDEX_4_MONITOR = 4;
    private static final int TAB_INDEX_COUNT = 5;

    /**
     * There are five pages and the limit applies on each side of the current page, so all five
     * fragments stay attached from any position and none is detached on a tab change.
     */
    private static final int offScreenPageLimit = 4;//将当前Activity内存中的Fragment数量控制在指定的数量内
    /**
     * Set by the first back press and cleared 2000 ms later by onBackPressed.
     */
    private boolean doubleBackToExitPressedOnce = false;

    private ViewPager mViewPager;
    private ViewPagerAdapter mViewPagerAdapter;

    private ImageButton mImgBtn_vehicle_names_arrow;
    private ImageButton mImgBtn_user_settings;
    private static AlphaAnimation mAlphaAnimation_flashBtIcon = null;
    private TextView mTextView_app_title;
    private PopupMenu mPopupMenu_vehicles;
    private PopupMenu mPopupMenu_main;
    private VehicleName_onMenuItemClickListener mVehicleName_listener;
    private AppTitleLayout mAppTitleLayout;

    /**
     * Built with the activity and handed out unchanged by ViewPagerAdapter.getItem, so each page
     * is one fixed instance.
     */
    private VoltageFragment mFragment_voltage = new VoltageFragment();
    private TemperatureFragment mFragment_temperature = new TemperatureFragment();
    private LifeFragment mFragment_life = new LifeFragment();
    private CyclesFragment mFragment_cycles = new CyclesFragment();
    private MonitorFragment mFragment_monitor = new MonitorFragment();

    /**
     * Set by onAttachFragment when the matching fragment attaches and null before that. The
     * forwarding methods below, except setBtStatus, dereference them without a check.
     */
    private Listener_voltage mListener_voltage;
    private Listener_temperature mListener_temperature;
    private Listener_life mListener_life;
    private Listener_cycles mListener_cycles;
    private Listener_monitor mListener_monitor;
    /**
     * Position of the current vehicle in App.gArraylist_vehicle_info and in the vehicle popup; -1
     * means none chosen. onServiceConnected and onActivityResult pick the menu item at this
     * position to replay a selection.
     */
    private int current_vehicle_index = -1;

    private void doScanAndConnect() {
        if (App.gCurrent_vehicle_info != null && !App.gIsDeviceConnected && !BleService.isBleScanning()) {
            App.gMainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    connectBatteryMonitor();
                }
            }, 8);
        }
    }

    /**
     * Checks only the GPS provider. When it is off, the user gets a toast and the system
     * location-settings screen opens. A SecurityException or IllegalArgumentException from the
     * location manager is swallowed, so the activity carries on. init and connectBatteryMonitor
     * call this only on Android M and above.
     */
    private void checkGpsEnabled() {
        // 配置字符串的参数 LocationManager.GPS_PROVIDER等
        LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        try {
            if (locationManager != null) {
                boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                if (!gps) {
                    Toast.makeText(this, getResources().getString(R.string.toast_pls_enable_gps), Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
            }
        } catch (SecurityException e) {
        } catch (IllegalArgumentException e) {
        }
    }

    /**
     * Receives callbacks from the BLE Service
     */
    private class DCServiceCb implements BleService.BleServiceCallback {
        @Override
        public void notifyConnectedGATT() {
        }

        @Override
        public void notifyDisconnectedGATT() {
        }

        @Override
        public void displayGATTServices() {
        }

        @Override
        public void setBtIcon(boolean enable) {
        }

        @Override
        public void setConnectionStatue(final boolean enable) {
            // The service's calling thread is not assumed, so both updates are posted to the UI
            // thread before they reach the fragment listeners.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setConnectionStatus(enable);
                    setBtStatus(enable);
                }
            });
        }

        @Override
        public void displayRssi(int rssi) {
        }

        @Override
        public void displayData(String message) {
        }

        @Override
        public void flashBtIcon(boolean enable) {
        }
    }

    /**
     * Single callback instance, given to the service in onServiceConnected.
     */
    private DCServiceCb mDCServiceCb = new DCServiceCb();
    /**
     * Binding is asynchronous. onCreate calls bindService, and this connection later stores the
     * service in App.gBleService, registers mDCServiceCb and initialises Bluetooth, all before any
     * scan is attempted.
     */
    private ServiceConnection mConnection_ble = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            App.gBleService = ((BleService.LocalBinder) iBinder).getService();
            App.gBleService.setBleServiceCallback(mDCServiceCb);
            App.gBleService.initializeBT();
            // Three outcomes: no BLE support gives a toast only; Bluetooth off asks the user to
            // enable it; Bluetooth on replays the current vehicle if one is chosen.
            if (App.gBleService.isBleSupported()) {
                if (App.gBleService.isBtEnabled()) {
                    if (current_vehicle_index > -1) {
                        // init may already have chosen a vehicle before binding finished.
                        // Replaying its menu click runs the same select, save and connect path a
                        // user tap would.
                        mVehicleName_listener.onMenuItemClick(mPopupMenu_vehicles.getMenu().getItem(current_vehicle_index));
                    }
                } else {
                    // The user's answer arrives in onActivityResult under
                    // BleService.REQUEST_CODE_ENABLE_BLUETOOTH, where a refusal closes the
                    // activity.
                    App.gBleService.enableBt(MainUI_BatteryMonitor.this);
                }
            } else {
                Toast.makeText(App.getApplication(), App.getApplication().getResources().getString(R.string.toast_not_support_ble), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Cleared so code reading App.gBleService can see that the service is gone.
            App.gBleService = null;
        }
    };

    /**
     * Forwards scan progress to the voltage fragment, which must already be attached.
     */
    public void finishScanning() {
        mListener_voltage.finishScanning();
    }

    public void addDevice2List(String deviceAddr) {
        mListener_voltage.addDevice2List(deviceAddr);
    }

    /**
     * Needs mAppTitleLayout, so setUpActionBar must run first. The title text is both the popup's
     * anchor and a click target; onClick sends taps on it to showPopupMenu_vehicles.
     */
    private void createPopupMenu_vehicles() {
        mTextView_app_title = (TextView) mAppTitleLayout.findViewById(R.id.textView_app_title);
        mTextView_app_title.setOnClickListener(this);
        mTextView_app_title.setClickable(true);
        mTextView_app_title.setText(R.string.app_name);
        mPopupMenu_vehicles = new PopupMenu(this, mTextView_app_title);
        mVehicleName_listener = new VehicleName_onMenuItemClickListener();
        mPopupMenu_vehicles.setOnMenuItemClickListener(mVehicleName_listener);
    }

    /**
     * Rebuilds the menu and shows the current vehicle's name as the title. Items get ids 0, 1, 2…
     * matching list positions. The loop stops at the first name equal, ignoring case, to the
     * current vehicle's name, disables that item and stores its position. Example: with A, B, C
     * and B current, B is found at position 1, so current_vehicle_index becomes 1.
     * App.gCurrent_vehicle_info must be set whenever the list is non-empty.
     */
    private void refreshPopupMenu_vehicles() {
        mPopupMenu_vehicles.getMenu().clear();
        if (App.gArraylist_vehicle_info.size() != 0) {
            mTextView_app_title.setText(App.gCurrent_vehicle_info.getVehicle_name());
            int i = 0;
            String vehicle_name;
            for (VehicleInfo vehicleInfo : App.gArraylist_vehicle_info) {
                vehicle_name = vehicleInfo.getVehicle_name();
                mPopupMenu_vehicles.getMenu().add(GROUP_ID, i, Menu.NONE, vehicle_name);
                if (vehicle_name.equalsIgnoreCase(App.gCurrent_vehicle_info.getVehicle_name())) {
                    mPopupMenu_vehicles.getMenu().getItem(i).setEnabled(false);
                    current_vehicle_index = i;
                    break;
                }
                i++;
            }
        } else {
            // With no vehicles, current_vehicle_index is left unchanged.
            mTextView_app_title.setText("Battery Monitor");
        }
    }

    /**
     * With no vehicles, only an info dialog appears. Otherwise the menu is rebuilt from the whole
     * list each time it opens, and the current vehicle's item is disabled so it can't be picked
     * again.
     */
    private void showPopupMenu_vehicles() {
        if (App.gArraylist_vehicle_info.size() == 0) {//if there is no vehicle name in arraylist, just ask user to add vehicle name.
            if (App.gArraylist_vehicle_info.size() == 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCancelable(false);
                builder.setTitle(getResources().getString(R.string.dialog_title_info));
                builder.setMessage(getResources().getString(R.string.dialog_msg_add_battery));
                builder.setPositiveButton(getResources().getString(R.string.dialog_btn_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        } else {
            mPopupMenu_vehicles.getMenu().clear();
            int i = 0;
            String vehicle_name;
            for (VehicleInfo vehicleInfo : App.gArraylist_vehicle_info) {
                vehicle_name = vehicleInfo.getVehicle_name();
                // Item id i is the index VehicleName_onMenuItemClickListener uses in
                // App.gArraylist_vehicle_info, so menu order must match list order.
                mPopupMenu_vehicles.getMenu().add(GROUP_ID + 20, i, Menu.NONE, vehicle_name);
                if (vehicle_name.equalsIgnoreCase(App.gCurrent_vehicle_info.getVehicle_name())) {
                    mPopupMenu_vehicles.getMenu().getItem(i).setEnabled(false);
                }
                i++;
            }
            mPopupMenu_vehicles.show();
        }
    }

    /**
     * Anchored to the settings button, so setUpActionBar must run first. The same button is
     * registered for a context menu, so a long press shows onCreateContextMenu's menu.
     */
    private void createPopupMenu_main() {
        mPopupMenu_main = new PopupMenu(this, mImgBtn_user_settings);
        mPopupMenu_main.getMenuInflater().inflate(R.menu.main, mPopupMenu_main.getMenu());
        mPopupMenu_main.setOnMenuItemClickListener(this);
        mPopupMenu_main.getMenu().getItem(INDEX_MENU_ITEM_CREATE_BARCODE).setVisible(false);
        mPopupMenu_main.getMenu().getItem(INDEX_MENU_ITEM_SCAN_GESTURE).setVisible(false);
        registerForContextMenu(mImgBtn_user_settings);
        try {
            // force the popup menu to show icons via the hidden helper
            Field[] fields = mPopupMenu_main.getClass().getDeclaredFields();
            // The field is matched by name; if none matches, the loop ends with no effect. A
            // missing method or an access failure lands in the catch, and the menu still works
            // without icons.
            for (Field field : fields) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(mPopupMenu_main);
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
                    Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the voltage and temperature fragments show Bluetooth state. The null checks let service
     * callbacks arrive before those fragments attach.
     */
    private void setBtStatus(boolean enable) {
        if (mListener_voltage != null) {
            mListener_voltage.setBtStatus(enable);
        }
        if (mListener_temperature != null) {
            mListener_temperature.setBtStatus(enable);
        }
    }

    /**
     * Like the other public forwarding methods here, this assumes the target fragment has
     * attached.
     */
    public void setCyclesChart() {
        mListener_cycles.setCyclesChart();
    }

    /**
     * Hands each voltage sample to the monitor page.
     */
    public void addVolt2List(Float volt) {
        mListener_monitor.addVolt(volt);
    }

    /**
     * Set region map
     *
     * @param region_index
     */
    public void setRegionMap(int region_index) {
        // Called from the vehicle popup listener with the selected vehicle's region index.
        mListener_life.setRegion(region_index);
    }

    public void setTempResult(int tempC) {
        mListener_temperature.setTemperature(tempC);
    }

    /**
     * Below 13.0 counts as low voltage. Example: 12.6 gives setVolt(true, 12.6) and 13.0 gives
     * setVolt(false, 13.0).
     */
    public void setVoltResult(Float volt) {
        if (volt >= 13.0F) {
            mListener_voltage.setVolt(false, volt);
        } else {
            mListener_voltage.setVolt(true, volt);
        }
    }

    public void setConnectionStatus(boolean enable) {
    }

    /**
     * scan & connect
     */
    public void connectBatteryMonitor() {
        // The scan delay starts at 8 ms. On M and above the GPS check runs and 6500 ms are added,
        // giving 6508. If a device is connected, another 1500 ms are added: 8008 ms on M and
        // above, 1508 ms below M.
        int tmpInt_delay_time = 8;
        if (App.getSDKVersion() >= Build.VERSION_CODES.M) {
            checkGpsEnabled();
            tmpInt_delay_time += 6500;
        }
        // The live connection is disconnected and closed at once; only the new scan waits for the
        // delay. Both branches post the same scan request.
        if (App.gIsDeviceConnected) {
            tmpInt_delay_time += 1500;
            App.gBleService.disconnect();
            App.gBleService.close();
            App.gMainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    App.gBleService.setScanType(BleService.SCAN_TYPE_FOR_CONNECT);
                    App.gBleService.startBleScan(App.gMainHandler, true, true);
                }
            }, tmpInt_delay_time);
        } else {
            App.gMainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    App.gBleService.setScanType(BleService.SCAN_TYPE_FOR_CONNECT);
                    App.gBleService.startBleScan(App.gMainHandler, true, true);
                }
            }, tmpInt_delay_time);
        }
    }

    /**
     * Replaces the standard title with AppTitleLayout as a custom view and switches the bar to tab
     * navigation. The arrow and settings buttons are looked up inside that layout, so they exist
     * even if getActionBar returns null.
     */
    private void setUpActionBar() {
        mAppTitleLayout = new AppTitleLayout(MainUI_BatteryMonitor.this, null);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(mAppTitleLayout);
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        }
        mImgBtn_vehicle_names_arrow = (ImageButton) mAppTitleLayout.findViewById(R.id.imageBtn_triangle);
        mImgBtn_vehicle_names_arrow.setVisibility(View.VISIBLE);
        mImgBtn_vehicle_names_arrow.setOnClickListener(this);
        mImgBtn_user_settings = (ImageButton) mAppTitleLayout.findViewById(R.id.imageBtn_user_settings);
        mImgBtn_user_settings.setVisibility(View.VISIBLE);
        mImgBtn_user_settings.setOnClickListener(this);
    }

    /**
     * The page-change listener moves the ActionBar tab to a swiped page, and onTabSelected moves
     * the pager to a tapped tab, so the two stay in step.
     */
    private void setUpViewPager() {
        mViewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        mViewPager.setOffscreenPageLimit(offScreenPageLimit);
        mViewPager.setAdapter(mViewPagerAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // No implementation
            }

            @Override
            public void onPageSelected(int position) {
                ActionBar actionBar = getActionBar();
                if (actionBar != null) {
                    actionBar.setSelectedNavigationItem(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                switch (state) {
                    default:
                        break;
                }
            }
        });
    }

    /**
     * FragmentPagerAdapter calls getItem only for a position whose fragment is not already in the
     * manager. Each call here returns one of the five fields built with the activity.
     */
    private class ViewPagerAdapter extends FragmentPagerAdapter {
        ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            switch (position) {
                case TAB_INDEX_0_VOLTAGE:
                    fragment = mFragment_voltage;
                    break;
                case TAB_INDEX_1_TEMPERATURE:
                    fragment = mFragment_temperature;
                    break;
                case TAB_INDEX_2_LIFE:
                    fragment = mFragment_life;
                    break;
                case TAB_INDEX_3_CYCLES:
                    fragment = mFragment_cycles;
                    break;
                case TAB_INDEX_4_MONITOR:
                    fragment = mFragment_monitor;
                    break;
                default:
                    // getCount limits positions to 0 through 4, so this fires only for a position
                    // outside that range.
                    throw new IllegalStateException("No fragment at position " + position);
            }

            return fragment;
        }

        @Override
        public int getCount() {
            return TAB_INDEX_COUNT;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // An unknown position returns null, which setUpTabs would use as the tab text.
            String tabLabel = null;
            switch (position) {
                case TAB_INDEX_0_VOLTAGE:
                    tabLabel = getString(R.string.tab_voltage);
                    break;
                case TAB_INDEX_1_TEMPERATURE:
                    tabLabel = getString(R.string.tab_temperature);
                    break;
                case TAB_INDEX_2_LIFE:
                    tabLabel = getString(R.string.tab_life);
                    break;
                case TAB_INDEX_3_CYCLES:
                    tabLabel = getString(R.string.tab_cycles);
                    break;
                case TAB_INDEX_4_MONITOR:
                    tabLabel = getString(R.string.tab_monitor);
                    break;
                default:
                    break;
            }

            return tabLabel;
        }

    }

    /**
     * Reads mViewPagerAdapter, so it must run after setUpViewPager. Each tab is labelled with its
     * page title and reports to this activity.
     */
    private void setUpTabs() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            for (int i = 0; i < mViewPagerAdapter.getCount(); i++) {
                actionBar.addTab(actionBar.newTab().setText(mViewPagerAdapter.getPageTitle(i)).setTabListener(this));
            }
        }
    }

    private void startBtIconAnimation(boolean enable) {
        if (enable) {
            mImgBtn_vehicle_names_arrow.setImageDrawable(getResources().getDrawable(R.drawable.bt_connected));
            if (mAlphaAnimation_flashBtIcon == null) {
                mAlphaAnimation_flashBtIcon = new AlphaAnimation((float) 0.1, 1.0F);
                mAlphaAnimation_flashBtIcon.setDuration(200);
                mAlphaAnimation_flashBtIcon.setRepeatCount(Animation.INFINITE);
                mAlphaAnimation_flashBtIcon.setRepeatMode(Animation.REVERSE);
                mAlphaAnimation_flashBtIcon.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (!App.gIsDeviceConnected) {
                            mImgBtn_vehicle_names_arrow.setImageDrawable(getResources().getDrawable(R.drawable.bt_connected));
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
            mImgBtn_vehicle_names_arrow.startAnimation(mAlphaAnimation_flashBtIcon);
        } else {
            mImgBtn_vehicle_names_arrow.clearAnimation();
        }
    }

    /**
     * On M and above, the GPS check and the runtime permission request come first; the answer
     * arrives in onRequestPermissionsResult. The views are then built in dependency order: bar,
     * pager, tabs, then the two popups. Finally the last used vehicle is restored.
     */
    private void init() {
        if (App.getSDKVersion() >= Build.VERSION_CODES.M) {
            checkGpsEnabled();
            App.checkAndRequestRuntimePermissions(this);
        }
        setUpActionBar();
        setUpViewPager();
        setUpTabs();
        createPopupMenu_main();
        createPopupMenu_vehicles();
        if (App.gArraylist_vehicle_info.size() > 0) {
            // The id saved by the vehicle popup listener is looked up among the loaded vehicles.
            // Example: ids 3, 7, 9 with 7 saved give index 1 and make that vehicle current. If no
            // id matches, neither value is changed here.
            int last_vehicle_id = App.gSharedPreferences.getInt(App.KEY_LAST_VEHICLE_ID, -1);
            if (last_vehicle_id != -1) {//means there is last vehicle in sharedPreference
                int index = 0;
                for (VehicleInfo vehicleInfo : App.gArraylist_vehicle_info) {
                    if (vehicleInfo.getId() == last_vehicle_id) {//need to check if last_vehicle_id exists in database
                        current_vehicle_index = index;
                        App.gCurrent_vehicle_info = vehicleInfo;//set current vehicle to last
                        break;
                    }
                    index++;
                }
            } else {//means there is not last vehicle in sharedPreference, so just set the first one as current vehicle
                // Only the current vehicle is set here; refreshPopupMenu_vehicles then finds it by
                // name and sets current_vehicle_index.
                App.gCurrent_vehicle_info = App.gArraylist_vehicle_info.get(0);
            }
            refreshPopupMenu_vehicles();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // bindService returns before onServiceConnected runs. init therefore only picks the
        // vehicle, and the connection attempt for it starts from onServiceConnected.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        App.keepScreenOn(this, true);
        bindService(App.gIntent_ble, mConnection_ble, BIND_AUTO_CREATE);
        App.gMainHandler.setmMainUI_act(this);
        init();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        menu.setHeaderTitle("Operation");
        // The single item is added with Menu.NONE as its id.
        menu.add(Menu.NONE, Menu.NONE, Menu.NONE, "Delete Vehicle");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Menu.NONE is 0, so the one context item matches case 0 and is reported as handled; any
        // other id returns false to the system.
        switch (item.getItemId()) {
            case 0:
                break;
            default:
                return false;
        }
        return true;
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof VoltageFragment) {
            mListener_voltage = (Listener_voltage) fragment;
        } else if (fragment instanceof TemperatureFragment) {
            mListener_temperature = (Listener_temperature) fragment;
        } else if (fragment instanceof LifeFragment) {
            mListener_life = (Listener_life) fragment;
        } else if (fragment instanceof CyclesFragment) {
            mListener_cycles = (Listener_cycles) fragment;
        } else if (fragment instanceof MonitorFragment) {
            mListener_monitor = (Listener_monitor) fragment;
        }
    }

    @Override
    public void onBackPressed() {
        // A second press within 2000 ms of the first closes the activity; a later one just
        // restarts the window.
        if (doubleBackToExitPressedOnce) {
            finish();
            return;
        }
        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, getResources().getString(R.string.twice_on_back_to_quit), Toast.LENGTH_SHORT).show();
        // This Handler is created on the UI thread, so the reset runs there.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }

    @Override
    protected void onDestroy() {
        // unbindService throws IllegalArgumentException when not bound. It is caught so
        // App.quitApp and super.onDestroy still run.
        try {
            if (mConnection_ble != null) {
                unbindService(mConnection_ble);
            }
        } catch (IllegalArgumentException e) {
        }
        App.quitApp();
        super.onDestroy();
    }

    // ActionBar.TabListener methods
    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
        // No implementation
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        // A tab tap moves the pager; onPageSelected handles the reverse direction.
        mViewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
        // No implementation
    }

    // View.OnClickListener methods
    @Override
    public void onClick(View view) {
        // The arrow triggers the title's click, so both reach showPopupMenu_vehicles; the settings
        // button opens the main popup.
        switch (view.getId()) {
            case R.id.imageBtn_triangle:
                mTextView_app_title.performClick();//show PopupMenu
                break;
            case R.id.textView_app_title:
                showPopupMenu_vehicles();
                break;
            case R.id.imageBtn_user_settings:
                mPopupMenu_main.show();
                break;
            default:
                break;
        }
    }

    /**
     * Handles user taps and replayed selections from onServiceConnected and onActivityResult. The
     * item id is used directly as an index into App.gArraylist_vehicle_info, so it must be a valid
     * position.
     */
    private class VehicleName_onMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            int itemID = item.getItemId();
            current_vehicle_index = itemID;
            App.gCurrent_vehicle_info = App.gArraylist_vehicle_info.get(itemID);
            mTextView_app_title.setText(App.gCurrent_vehicle_info.getVehicle_name());
            if (App.gCurrent_vehicle_info != null) {
                // apply writes asynchronously; init reads this key on the next launch to restore
                // the vehicle.
                App.gSharedPreferences.edit().putInt(App.KEY_LAST_VEHICLE_ID, App.gCurrent_vehicle_info.getId()).apply();
                //need to save current vehicle id to shared preference
            }
            // Clearing the device means onActivityResult sees "no device held" until the service
            // sets it again.
            BleService.BLE_DEVICE = null;
            setRegionMap(App.gCurrent_vehicle_info.getRegion_index());
            // The selection always ends in a fresh scan-and-connect, which also closes any live
            // connection first.
            connectBatteryMonitor();
            return true;
        }
    }

    private void disableCurrentVehicleNameMenuItem() {
        int i = 0;
        for (String vehicle_name : App.gArrayList_vehicle_names) {
            mPopupMenu_vehicles.getMenu().getItem(i).setEnabled(true);
            if (vehicle_name.equalsIgnoreCase(mTextView_app_title.getText().toString())) {
                mPopupMenu_vehicles.getMenu().getItem(i).setEnabled(false);
            }
            i++;
        }
    }

    private void startAboutActivity() {
        Intent intent = new Intent();
        intent.setClass(this, AboutActivity.class);
        startActivity(intent);
    }

    /**
     * Settings open only when a vehicle exists; otherwise the same info dialog as the vehicle
     * popup appears. Returns true for every item, including unknown ids.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_add_vehicle:
                startSettingActivity(SettingActivity.REQUEST_CODE_ADD_VEHICLE);
                break;
            case R.id.action_settings:
                if (App.gArraylist_vehicle_info.size() == 0) {//if there is no vehicle name in arraylist, just ask user to add vehicle name.
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setCancelable(false);
                    builder.setTitle(getResources().getString(R.string.dialog_title_info));
                    builder.setMessage(getResources().getString(R.string.dialog_msg_add_battery));
                    builder.setPositiveButton(getResources().getString(R.string.dialog_btn_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                } else {
                    startSettingActivity(SettingActivity.REQUEST_CODE_SETTING);
                }
                break;
            case R.id.action_about:
                startAboutActivity();
                break;
        }
        return true;
    }

    private void startSettingActivity(int requestCode) {
        Intent intent = new Intent();
        intent.setClass(this, SettingActivity.class);
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Every startActivityForResult from this activity puts the request code into the intent as
        // KEY_REQUEST_CODE, so the started activity receives it there.
        intent.putExtra(SettingActivity.KEY_REQUEST_CODE, requestCode);
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            case App.REQUEST_RUNTIME_PERMISSIONS:
                // Both permissions start as granted and are then overwritten by the returned
                // results, so a permission left out of the request counts as granted.
                Map<String, Integer> perms = new HashMap<String, Integer>();
                // Initial
                perms.put(Manifest.permission.SEND_SMS, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);
                // Fill with results
                if (grantResults.length > 0) {
                    for (int i = 0; i < permissions.length; i++) {
                        perms.put(permissions[i], grantResults[i]);
                    }
                    // Check for SEND_SMS and ACCESS_FINE_LOCATION
                    if (perms.get(Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        // All Permissions Granted
                    } else {
                        // If a rationale should be shown for either permission, a dialog offers OK
                        // to ask again or Cancel to close the activity. Otherwise, for example
                        // after a permanent denial, only a toast appears.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.SEND_SMS)
                                || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                            showDialogOK(getResources().getString(R.string.permission_dialog_content), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            App.checkAndRequestRuntimePermissions(MainUI_BatteryMonitor.this);
                                            break;
                                        case DialogInterface.BUTTON_NEGATIVE:
                                            finish();
                                            break;
                                    }
                                }
                            });
                        } else {
                            Toast.makeText(this, getResources().getString(R.string.permission_dialog_toast), Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
        }
    }

    /**
     * One listener serves both buttons and tells them apart by its which argument.
     */
    private void showDialogOK(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(getResources().getString(R.string.dialog_btn_ok), okListener)
                .setNegativeButton(getResources().getString(R.string.dialog_btn_cancel), okListener)
                .create()
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //resultCode is returned from which activity,data is the result.
        if (requestCode == SettingActivity.REQUEST_CODE_ADD_VEHICLE && resultCode == SettingActivity.RESULT_CODE_OKAY_ADD_VEHICLE) {
            refreshPopupMenu_vehicles();
            mVehicleName_listener.onMenuItemClick(mPopupMenu_vehicles.getMenu().getItem(current_vehicle_index));//select a new vehicle automatically
        } else if (requestCode == SettingActivity.REQUEST_CODE_ADD_VEHICLE && resultCode == SettingActivity.RESULT_CODE_CANCEL_ADD_VEHICLE) {

        } else if (requestCode == SettingActivity.REQUEST_CODE_SETTING && resultCode == SettingActivity.RESULT_CODE_OKAY_MOD_VEHICLE) {
            refreshPopupMenu_vehicles();
            if (BleService.BLE_DEVICE == null) {//just change the vehicle name of an existing item in mPopupMenu_vehicles, nothing to do with ble connection
                mVehicleName_listener.onMenuItemClick(mPopupMenu_vehicles.getMenu().getItem(current_vehicle_index));
            } else if (!BleService.BLE_DEVICE.getAddress().equalsIgnoreCase(App.gCurrent_vehicle_info.getPaired_device_mac())) {//means user has changed battery, so ble should disconnect()
                mVehicleName_listener.onMenuItemClick(mPopupMenu_vehicles.getMenu().getItem(current_vehicle_index));
            }
        } else if (requestCode == SettingActivity.REQUEST_CODE_SETTING && resultCode == SettingActivity.RESULT_CODE_CANCEL_MOD_VEHICLE) {
            if (BleService.BLE_DEVICE == null) {
                mVehicleName_listener.onMenuItemClick(mPopupMenu_vehicles.getMenu().getItem(current_vehicle_index));
            }
        } else if (requestCode == SettingActivity.REQUEST_CODE_SETTING && resultCode == SettingActivity.RESULT_CODE_OKAY_DELETE_VEHICLE) {
            refreshPopupMenu_vehicles();
            if (App.gArraylist_vehicle_info.size() == 0) {//means all vehicle names are deleted, need to clear app info and disconnect ble
                current_vehicle_index = -1;
                BleService.BLE_DEVICE = null;
                App.gCurrent_vehicle_info = null;
                App.gBleService.disconnect();
                App.gBleService.close();
            } else {//means less than array size vehicle names left, need to set current vehicle name as array first vehicle name
                // Replaying item 0 reruns the full select, save and connect path for the first
                // vehicle.
                App.gCurrent_vehicle_info = App.gArraylist_vehicle_info.get(0);
                current_vehicle_index = 0;
                mVehicleName_listener.onMenuItemClick(mPopupMenu_vehicles.getMenu().getItem(current_vehicle_index));
            }
        } else if (requestCode == BleService.REQUEST_CODE_ENABLE_BLUETOOTH) {
            if (resultCode == RESULT_CANCELED) {
                Toast.makeText(this, getResources().getString(R.string.toast_pls_enable_bt), Toast.LENGTH_LONG).show();
                finish();
            }
        }
        // Reached for every request code, so the support FragmentActivity can still dispatch
        // results to its fragments.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Implemented by VoltageFragment and cast in onAttachFragment; setVoltResult derives
     * lowVoltage from its 13.0 threshold.
     */
    interface Listener_voltage {
        void setVolt(boolean lowVoltage, float voltage);

        void setBtStatus(boolean enable);

        void finishScanning();

        void addDevice2List(String deviceAddr);
    }

    /**
     * Implemented by TemperatureFragment; receives setTempResult values and Bluetooth state.
     */
    interface Listener_temperature {
        void setTemperature(int result);

        void setBtStatus(boolean enable);
    }

    /**
     * Implemented by LifeFragment; receives the selected vehicle's region index.
     */
    interface Listener_life {
        void setRegion(int result);
    }

    /**
     * Implemented by CyclesFragment; setCyclesChart only triggers it and passes no data.
     */
    interface Listener_cycles {
        void setCyclesChart();
    }

    /**
     * Implemented by MonitorFragment; receives each voltage sample from addVolt2List.
     */
    interface Listener_monitor {
        void addVolt(Float volt);
    }
}
