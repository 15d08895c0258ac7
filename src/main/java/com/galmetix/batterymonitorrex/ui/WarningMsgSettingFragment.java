/*
 * Edits the warning settings of one vehicle: voltage and temperature limits, a remaining battery
 * life in days, two phone numbers, a sending mail account with password, and two receiving mail
 * addresses. onCreateView binds the views. onActivityCreated then copies App.gCurrent_vehicle_info
 * into fields and views when SettingActivity.requestCode is REQUEST_CODE_SETTING, and applies the
 * on/off switch state. Free-text values are read back from their EditTexts. Temperature and
 * battery values live in fields set through the public setters, because those EditTexts show a
 * number plus a unit. chkInput copies the values into SettingActivity.mVehicleInfo, chkInput_mod
 * into App.gCurrent_vehicle_info, and writeSetting into App.gSharedPreferences.
 */
package com.galmetix.batterymonitorrex.ui;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import com.galmetix.batterymonitorrex.R;
import com.galmetix.batterymonitorrex.app.App;

import java.util.Locale;

/**
 * Implements the SettingActivity warning-setting listener, so the activity can call chkInput,
 * chkInput_mod and writeSetting when it needs this page's values. It also handles clicks for the
 * picker fields and the enable switch itself.
 */
public class WarningMsgSettingFragment extends Fragment
        implements View.OnClickListener,
                   SettingActivity.Listener_warning_setting {

    /**
     * Marks an unset battery life. setBatteryLifeRemaining clears the field for it, and
     * writeSetting stores an empty string instead of the number.
     */
    public static final int INVALID_VALUE = -1;
    /**
     * Marks an unset temperature limit. It is separate from INVALID_VALUE, so -1 remains storable
     * as a real temperature.
     */
    public static final int INVALID_TEMPERATURE_VALUE = 999;

    /*消息日志标签*/
    private final static String LOGTAG = WarningMsgSettingFragment.class.getSimpleName();

    /**
     * Updated only when a valid temperature is set, and persisted by writeSetting even when the
     * limit itself is unset.
     */
    private boolean isCentigrade_high_temp_limit = true; // true is centigrade; false is fahrenheit
    private boolean isCentigrade_low_temp_limit = true; // true is centigrade; false is fahrenheit
    /**
     * The 1/0 form of the switch state that is actually stored. Only enableUI writes it after
     * load, so the switch must always go through enableUI to keep it in step with
     * isWarningSettingEnable.
     */
    private int isWarningSettingEnable_int = 0;
    /**
     * Toggled by the switch button. Its default of false means a new entry starts with all fields
     * disabled.
     */
    private boolean isWarningSettingEnable = false;

    /**
     * Voltage limits stay strings, exactly as typed, apart from a trailing '.' that chkInput and
     * chkInput_mod strip before storing.
     */
    private String low_voltage_limit;
    private String critical_voltage_limit;
    /**
     * Unit text that goes with the limit into the vehicle info. setHighTempLimit rewrites it from
     * its boolean argument, so any loaded unit other than "℃" comes back as "℉".
     */
    private String high_temperature_limit_unit = "℃";
    private int high_temperature_limit = INVALID_TEMPERATURE_VALUE;
    private String low_temperature_limit_unit = "℃";
    private int low_temperature_limit = INVALID_TEMPERATURE_VALUE;
    private int battery_life_remaining = INVALID_VALUE; // in days
    private String mobile_number_1;
    private String mobile_number_2;
    private String mailbox_account;
    private String mailbox_pwd;
    private String mailbox_addr_1;
    private String mailbox_addr_2;

    private EditText mEditText_low_temp_limit;
    private EditText mEditText_high_temp_limit;
    private EditText mEditText_battery_life_remaining;
    private EditText mEditText_low_voltage_limit;
    private EditText mEditText_critical_voltage_limit;
    private EditText mEditText_number_1;
    private EditText mEditText_number_2;
    private EditText mEditText_send_email_account;
    private EditText mEditText_send_email_pwd;
    private EditText mEditText_receiving_mailbox_addr_1;
    private EditText mEditText_receiving_mailbox_addr_2;

    private ImageButton mImgBtn_warning_switch;


    private boolean chkGmailAddr(String emailAddr) {
        return emailAddr.toLowerCase(Locale.US).endsWith("@gmail.com");
    }

    /**
     * Requires the views bound by inflateAndSetupView, which is why it runs from
     * onActivityCreated. Null or empty strings leave their EditText as the layout defines it.
     * Sentinel numbers leave the picker fields blank.
     */
    private void fillWarningMsgSetting() {

        isWarningSettingEnable_int = App.gCurrent_vehicle_info.getWarning_enable();
        low_voltage_limit = App.gCurrent_vehicle_info.getLow_voltage_limit();
        critical_voltage_limit = App.gCurrent_vehicle_info.getCritical_voltage_limit();
        high_temperature_limit_unit = App.gCurrent_vehicle_info.getTemperature_unit_high();
        high_temperature_limit = App.gCurrent_vehicle_info.getHigh_temperature_limit();
        low_temperature_limit_unit = App.gCurrent_vehicle_info.getTemperature_unit_low();
        low_temperature_limit = App.gCurrent_vehicle_info.getLow_temperature_limit();
        battery_life_remaining = App.gCurrent_vehicle_info.getBattery_life_remaining();
        mobile_number_1 = App.gCurrent_vehicle_info.getMobile_number_1();
        mobile_number_2 = App.gCurrent_vehicle_info.getMobile_number_2();
        mailbox_account = App.gCurrent_vehicle_info.getMailbox_account();
        mailbox_pwd = App.gCurrent_vehicle_info.getMailbox_pwd();
        mailbox_addr_1 = App.gCurrent_vehicle_info.getMailbox_addr_1();
        mailbox_addr_2 = App.gCurrent_vehicle_info.getMailbox_addr_2();

        // Any stored value other than 1 counts as disabled.
        isWarningSettingEnable = (isWarningSettingEnable_int == 1) ? true : false;

        if (low_voltage_limit != null && low_voltage_limit.length() > 0) {
            mEditText_low_voltage_limit.setText(low_voltage_limit);
        }

        if (critical_voltage_limit != null && critical_voltage_limit.length() > 0) {
            mEditText_critical_voltage_limit.setText(critical_voltage_limit);
        }

        // Goes through the setter rather than setText, so the unit string and the isCentigrade
        // flag are rebuilt together with the displayed text.
        if (high_temperature_limit != INVALID_TEMPERATURE_VALUE) {
            if (high_temperature_limit_unit.equalsIgnoreCase("℃")) {
                setHighTempLimit(true,high_temperature_limit);
            } else {
                setHighTempLimit(false,high_temperature_limit);
            }
        }

        if (low_temperature_limit != INVALID_TEMPERATURE_VALUE) {
            if (low_temperature_limit_unit.equalsIgnoreCase("℃")) {
                setLowTempLimit(true,low_temperature_limit);
            } else {
                setLowTempLimit(false,low_temperature_limit);
            }
        }

        if (battery_life_remaining != INVALID_VALUE) {
            setBatteryLifeRemaining(battery_life_remaining);
        }

        if (mobile_number_1 != null && mobile_number_1.length() > 0) {
            mEditText_number_1.setText(mobile_number_1);
        }

        if (mobile_number_2 != null && mobile_number_2.length() > 0) {
            mEditText_number_2.setText(mobile_number_2);
        }

        if (mailbox_account != null && mailbox_account.length() > 0) {
            mEditText_send_email_account.setText(mailbox_account);
        }

        if (mailbox_pwd != null && mailbox_pwd.length() > 0) {
            mEditText_send_email_pwd.setText(mailbox_pwd);
        }

        if (mailbox_addr_1 != null && mailbox_addr_1.length() > 0) {
            mEditText_receiving_mailbox_addr_1.setText(mailbox_addr_1);
        }

        if (mailbox_addr_2 != null && mailbox_addr_2.length() > 0) {
            mEditText_receiving_mailbox_addr_2.setText(mailbox_addr_2);
        }

    }

    /**
     * Stores the day count and renders it with the localized day word. For example, 30 shows as
     * "30 " followed by R.string.dialog_textview_day. INVALID_VALUE clears the text, and the field
     * keeps the sentinel for chkInput and writeSetting.
     */
    public void setBatteryLifeRemaining(int day) {
        battery_life_remaining = day;
        if (battery_life_remaining == INVALID_VALUE) {
            mEditText_battery_life_remaining.setText("");
        } else {
            String temp = String.valueOf(day) + " " + getResources().getString(R.string.dialog_textview_day);
            mEditText_battery_life_remaining.setText(temp);
        }
    }

    /**
     * Stores the limit and, for a valid value, the unit flag and unit symbol. For example, (false,
     * 100) displays "100 ℉". Passing INVALID_TEMPERATURE_VALUE blanks the field but leaves the
     * previous unit and flag in place.
     */
    public void setHighTempLimit(boolean isCentigrade, int temp) {
        high_temperature_limit = temp;
        if (high_temperature_limit == INVALID_TEMPERATURE_VALUE) {
            mEditText_high_temp_limit.setText("");

        } else {
            isCentigrade_high_temp_limit = isCentigrade;
            if (isCentigrade) {
                high_temperature_limit_unit = "℃";
            } else {
                high_temperature_limit_unit = "℉";
            }
            String temp_1 = String.valueOf(temp) + " " + high_temperature_limit_unit;
            mEditText_high_temp_limit.setText(temp_1);
        }
    }

    /**
     * Same as setHighTempLimit for the low limit. For example, (true, -20) displays "-20 ℃" and
     * sets isCentigrade_low_temp_limit to true.
     */
    public void setLowTempLimit(boolean isCentigrade, int temp) {
        low_temperature_limit = temp;
        if (low_temperature_limit == INVALID_TEMPERATURE_VALUE) {
            mEditText_low_temp_limit.setText("");
        } else {
            isCentigrade_low_temp_limit = isCentigrade;
            if (isCentigrade) {
                low_temperature_limit_unit = "℃";
            } else {
                low_temperature_limit_unit = "℉";
            }
            String temp_1 = String.valueOf(temp) + " " + low_temperature_limit_unit;
            mEditText_low_temp_limit.setText(temp_1);
        }
    }

    /**
     * Keeps the stored 1/0 flag, the switch image and the editability of every input in agreement.
     * It uses getContext, so it must only run while the fragment is attached.
     */
    private void enableUI(boolean enable) {

        if (enable) {
            isWarningSettingEnable_int = 1;
            mImgBtn_warning_switch.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.switch_on));
        } else {
            isWarningSettingEnable_int = 0;
            mImgBtn_warning_switch.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.switch_off));
        }

        mEditText_low_temp_limit.setEnabled(enable);
        mEditText_high_temp_limit.setEnabled(enable);
        mEditText_battery_life_remaining.setEnabled(enable);
        mEditText_low_voltage_limit.setEnabled(enable);
        mEditText_critical_voltage_limit.setEnabled(enable);
        mEditText_number_1.setEnabled(enable);
        mEditText_number_2.setEnabled(enable);
        mEditText_send_email_account.setEnabled(enable);
        mEditText_send_email_pwd.setEnabled(enable);
        mEditText_receiving_mailbox_addr_1.setEnabled(enable);
        mEditText_receiving_mailbox_addr_2.setEnabled(enable);

    }

    /**
     * Opens a DialogPicker configured by the dialog type in its arguments bundle. The three known
     * types also serve as the fragment tag. Any other type shows a picker with no arguments and an
     * empty tag.
     */
    private void showUserDialog(int dialogType) {

        String strDialogType = "";
        DialogPicker mDialogPicker = new DialogPicker();
        // The picker is non-cancelable, so touching outside or pressing back does not dismiss it;
        // it has to be closed from within the picker.
        mDialogPicker.setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Holo_Light_Dialog);
        mDialogPicker.setCancelable(false);

        Bundle args_bundle = new Bundle();

        switch (dialogType) {

            case DialogPicker.DIALOG_TYPE_WARNING_LOW_TEMPERATURE_LIMIT:
                strDialogType = "DIALOG_TYPE_WARNING_LOW_TEMPERATURE_LIMIT";
                args_bundle.putInt(DialogPicker.KEY_DIALOG_TYPE, DialogPicker.DIALOG_TYPE_WARNING_LOW_TEMPERATURE_LIMIT);
                mDialogPicker.setArguments(args_bundle);
                break;

            case DialogPicker.DIALOG_TYPE_WARNING_HIGH_TEMPERATURE_LIMIT:
                strDialogType = "DIALOG_TYPE_WARNING_HIGH_TEMPERATURE_LIMIT";
                args_bundle.putInt(DialogPicker.KEY_DIALOG_TYPE, DialogPicker.DIALOG_TYPE_WARNING_HIGH_TEMPERATURE_LIMIT);
                mDialogPicker.setArguments(args_bundle);
                break;

            case DialogPicker.DIALOG_TYPE_WARNING_BATTERY_LIFE_REMAINING:
                strDialogType = "DIALOG_TYPE_WARNING_BATTERY_LIFE_REMAINING";
                args_bundle.putInt(DialogPicker.KEY_DIALOG_TYPE, DialogPicker.DIALOG_TYPE_WARNING_BATTERY_LIFE_REMAINING);
                mDialogPicker.setArguments(args_bundle);
                break;
            default:
                break;
        }

        // Uses the platform fragment manager, not the support one used by this fragment, which
        // matches DialogPicker being configured with the platform DialogFragment style.
        mDialogPicker.show(getActivity().getFragmentManager(), strDialogType);
    }

    /**
     * Binds every view field. The two temperature fields and the battery field open pickers on
     * click instead of taking free text. The two voltage fields each get their own decimal filter.
     */
    private View inflateAndSetupView(LayoutInflater inflater, ViewGroup container, int layoutResourceId) {

        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View layout = inflater.inflate(layoutResourceId, container, false);

        mEditText_low_temp_limit = (EditText) layout.findViewById(R.id.editText_warning_setting_low_temp_limit);
        mEditText_low_temp_limit.setOnClickListener(this);
        mEditText_high_temp_limit = (EditText) layout.findViewById(R.id.editText_warning_setting_high_temp_limit);
        mEditText_high_temp_limit.setOnClickListener(this);
        mEditText_battery_life_remaining = (EditText) layout.findViewById(R.id.editText_warning_setting_battery_life_remaining);
        mEditText_battery_life_remaining.setOnClickListener(this);
        mEditText_low_voltage_limit = (EditText) layout.findViewById(R.id.editText_warning_setting_low_voltage_limit);
        mEditText_critical_voltage_limit = (EditText) layout.findViewById(R.id.editText_warning_setting_critical_voltage_limit);
        // Each voltage field gets its own watcher instance; the watcher keeps no state, so this is
        // only per-field wiring.
        mEditText_low_voltage_limit.addTextChangedListener(new TextWatcher_decimal());
        mEditText_critical_voltage_limit.addTextChangedListener(new TextWatcher_decimal());
        mEditText_number_1 = (EditText) layout.findViewById(R.id.editText_warning_setting_send_to_num1);
        mEditText_number_2 = (EditText) layout.findViewById(R.id.editText_warning_setting_send_to_num2);
        mEditText_send_email_account = (EditText) layout.findViewById(R.id.editText_warning_setting_send_email_account);
        mEditText_send_email_pwd = (EditText) layout.findViewById(R.id.editText_warning_setting_send_email_pwd);
        mEditText_receiving_mailbox_addr_1 = (EditText) layout.findViewById(R.id.editText_warning_setting_mail_reception1);
        mEditText_receiving_mailbox_addr_2 = (EditText) layout.findViewById(R.id.editText_warning_setting_mail_reception2);

        // The switch is an ImageButton whose look is swapped by enableUI, not a checkable widget,
        // so its state lives only in isWarningSettingEnable.
        mImgBtn_warning_switch = (ImageButton) layout.findViewById(R.id.imgBtn_warning_enable_switch);
        mImgBtn_warning_switch.setOnClickListener(this);

        return layout;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {

        View v = inflateAndSetupView(inflater, container, R.layout.fragment_warning_msg_setting);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        // Runs after onCreateView, so every EditText is already bound when fillWarningMsgSetting
        // and enableUI touch them.
        super.onActivityCreated(savedInstanceState);

        // only a modification request starts from the current vehicle's settings
        if (SettingActivity.requestCode == SettingActivity.REQUEST_CODE_SETTING) {

            fillWarningMsgSetting();

        }

        // Must follow the fill, so the switch image, the 1/0 flag and field editability reflect
        // the loaded state. Without a fill, the default false disables everything.
        enableUI(isWarningSettingEnable);

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        switch (id) {

            case R.id.editText_warning_setting_low_temp_limit:
                showUserDialog(DialogPicker.DIALOG_TYPE_WARNING_LOW_TEMPERATURE_LIMIT);
                break;

            case R.id.editText_warning_setting_high_temp_limit:
                showUserDialog(DialogPicker.DIALOG_TYPE_WARNING_HIGH_TEMPERATURE_LIMIT);
                break;

            case R.id.editText_warning_setting_battery_life_remaining:
                showUserDialog(DialogPicker.DIALOG_TYPE_WARNING_BATTERY_LIFE_REMAINING);
                break;

            case R.id.imgBtn_warning_enable_switch:
                if (isWarningSettingEnable) {
                    isWarningSettingEnable = false;
                } else {
                    isWarningSettingEnable = true;
                }
                enableUI(isWarningSettingEnable);
                break;

            default:
                break;
        }
    }

    /**
     * Collects the page into SettingActivity.mVehicleInfo and always returns true. Empty text
     * fields are skipped, so the object keeps whatever values it held for them. Temperatures and
     * battery life are copied even when they are sentinels.
     */
    @Override
    public boolean chkInput() {

        low_voltage_limit = mEditText_low_voltage_limit.getText().toString();
        critical_voltage_limit = mEditText_critical_voltage_limit.getText().toString();
        mobile_number_1 = mEditText_number_1.getText().toString();
        mobile_number_2 = mEditText_number_2.getText().toString();
        mailbox_account = mEditText_send_email_account.getText().toString();
        mailbox_pwd = mEditText_send_email_pwd.getText().toString();
        mailbox_addr_1 = mEditText_receiving_mailbox_addr_1.getText().toString();
        mailbox_addr_2 = mEditText_receiving_mailbox_addr_2.getText().toString();

        SettingActivity.mVehicleInfo.setWarning_enable(isWarningSettingEnable_int);

        if (low_voltage_limit.length() > 0) {
            // remove a trailing '.'
            if (low_voltage_limit.endsWith(".")) {
                low_voltage_limit = low_voltage_limit.substring(0, low_voltage_limit.length() - 1);
            }

            SettingActivity.mVehicleInfo.setLow_voltage_limit(low_voltage_limit);

        }

        if (critical_voltage_limit.length() > 0) {

            // remove a trailing '.'
            if (critical_voltage_limit.endsWith(".")) {
                critical_voltage_limit = critical_voltage_limit.substring(0, critical_voltage_limit.length() - 1);
            }

            SettingActivity.mVehicleInfo.setCritical_voltage_limit(critical_voltage_limit);
        }

        // Unit and limit are written as a pair from the fields, because the EditText text such as
        // "40 ℃" is not parseable as-is.
        SettingActivity.mVehicleInfo.setTemperature_unit_high(high_temperature_limit_unit);
        SettingActivity.mVehicleInfo.setHigh_temperature_limit(high_temperature_limit);

        SettingActivity.mVehicleInfo.setTemperature_unit_low(low_temperature_limit_unit);
        SettingActivity.mVehicleInfo.setLow_temperature_limit(low_temperature_limit);

        SettingActivity.mVehicleInfo.setBattery_life_remaining(battery_life_remaining);

        if (mobile_number_1.length() > 0) {
            SettingActivity.mVehicleInfo.setMobile_number_1(mobile_number_1);
        }

        if (mobile_number_2.length() > 0) {
            SettingActivity.mVehicleInfo.setMobile_number_2(mobile_number_2);
        }

        if (mailbox_account.length() > 0) {
            SettingActivity.mVehicleInfo.setMailbox_account(mailbox_account);
        }

        if (mailbox_pwd.length() > 0) {
            SettingActivity.mVehicleInfo.setMailbox_pwd(mailbox_pwd);
        }

        if (mailbox_addr_1.length() > 0) {
            SettingActivity.mVehicleInfo.setMailbox_addr_1(mailbox_addr_1);
        }

        if (mailbox_addr_2.length() > 0) {
            SettingActivity.mVehicleInfo.setMailbox_addr_2(mailbox_addr_2);
        }

        return true;
    }

    /**
     * Writes into App.gCurrent_vehicle_info and always returns false. Unlike chkInput, the phone
     * and mail fields are written even when empty, so clearing one here clears the stored value.
     * Empty voltage fields are still skipped.
     */
    @Override
    public boolean chkInput_mod() {
        low_voltage_limit = mEditText_low_voltage_limit.getText().toString();
        critical_voltage_limit = mEditText_critical_voltage_limit.getText().toString();
        mobile_number_1 = mEditText_number_1.getText().toString();
        mobile_number_2 = mEditText_number_2.getText().toString();
        mailbox_account = mEditText_send_email_account.getText().toString();
        mailbox_pwd = mEditText_send_email_pwd.getText().toString();
        mailbox_addr_1 = mEditText_receiving_mailbox_addr_1.getText().toString();
        mailbox_addr_2 = mEditText_receiving_mailbox_addr_2.getText().toString();

        App.gCurrent_vehicle_info.setWarning_enable(isWarningSettingEnable_int);

        if (low_voltage_limit.length() > 0) {
            // remove a trailing '.'
            if (low_voltage_limit.endsWith(".")) {
                low_voltage_limit = low_voltage_limit.substring(0, low_voltage_limit.length() - 1);
            }

            App.gCurrent_vehicle_info.setLow_voltage_limit(low_voltage_limit);

        }

        if (critical_voltage_limit.length() > 0) {

            // remove a trailing '.'
            if (critical_voltage_limit.endsWith(".")) {
                critical_voltage_limit = critical_voltage_limit.substring(0, critical_voltage_limit.length() - 1);
            }

            App.gCurrent_vehicle_info.setCritical_voltage_limit(critical_voltage_limit);
        }

        App.gCurrent_vehicle_info.setTemperature_unit_high(high_temperature_limit_unit);
        App.gCurrent_vehicle_info.setHigh_temperature_limit(high_temperature_limit);

        App.gCurrent_vehicle_info.setTemperature_unit_low(low_temperature_limit_unit);
        App.gCurrent_vehicle_info.setLow_temperature_limit(low_temperature_limit);

        App.gCurrent_vehicle_info.setBattery_life_remaining(battery_life_remaining);

        App.gCurrent_vehicle_info.setMobile_number_1(mobile_number_1);
        App.gCurrent_vehicle_info.setMobile_number_2(mobile_number_2);
        App.gCurrent_vehicle_info.setMailbox_account(mailbox_account);
        App.gCurrent_vehicle_info.setMailbox_pwd(mailbox_pwd);
        App.gCurrent_vehicle_info.setMailbox_addr_1(mailbox_addr_1);
        App.gCurrent_vehicle_info.setMailbox_addr_2(mailbox_addr_2);

        return false;
    }

    /**
     * Persists the page into App.gSharedPreferences as strings, plus two unit booleans. Each value
     * is a separate edit().apply(), which updates memory at once and writes to disk
     * asynchronously. Voltage text is saved raw, without the trailing-dot trim the chk methods do.
     */
    @Override
    public void writeSetting() {

        App.gSharedPreferences.edit().putString(App.KEY_LOW_VOLTAGE_LIMIT_VALUE, mEditText_low_voltage_limit.getText().toString()).apply();
        App.gSharedPreferences.edit().putString(App.KEY_CRITICAL_VOLTAGE_LIMIT_VALUE, mEditText_critical_voltage_limit.getText().toString()).apply();

        // A set limit is stored as its decimal string, for example 45 becomes "45". An unset one
        // is stored as an empty string. The unit flag is written in both branches.
        if (high_temperature_limit != INVALID_TEMPERATURE_VALUE) {
            App.gSharedPreferences.edit().putBoolean(App.KEY_HIGH_TEMPERATURE_UNIT_IS_CENTIGRADE, isCentigrade_high_temp_limit).apply();
            App.gSharedPreferences.edit().putString(App.KEY_HIGH_TEMPERATURE_LIMIT, Integer.toString(high_temperature_limit)).apply();
        } else {
            App.gSharedPreferences.edit().putBoolean(App.KEY_HIGH_TEMPERATURE_UNIT_IS_CENTIGRADE, isCentigrade_high_temp_limit).apply();
            App.gSharedPreferences.edit().putString(App.KEY_HIGH_TEMPERATURE_LIMIT, "").apply();
        }

        if (low_temperature_limit != INVALID_TEMPERATURE_VALUE) {
            App.gSharedPreferences.edit().putBoolean(App.KEY_LOW_TEMPERATURE_UNIT_IS_CENTIGRADE, isCentigrade_low_temp_limit).apply();
            App.gSharedPreferences.edit().putString(App.KEY_LOW_TEMPERATURE_LIMIT, Integer.toString(low_temperature_limit)).apply();
        } else {
            App.gSharedPreferences.edit().putBoolean(App.KEY_LOW_TEMPERATURE_UNIT_IS_CENTIGRADE, isCentigrade_low_temp_limit).apply();
            App.gSharedPreferences.edit().putString(App.KEY_LOW_TEMPERATURE_LIMIT, "").apply();
        }

        // The battery sentinel -1 is never persisted as a number; it becomes an empty string.
        if (battery_life_remaining != INVALID_VALUE) {
            App.gSharedPreferences.edit().putString(App.KEY_BATTERY_LIFE_REMAINING, Integer.toString(battery_life_remaining)).apply();
        } else {
            App.gSharedPreferences.edit().putString(App.KEY_BATTERY_LIFE_REMAINING, "").apply();
        }

        // Phone and mail values are read straight from their EditTexts, so empty fields overwrite
        // earlier stored values with empty strings.
        App.gSharedPreferences.edit().putString(App.KEY_MOBILE_NUMBER_1, mEditText_number_1.getText().toString()).apply();
        App.gSharedPreferences.edit().putString(App.KEY_MOBILE_NUMBER_2, mEditText_number_2.getText().toString()).apply();
        App.gSharedPreferences.edit().putString(App.KEY_SENDING_MAILBOX_ADDR, mEditText_send_email_account.getText().toString()).apply();
        App.gSharedPreferences.edit().putString(App.KEY_SENDING_MAILBOX_PWD, mEditText_send_email_pwd.getText().toString()).apply();
        App.gSharedPreferences.edit().putString(App.KEY_RECEIVING_MAILBOX_ADDR_1, mEditText_receiving_mailbox_addr_1.getText().toString()).apply();
        App.gSharedPreferences.edit().putString(App.KEY_RECEIVING_MAILBOX_ADDR_2, mEditText_receiving_mailbox_addr_2.getText().toString()).apply();

    }

    /**
     * Limits the voltage fields to a decimal number with at most two fraction digits by editing
     * the Editable in place after each change.
     */
    private class TextWatcher_decimal implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The checks below use this snapshot taken before any delete. After a leading '.' is
            // removed, posDot is 0, so the second check is skipped on this pass.
            String temp = s.toString();

            //（1）输入最前面的一个‘.’，直接删除
            if (temp.startsWith(".")) {
                s.delete(0, 1);
            }

            //（2）最多只能输入两位小数，超过时删除第三位小数。
            int posDot = temp.indexOf(".");
            // posDot > 0 requires at least one digit before the dot. For "12.345", posDot is 2 and
            // 6 - 2 - 1 = 3 fraction digits, so index 5 is deleted, giving "12.34". For a paste
            // like "1.2345", a single pass removes the character at index 4, giving "1.235".
            if (posDot > 0) {
                if (temp.length() - posDot - 1 > 2) {
                    s.delete(posDot + 3, posDot + 4);
                }//if
            }
        }//afterTextChanged method
    }//TextWatcher_decimal
}
