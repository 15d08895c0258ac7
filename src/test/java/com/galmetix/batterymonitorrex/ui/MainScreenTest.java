/*
 * Exercises the main battery screen under Robolectric on a large xhdpi configuration: first-launch
 * state, tab paging, the add-battery prompt, refused runtime permissions, Bluetooth off or
 * toggled, and Back twice to quit. Each test starts the application through AppHost, launches the
 * main activity with launch, and moves simulated time with AppHost.runFor so posted work, scans
 * and timeouts happen without real waiting. Dialogs and toasts are read back through the shadows
 * of the latest AlertDialog and Toast. clickButton presses a dialog button and then drains queued
 * work, so its effects are visible to the next assertion.
 */
package com.galmetix.batterymonitorrex.ui;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.PopupMenu;

import com.galmetix.batterymonitorrex.AppHost;
import com.galmetix.batterymonitorrex.R;
import com.galmetix.batterymonitorrex.app.App;
import com.galmetix.batterymonitorrex.ble.BatteryMonitorStandIn;
import com.galmetix.batterymonitorrex.ble.BleService;
import com.galmetix.batterymonitorrex.entity.VehicleInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen: launch, runtime permissions, Bluetooth off and on, and quitting with Back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w600dp-h960dp-xhdpi")
public class MainScreenTest {
    /**
     * The address shared by the monitor object and the saved vehicle, so the service looks for
     * exactly this device.
     */
    private static final String MONITOR_MAC = "D4:36:39:5A:10:2C";
    /**
     * Order matters: the launch request is asserted equal to this array, and the hand-delivered
     * results below are reported against it.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.SEND_SMS, Manifest.permission.ACCESS_FINE_LOCATION};

    private App mApp;

    @Before
    public void setUp() {
        mApp = AppHost.start();
    }

    /**
     * Running for zero time after launch lets the work posted during start-up run before any
     * assertion.
     */
    private MainUI_BatteryMonitor launch() {
        MainUI_BatteryMonitor main = AppHost.launchMain().get();
        AppHost.runFor(Duration.ZERO);
        return main;
    }

    /**
     * Needs a dialog to have been shown; with none, getLatestAlertDialog returns null and this
     * throws.
     */
    private String latestDialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * which is a DialogInterface.BUTTON_ constant such as BUTTON_POSITIVE or BUTTON_NEGATIVE.
     */
    private void clickButton(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        AppHost.runFor(Duration.ZERO);
    }

    @Test
    public void launchShowsTheTabsAndAsksForABattery() {
        MainUI_BatteryMonitor main = launch();
        assertNotNull(App.gBleService);
        assertTrue(ImageLoader.getInstance().isInited());
        // Only checks that more than three characters were stored for the first-launch date, not
        // their format.
        assertTrue(App.gSharedPreferences.getString(App.KEY_FIRST_TIME_LAUNCH_DATE, "").length() > 3);
        // A fresh app has no saved batteries, which is why the title and the settings item below
        // both ask to add one.
        assertTrue(App.gArraylist_vehicle_info.isEmpty());

        ActionBar actionBar = main.getActionBar();
        String[] tabs = new String[actionBar.getTabCount()];
        for (int i = 0; i < tabs.length; i++)
            tabs[i] = actionBar.getTabAt(i).getText().toString();
        assertArrayEquals(new String[]{"Voltage", "Temperature", "Life", "Cycles", "Monitor"}, tabs);

        ViewPager viewPager = (ViewPager) main.findViewById(R.id.viewPager);
        // Selecting a tab by index and by Tab.select both move the ViewPager, so the tab listener
        // drives the pager.
        actionBar.setSelectedNavigationItem(3);
        assertEquals(3, viewPager.getCurrentItem());
        actionBar.getTabAt(1).select();
        assertEquals(1, viewPager.getCurrentItem());

        // performClick returns true only when a click listener ran, so this also asserts the title
        // is clickable.
        assertTrue(actionBar.getCustomView().findViewById(R.id.textView_app_title).performClick());
        assertEquals(main.getString(R.string.dialog_msg_add_battery), latestDialogMessage());
        clickButton(DialogInterface.BUTTON_POSITIVE);
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        actionBar.getCustomView().findViewById(R.id.imageBtn_user_settings).performClick();
        PopupMenu popupMenu = ShadowPopupMenu.getLatestPopupMenu();
        // With no battery saved, the settings item shows the same add-battery prompt instead of
        // starting the settings screen, as the null check confirms.
        shadowOf(popupMenu).getOnMenuItemClickListener().onMenuItemClick(popupMenu.getMenu().findItem(R.id.action_settings));
        assertEquals(main.getString(R.string.dialog_msg_add_battery), latestDialogMessage());
        assertNull(shadowOf(main).getNextStartedActivity());

        ((AppTitleLayout) actionBar.getCustomView()).hideRightImgBtn();
        // INVISIBLE keeps the button's space in the layout, unlike GONE.
        assertEquals(View.INVISIBLE, actionBar.getCustomView().findViewById(R.id.imageBtn_user_settings).getVisibility());
    }

