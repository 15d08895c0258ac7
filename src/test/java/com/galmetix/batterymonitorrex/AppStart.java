package com.galmetix.batterymonitorrex;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.galmetix.batterymonitorrex.app.App;
import com.galmetix.batterymonitorrex.ble.BatteryMonitorStandIn;
import com.galmetix.batterymonitorrex.entity.VehicleInfo;
import com.galmetix.batterymonitorrex.ui.DialogPicker;
import com.galmetix.batterymonitorrex.ui.MainUI_BatteryMonitor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

/**
 * Starts the app on Robolectric with a BATTERY_MONITOR in range: one battery is saved with the monitor's MAC,
 * the main screen connects to it, the monitor sends a voltage and a temperature; prints the screen's texts and
 * writes target/screenshot-main.png. The screen is a 7-inch tablet's in portrait, wide enough for the five tabs.
 * Run: mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w600dp-h960dp-xhdpi")
public class AppStart {
    private static final String LOGTAG = AppStart.class.getSimpleName();
    /**
     * The same MAC is given to the monitor and to the saved battery, so the main screen connects
     * to this monitor.
     */
    private static final String MONITOR_MAC = "D4:36:39:5A:10:2C";

    @Test
    public void start() throws Exception {
        AppHost.start();
        BatteryMonitorStandIn monitor = new BatteryMonitorStandIn(MONITOR_MAC, 95);

        // one battery, saved as the settings screen saves it
        VehicleInfo vehicleInfo = new VehicleInfo();
        vehicleInfo.setVehicle_name("Car");
        vehicleInfo.setBattery_model("55B24L");
        // Written in the form LifeFragment parses ("yyyy-M-d").
        vehicleInfo.setBattery_start_date("2024-03-01");
        vehicleInfo.setBattery_life_in_years(4);
        vehicleInfo.setRegion(App.getApplication().getString(R.string.map_name_europe));
        // The region index picks the map; the region string is only its name.
        vehicleInfo.setRegion_index(DialogPicker.INDEX_MAP_EUROPE);
        vehicleInfo.setPaired_device_mac(MONITOR_MAC);
        App.gDbOperator.insertVehicleInfo2Db(vehicleInfo);
        // App's list must hold the battery before the main screen is launched, or there is nothing
        // to select.
        App.refresh_gArrayList_vehicle_info();

        // In range before launch, so the first scan finds it.
        monitor.comeInRange();
        MainUI_BatteryMonitor main = AppHost.launchMain().get();
        // Ten seconds of looper time for the scan and the connection.
        AppHost.runFor(Duration.ofSeconds(10));
        System.out.println("connected: " + monitor.isConnected() + ", notifications on: " + monitor.getNotificationsEnabled());

        monitor.notifyVoltage(3, 12.45f);
        monitor.notifyTemperature(25.3f);
        AppHost.runFor(Duration.ofSeconds(2));
        // Gives the image loader's threads time to post the battery picture.
        AppHost.awaitBackground(Duration.ofSeconds(2));

        System.out.println("the app holds: " + App.CURRENT_VOLT + ", " + App.CURRENT_TEMP_C + " / " + App.CURRENT_TEMP_F);
        System.out.println("texts on the screen:");
        for (String text : AppHost.screenTexts(main))
            System.out.println("  " + text);

        View decorView = main.getWindow().getDecorView();
        // The view is laid out by setup(); NATIVE graphics mode is what puts real pixels in the
        // bitmap.
        Bitmap bitmap = Bitmap.createBitmap(decorView.getWidth(), decorView.getHeight(), Bitmap.Config.ARGB_8888);
        decorView.draw(new Canvas(bitmap));
        File file = new File("target/screenshot-main.png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
    }
}
