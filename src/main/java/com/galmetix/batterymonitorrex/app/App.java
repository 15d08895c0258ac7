/*
 * Holds process-wide state and helpers for the battery-monitor app. On creation it starts the BLE
 * service, registers a Bluetooth broadcast receiver, configures the image loader, opens the
 * default shared preferences, records the first-launch date and loads every vehicle record from
 * the database into static fields. Other classes read and write these public static fields
 * directly, and most static helpers reach the Android context through singleton, so they must not
 * run before onCreate has set it. Given a warning type, sendWarningNew checks the current
 * vehicle's sent date for that type, then emails each configured address when online and texts
 * each configured number when a SIM is present, stamping today's date so a repeat call on the same
 * day returns early. quitApp tears down the BLE service and the receiver before killing the
 * process.
 */
package com.galmetix.batterymonitorrex.app;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.PermissionChecker;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.WindowManager;
import android.widget.Toast;

import com.galmetix.batterymonitorrex.R;
import com.galmetix.batterymonitorrex.ble.BleService;
import com.galmetix.batterymonitorrex.ble.BtReceiver;
import com.galmetix.batterymonitorrex.entity.DatabaseOperator;
import com.galmetix.batterymonitorrex.entity.VehicleInfo;
import com.galmetix.batterymonitorrex.ui.MainHandler;
import com.galmetix.batterymonitorrex.util.DataOperator_BatteryMonitor;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class App extends Application {

    private static final String LOGTAG = App.class.getSimpleName();

    /**
     * Both switches are false, so any code guarded by them does not run.
     */
    public static final boolean LOGV_ENABLED = false;
    public static final boolean LOGV_ENABLED_DATA = false;

    /**
     * Default returned by the preference reads in sendWarning and getWarningOptions, so comparing
     * against it tells an unset key from a stored value.
     */
    public static final String VALUE_NONE = "none";

    /**
     * Request code passed with each runtime-permission request below; the matching
     * onRequestPermissionsResult callback receives it to identify the result.
     */
    public final static int REQUEST_RUNTIME_PERMISSIONS = 101;
    /**
     * Warning kinds accepted by sendWarningNew and updateDateSentWarning; each selects one
     * date-sent field on the current VehicleInfo, and any other value matches no case, so
     * sendWarningNew returns without sending.
     */
    public static final int TYPE_WARNING_LOW_VOLTAGE = 1;
    public static final int TYPE_WARNING_CRITICAL_VOLTAGE = 2;
    public static final int TYPE_WARNING_HIGH_TEMPERAUTRE = 3;
    public static final int TYPE_WARNING_LOW_TEMPERAUTRE = 4;
    public static final int TYPE_WARNING_BATTERY_LIFE_REMAINING = 5;
    public static final int TYPE_WARNING_TEMPERATURE_OVERHEAT = 6;
    public static final int TYPE_WARNING_TEMPERATURE_UNDERCOOL = 7;
    public static final String SPLITTER_SEMICOLON = ";";

    /**
     * Unicode degree-Celsius and degree-Fahrenheit signs, each a single character.
     */
    public static final String C_TEMP_UNIT = "\u2103";
    public static final String F_TEMP_UNIT = "\u2109";
    private static final String STRING_SPACE = " ";

    /**
     * Latest readings spliced into the SMS text; getSMS_CONTENT reads them as they stand at call
     * time and joins the Celsius and Fahrenheit values with a slash.
     */
    public static String CURRENT_VOLT = "";
    public static String CURRENT_TEMP_C;
    public static String CURRENT_TEMP_F;
    public static final String STRING_BATTERY_MONITOR = "Battery Monitor";

    /**
     * Cache of the text last built by getSMS_CONTENT; sendWarning sends this cached value instead
     * of rebuilding it.
     */
    private static String SMS_CONTENT;

    // Shared preferences keys
    // emails
    public static final String KEY_SENDING_MAILBOX_ADDR = "sending_mailbox_addr";
    public static final String KEY_SENDING_MAILBOX_PWD = "sending_mailbox_pwd";
    public static final String KEY_RECEIVING_MAILBOX_ADDR = "receiving_mailbox_addr";
    public static final String KEY_RECEIVING_MAILBOX_ADDR_1 = "receiving_mailbox_addr_1";
    public static final String KEY_RECEIVING_MAILBOX_ADDR_2 = "receiving_mailbox_addr_2";
    public static final String KEY_RECEIVING_MAILBOX_ADDR_3 = "receiving_mailbox_addr_3";
    // mobile numbers
    public static final String KEY_MOBILE_NUMBER_1 = "mobile_number_1";
    public static final String KEY_MOBILE_NUMBER_2 = "mobile_number_2";
    public static final String KEY_MOBILE_NUMBER_3 = "mobile_number_3";
    // whether a temperature unit is in Centigrade
    public static final String KEY_LOW_TEMPERATURE_UNIT_IS_CENTIGRADE = "low_temperature_unit_is_centigrade";
    public static final String KEY_HIGH_TEMPERATURE_UNIT_IS_CENTIGRADE = "high_temperature_unit_is_centigrade";
    // warning values of voltage and temperature
    public static final String KEY_LOW_VOLTAGE_LIMIT_VALUE = "low_voltage_limit_value";
    public static final String KEY_CRITICAL_VOLTAGE_LIMIT_VALUE = "critical_voltage_limit_value";
    public static final String KEY_LOW_TEMPERATURE_LIMIT = "low_temperature_limit";
    public static final String KEY_HIGH_TEMPERATURE_LIMIT = "high_temperature_limit";
    public static final String KEY_COIN_CELL_LOW_VOLTAGE_LIMIT_VALUE = "coin_cell_low_voltage_limit_value";
    public static final String KEY_BATTERY_LIFE_REMAINING = "battery_life_remaining";
    public static final String KEY_BATTERY_MODEL = "battery_model";
    public static final String KEY_CHARGE_DISCHARGE_CYCLES = "charge_discharge_cycles";
    public static final String KEY_RATED_BATTERY_LIFE_IN_YEARS = "rated_battery_life";
    public static final String KEY_REGION = "region";
    public static final String KEY_NEED_TO_SEND_WARNING = "need_to_send_warning";
    public static final String KEY_WARNED_DATE = "warned_date";
    public static final String KEY_START_DATE = "start_date";
    public static final String KEY_FIRST_TIME_LAUNCH_DATE = "first_time_launch_time";
    public static final String KEY_VEHICLE_NAMES = "vehicle_names";
    public static final String KEY_LAST_VEHICLE_ID = "last_vehicle_id";
    public static final String KEY_BATTERY_MONITOR_MACs = "battery_monitor_macs";

    /**
     * Assigned in init from the default shared preferences and null until onCreate runs, so
     * sendWarning and getWarningOptions depend on it.
     */
    public static SharedPreferences gSharedPreferences = null;
    /**
     * Preference values copied in by getWarningOptions, each falling back to VALUE_NONE when its
     * key is unset.
     */
    public static String gSendingMailboxAddr;
    public static String gSendingMailboxPwd;
    public static String gReceivingMailboxAddr_1;
    public static String gReceivingMailboxAddr_2;
    public static String gReceivingMailboxAddr_3;
    public static String gLow_voltage_limit_value;
    public static String gCritical_voltage_limit_value;
    public static String gHigh_temperature_limit;
    public static String gLow_temperature_limit;
    public static String gCoin_cell_low_voltage_limit_value;
    public static String gBattery_life_remaining;
    public static String gMobile_number_1;
    public static String gMobile_number_2;
    public static String gMobile_number_3;

    public static int CYCLES_NEED_TO_BE_ADDED = 0;
    /**
     * Mirrors KEY_NEED_TO_SEND_WARNING; getWarningOptions loads it with false as the default.
     */
    public static boolean NEED_TO_SEND_WARNING = false;

    private static boolean whenBatterySettingFragment;

    public static boolean isWhenBatterySettingFragment() {
        return whenBatterySettingFragment;
    }

    public static void setWhenBatterySettingFragment(boolean whenBatterySettingFragment) {
        App.whenBatterySettingFragment = whenBatterySettingFragment;
    }

    /**
     * Builds the warning text in this order: app name, a space, the first warning phrase, the
     * vehicle name in parentheses, the voltage phrase and value, the temperature phrase, then the
     * Celsius and Fahrenheit values joined by a slash. It needs gCurrent_vehicle_info and
     * singleton to be set. The result is also cached in SMS_CONTENT for sendWarning.
     */
    static String getSMS_CONTENT() {

        String current_vehicle_name_str = App.gCurrent_vehicle_info.getVehicle_name();
        // A null name still yields "()", so the text keeps its shape; a name such as Truck becomes
        // (Truck).
        if (current_vehicle_name_str == null)
            current_vehicle_name_str = "()";
        else
            current_vehicle_name_str = "(" + current_vehicle_name_str + ")";

        String sms_content_str = singleton.getResources().getString(R.string.app_name)
                + App.STRING_SPACE
                + singleton.getResources().getString(R.string.warning_sms_content_1)
                + current_vehicle_name_str
                + singleton.getResources().getString(R.string.warning_sms_content_volt_is)
                + App.STRING_SPACE
                + App.CURRENT_VOLT
                + singleton.getResources().getString(R.string.warning_sms_content_temperature_is)
                + App.STRING_SPACE
                + App.CURRENT_TEMP_C
                + "/"
                + App.CURRENT_TEMP_F;

        SMS_CONTENT = sms_content_str;

        return SMS_CONTENT;

    }

    /**
     * getActiveNetworkInfo returns null when there is no default network, which is treated as
     * offline; otherwise the result is that network's connected state.
     */
    public static boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) singleton.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni == null) {
            return false;
        } else
            return ni.isConnected();
    }

    public static int getSDKVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Collects whichever of SEND_SMS and ACCESS_FINE_LOCATION are not yet granted and requests
     * only those in one prompt. Returns true only when both are already granted; false means a
     * request was started and the outcome arrives later through the activity's
     * onRequestPermissionsResult with REQUEST_RUNTIME_PERMISSIONS, so callers must wait for that
     * callback before using SMS or location.
     */
    public static boolean checkAndRequestRuntimePermissions(Activity activity) {

        // Here, activity is the current activity
        int check_self_permission_sms =
                PermissionChecker.checkSelfPermission(activity, Manifest.permission.SEND_SMS);

        int check_self_permission_fine_location =
                PermissionChecker.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION);

        boolean ret = false;

        List<String> permissionsNeeded = new ArrayList<>();
        if (check_self_permission_sms != PackageManager.PERMISSION_GRANTED) {
            permissionsNeeded.add(Manifest.permission.SEND_SMS);
        }

        if (check_self_permission_fine_location != PackageManager.PERMISSION_GRANTED) {
            permissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        if (!permissionsNeeded.isEmpty()) {

            // toArray fills the presized array and returns it, giving the String[] form that
            // requestPermissions takes.
            String[] ps0 = new String[permissionsNeeded.size()];
            String[] ps = permissionsNeeded.toArray(ps0);

            // No explanation needed; request the permission
            ActivityCompat.requestPermissions(activity,
                    ps,
                    REQUEST_RUNTIME_PERMISSIONS);
            // REQUEST_RUNTIME_PERMISSIONS is an
            // app-defined int constant. The callback method gets the
            // result of the request.

            ret = false;

        } else {
            ret = true;
        }

        return ret;

    }

    // M
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean checkAndRequestRuntimePermissions(Fragment fragment) {

        // Fragment variant of the check above: same two permissions and the same return rule, but
        // the request goes through fragment.requestPermissions, so the result is delivered to the
        // fragment's own onRequestPermissionsResult. The fragment must be attached, since its
        // activity is used for the checks.
        int check_self_permission_sms =
                PermissionChecker.checkSelfPermission(fragment.getActivity(), Manifest.permission.SEND_SMS);

        int check_self_permission_fine_location =
                PermissionChecker.checkSelfPermission(fragment.getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);

        boolean ret = false;

        List<String> permissionsNeeded = new ArrayList<>();
        if (check_self_permission_sms != PackageManager.PERMISSION_GRANTED) {
            permissionsNeeded.add(Manifest.permission.SEND_SMS);
        }

        if (check_self_permission_fine_location != PackageManager.PERMISSION_GRANTED) {
            permissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        if (!permissionsNeeded.isEmpty()) {

            String[] ps0 = new String[permissionsNeeded.size()];
            String[] ps = permissionsNeeded.toArray(ps0);

            // No explanation needed; request the permission
            fragment.requestPermissions(ps,
                    REQUEST_RUNTIME_PERMISSIONS);
            // REQUEST_RUNTIME_PERMISSIONS is an
            // app-defined int constant. The callback method gets the
            // result of the request.

            ret = false;

        } else {
            ret = true;
        }

        return ret;
    }

    /**
     * Uses singleton for the telephony service and returns false when that service is unavailable.
     */
    private static boolean hasSimCard() {
        boolean hasSimCard = false;
        TelephonyManager telMgr = (TelephonyManager) singleton.getSystemService(Context.TELEPHONY_SERVICE);
        if (telMgr != null) {
            int simState = telMgr.getSimState();
            // any state other than absent or unknown counts as a SIM card
            hasSimCard = true;
            // SIM_STATE_READY only restates the default true; a locked card in
            // SIM_STATE_PIN_REQUIRED, for example, also returns true.
            switch (simState) {
                case TelephonyManager.SIM_STATE_ABSENT:
                    hasSimCard = false;
                    break;
                case TelephonyManager.SIM_STATE_UNKNOWN:
                    hasSimCard = false;
                    break;
                case TelephonyManager.SIM_STATE_READY:
                    hasSimCard = true;
                    break;
            }
        }
        return hasSimCard;
    }

    public static ArrayList<VehicleInfo> gArraylist_vehicle_info;
    public static DatabaseOperator gDbOperator;

    /**
     * Replaces gArraylist_vehicle_info with whatever getAllVehicleInfoFromDb returns; a caller
     * still holding the previous list reference keeps the older contents.
     */
    public static void refresh_gArrayList_vehicle_info() {
        gArraylist_vehicle_info = gDbOperator.getAllVehicleInfoFromDb();
    }

    /**
     * Builds the DatabaseOperator on the application context, connects, and only then runs the
     * first query to load every vehicle; it uses singleton, so it runs only after onCreate has set
     * it.
     */
    private static void initDatabaseOperator() {
        gDbOperator = new DatabaseOperator(singleton, DatabaseOperator.DB_NAME, null, DatabaseOperator.DB_UPGRADE_VERSION);

        gDbOperator.connect2Db();
        gArraylist_vehicle_info = gDbOperator.getAllVehicleInfoFromDb();
    }

    /**
     * Blocks the calling thread by sleeping in 10 ms steps: times starts at 300 / 10 = 30 and the
     * pre-decrement loop runs 29 times, about 290 ms in all. An interrupt is printed and the loop
     * carries on with the next sleep.
     */
    public static boolean waitIdle() {
        // waiting for idle for about 300 milliseconds
        int waiting_timeout_milliseconds = 300;
        int waitInterval_milliseconds = 10;

        int times = waiting_timeout_milliseconds / waitInterval_milliseconds;
        while (--times > 0) {
            try {
                Thread.sleep(waitInterval_milliseconds);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return times > 0 ? true : false;
    }

    /**
     * Configures the global ImageLoader: lower thread priority, one in-memory size per image,
     * MD5-named disk cache files, last-in-first-out task order and debug logging. ImageLoader
     * expects init once per process, which init does from onCreate.
     */
    public static void initImageLoader(Context context) {
        // This configuration tuning is custom.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .writeDebugLogs()
                .build();
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
    }

    /**
     * Stamps today's date into the field of gCurrent_vehicle_info that matches the warning type;
     * an unknown type changes nothing. Only the in-memory record is touched through its setter;
     * this method makes no call on gDbOperator.
     */
    private static void updateDateSentWarning(int type_warning, String date_today_str) {
        switch (type_warning) {
            case TYPE_WARNING_LOW_VOLTAGE:
                gCurrent_vehicle_info.setDate_warning_sent_low_voltage(date_today_str);
                break;
            case TYPE_WARNING_CRITICAL_VOLTAGE:
                gCurrent_vehicle_info.setDate_warning_sent_critical_voltage(date_today_str);
                break;
            case TYPE_WARNING_HIGH_TEMPERAUTRE:
                gCurrent_vehicle_info.setDate_warning_sent_high_temperature(date_today_str);
                break;
            case TYPE_WARNING_LOW_TEMPERAUTRE:
                gCurrent_vehicle_info.setDate_warning_sent_low_temperature(date_today_str);
                break;
            case TYPE_WARNING_BATTERY_LIFE_REMAINING:
                gCurrent_vehicle_info.setDate_warning_sent_battery_life_remaining(date_today_str);
                break;
            case TYPE_WARNING_TEMPERATURE_OVERHEAT:
                gCurrent_vehicle_info.setDate_warning_sent_overheat_temperature(date_today_str);
                break;
            case TYPE_WARNING_TEMPERATURE_UNDERCOOL:
                gCurrent_vehicle_info.setDate_warning_sent_undercool_temperature(date_today_str);
                break;
        }
    }

    /**
     * Sends at most one round of warnings per type per day for the current vehicle. It first
     * compares the stored sent date for the type with today's date from
     * DataOperator_BatteryMonitor; a null date, or one shorter than two characters, counts as
     * never sent. The date is stamped after each started email or sent SMS, so a second call on
     * the same day returns early, while a call that reached no recipient leaves the date unchanged
     * and the next call tries again.
     */
    public static void sendWarningNew(int type_warning) {
        String date_today_str = DataOperator_BatteryMonitor.getCurrentDate();
        String date_sent_str;

        boolean need_to_be_sent = false;
        // Each case sets need_to_be_sent and breaks; for example a stored low-voltage date equal
        // to today, compared ignoring case, gives false, and any other date gives true.
        switch (type_warning) {
            case TYPE_WARNING_LOW_VOLTAGE:
                date_sent_str = App.gCurrent_vehicle_info.getDate_warning_sent_low_voltage();
                if (date_sent_str != null) {
                    if (date_sent_str.length() < 2) {
                        need_to_be_sent = true;
                        break;
                    }

                    if (date_sent_str.equalsIgnoreCase(date_today_str)) {
                        need_to_be_sent = false;
                        break;
                    } else {
                        need_to_be_sent = true;
                        break;
                    }
                } else {
                    need_to_be_sent = true;
                    break;
                }
            case TYPE_WARNING_CRITICAL_VOLTAGE:
                date_sent_str = App.gCurrent_vehicle_info.getDate_warning_sent_critical_voltage();
                if (date_sent_str != null) {
                    if (date_sent_str.length() < 2) {
                        need_to_be_sent = true;
                        break;
                    }

                    if (date_sent_str.equalsIgnoreCase(date_today_str)) {
                        need_to_be_sent = false;
                        break;
                    } else {
                        need_to_be_sent = true;
                        break;
                    }
                } else {
                    need_to_be_sent = true;
                    break;
                }
            case TYPE_WARNING_HIGH_TEMPERAUTRE:
                date_sent_str = App.gCurrent_vehicle_info.getDate_warning_sent_high_temperature();
                if (date_sent_str != null) {
                    if (date_sent_str.length() < 2) {
                        need_to_be_sent = true;
                        break;
                    }

                    if (date_sent_str.equalsIgnoreCase(date_today_str)) {
                        need_to_be_sent = false;
                        break;
                    } else {
                        need_to_be_sent = true;
                        break;
                    }
                } else {
                    need_to_be_sent = true;
                    break;
                }
            case TYPE_WARNING_LOW_TEMPERAUTRE:
                date_sent_str = App.gCurrent_vehicle_info.getDate_warning_sent_low_temperature();
                if (date_sent_str != null) {
                    if (date_sent_str.length() < 2) {
                        need_to_be_sent = true;
                        break;
                    }

                    if (date_sent_str.equalsIgnoreCase(date_today_str)) {
                        need_to_be_sent = false;
                        break;
                    } else {
                        need_to_be_sent = true;
                        break;
                    }
                } else {
                    need_to_be_sent = true;
                    break;
                }
            case TYPE_WARNING_BATTERY_LIFE_REMAINING:
                date_sent_str = App.gCurrent_vehicle_info.getDate_warning_sent_battery_life_remaining();
                if (date_sent_str != null) {
                    if (date_sent_str.length() < 2) {
                        need_to_be_sent = true;
                        break;
                    }

                    if (date_sent_str.equalsIgnoreCase(date_today_str)) {
                        need_to_be_sent = false;
                        break;
                    } else {
                        need_to_be_sent = true;
                        break;
                    }
                } else {
                    need_to_be_sent = true;
                    break;
                }
            case TYPE_WARNING_TEMPERATURE_OVERHEAT:
                date_sent_str = gCurrent_vehicle_info.getDate_warning_sent_overheat_temperature();
                if (date_sent_str != null) {
                    if (date_sent_str.length() < 2) {
                        need_to_be_sent = true;
                        break;
                    }

                    if (date_sent_str.equalsIgnoreCase(date_today_str)) {
                        need_to_be_sent = false;
                        break;
                    } else {
                        need_to_be_sent = true;
                        break;
                    }
                } else {
                    need_to_be_sent = true;
                    break;
                }
            case TYPE_WARNING_TEMPERATURE_UNDERCOOL:
                date_sent_str = App.gCurrent_vehicle_info.getDate_warning_sent_undercool_temperature();
                if (date_sent_str != null) {
                    if (date_sent_str.length() < 2) {
                        need_to_be_sent = true;
                        break;
                    }

                    if (date_sent_str.equalsIgnoreCase(date_today_str)) {
                        need_to_be_sent = false;
                        break;
                    } else {
                        need_to_be_sent = true;
                        break;
                    }
                } else {
                    need_to_be_sent = true;
                    break;
                }
        }

        if (!need_to_be_sent)
            return;

        // Email needs a connection; offline only shows a toast and falls through to the SMS part,
        // so texts are still tried.
        if (isNetworkConnected()) {
            String sending_account = App.gCurrent_vehicle_info.getMailbox_account();
            String sending_pwd = App.gCurrent_vehicle_info.getMailbox_pwd();

            // Account and password must each be longer than three characters; otherwise email is
            // skipped without any toast.
            if (sending_account == null || sending_account.length() <= 3 ||
                    sending_pwd == null || sending_pwd.length() <= 3) {

            } else {
                String email_1 = App.gCurrent_vehicle_info.getMailbox_addr_1();
                String email_2 = App.gCurrent_vehicle_info.getMailbox_addr_2();

                // Only the first two vehicle addresses are used; each gets its own
                // EmailSenderService start carrying the account, the password and one recipient in
                // the extras.
                if (email_1 != null && email_1.length() > 3) {
                    Intent sendIntent = new Intent();
                    sendIntent.putExtra(KEY_SENDING_MAILBOX_ADDR, sending_account);
                    sendIntent.putExtra(KEY_SENDING_MAILBOX_PWD, sending_pwd);
                    sendIntent.putExtra(KEY_RECEIVING_MAILBOX_ADDR, email_1);
                    sendIntent.setClass(singleton, EmailSenderService.class);
                    singleton.startService(sendIntent);

                    updateDateSentWarning(type_warning, date_today_str);
                }

                if (email_2 != null && email_2.length() > 3) {
                    Intent sendIntent = new Intent();
                    sendIntent.putExtra(KEY_SENDING_MAILBOX_ADDR, sending_account);
                    sendIntent.putExtra(KEY_SENDING_MAILBOX_PWD, sending_pwd);
                    sendIntent.putExtra(KEY_RECEIVING_MAILBOX_ADDR, email_2);
                    sendIntent.setClass(singleton, EmailSenderService.class);
                    singleton.startService(sendIntent);

                    updateDateSentWarning(type_warning, date_today_str);
                }
            }
        } else {
            Toast.makeText(
                    singleton,
                    singleton.getResources().getString(R.string.toast_no_internet_connection),
                    Toast.LENGTH_SHORT).show();
        }

        // Texts go out only when hasSimCard reports a card; delivery is not awaited, so the sent
        // date is stamped as soon as sendTextMessage returns without throwing.
        if (hasSimCard()) {
            String num1 = App.gCurrent_vehicle_info.getMobile_number_1();
            String num2 = App.gCurrent_vehicle_info.getMobile_number_2();

            if (num1 != null && num1.length() > 3) {
                PendingIntent sentPI;

                Intent sentIntent;

                // A per-number action keeps the two PendingIntents distinct, since PendingIntent
                // matching compares the Intent action; with one shared action and request code 0
                // the second getBroadcast would hand back the first.
                String SENT = "SMS_SENT_To_" + num1;

                sentIntent = new Intent(SENT);

                /*create the sentPI pendingIntent object*/
                sentPI = PendingIntent.getBroadcast(singleton, 0, sentIntent, 0);

                try {
                    // The text is rebuilt from the current readings for each message.
                    // SecurityException, thrown when SEND_SMS is not granted, shows the permission
                    // message; IllegalArgumentException, for example from an empty number or text,
                    // shows a not-sent toast; neither path stamps the date.
                    SmsManager.getDefault().sendTextMessage(num1, null, getSMS_CONTENT(), sentPI, null);
                    Toast.makeText(singleton, "Sending warning message", Toast.LENGTH_SHORT)
                            .show();

                    updateDateSentWarning(type_warning, date_today_str);
                } catch (SecurityException ex) {
                    Toast.makeText(
                            singleton,
                            singleton.getResources().getString(R.string.permission_dialog_content),
                            Toast.LENGTH_SHORT).show();
                } catch (IllegalArgumentException ex) {
                    Toast.makeText(singleton, "Warning message not sent to " + num1, Toast.LENGTH_SHORT)
                            .show();
                }
            }

            // Same flow as the first number, applied to the second one.
            if (num2 != null && num2.length() > 3) {
                PendingIntent sentPI;

                Intent sentIntent;

                String SENT = "SMS_SENT_To_" + num2;

                sentIntent = new Intent(SENT);

                /*create the sentPI pendingIntent object*/
                sentPI = PendingIntent.getBroadcast(singleton, 0, sentIntent, 0);

                try {
                    SmsManager.getDefault().sendTextMessage(num2, null, getSMS_CONTENT(), sentPI, null);
                    Toast.makeText(singleton, "Sending warning message", Toast.LENGTH_SHORT)
                            .show();

                    updateDateSentWarning(type_warning, date_today_str);
                } catch (SecurityException ex) {
                    Toast.makeText(
                            singleton,
                            singleton.getResources().getString(R.string.permission_dialog_content),
                            Toast.LENGTH_SHORT).show();
                } catch (IllegalArgumentException ex) {
                    Toast.makeText(singleton, "Warning message not sent to " + num2, Toast.LENGTH_SHORT)
                            .show();
                }
            }
        } else {
            Toast.makeText(
                    singleton,
                    singleton.getResources().getString(R.string.toast_pls_insert_simcard),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * App-wide variant of the warning: a single KEY_WARNED_DATE in preferences covers every
     * warning type, and recipients come from preferences instead of the current vehicle. The date
     * is written before anything is sent, so a send that fails still holds off further warnings
     * until the next day.
     */
    private static void sendWarning() {
        String date_sent_str = gSharedPreferences.getString(KEY_WARNED_DATE, App.VALUE_NONE);
        String date_today_str = DataOperator_BatteryMonitor.getCurrentDate();
        // On the very first warning the stored value is VALUE_NONE; it is replaced with today and
        // sending goes ahead.
        if (date_sent_str.equalsIgnoreCase(App.VALUE_NONE)) {
            gSharedPreferences.edit().putString(KEY_WARNED_DATE, date_today_str).apply();
        } else {
            if (date_sent_str.equalsIgnoreCase(date_today_str)) {
                return;
            } else {
                gSharedPreferences.edit().putString(KEY_WARNED_DATE, date_today_str).apply();
            }
        }

        // send an email and a SMS to the recipients

        // 1, email
        {
            String sending_account = gSharedPreferences.getString(KEY_SENDING_MAILBOX_ADDR, VALUE_NONE);
            String sending_pwd = gSharedPreferences.getString(KEY_SENDING_MAILBOX_PWD, VALUE_NONE);
            // Email is skipped when either the account key or the password key is unset.
            if (sending_account.equalsIgnoreCase(VALUE_NONE) || sending_pwd.equalsIgnoreCase(VALUE_NONE)) {

            } else {
                String email_1 = gSharedPreferences.getString(KEY_RECEIVING_MAILBOX_ADDR_1, VALUE_NONE);
                String email_2 = gSharedPreferences.getString(KEY_RECEIVING_MAILBOX_ADDR_2, VALUE_NONE);
                if (!email_1.equalsIgnoreCase(VALUE_NONE)) {
                    Intent sendIntent = new Intent();
                    sendIntent.putExtra(KEY_SENDING_MAILBOX_ADDR, sending_account);
                    sendIntent.putExtra(KEY_SENDING_MAILBOX_PWD, sending_pwd);
                    sendIntent.putExtra(KEY_RECEIVING_MAILBOX_ADDR, email_1);
                    sendIntent.setClass(singleton, EmailSenderService.class);
                    singleton.startService(sendIntent);
                }

                if (!email_2.equalsIgnoreCase(VALUE_NONE)) {
                    Intent sendIntent = new Intent();
                    sendIntent.putExtra(KEY_SENDING_MAILBOX_ADDR, sending_account);
                    sendIntent.putExtra(KEY_SENDING_MAILBOX_PWD, sending_pwd);
                    sendIntent.putExtra(KEY_RECEIVING_MAILBOX_ADDR, email_2);
                    sendIntent.setClass(singleton, EmailSenderService.class);
                    singleton.startService(sendIntent);
                }
            }
        }

        // 2, SMS
        String num1 = gSharedPreferences.getString(KEY_MOBILE_NUMBER_1, VALUE_NONE);
        String num2 = gSharedPreferences.getString(KEY_MOBILE_NUMBER_2, VALUE_NONE);

        // VALUE_NONE is four characters long and passes the length test, so the explicit
        // comparison is what excludes an unset key. The text sent is the cached SMS_CONTENT as
        // last built by getSMS_CONTENT, not a fresh build.
        if (num1.length() > 3 && !num1.equalsIgnoreCase(VALUE_NONE)) {
            PendingIntent sentPI;

            Intent sentIntent;

            String SENT = "SMS_SENT_To_" + num1;

            sentIntent = new Intent(SENT);

            /*create the sentPI pendingIntent object*/
            sentPI = PendingIntent.getBroadcast(singleton, 0, sentIntent, 0);

            SmsManager.getDefault().sendTextMessage(num1, null, SMS_CONTENT, sentPI, null);
            Toast.makeText(singleton, "Sending warning message", Toast.LENGTH_SHORT)
                    .show();
        }

        if (num2.length() > 3 && !num2.equalsIgnoreCase(VALUE_NONE)) {
            PendingIntent sentPI;

            Intent sentIntent;

            String SENT = "SMS_SENT_To_" + num2;

            sentIntent = new Intent(SENT);

            /*create the sentPI pendingIntent object*/
            sentPI = PendingIntent.getBroadcast(singleton, 0, sentIntent, 0);

            SmsManager.getDefault().sendTextMessage(num2, null, SMS_CONTENT, sentPI, null);
            Toast.makeText(singleton, "Sending warning message", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Copies all warning limits, recipients and mailbox settings from shared preferences into the
     * static g fields, each string defaulting to VALUE_NONE and the send flag to false.
     * gSharedPreferences must already be set.
     */
    private static void getWarningOptions() {
        gLow_voltage_limit_value = gSharedPreferences.getString(KEY_LOW_VOLTAGE_LIMIT_VALUE, VALUE_NONE);
        gCritical_voltage_limit_value = gSharedPreferences.getString(KEY_CRITICAL_VOLTAGE_LIMIT_VALUE, VALUE_NONE);
        gCoin_cell_low_voltage_limit_value = gSharedPreferences.getString(KEY_COIN_CELL_LOW_VOLTAGE_LIMIT_VALUE, VALUE_NONE);

        gLow_temperature_limit = gSharedPreferences.getString(KEY_LOW_TEMPERATURE_LIMIT, VALUE_NONE);
        gHigh_temperature_limit = gSharedPreferences.getString(KEY_HIGH_TEMPERATURE_LIMIT, VALUE_NONE);

        gBattery_life_remaining = gSharedPreferences.getString(KEY_BATTERY_LIFE_REMAINING, VALUE_NONE);

        gMobile_number_1 = gSharedPreferences.getString(KEY_MOBILE_NUMBER_1, VALUE_NONE);
        gMobile_number_2 = gSharedPreferences.getString(KEY_MOBILE_NUMBER_2, VALUE_NONE);
        gMobile_number_3 = gSharedPreferences.getString(KEY_MOBILE_NUMBER_3, VALUE_NONE);

        gSendingMailboxAddr = gSharedPreferences.getString(KEY_SENDING_MAILBOX_ADDR, VALUE_NONE);
        gSendingMailboxPwd = gSharedPreferences.getString(KEY_SENDING_MAILBOX_PWD, VALUE_NONE);
        gReceivingMailboxAddr_1 = gSharedPreferences.getString(KEY_RECEIVING_MAILBOX_ADDR_1, VALUE_NONE);
        gReceivingMailboxAddr_2 = gSharedPreferences.getString(KEY_RECEIVING_MAILBOX_ADDR_2, VALUE_NONE);
        gReceivingMailboxAddr_3 = gSharedPreferences.getString(KEY_RECEIVING_MAILBOX_ADDR_3, VALUE_NONE);

        NEED_TO_SEND_WARNING = gSharedPreferences.getBoolean(KEY_NEED_TO_SEND_WARNING, false);
    }

    /**
     * Held statically so unregBtReceiver unregisters the same instance that regBtReceiver
     * registered.
     */
    private static BtReceiver gBtReceiver;

    /**
     * Listens for adapter connection-state, adapter on/off, scan-mode and bond-state broadcasts;
     * registering on the application context ties the receiver to the process instead of to any
     * activity.
     */
    private void regBtReceiver() {
        gBtReceiver = new BtReceiver();

        IntentFilter gIntentFilter = new IntentFilter();
        gIntentFilter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
        gIntentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        gIntentFilter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
        gIntentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);

        singleton.registerReceiver(gBtReceiver, gIntentFilter);
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered, so
     * this must follow regBtReceiver and run only once.
     */
    private static void unregBtReceiver() {

        singleton.unregisterReceiver(gBtReceiver);

    }

    public static String gVehicleNames = "";
    public static String gBatteryMonitorMACs = "";

    public static ArrayList<String> gArrayList_vehicle_names = null;
    public static ArrayList<String> gArrayList_battery_monitor_macs = null;

    public static String gLatestVehicleName = "";
    public static String gLatestVehicleMac = "";

    public static String gLatestConnectedMacForDefaultVehicle = "";

    /**
     * gBleService starts null and, in this class, is read only by quitApp, which tolerates null;
     * gIntent_ble keeps the start Intent so stopBleService can name the same service.
     */
    public static BleService gBleService;
    public static Intent gIntent_ble;

    /**
     * Starts BleService with an explicit Intent on the application context and keeps that Intent
     * for stopBleService.
     */
    private static void startBleService() {
        gIntent_ble = new Intent(singleton, BleService.class);
        singleton.startService(gIntent_ble);

    }

    /**
     * Reuses gIntent_ble, so startBleService must have run first; stopService only needs an Intent
     * naming the same component.
     */
    private static void stopBleService() {
        singleton.stopService(gIntent_ble);

    }

    public static boolean gIsDeviceConnected = false;

    /**
     * Shuts down in order: close the BleService if one is set, stop the service, unregister the
     * Bluetooth receiver, then kill this process, after which nothing further runs.
     */
    public static void quitApp() {
        if (gBleService != null)
            gBleService.close();

        stopBleService();

        unregBtReceiver();

        android.os.Process.killProcess(android.os.Process.myPid());

    }

    public static VehicleInfo gCurrent_vehicle_info;

    /**
     * Startup sequence, run once from onCreate after singleton is set. Preferences are opened
     * before the first-launch check that reads them, and the database is opened last.
     */
    private void init() {
        gMainHandler = new MainHandler();

        startBleService();

        regBtReceiver();

        initImageLoader(singleton);

        gSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        // remember the date of the first launch
        String first_time_launch_time = gSharedPreferences.getString(KEY_FIRST_TIME_LAUNCH_DATE, "");
        // An unset key returns the empty default of length 0, so the date is written only on the
        // first launch; a stored yyyy-MM-dd value has ten characters and is kept.
        if (first_time_launch_time.length() < 3) {
            Date date = new Date();
            // Locale.US keeps the digits and separators fixed whatever the device locale is.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            String s = sdf.format(date);
            gSharedPreferences.edit().putString(KEY_FIRST_TIME_LAUNCH_DATE, s).apply();

        }

        initDatabaseOperator();

    }

    public static MainHandler gMainHandler;

    /**
     * Packs what, arg1, arg2 and obj into a pooled Message and posts it to the handler's queue;
     * with a null handler nothing is sent and no pooled message is taken.
     */
    public static void sendMsg2UI(Handler handler, int msg_what, int arg1, int arg2, Object data) {

        Message msg;
        if (handler != null) {
            msg = Message.obtain();
            msg.what = msg_what;
            msg.arg1 = arg1;
            msg.arg2 = arg2;
            msg.obj = data;

            handler.sendMessage(msg);
        }
    }

    /**
     * Returns the versionName from the package info, or null if the package lookup throws
     * NameNotFoundException.
     */
    public static String getAppVersion() {
        PackageInfo pInfo = null;
        String verName = null;

        try {
            pInfo = singleton.getPackageManager().getPackageInfo(singleton.getPackageName(), 0);
            verName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }

        return verName;
    }

    /**
     * Adds the fullscreen window flag for true and clears it for false on the given activity.
     */
    public static void setFullScreen(Activity act, boolean ON_OFF) {
        if (ON_OFF) {
            act.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            act.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Adds or clears the keep-screen-on window flag in the same way, affecting only this
     * activity's window.
     */
    public static void keepScreenOn(Activity act, boolean ON_OFF) {
        if (ON_OFF) {
            act.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            act.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Each animation helper takes effect only when called right after startActivity or finish on
     * the same activity.
     */
    public static void startAnim_Top2Bottom(Activity act) {
        act.overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
    }

    public static void startAnim_Bottom2Top(Activity act) {
        act.overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
    }

    public static void startAnim_Left2Right(Activity act) {
        act.overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
    }

    public static void startAnim_Right2Left(Activity act) {
        act.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // singleton must be assigned before init, because init and every static helper reach the
        // context through it.
        singleton = this;

        init();

    }

    @Override
    public void onTrimMemory(int level) {
        // Only defers to the platform; nothing is released here.
        super.onTrimMemory(level);
    }

    /**
     * Returns the instance stored in onCreate, or null before onCreate has run.
     */
    public static App getApplication() {
        return singleton;
    }

    /**
     * Set once in onCreate; the static helpers throughout the class depend on it.
     */
    private static App singleton = null;
}
