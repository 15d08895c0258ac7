/*
 * Robolectric tests that save batteries to the app's database, launch the main screen through
 * AppHost and advance its clock, then read the Monitor chart and the Life tab views. launchWith
 * must run before any view lookup, because it sets mMain, and setUp's AppHost.start must come
 * before the database insert and launch it uses. The chart test reads the plotted points through
 * reflection on the chart's own list. The Life test checks the map resource, the remaining-days
 * text and the progress bar, then switches battery through the title's popup menu and checks them
 * again.
 */
package com.galmetix.batterymonitorrex.ui;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galmetix.batterymonitorrex.AppHost;
import com.galmetix.batterymonitorrex.R;
import com.galmetix.batterymonitorrex.app.App;
import com.galmetix.batterymonitorrex.ble.BatteryMonitorStandIn;
import com.galmetix.batterymonitorrex.chart.SplineChart_monitor;
import com.galmetix.batterymonitorrex.entity.VehicleInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;
import org.xclcharts.chart.PointD;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Monitor and Life tabs of the main screen as the app joins them: the voltage readings over time, and the
 * current battery's region map and remaining life.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w600dp-h960dp-xhdpi")
public class TabsTest {
    private static final String LOGTAG = TabsTest.class.getSimpleName();
    /**
     * Two distinct addresses, so each saved battery is paired with its own monitor.
     */
    private static final String MAC_CAR = "D4:36:39:5A:10:2C";
    private static final String MAC_VAN = "D4:36:39:5A:10:3D";

    /**
     * Set by launchWith; every view lookup and linePoints read from it, so it is null until a test
     * has launched.
     */
    private MainUI_BatteryMonitor mMain;

    @Before
    public void setUp() {
        AppHost.start();
    }

    @Test
    public void voltageReadingsBecomePointsOfTheMonitorChart() throws Exception {
        BatteryMonitorStandIn monitor = new BatteryMonitorStandIn(MAC_CAR, 95);
        // The monitor comes into range before launch, so the scan during launchWith's 15 seconds
        // can find and connect it.
        monitor.comeInRange();
        // The empty start date and zero life keep the Life tab out of this test; only the voltage
        // path matters.
        launchWith(battery("Car", MAC_CAR, "", 0, DialogPicker.INDEX_MAP_EUROPE));

        // The first reading sets the chart's time origin, so its point lands at x 0.
        assertTrue(monitor.notifyVoltage(0, 12.45f));
        // Two minutes pass on the host clock, so the second reading is plotted at x 2 (minutes),
        // not at a sample index.
        AppHost.runFor(Duration.ofMinutes(2));
        assertTrue(monitor.notifyVoltage(0, 13.8f));
        // A short run lets the second reading reach the chart before the points are read.
        AppHost.runFor(Duration.ofSeconds(1));

        // Trace: 12.45 V at the start and 13.8 V two minutes later give the two points (0, 12.45)
        // and (2, 13.8).
        List<PointD> points = linePoints();
        assertEquals(2, points.size());
        assertEquals(0, points.get(0).x, 1e-6);
        assertEquals(12.45, points.get(0).y, 1e-3);
        assertEquals(2, points.get(1).x, 1e-3);    // minutes since the first reading
        assertEquals(13.8, points.get(1).y, 1e-3);
    }

