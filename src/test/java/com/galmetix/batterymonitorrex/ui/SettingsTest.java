/*
 * Runs the battery settings screen end to end under Robolectric: adding a battery by scanning for
 * the monitor, editing it and deleting it, each started from the main screen's popup menu.
 * openFromMenu takes the intent the main screen started for a result and builds SettingActivity
 * from it. returnToMain hands the finished screen's result code back to the main screen, which
 * then retitles itself and connects or disconnects. The static helpers work on the App globals and
 * on the latest dialog or fragment, so they need a prior AppHost.start and act on whatever UI
 * state the previous step left.
 */
package com.galmetix.batterymonitorrex.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.galmetix.batterymonitorrex.AppHost;
import com.galmetix.batterymonitorrex.R;
import com.galmetix.batterymonitorrex.app.App;
import com.galmetix.batterymonitorrex.ble.BatteryMonitorStandIn;
import com.galmetix.batterymonitorrex.entity.VehicleInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Adding, editing and deleting a battery on the settings screen, started from the main screen's menu;
 * the settings screen's result goes back to the main screen as Android returns it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w600dp-h960dp-xhdpi")
public class SettingsTest {
    private static final String MONITOR_MAC = "D4:36:39:5A:10:2C";
    /**
     * Id of the name field, used by every test.
     */
    private static final int NAME = R.id.editText_battery_setting_vehicle_name;

    /**
     * Each test has this monitor already in range, so scans and connections can find it.
     */
    private BatteryMonitorStandIn mMonitor;
    private MainUI_BatteryMonitor mMain;

    @Before
    public void setUp() {
        AppHost.start();
        mMonitor = new BatteryMonitorStandIn(MONITOR_MAC, 95);
        mMonitor.comeInRange();
    }

    /** Saves a battery as the add screen saves it when its warning settings are left alone (no limits: 999, -1). */
    static void saveBattery(String name, String mac) {
        VehicleInfo vehicleInfo = new VehicleInfo();
        vehicleInfo.setVehicle_name(name);
        vehicleInfo.setBattery_model("55B24L");
        vehicleInfo.setBattery_start_date("2024-3-1");
        vehicleInfo.setBattery_life_in_years(4);
        vehicleInfo.setRegion("Europe");
        vehicleInfo.setRegion_index(DialogPicker.INDEX_MAP_EUROPE);
        vehicleInfo.setPaired_device_mac(mac);
        vehicleInfo.setTemperature_unit_high("℃");
        vehicleInfo.setHigh_temperature_limit(WarningMsgSettingFragment.INVALID_TEMPERATURE_VALUE);
        vehicleInfo.setTemperature_unit_low("℃");
        vehicleInfo.setLow_temperature_limit(WarningMsgSettingFragment.INVALID_TEMPERATURE_VALUE);
        vehicleInfo.setBattery_life_remaining(WarningMsgSettingFragment.INVALID_VALUE);
        App.gDbOperator.insertVehicleInfo2Db(vehicleInfo);
        // Refreshes App's in-memory vehicle list from the database so the launch that follows sees
        // the new row.
        App.refresh_gArrayList_vehicle_info();
    }

    private void launchMain() {
        mMain = AppHost.launchMain().get();
        // Ten simulated seconds let the main screen scan for and connect to a saved battery, when
        // there is one.
        AppHost.runFor(Duration.ofSeconds(10));
    }

