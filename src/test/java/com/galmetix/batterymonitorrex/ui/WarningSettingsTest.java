/*
 * Robolectric tests that save one battery, launch the main screen and open the settings activity
 * on its second tab. They type into the warning fields a key at a time and drive the temperature
 * and days picker dialogs. They also save with Back then the positive button, and read the stored
 * VehicleInfo back from the database. Helpers from SettingsTest open the activity, close it,
 * answer its dialog and read texts. mSetting is replaced on each openWarningSettings call, so
 * every lookup goes to the activity opened last.
 */
package com.galmetix.batterymonitorrex.ui;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.galmetix.batterymonitorrex.AppHost;
import com.galmetix.batterymonitorrex.R;
import com.galmetix.batterymonitorrex.app.App;
import com.galmetix.batterymonitorrex.ble.BatteryMonitorStandIn;
import com.galmetix.batterymonitorrex.entity.VehicleInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Arrays;

import static com.galmetix.batterymonitorrex.ui.SettingsTest.back;
import static com.galmetix.batterymonitorrex.ui.SettingsTest.clickButton;
import static com.galmetix.batterymonitorrex.ui.SettingsTest.openFromMenu;
import static com.galmetix.batterymonitorrex.ui.SettingsTest.pickerDialog;
import static com.galmetix.batterymonitorrex.ui.SettingsTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The warning settings (the settings screen's second tab) of a saved battery: what the fields accept,
 * what the temperature dialogs give, and that Back and Yes save them with the battery.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w600dp-h960dp-xhdpi")
public class WarningSettingsTest {
    private static final String MONITOR_MAC = "D4:36:39:5A:10:2C";
    /**
     * IDs of the fields that are checked both when edited and when the tab is opened again.
     */
    private static final int LOW_VOLT = R.id.editText_warning_setting_low_voltage_limit;
    private static final int LOW_TEMP = R.id.editText_warning_setting_low_temp_limit;
    private static final int HIGH_TEMP = R.id.editText_warning_setting_high_temp_limit;
    private static final int DAYS_LEFT = R.id.editText_warning_setting_battery_life_remaining;

    private MainUI_BatteryMonitor mMain;
    private SettingActivity mSetting;

    @Before
    public void setUp() {
        AppHost.start();
        new BatteryMonitorStandIn(MONITOR_MAC, 95).comeInRange();
        // Only one battery is saved, which lets the saved record be read back as item 0.
        SettingsTest.saveBattery("Car", MONITOR_MAC);
        mMain = AppHost.launchMain().get();
        // Ten seconds of host time so the main screen has connected before the menu is used.
        AppHost.runFor(Duration.ofSeconds(10));
        openWarningSettings();
    }

    private void openWarningSettings() {
        mSetting = openFromMenu(mMain, R.id.action_settings);
        // Tab index 1 is the warning settings; tab 0 is not used here.
        mSetting.getActionBar().getTabAt(1).select();
        AppHost.runFor(Duration.ZERO);
    }

    private String shown(int id) {
        return ((EditText) mSetting.findViewById(id)).getText().toString();
    }

    /** Types the keys at the end of the field one at a time; what the field then shows. */
    private String type(int id, String keys) {
        // Appending goes through the Editable, so the field's input filters and watchers see each
        // key as typed, which is why "12.345" ends up as "12.34".
        for (char key : keys.toCharArray())
            ((EditText) mSetting.findViewById(id)).getText().append(key);
        return shown(id);
    }

    /** Opens the field's picker dialog, checks the radio button (0: none) and spins the number picker to value. */
    private View pick(int id, int radioButtonId, int value) {
        mSetting.findViewById(id).performClick();
        View dialog = pickerDialog(mSetting);
        if (radioButtonId != 0)
            dialog.findViewById(radioButtonId).performClick();
        NumberPicker picker = (NumberPicker) dialog.findViewById(R.id.numberPicker_dialog_temp_limit);
        // setValue does not call a NumberPicker's OnValueChangeListener, so the old value is kept
        // and the listener is called by hand with both values.
        int old = picker.getValue();
        picker.setValue(value);
        // The listener may be absent, in which case only the picker's value changes.
        if (shadowOf(picker).getOnValueChangeListener() != null)
            shadowOf(picker).getOnValueChangeListener().onValueChange(picker, old, value);
        // The dialog is returned open, so a caller can press OK or Cancel.
        return dialog;
    }

    private String pickOk(int id, int radioButtonId, int value) {
        pick(id, radioButtonId, value).findViewById(R.id.btn_dialog_picker_ok).performClick();
        return shown(id);
    }

    @Test
    public void warningSettingsAreSavedWithTheBattery() {
        // Warning fields start disabled; the switch must be clicked before typing into them.
        assertFalse(mSetting.findViewById(LOW_VOLT).isEnabled());
        mSetting.findViewById(R.id.imgBtn_warning_enable_switch).performClick();
        assertTrue(mSetting.findViewById(LOW_VOLT).isEnabled());

        type(LOW_VOLT, "12.2");
        // Typed as "11." but stored as "11", as the saved list below shows.
        type(R.id.editText_warning_setting_critical_voltage_limit, "11.");
        // With no unit chosen, the low limit is in ℃ and picker value 10 gives -10.
        assertEquals("-10 ℃", pickOk(LOW_TEMP, 0, 10));
        // Choosing ℉ for the high limit keeps the picker value as shown: 140 gives "140 ℉".
        assertEquals("140 ℉", pickOk(HIGH_TEMP, R.id.radioButton_f, 140));
        assertEquals("15 days", pickOk(DAYS_LEFT, 0, 15));
        type(R.id.editText_warning_setting_send_to_num1, "5550101");
        type(R.id.editText_warning_setting_send_to_num2, "5550102");
        type(R.id.editText_warning_setting_send_email_account, "car.monitor@gmail.com");
        type(R.id.editText_warning_setting_send_email_pwd, "secret");
        type(R.id.editText_warning_setting_mail_reception1, "owner@example.com");
        type(R.id.editText_warning_setting_mail_reception2, "garage@example.com");
        back(mSetting);
        // Back asks whether to save; the positive button saves and finishes the activity.
        clickButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(mSetting.isFinishing());

        VehicleInfo saved = App.gDbOperator.getAllVehicleInfoFromDb().get(0);
        // The record keeps each temperature as a signed number with its unit in a separate field:
        // -10 with ℃ and 140 with ℉. The enable switch is stored as 1.
        assertEquals(Arrays.asList(1, "12.2", "11", -10, "℃", 140, "℉", 15, "5550101", "5550102",
                "car.monitor@gmail.com", "secret", "owner@example.com", "garage@example.com"),
                Arrays.asList(saved.getWarning_enable(), saved.getLow_voltage_limit(), saved.getCritical_voltage_limit(),
                        saved.getLow_temperature_limit(), saved.getTemperature_unit_low(), saved.getHigh_temperature_limit(),
                        saved.getTemperature_unit_high(), saved.getBattery_life_remaining(), saved.getMobile_number_1(),
                        saved.getMobile_number_2(), saved.getMailbox_account(), saved.getMailbox_pwd(),
                        saved.getMailbox_addr_1(), saved.getMailbox_addr_2()));

        // opened again, the tab shows what was saved
        openWarningSettings();
        // Reading the texts from the decor view checks what the reopened tab actually shows.
        assertEquals(Arrays.asList("12.2", "-10 ℃", "140 ℉", "15 days"),
                texts(mSetting.getWindow().getDecorView(), LOW_VOLT, LOW_TEMP, HIGH_TEMP, DAYS_LEFT));
    }

    @Test
    public void voltagesKeepTwoDecimalsAndTemperatureDialogsGiveSignedValues() {
        mSetting.findViewById(R.id.imgBtn_warning_enable_switch).performClick();
        // The third decimal is refused, so the field keeps two decimals.
        assertEquals("12.34", type(LOW_VOLT, "12.345"));
        // A leading dot is refused, leaving only "5".
        assertEquals("5", type(R.id.editText_warning_setting_critical_voltage_limit, ".5"));

        // ℉ below zero: the picker counts on from 32, shown without the 32 and with a minus sign
        View dialog = pick(LOW_TEMP, R.id.radioButton_f, 36);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.textView_dialog_low_temperature_limit_sign).getVisibility());
        dialog.findViewById(R.id.btn_dialog_picker_ok).performClick();
        assertEquals("-4 ℉", shown(LOW_TEMP));
        // A value of 20 lies below 32, so it stays positive: "20 ℉".
        assertEquals("20 ℉", pickOk(LOW_TEMP, R.id.radioButton_f, 20));

        // Cancel clears the limit
        pick(LOW_TEMP, 0, 5).findViewById(R.id.btn_dialog_picker_cancel).performClick();
        // The 5 spun before Cancel is discarded, and the previous -4 ℉ is removed as well.
        assertEquals("", shown(LOW_TEMP));
    }
}
