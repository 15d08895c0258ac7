/*
 * Tests the main screen against a simulated monitor as the app connects to it. launchWith saves
 * batteries, launches the activity and gives the paused looper 15 seconds to scan and connect.
 * notifyVoltage and notifyTemperature send one notification and let one second run before the
 * views are checked. The tests cover connecting when a battery is chosen; the Voltage tab's
 * normal, charging, coin-cell and disconnected views; the temperature dials and their warnings;
 * and the Cycles tab's total after each clear-count write.
 */
package com.galmetix.batterymonitorrex.ble;

import android.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.galmetix.batterymonitorrex.AppHost;
import com.galmetix.batterymonitorrex.R;
import com.galmetix.batterymonitorrex.app.App;
import com.galmetix.batterymonitorrex.chart.DialChart_temperature_C;
import com.galmetix.batterymonitorrex.chart.DialChart_temperature_F;
import com.galmetix.batterymonitorrex.entity.VehicleInfo;
import com.galmetix.batterymonitorrex.ui.MainUI_BatteryMonitor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;
import org.xclcharts.chart.DialChart;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The monitor's readings through the main screen as the app joins it: selecting a battery connects to its
 * monitor, and its voltage, temperature and count notifications reach the Voltage, Temperature and Cycles tabs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w600dp-h960dp-xhdpi")
public class ReadingsTest {
    private static final String LOGTAG = ReadingsTest.class.getSimpleName();
    private static final String MAC_CAR = "D4:36:39:5A:10:2C";
    private static final String MAC_VAN = "D4:36:39:5A:10:3D";
    /**
     * The bytes the monitor must receive for each clear, compared with what it recorded as
     * written.
     */
    private static final byte[] CMD_CLEAR_COUNT = {0x02};

    private MainUI_BatteryMonitor mMain;

    @Before
    public void setUp() {
        AppHost.start();
    }

    @Test
    public void choosingABatteryInTheTitleMenuConnectsToItsMonitorAndSwitchesNotificationsOn() {
        // Saved first, so Car is the battery selected on launch. It never connects.
        BatteryMonitorStandIn car = new BatteryMonitorStandIn(MAC_CAR, 95);    // never in range
        BatteryMonitorStandIn van = new BatteryMonitorStandIn(MAC_VAN, 95);
        van.comeInRange();
        launchWith("Car", MAC_CAR, "Van", MAC_VAN);    // selects Car, the first
        // Van is in range but not selected, so the app has not connected to it.
        assertFalse(van.isConnected());

        // Tapping the title opens the battery menu. Item 1 is the second saved battery.
        mMain.findViewById(R.id.textView_app_title).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals("Van", menu.getMenu().getItem(1).getTitle().toString());
        // The listener is called directly with the item, as a click on it would.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(1));
        // 15 seconds covers the scan and the connection to the new monitor.
        AppHost.runFor(Duration.ofSeconds(15));

        assertEquals("Van", text(R.id.textView_app_title));
        assertTrue(van.isConnected());
        assertFalse(car.isConnected());
        // containsAll, because the monitor may have other notifications on as well.
        assertTrue(van.getNotificationsEnabled().containsAll(Arrays.asList(
                BleService.UUID_BATTERY_MONITOR_Notify_Voltage, BleService.UUID_BATTERY_MONITORY_Notify_Temperature)));
    }