    @Test
    public void choosingABatteryShowsItsRegionMapAndDaysRemaining() {
        new BatteryMonitorStandIn(MAC_CAR, 95);    // Bluetooth on; no monitor in range
        // A start one year and ten days back, with a four-year life, leaves about three years less
        // ten days, roughly 1085 days, so the text and the bar both hold non-trivial values.
        LocalDate start = LocalDate.now().minusYears(1).minusDays(10);
        // The parts are joined without zero padding, so month 3 and day 5 give "-3-5" at the end.
        String start_date = start.getYear() + "-" + start.getMonthValue() + "-" + start.getDayOfMonth();    // yyyy-M-d
        launchWith(battery("Car", MAC_CAR, start_date, 4, DialogPicker.INDEX_MAP_EUROPE),
                battery("Van", MAC_VAN, "", 0, DialogPicker.INDEX_MAP_ASIA));    // selects Car, the first

        LocalDate end = start.plusYears(4);
        // Counted from today to start plus the life in years, the same way the expected text and
        // progress are derived below.
        long days_remaining = ChronoUnit.DAYS.between(LocalDate.now(), end);
        ImageView map = (ImageView) mMain.findViewById(R.id.touchImageView_fragment_life_map);
        TextView remaining = (TextView) mMain.findViewById(R.id.textView_fragment_life_remaining);
        ProgressBar progress = (ProgressBar) mMain.findViewById(R.id.progressBar_fragment_life_remaining);
        assertEquals(R.drawable.map_europe_new, shadowOf(map.getDrawable()).getCreatedFromResId());
        // The actual text is the failure message, so a mismatch shows what the tab displayed; only
        // the last line is checked.
        assertTrue(remaining.getText().toString(), remaining.getText().toString().endsWith(
                "\n" + days_remaining + " " + mMain.getString(R.string.fragment_life_days_ramaining)));
        // Long integer division truncates: for example, 1085 * 100 / 1461 gives 74, not 74.3.
        assertEquals(days_remaining * 100 / ChronoUnit.DAYS.between(start, end), progress.getProgress());

        mMain.findViewById(R.id.textView_app_title).performClick();
        // Clicking the title opens the battery popup; its items follow the save order, so item 1
        // is Van.
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The item's listener is called directly, which is what a real item tap dispatches to.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(1));

        assertEquals(R.drawable.map_asia_new, shadowOf(map.getDrawable()).getCreatedFromResId());
        // Van has no start date and zero life, so the remaining text is cleared and the bar drops
        // to 0 rather than keeping Car's values.
        assertEquals("", remaining.getText().toString());
        assertEquals(0, progress.getProgress());
    }

    /**
     * Sets only the fields these tests check; the rest keep VehicleInfo's defaults.
     */
    private static VehicleInfo battery(String name, String mac, String start_date, int life_in_years, int region_index) {
        VehicleInfo vehicleInfo = new VehicleInfo();
        vehicleInfo.setVehicle_name(name);
        vehicleInfo.setPaired_device_mac(mac);
        vehicleInfo.setBattery_start_date(start_date);
        vehicleInfo.setBattery_life_in_years(life_in_years);
        vehicleInfo.setRegion_index(region_index);
        return vehicleInfo;
    }

    // saves the batteries as the settings screen does, launches the main screen and lets it scan and connect
    private void launchWith(VehicleInfo... vehicleInfos) {
        // The inserts must come before the refresh; the app's in-memory list is reloaded only by
        // that call.
        for (VehicleInfo vehicleInfo : vehicleInfos)
            App.gDbOperator.insertVehicleInfo2Db(vehicleInfo);
        App.refresh_gArrayList_vehicle_info();
        mMain = AppHost.launchMain().get();
        // Fifteen seconds of host time for the main screen to scan and connect before any reading
        // is sent.
        AppHost.runFor(Duration.ofSeconds(15));
    }

    // the chart's points: SplineChart_monitor's package-private mLinePoint
    @SuppressWarnings("unchecked")
    private List<PointD> linePoints() throws ReflectiveOperationException {
        ViewGroup frame = (ViewGroup) mMain.findViewById(R.id.frameLayout_fragment_monitor_splinechart);
        Field field = SplineChart_monitor.class.getDeclaredField("mLinePoint");
        field.setAccessible(true);
        // The last child of the frame is the chart read here; field.get throws
        // IllegalArgumentException if that child is not a SplineChart_monitor, and
        // NullPointerException if the frame is empty, since getChildAt(-1) gives null.
        return (List<PointD>) field.get(frame.getChildAt(frame.getChildCount() - 1));
    }
}