    @Test
    public void refusedPermissionsAreToastedOrExplained() {
        // Denying both permissions up front makes the activity request them on launch.
        shadowOf(mApp).denyPermissions(PERMISSIONS);
        MainUI_BatteryMonitor main = launch();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(App.REQUEST_RUNTIME_PERMISSIONS, request.requestCode);
        assertArrayEquals(PERMISSIONS, request.requestedPermissions);

        int[] refused = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        // The result is delivered by hand because no system permission dialog is shown; both
        // entries report a refusal.
        main.onRequestPermissionsResult(App.REQUEST_RUNTIME_PERMISSIONS, PERMISSIONS, refused);
        assertEquals(main.getString(R.string.permission_dialog_toast), ShadowToast.getTextOfLatestToast());
        // Without a rationale pending, a refusal only toasts and no dialog appears.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // when Android would explain: the rationale dialog; OK asks again, Cancel closes the screen
        shadowOf(mApp.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.SEND_SMS, true);
        // Same refusal, now with a rationale pending for SEND_SMS.
        main.onRequestPermissionsResult(App.REQUEST_RUNTIME_PERMISSIONS, PERMISSIONS, refused);
        assertEquals(main.getString(R.string.permission_dialog_content), latestDialogMessage());
        // Granting SEND_SMS before OK means the repeated request asks only for the location
        // permission still missing.
        shadowOf(mApp).grantPermissions(Manifest.permission.SEND_SMS);
        clickButton(DialogInterface.BUTTON_POSITIVE);
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, shadowOf(main).getLastRequestedPermission().requestedPermissions);
        assertFalse(main.isFinishing());
        // A further refusal brings the dialog back; Cancel there finishes the activity.
        main.onRequestPermissionsResult(App.REQUEST_RUNTIME_PERMISSIONS, PERMISSIONS, refused);
        clickButton(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(main.isFinishing());
    }

    @Test
    public void bluetoothOffIsAskedOnAndARefusalCloses() {
        // A monitor exists but no vehicle is saved, so this test is only about the enable request.
        new BatteryMonitorStandIn(MONITOR_MAC, 95);
        // With the adapter off at launch, the activity asks to enable Bluetooth through
        // startActivityForResult.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        MainUI_BatteryMonitor main = launch();
        ShadowActivity.IntentForResult enable = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.intent.getAction());
        assertEquals(BleService.REQUEST_CODE_ENABLE_BLUETOOTH, enable.requestCode);

        // Answering the request with RESULT_CANCELED stands for the user declining; the screen
        // toasts and finishes.
        shadowOf(main).receiveResult(enable.intent, Activity.RESULT_CANCELED, null);
        assertEquals(main.getString(R.string.toast_pls_enable_bt), ShadowToast.getTextOfLatestToast());
        assertTrue(main.isFinishing());
    }

    @Test
    public void bluetoothSwitchedOffAndOnIsFollowed() {
        BatteryMonitorStandIn monitor = new BatteryMonitorStandIn(MONITOR_MAC, 95);
        VehicleInfo vehicleInfo = new VehicleInfo();
        vehicleInfo.setVehicle_name("Car");
        vehicleInfo.setPaired_device_mac(MONITOR_MAC);
        // The vehicle is paired to the monitor's address and the in-memory list refreshed from the
        // database, so the service knows which device to look for.
        App.gDbOperator.insertVehicleInfo2Db(vehicleInfo);
        App.refresh_gArrayList_vehicle_info();
        // The monitor is made reachable before launch so the first scan can find it.
        monitor.comeInRange();
        launch();
        // Ten simulated seconds give the scan and connection time to complete.
        AppHost.runFor(Duration.ofSeconds(10));
        assertTrue(monitor.isConnected());

        switchBluetooth(false);
        // Switching Bluetooth off clears the service's static device and the app-wide connected
        // flag, and drops the link.
        assertNull(BleService.BLE_DEVICE);
        assertFalse(monitor.isConnected());
        assertFalse(App.gIsDeviceConnected);

        switchBluetooth(true);
        // Switching it back on makes the app reconnect by itself within ten simulated seconds,
        // with no relaunch.
        AppHost.runFor(Duration.ofSeconds(10));
        assertTrue(monitor.isConnected());
        assertTrue(App.gIsDeviceConnected);
    }

    /**
     * Setting the shadow adapter's state alone does not notify the app, so the state-change
     * broadcast is sent too, carrying the new state in EXTRA_STATE.
     */
    private void switchBluetooth(boolean on) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
        mApp.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF));
        AppHost.runFor(Duration.ZERO);
    }

    @Test
    public void backTwiceWithinTwoSecondsQuits() {
        MainUI_BatteryMonitor main = launch();
        // The first Back only toasts and opens a two-second window.
        main.onBackPressed();
        assertEquals(main.getString(R.string.twice_on_back_to_quit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        // After three seconds the window has closed, so this Back counts as a new first press and
        // opens another window.
        AppHost.runFor(Duration.ofSeconds(3));
        main.onBackPressed();
        assertFalse(main.isFinishing());

        // One second after that press is inside the window, so this Back finishes the activity.
        AppHost.runFor(Duration.ofSeconds(1));
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