    @Test
    public void voltageNotificationsShowTheVoltsTheChargingViewTheCoinCellAndDisconnection() throws Exception {
        // 80 is the coin-cell level shown as "80%" below.
        BatteryMonitorStandIn monitor = new BatteryMonitorStandIn(MAC_CAR, 80);
        monitor.comeInRange();
        launchWith("Car", MAC_CAR);

        // the tab's view is made again (as its page is detached and attached): the same reading shows the battery picture on the new one
        Fragment voltage = mMain.getFragmentManager().getFragments().get(0);    // the first page's
        notifyVoltage(monitor, 0, 12.45f);
        // commitNow runs each transaction at once, so the tab's view is made again before the next
        // reading.
        mMain.getFragmentManager().beginTransaction().detach(voltage).commitNow();
        mMain.getFragmentManager().beginTransaction().attach(voltage).commitNow();
        notifyVoltage(monitor, 0, 12.45f);
        // Gives the background image loading time to set the picture on the new view.
        AppHost.awaitBackground(Duration.ofSeconds(1));
        assertNotNull(mMain.findViewById(R.id.textView_fragment_voltage_icon).getBackground());

        View normalView = mMain.findViewById(R.id.relativeLayout_fragment_voltage);
        assertEquals("12.45 V", text(R.id.textView_fragment_voltage_icon));
        assertEquals(View.VISIBLE, normalView.getVisibility());

        // 13.8 V is above 13 V, so the charging view shows and the normal view is gone.
        notifyVoltage(monitor, 0, 13.8f);    // charging from 13 V
        assertEquals("13.8 V", text(R.id.textView_fragment_voltage_charging_icon));
        assertEquals(View.GONE, normalView.getVisibility());

        notifyVoltage(monitor, 0, 0f);    // no battery on the monitor: its coin cell's level, read on connecting
        assertEquals(View.VISIBLE, normalView.getVisibility());
        assertEquals(mMain.getString(R.string.warning_not_connected_with_monitor), text(R.id.textView_fragment_voltage_warning));
        assertEquals("80%", text(R.id.textView_fragment_voltage_icon));

        // the coin cell is read again 5 minutes on: a read the monitor has not answered when it drops out does not hold up the next connection's
        App.gBleService.getmBluetoothGattCharacteristic_battery_level_notify().setValue((byte[]) null);
        // Moves the last trigger one interval back, so the next 0 V reading starts a new coin-cell
        // read.
        BleService.setCurrent_trigger(System.currentTimeMillis() - BleService.INTERVAL_READ_BATTERY_LEVEL);
        notifyVoltage(monitor, 0, 0f);
        // The monitor drops out while that read is still pending.
        monitor.goOutOfRange();
        AppHost.runFor(Duration.ofSeconds(1));
        assertEquals(mMain.getString(R.string.warning_disconnected), text(R.id.textView_fragment_voltage_warning));
        // While disconnected, the icon shows "...".
        assertEquals("...", text(R.id.textView_fragment_voltage_icon));
        monitor.comeInRange();
        AppHost.runFor(Duration.ofSeconds(15));
        notifyVoltage(monitor, 0, 0f);
        // The level shows again after reconnecting, so the pending read did not hold up this
        // connection's.
        assertEquals("80%", text(R.id.textView_fragment_voltage_icon));
    }

    @Test
    public void aMonitorNotInRangeIsReportedNotFoundWhenTheConnectScanEnds() {
        BatteryMonitorStandIn monitor = new BatteryMonitorStandIn(MAC_CAR, 95);    // never in range
        // After launchWith's 15 seconds the scan has ended without finding the monitor.
        launchWith("Car", MAC_CAR);

        assertFalse(monitor.isConnected());
        assertEquals(mMain.getString(R.string.warning_device_not_found), text(R.id.textView_fragment_voltage_warning));
    }

    @Test
    public void temperatureNotificationsMoveBothDialsOrShowTooHighAndTooLow() throws Exception {
        BatteryMonitorStandIn monitor = new BatteryMonitorStandIn(MAC_CAR, 95);
        monitor.comeInRange();
        launchWith("Car", MAC_CAR);
        // The chart views are the last child of each frame.
        View dialC = chartView(R.id.frameLayout_fragment_temperature_dialchart_centigrade);
        View dialF = chartView(R.id.frameLayout_fragment_temperature_dialchart_fahrenheit);
        TextView warning = (TextView) mMain.findViewById(R.id.textView_fragment_temperature_warning);

        notifyTemperature(monitor, 25f);
        // The ℃ dial's pointer is (℃ + 20) / 90, so 25 ℃ gives 45/90 = 0.5.
        assertEquals((20 + 25) / 90f, pointer(DialChart_temperature_C.class, dialC), 1e-6f);
        // The ℉ dial's pointer is ℉ / 150. 25 ℃ × 9/5 + 32 = 77 ℉.
        assertEquals(77 / 150f, pointer(DialChart_temperature_F.class, dialF), 1e-6f);    // 77 ℉
        assertEquals(View.GONE, warning.getVisibility());

        // 71 ℃ is over 70, so the warning text shows and both dials are made INVISIBLE, keeping
        // their place in the layout.
        notifyTemperature(monitor, 71f);
        assertEquals(mMain.getString(R.string.warning_temperature_too_high), warning.getText().toString());
        assertEquals(View.VISIBLE, warning.getVisibility());
        assertEquals(View.INVISIBLE, dialC.getVisibility());
        assertEquals(View.INVISIBLE, dialF.getVisibility());

        // -25 ℃ is under -20 ℃, so the too-low text replaces the too-high one.
        notifyTemperature(monitor, -25f);
        assertEquals(mMain.getString(R.string.warning_temperature_too_low), warning.getText().toString());

        // Back in range, both dials show again and move. 30 ℃ gives 50/90, and 86 ℉ gives 86/150.
        notifyTemperature(monitor, 30f);
        assertEquals(View.VISIBLE, dialC.getVisibility());
        assertEquals(View.VISIBLE, dialF.getVisibility());
        assertEquals((20 + 30) / 90f, pointer(DialChart_temperature_C.class, dialC), 1e-6f);
        assertEquals(86 / 150f, pointer(DialChart_temperature_F.class, dialF), 1e-6f);    // 86 ℉
        assertEquals(View.GONE, warning.getVisibility());
    }