    /** Chooses the item in the main screen's menu and builds the settings screen it starts. */
    static SettingActivity openFromMenu(MainUI_BatteryMonitor main, int itemId) {
        main.getActionBar().getCustomView().findViewById(R.id.imageBtn_user_settings).performClick();
        PopupMenu popupMenu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popupMenu).getOnMenuItemClickListener().onMenuItemClick(popupMenu.getMenu().findItem(itemId));
        // The main screen starts settings for a result, so the intent comes from the for-result
        // queue; building from it keeps whatever the chosen menu item put in it.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
        AppHost.runFor(Duration.ZERO);
        return setting;
    }

    /** The settings screen has finished: its result code, delivered to the main screen. */
    private int returnToMain(SettingActivity setting) {
        // The screen must already be finishing, otherwise its result code is not final.
        assertTrue(setting.isFinishing());
        int resultCode = shadowOf(setting).getResultCode();
        // The result is delivered by hand, with the settings intent naming the request it answers,
        // so the main screen handles it as it would a real return.
        shadowOf(mMain).receiveResult(setting.getIntent(), resultCode, null);
        AppHost.runFor(Duration.ZERO);
        return resultCode;
    }

    static void back(SettingActivity setting) {
        // Validation and saving in these tests are reached through the action bar's back button,
        // which may leave a dialog open instead of finishing.
        setting.getActionBar().getCustomView().findViewById(R.id.imgBtn_app_back).performClick();
        AppHost.runFor(Duration.ZERO);
    }

    static String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    static void clickButton(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        AppHost.runFor(Duration.ZERO);
    }

    /** The content of the DialogPicker shown last. */
    static View pickerDialog(Activity activity) {
        // Executing pending transactions makes the just-committed DialogPicker appear in
        // getFragments; the last fragment is taken as the newest, and an empty list throws.
        activity.getFragmentManager().executePendingTransactions();
        List<android.app.Fragment> fragments = activity.getFragmentManager().getFragments();
        return fragments.get(fragments.size() - 1).getView();
    }

    /**
     * Each id must name a TextView, EditText included, under parent; texts come back in the order
     * of the ids.
     */
    static List<String> texts(View parent, int... ids) {
        List<String> list_texts = new ArrayList<>();
        for (int id : ids)
            list_texts.add(((TextView) parent.findViewById(id)).getText().toString());
        return list_texts;
    }

    /**
     * Sets the text directly, without keyboard input; any TextWatcher on the field still fires.
     */
    static void setText(SettingActivity setting, int id, String text) {
        ((TextView) setting.findViewById(id)).setText(text);
    }

    /**
     * Reads straight from the database, so it shows what was saved rather than the in-memory list.
     */
    private static List<String> savedNames() {
        List<String> list_names = new ArrayList<>();
        for (VehicleInfo vehicleInfo : App.gDbOperator.getAllVehicleInfoFromDb())
            list_names.add(vehicleInfo.getVehicle_name());
        return list_names;
    }

    /**
     * The main screen's title shows the current battery's name.
     */
    private String title() {
        return texts(mMain.getActionBar().getCustomView(), R.id.textView_app_title).get(0);
    }

    @Test
    public void addPicksTheScannedMonitorSavesAndConnects() {
        launchMain();
        SettingActivity setting = openFromMenu(mMain, R.id.action_add_vehicle);
        setting.findViewById(R.id.btn_battery_setting_scan).performClick();
        // Twelve simulated seconds cover the scan, after which the in-range monitor is the only
        // row.
        AppHost.runFor(Duration.ofSeconds(12));
        ListView listView = (ListView) setting.findViewById(R.id.listView_battery_setting_device);
        assertEquals(1, listView.getAdapter().getCount());
        // The row is built from the adapter because no layout pass has placed it in the list.
        View row = listView.getAdapter().getView(0, null, listView);
        assertEquals(MONITOR_MAC, texts(row, R.id.textView_listview_item_device_id).get(0));
        // Picking the row shows its address as the paired device.
        listView.performItemClick(row, 0, 0);
        assertEquals(MONITOR_MAC, texts(listView.getRootView(), R.id.textView_battery_setting_paired_mac).get(0));

        setText(setting, NAME, "Car");
        setText(setting, R.id.editText_battery_setting_model, "55B24L");
        setText(setting, R.id.editText_battery_setting_rated_life, "4");
        setting.findViewById(R.id.editText_battery_setting_start_date).performClick();
        View dialog = pickerDialog(setting);
        ((DatePicker) dialog.findViewById(R.id.datePicker_battery_setting_dialog_start_date)).updateDate(2024, 2, 1);
        dialog.findViewById(R.id.btn_dialog_picker_ok).performClick();
        setting.findViewById(R.id.editText_battery_setting_region).performClick();
        dialog = pickerDialog(setting);
        for (int i = 0; i < 3; i++)     // Africa -> Asia -> Australia -> Europe
            dialog.findViewById(R.id.btn_dialog_region_right).performClick();
        // Ticks the Europe box on the Europe map page, which sets the region index to
        // INDEX_MAP_EUROPE.
        dialog.findViewById(R.id.chkBox_europe_2).performClick();
        dialog.findViewById(R.id.btn_dialog_picker_ok).performClick();
        // With a name and a paired monitor, leaving saves at once without a confirm dialog.
        back(setting);

        assertEquals(Arrays.asList("Car"), savedNames());
        VehicleInfo saved = App.gDbOperator.getAllVehicleInfoFromDb().get(0);
        // Life in years is stored as a number, while the edit form shows it as text.
        assertEquals(Arrays.asList("Car", "55B24L", "2024-3-1", 4, "Europe", DialogPicker.INDEX_MAP_EUROPE, MONITOR_MAC),
                Arrays.asList(saved.getVehicle_name(), saved.getBattery_model(), saved.getBattery_start_date(),
                        saved.getBattery_life_in_years(), saved.getRegion(), saved.getRegion_index(), saved.getPaired_device_mac()));

        // After the add result the main screen shows the new battery in its title and connects to
        // it once time runs.
        assertEquals(SettingActivity.RESULT_CODE_OKAY_ADD_VEHICLE, returnToMain(setting));
        assertEquals("Car", title());
        AppHost.runFor(Duration.ofSeconds(10));
        assertTrue(mMonitor.isConnected());
    }

    @Test
    public void addNeedsANameAndAMonitor() {
        launchMain();
        SettingActivity setting = openFromMenu(mMain, R.id.action_add_vehicle);
        // Leaving an empty form first complains about the missing name.
        back(setting);
        assertEquals(setting.getString(R.string.dialog_msg_battery_name_empty), dialogMessage());
        // Negative keeps the user on the screen to fix the name.
        clickButton(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(setting.isFinishing());

        setText(setting, NAME, "Car");
        back(setting);
        assertEquals(setting.getString(R.string.dialog_msg_battery_not_registered), dialogMessage());
        // With a name but no paired monitor, the positive button leaves without saving and the add
        // is reported as cancelled.
        clickButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(SettingActivity.RESULT_CODE_CANCEL_ADD_VEHICLE, returnToMain(setting));
        assertTrue(savedNames().isEmpty());
    }

    @Test
    public void editShowsTheBatteryAndYesUpdatesIt() {
        saveBattery("Car", MONITOR_MAC);
        launchMain();
        SettingActivity setting = openFromMenu(mMain, R.id.action_settings);
        // The edit screen loads the saved battery into the form, life in years shown as text.
        assertEquals(Arrays.asList("Car", "55B24L", "2024-3-1", "4", "Europe", MONITOR_MAC), texts(setting.getWindow().getDecorView(),
                NAME, R.id.editText_battery_setting_model, R.id.editText_battery_setting_start_date,
                R.id.editText_battery_setting_rated_life, R.id.editText_battery_setting_region, R.id.textView_battery_setting_paired_mac));

        setting.findViewById(R.id.editText_battery_setting_region).performClick();
        View dialog = pickerDialog(setting);    // on the saved Europe
        dialog.findViewById(R.id.btn_dialog_region_right).performClick();    // North America, no country ticked
        // OK with no country ticked keeps the saved Europe region, as the saved row checked below
        // confirms.
        dialog.findViewById(R.id.btn_dialog_picker_ok).performClick();
        setText(setting, NAME, "Truck");
        back(setting);
        // Changes are written only after the positive button of the confirm dialog.
        assertEquals(setting.getString(R.string.dialog_msg_confirm_to_update_settings), dialogMessage());
        clickButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(SettingActivity.RESULT_CODE_OKAY_MOD_VEHICLE, returnToMain(setting));
        assertEquals(Arrays.asList("Truck"), savedNames());
        VehicleInfo saved = App.gDbOperator.getAllVehicleInfoFromDb().get(0);
        assertEquals(Arrays.asList("Europe", DialogPicker.INDEX_MAP_EUROPE), Arrays.asList(saved.getRegion(), saved.getRegion_index()));
        assertEquals("Truck", title());
        // The update keeps the same monitor, so the link stays up without more simulated time.
        assertTrue(mMonitor.isConnected());
    }

    @Test
    public void editLeavesTheRowWithoutANameOrOnNo() {
        saveBattery("Car", MONITOR_MAC);
        launchMain();
        SettingActivity setting = openFromMenu(mMain, R.id.action_settings);
        setText(setting, NAME, "");
        back(setting);
        // Confirming with an empty name toasts and keeps the screen open instead of saving.
        clickButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(setting.getString(R.string.toast_battery_name_required), ShadowToast.getTextOfLatestToast());
        assertFalse(setting.isFinishing());

        setText(setting, NAME, "Truck");
        back(setting);
        // Negative on the confirm leaves without saving: the result is a cancel and the old name
        // stays.
        clickButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(SettingActivity.RESULT_CODE_CANCEL_MOD_VEHICLE, returnToMain(setting));
        assertEquals(Arrays.asList("Car"), savedNames());
        assertEquals("Car", title());
    }

    @Test
    public void deleteLeavesTheFirstBatteryLeftOrNone() {
        // Two batteries with different addresses; only the first has a monitor in range, and it is
        // the one connected after launch.
        saveBattery("Car", MONITOR_MAC);
        saveBattery("Boat", "D4:36:39:5A:10:2D");
        launchMain();
        assertTrue(mMonitor.isConnected());

        SettingActivity setting = openFromMenu(mMain, R.id.action_settings);
        setting.findViewById(R.id.imgBtn_delete).performClick();
        assertEquals(setting.getString(R.string.dialog_msg_confirm_to_delete_battery), dialogMessage());
        clickButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(SettingActivity.RESULT_CODE_OKAY_DELETE_VEHICLE, returnToMain(setting));
        // After the delete, the first remaining row becomes current; its address has no monitor,
        // so after ten seconds nothing is connected.
        assertEquals(Arrays.asList("Boat"), savedNames());
        assertEquals("Boat", title());
        AppHost.runFor(Duration.ofSeconds(10));
        assertFalse(mMonitor.isConnected());

        setting = openFromMenu(mMain, R.id.action_settings);
        setting.findViewById(R.id.imgBtn_delete).performClick();
        // Deleting the last battery leaves no current vehicle, and the title falls back to the
        // app's name.
        clickButton(DialogInterface.BUTTON_POSITIVE);
        returnToMain(setting);
        assertTrue(savedNames().isEmpty());
        assertNull(App.gCurrent_vehicle_info);
        assertEquals("Battery Monitor", title());
    }
}
