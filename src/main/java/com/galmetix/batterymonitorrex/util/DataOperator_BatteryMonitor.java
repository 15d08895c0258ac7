/*
 * Decodes space-separated hex byte strings from a battery monitor into a cycle count, a voltage
 * and a temperature. Each byte is the ASCII code of a hex digit, so a value is decoded twice:
 * first the bytes become characters, then those characters are read as one hex number. Results are
 * written to App's static fields and posted to the main handler with message codes 20 (count), 17
 * (volt) and 18 (temperature). One static clear-count timer is kept, and isClearingNow is set or
 * reset with it.
 */
package com.galmetix.batterymonitorrex.util;

import com.galmetix.batterymonitorrex.app.App;
import com.galmetix.batterymonitorrex.bgworker.CountDownTimer_ClearCount;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DataOperator_BatteryMonitor {
    private final static String LOGTAG = DataOperator_BatteryMonitor.class.getSimpleName();
    private static final String SPACE = " ";
    /**
     * Subtracted from the raw temperature reading before the last digit becomes the tenths digit.
     */
    private static final int TEMPERATURE_FIX = 90;
    /**
     * Voltage used whenever the decoded voltage digits begin with "00".
     */
    private static final String CR2032_VOLT = "2.55";
    private static CountDownTimer_ClearCount mClearCount;
    public static boolean isClearingNow = false;

    private static void setGlobalTempData(int temp_c) {
        // Rounds half-up after converting, e.g. 25 gives 77.0, so 77, and -21 gives -5.8, so -6.
        int temp_f = new BigDecimal((float) (temp_c * 1.8 + 32)).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
        App.CURRENT_TEMP_C = String.valueOf(temp_c) + "C";
        App.CURRENT_TEMP_F = String.valueOf(temp_f) + "F";
    }

    private static void  setGlobalVoltData(String vol){
        App.CURRENT_VOLT = vol+"V";
    }


    public static String getCurrentDate() {
        Date d = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        return sdf.format(d);
    }

    /**
     * Cancels any running timer first, so only one timer exists. The new one runs 5 minutes, ticks
     * every 10 seconds and is given App.gBleService.
     */
    public static void startClearCount() {
        isClearingNow = true;
        if (mClearCount != null) {
            mClearCount.cancel();
            mClearCount = null;
        }
        mClearCount = new CountDownTimer_ClearCount(5 * 60 * 1000, 10 * 1000, App.gBleService);
        mClearCount.start();
    }

    public static void stopClearCount() {
        isClearingNow = false;
        if (mClearCount != null) {
            mClearCount.cancel();
            mClearCount = null;
        }

    }

    public static boolean chkEmailAddr(String email_addr) {
        // The repeated group after the first character means the local part needs at least two
        // alphanumerics. Domain labels allow one inner hyphen, and the last label is two or more
        // letters.
        String check = "^[a-z0-9A-Z]([-|.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
        Pattern regex = Pattern.compile(check);
        Matcher matcher = regex.matcher(email_addr);
        return matcher.matches();
    }

    public static void processBatteryMonitorCountAndVolt(String data) {
        processBatteryMonitorCount(data);
        processBatteryMonitorVolt(data);
    }

    private static void processBatteryMonitorCount(String data) {
        // Needs at least four tokens. Non-hex tokens throw NumberFormatException from
        // hexString2Int.
        String[] final_data = data.split(SPACE);
        String char_0_count = Character.toString((char) hexString2Int(final_data[0]));
        String char_1_count = Character.toString((char) hexString2Int(final_data[1]));
        String char_2_count = Character.toString((char) hexString2Int(final_data[2]));
        String char_3_count = Character.toString((char) hexString2Int(final_data[3]));
        String result_count = char_0_count + char_1_count + char_2_count + char_3_count;
        // Example: "30 30 31 41" spells "001A", which is 26. A count of 0 posts nothing.
        int result_count_int = hexString2Int(result_count);
        if (result_count_int > 0) {
            App.CYCLES_NEED_TO_BE_ADDED = result_count_int;
            App.sendMsg2UI(App.gMainHandler, 20, -1, -1, null);
        }
    }

    private static void processBatteryMonitorVolt(String data) {
        String[] final_data = data.split(SPACE);
        String char_4_voltage = Character.toString((char) hexString2Int(final_data[4]));
        String char_5_voltage = Character.toString((char) hexString2Int(final_data[5]));
        String char_6_voltage = Character.toString((char) hexString2Int(final_data[6]));
        String char_7_voltage = Character.toString((char) hexString2Int(final_data[7]));
        // Tokens 4 to 7, e.g. "30 31 32 43" spells "012C", which is 300.
        String result_voltage = char_4_voltage + char_5_voltage + char_6_voltage + char_7_voltage;
        int result_voltage_int = hexString2Int(result_voltage);
        String str_temp_volt = Integer.toString(result_voltage_int);
        String final_result_volt;
        if (result_voltage.startsWith("00")) {
            final_result_volt = CR2032_VOLT;
        } else {
            // The last two digits become hundredths, so 300 gives "3.00". A string not starting
            // with "00" is at least 0x0100 (256), so there are always three or more digits.
            final_result_volt = new StringBuilder(str_temp_volt).insert(str_temp_volt.length() - 2, ".").toString();
        }
        setGlobalVoltData(final_result_volt);
        if (Float.valueOf(final_result_volt) >= 0) {
            App.sendMsg2UI(App.gMainHandler, 17, -1, -1, Float.valueOf(final_result_volt));
        }
    }

    public static void processBatteryMonitorTemp(String data) {
        String[] final_data = data.split(SPACE);

        // The first character is the sign flag ("0" or "8"). The second is both part of the sign
        // check and the top digit of the magnitude.
        String char_0_temp_sign = Character.toString((char) hexString2Int(final_data[0]));
        String char_1_temp_sign = Character.toString((char) hexString2Int(final_data[1]));
        String temp_sign = char_0_temp_sign + char_1_temp_sign;

        String temp_result = char_1_temp_sign +
                Character.toString((char) hexString2Int(final_data[2])) +
                Character.toString((char) hexString2Int(final_data[3]));

        // Example: "30 31 33 41" gives "13A", which is 314. Subtracting 90 gives 224, read as 22.4
        // below and rounded to 22.
        int temp_result_int = hexString2Int(temp_result) - TEMPERATURE_FIX;
        temp_result = String.valueOf(temp_result_int);
        float temp_result_float = Float.valueOf(new StringBuilder(temp_result).insert(temp_result.length() - 1, ".").toString());

        int temp_final = new BigDecimal(temp_result_float).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();

        setGlobalTempData(temp_final);

        if (char_0_temp_sign.equalsIgnoreCase("0")) { //+temp
            // A second character of "F" posts the fixed value 76 (or -21 below), while the globals
            // keep the computed value.
            if (temp_sign.equalsIgnoreCase("0F")) {
                App.sendMsg2UI(App.gMainHandler, 18, -1, -1, 76);
            } else {
                App.sendMsg2UI(App.gMainHandler, 18, -1, -1, temp_final);
            }
        } else if (char_0_temp_sign.equalsIgnoreCase("8")) { //-temp
            if (temp_sign.equalsIgnoreCase("8F")) {
                App.sendMsg2UI(App.gMainHandler, 18, -1, -1, -21);
            } else {
                // The globals are rewritten with the negated value. Other sign characters set the
                // globals but post nothing.
                temp_final = -temp_final;
                setGlobalTempData(temp_final);
                App.sendMsg2UI(App.gMainHandler, 18, -1, -1, temp_final);
            }
        }
    }

    private static int hexString2Int(String hexStr) {
        return Integer.parseInt(hexStr, 16);
    }

}
