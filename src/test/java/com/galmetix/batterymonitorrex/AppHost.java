package com.galmetix.batterymonitorrex;

import android.Manifest;
import android.app.Activity;
import android.app.IntentService;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galmetix.batterymonitorrex.app.App;
import com.galmetix.batterymonitorrex.ble.BleService;
import com.galmetix.batterymonitorrex.ui.SettingActivity;
import com.galmetix.batterymonitorrex.ui.VoltageFragment;
import com.galmetix.batterymonitorrex.util.DataOperator_BatteryMonitor;
import com.galmetix.batterymonitorrex.ui.MainUI_BatteryMonitor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does for the app what Android does and no project class does: starts the services App asks for,
 * hands the bound BleService to the screens, grants the runtime permissions, switches GPS on and runs time
 * (the main looper is paused: nothing posted runs until a test lets it).
 */
public class AppHost {
    private static final String LOGTAG = AppHost.class.getSimpleName();

    /** The App Robolectric created from the manifest, with permissions granted, GPS on and its BleService running. */
    public static App start() {
        // Statics are cleared first so no earlier test's battery or connection is seen; services
        // run last, once they can find permissions and GPS in place.
        resetStatics();
        grantRuntimePermissions();
        enableGps();
        runStartedServices();
        return App.getApplication();
    }

    /** The app keeps its state in static fields, which outlive one test in the same JVM: start each test from a fresh app's state. */
    public static void resetStatics() {
        App.gCurrent_vehicle_info = null;
        App.gBleService = null;
        App.gIsDeviceConnected = false;
        App.CYCLES_NEED_TO_BE_ADDED = 0;
        App.CURRENT_VOLT = "";
        App.gLatestVehicleName = "";
        App.gLatestVehicleMac = "";
        App.gLatestConnectedMacForDefaultVehicle = "";
        BleService.BLE_DEVICE = null;
        BleService.LAST_SCAN_TIME_IN_MILLISECONDS = 0;
        BleService.setCurrent_trigger(0);
        VoltageFragment.gBatteryLevelValue = VoltageFragment.BATTERY_LEVEL_VALUE_NONE;
        DataOperator_BatteryMonitor.stopClearCount();
        SettingActivity.mVehicleInfo = null;
        try {
            // The field is private, so it is cleared by reflection; a scan left flagged by an
            // earlier test would otherwise carry over.
            Field field = BleService.class.getDeclaredField("isBleScanning");
            field.setAccessible(true);
            field.setBoolean(null, false);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void grantRuntimePermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SEND_SMS, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public static void enableGps() {
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /**
     * Runs the services started so far: an IntentService handles its intent (e-mails are sent); any other
     * service is created and started, and its binder is what bindService with the same intent connects to.
     */
    public static List<Intent> runStartedServices() {
        List<Intent> list_run = new ArrayList<>();
        Intent intent;
        // The loop runs until the queue is empty, so services started by a service run here are
        // run as well.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            runService(intent);
            list_run.add(intent);
        }
        return list_run;
    }

    private static void runService(Intent intent) {
        Class<?> cls;
        try {
            // Every started intent must name its component; the class is loaded from that name.
            cls = Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }

        if (IntentService.class.isAssignableFrom(cls)) {
            // The IntentService handles its intent synchronously here and is destroyed right
            // after.
            Robolectric.buildIntentService(cls.asSubclass(IntentService.class), intent).create().handleIntent().destroy();
        } else {
            // Started with flags 0 and start id 1; the instance stays alive so its binder keeps
            // working.
            Service service = Robolectric.buildService(cls.asSubclass(Service.class), intent).create().startCommand(0, 1).get();
            IBinder binder = service.onBind(intent);
            // A service that returns no binder is only started; bindService calls for it are not
            // connected.
            if (binder != null)
                shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), binder);
        }
    }

    /** Launches the main screen (created, started, resumed and visible); its binding to BleService connects as it idles. */
    public static ActivityController<MainUI_BatteryMonitor> launchMain() {
        return Robolectric.buildActivity(MainUI_BatteryMonitor.class).setup();
    }

    /** Lets the paused main looper run what is due within the next {@code duration} (scans wait seconds). */
    public static void runFor(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** Gives the app's background threads (the image loader's) {@code realTime} to finish, running what they post to the main looper. */
    public static void awaitBackground(Duration realTime) throws InterruptedException {
        // Background threads run on real time, not on the paused looper's clock, so this waits on
        // the wall clock.
        long end = System.nanoTime() + realTime.toNanos();
        while (System.nanoTime() < end) {
            Thread.sleep(50);
            // Runs what the threads posted, every 50 ms, until the time is up.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The non-empty texts of the shown TextViews of the activity's window, top to bottom as laid out in the tree. */
    public static List<String> screenTexts(Activity activity) {
        List<String> list_texts = new ArrayList<>();
        collectTexts(activity.getWindow().getDecorView(), list_texts);
        return list_texts;
    }

    private static void collectTexts(View view, List<String> list_texts) {
        // A view that is not visible is skipped along with its whole subtree.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Whitespace-only texts are left out; the others are kept untrimmed.
            if (text != null && text.toString().trim().length() > 0)
                list_texts.add(text.toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                collectTexts(group.getChildAt(i), list_texts);
        }
    }
}