    @Test
    public void countsAreClearedOnTheMonitorAndAddedToTheStoredTotal() {
        // The stored total before launch, which the Cycles tab shows as "10".
        App.gSharedPreferences.edit().putInt(App.KEY_CHARGE_DISCHARGE_CYCLES, 10).apply();
        BatteryMonitorStandIn monitor = new BatteryMonitorStandIn(MAC_CAR, 95);
        monitor.comeInRange();
        launchWith("Car", MAC_CAR);
        assertEquals("10", text(R.id.textView_fragment_cycles));

        // A count of 3 makes one clear-count write and raises the total to 13.
        notifyVoltage(monitor, 3, 12.45f);
        assertEquals(1, monitor.getWrittenBytes().size());
        assertArrayEquals(CMD_CLEAR_COUNT, monitor.getWrittenBytes().get(0));
        assertEquals(13, App.gSharedPreferences.getInt(App.KEY_CHARGE_DISCHARGE_CYCLES, 0));
        assertEquals("13", text(R.id.textView_fragment_cycles));

        // A minute of looper time runs before the next count.
        AppHost.runFor(Duration.ofMinutes(1));
        notifyVoltage(monitor, 2, 12.45f);
        // Exactly one more write. The first clear stopped repeating once its write succeeded.
        assertEquals(2, monitor.getWrittenBytes().size());
        assertArrayEquals(CMD_CLEAR_COUNT, monitor.getWrittenBytes().get(1));
        // 13 + 2 = 15.
        assertEquals(15, App.gSharedPreferences.getInt(App.KEY_CHARGE_DISCHARGE_CYCLES, 0));
        assertEquals("15", text(R.id.textView_fragment_cycles));
    }

    // saves the batteries (name, MAC pairs) as the settings screen does, launches the main screen and lets it scan and connect
    private void launchWith(String... names_and_macs) {
        // Arguments come in pairs: the name at an even index and its MAC right after.
        for (int i = 0; i < names_and_macs.length; i += 2) {
            VehicleInfo vehicleInfo = new VehicleInfo();
            vehicleInfo.setVehicle_name(names_and_macs[i]);
            vehicleInfo.setPaired_device_mac(names_and_macs[i + 1]);
            App.gDbOperator.insertVehicleInfo2Db(vehicleInfo);
        }
        // Reloads the app's list so the main screen sees the saved rows.
        App.refresh_gArrayList_vehicle_info();
        mMain = AppHost.launchMain().get();
        // 15 seconds lets the first battery's scan run and its connection finish.
        AppHost.runFor(Duration.ofSeconds(15));
    }

    private void notifyVoltage(BatteryMonitorStandIn monitor, int count, float volts) {
        // The monitor's send must report success, or the test fails here.
        assertTrue(monitor.notifyVoltage(count, volts));
        // One second lets the app handle the notification and update the views.
        AppHost.runFor(Duration.ofSeconds(1));
    }

    private void notifyTemperature(BatteryMonitorStandIn monitor, float celsius) {
        assertTrue(monitor.notifyTemperature(celsius));
        AppHost.runFor(Duration.ofSeconds(1));
    }

    private String text(int id) {
        return ((TextView) mMain.findViewById(id)).getText().toString();
    }

    private View chartView(int frameId) {
        ViewGroup frame = (ViewGroup) mMain.findViewById(frameId);
        // The chart view is the frame's last child.
        return frame.getChildAt(frame.getChildCount() - 1);
    }

    // the percentage of the dial's pointer, from the chart view's private DialChart
    private static float pointer(Class<? extends View> chartClass, View chartView) throws ReflectiveOperationException {
        // The chart views keep their DialChart in a private field named "chart". Its pointer's
        // percentage is what the dial shows.
        Field field = chartClass.getDeclaredField("chart");
        field.setAccessible(true);
        return ((DialChart) field.get(chartView)).getPointer().getPercentage();
    }
}
