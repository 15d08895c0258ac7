/*
 * Runs on the main looper and routes each message by its what code to whichever registered screen
 * it is meant for, MainUI_BatteryMonitor or SettingActivity. A message for a screen that is null
 * is dropped. Voltage and temperature readings are also checked against the current vehicle's
 * warning limits whether or not a screen is open, and each check sends at most one warning per
 * reading.
 */
package com.galmetix.batterymonitorrex.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.galmetix.batterymonitorrex.app.App;
import com.galmetix.batterymonitorrex.entity.VehicleInfo;
import com.galmetix.batterymonitorrex.util.DataOperator_BatteryMonitor;

import java.math.BigDecimal;

/**
 * Delivers the BLE service's messages to the open screens on the main thread.
 */
public class MainHandler extends Handler {
    private static final String LOGTAG = MainHandler.class.getSimpleName();

    /**
     * Set through the setters below. Null means that screen receives no messages.
     */
    private MainUI_BatteryMonitor mMainUI_act;
    private SettingActivity mSettingAct;

    public MainHandler() {
        // The main looper makes handleMessage run on the UI thread, whatever thread sends the
        // message.
        super(Looper.getMainLooper());
    }

    public void setmMainUI_act(MainUI_BatteryMonitor mainUI_act) {
        this.mMainUI_act = mainUI_act;
    }

    public void setmSettingAct(SettingActivity settingAct) {
        this.mSettingAct = settingAct;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // Codes 4 and 5 end a scan on the settings screen and the main screen. Codes 23 and 24
            // pass a device string to those same two screens.
            case 4:
                if (mSettingAct != null)
                    mSettingAct.finishScanning();
                break;
            case 5:
                if (mMainUI_act != null)
                    mMainUI_act.finishScanning();
                break;
            case 23:
                if (mSettingAct != null)
                    mSettingAct.addDevice2List((String) msg.obj);
                break;
            case 24:
                if (mMainUI_act != null)
                    mMainUI_act.addDevice2List((String) msg.obj);
                break;
            case 17:
                if (mMainUI_act != null) {
                    // msg.obj must be a Float here, an Integer for code 18 and a String for codes
                    // 23 and 24. Any other type throws ClassCastException.
                    mMainUI_act.setVoltResult((Float) msg.obj);
                    mMainUI_act.addVolt2List((Float) msg.obj);
                }
                checkVoltWarning((Float) msg.obj);
                break;
            case 18:
                if (mMainUI_act != null)
                    mMainUI_act.setTempResult((Integer) msg.obj);
                checkTempWarning((Integer) msg.obj);
                break;
            case 20:
                // Skipped while isClearingNow is set, so a repeated code 20 does not call
                // startClearCount again.
                if (!DataOperator_BatteryMonitor.isClearingNow)
                    DataOperator_BatteryMonitor.startClearCount();
                break;
            case 22:
                if (mMainUI_act != null)
                    mMainUI_act.setCyclesChart();
                break;
            default:
                break;
        }
    }

    private static boolean isWarningOn() {
        VehicleInfo vehicleInfo = App.gCurrent_vehicle_info;
        // Warnings need a current vehicle whose warning_enable equals 1.
        return vehicleInfo != null && vehicleInfo.getWarning_enable() == 1;
    }

    private static boolean isLimitSet(String limit) {
        // A null or empty string means the user set no limit.
        return limit != null && limit.length() > 0;
    }

    private static void checkVoltWarning(float volt) {
        // Readings outside the range from BATTERY_VOLT_NOT_CONNECTED_LOW (included) to
        // BATTERY_VOLT_NOT_CONNECTED_HIGH (excluded) raise nothing.
        if (!isWarningOn() || volt < VoltageFragment.BATTERY_VOLT_NOT_CONNECTED_LOW
                || volt >= VoltageFragment.BATTERY_VOLT_NOT_CONNECTED_HIGH)
            return;

        String critical_limit = App.gCurrent_vehicle_info.getCritical_voltage_limit();
        String low_limit = App.gCurrent_vehicle_info.getLow_voltage_limit();
        // The critical limit is tested first, so a reading at or below both limits raises only the
        // critical warning. With limits of 11.5 and 12.0, a reading of 11.3 V raises critical and
        // 11.8 V raises low.
        if (isLimitSet(critical_limit) && volt <= Float.valueOf(critical_limit)) {
            App.sendWarningNew(App.TYPE_WARNING_CRITICAL_VOLTAGE);
        } else if (isLimitSet(low_limit) && volt <= Float.valueOf(low_limit)) {
            App.sendWarningNew(App.TYPE_WARNING_LOW_VOLTAGE);
        }
    }

    private static void checkTempWarning(int tempC) {
        if (!isWarningOn())
            return;

        // The fixed Celsius bounds are tested before the user's limits, so beyond them only the
        // overheat or undercool warning is sent.
        if (tempC > TemperatureFragment.TEMPERATURE_C_MAX) {
            App.sendWarningNew(App.TYPE_WARNING_TEMPERATURE_OVERHEAT);
        } else if (tempC < TemperatureFragment.TEMPERATURE_C_MIN) {
            App.sendWarningNew(App.TYPE_WARNING_TEMPERATURE_UNDERCOOL);
        } else {
            VehicleInfo vehicleInfo = App.gCurrent_vehicle_info;
            int high_limit = vehicleInfo.getHigh_temperature_limit();
            int low_limit = vehicleInfo.getLow_temperature_limit();
            // Each limit is compared in its own unit, and a limit equal to
            // INVALID_TEMPERATURE_VALUE counts as unset. The high limit is tested first.
            if (high_limit != WarningMsgSettingFragment.INVALID_TEMPERATURE_VALUE
                    && inUnit(tempC, vehicleInfo.getTemperature_unit_high()) >= high_limit) {
                App.sendWarningNew(App.TYPE_WARNING_HIGH_TEMPERAUTRE);
            } else if (low_limit != WarningMsgSettingFragment.INVALID_TEMPERATURE_VALUE
                    && inUnit(tempC, vehicleInfo.getTemperature_unit_low()) <= low_limit) {
                App.sendWarningNew(App.TYPE_WARNING_LOW_TEMPERAUTRE);
            }
        }
    }

    // the temperature in the limit's own unit, converted as DataOperator_BatteryMonitor does
    private static int inUnit(int tempC, String unit) {
        // Fahrenheit values are rounded half up: 25 °C is 77 °F, and 26 °C is 78.8 °F, which
        // becomes 79. Any other unit string leaves the value in Celsius.
        if (App.F_TEMP_UNIT.equals(unit))
            return new BigDecimal((float) (tempC * 1.8 + 32)).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
        return tempC;
    }
}
