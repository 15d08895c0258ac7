/*
 * Holds one vehicle's settings and alert contacts as a plain serializable object, and names the
 * table columns that DatabaseOperator uses to store it. Each column constant matches one field,
 * except that the two temperature-unit fields are stored under the high and low limit-unit
 * columns. DatabaseOperator fills an object from a row through the setters and reads it back
 * through the getters for inserts and updates. The warning-sent date fields are not among the
 * values it copies.
 */
package com.galmetix.batterymonitorrex.entity;

import java.io.Serializable;

/**
 * Every field is an int or a String, so default Java serialization covers the whole object without
 * custom code.
 */
public class VehicleInfo implements Serializable {
    /**
     * Package-private column names visible only inside this package; renaming one changes the
     * column only in newly created tables, and reads through getColumnIndexOrThrow would then
     * throw on existing databases.
     */
    static final String ID = "_id";
    static final String VEHICLE_NAME = "vehicle_name";
    static final String BATTERY_MODEL = "battery_model";
    static final String BATTERY_START_DATE = "battery_start_date";
    static final String BATTERY_LIFE_IN_YEARS = "battery_life_in_years";
    static final String REGION = "region";
    static final String PAIRED_DEVICE_MAC = "paired_device_mac";
    static final String WARNING_ENABLE = "warning_enable";
    static final String LOW_VOLTAGE_LIMIT = "low_voltage_limit";
    static final String CRITICAL_VOLTAGE_LIMIT = "critical_voltage_limit";
    static final String HIGH_TEMPERATURE_LIMIT_UNIT = "high_temperature_limit_unit";
    static final String HIGH_TEMPERATURE_LIMIT = "high_temperature_limit";
    static final String LOW_TEMPERATURE_LIMIT_UNIT = "low_temperature_limit_unit";
    static final String LOW_TEMPERATURE_LIMIT = "low_temperature_limit";
    static final String BATTERY_LIFE_REMAINING = "battery_life_remaining";
    static final String MOBILE_NUMBER_1 = "mobile_number_1";
    static final String MOBILE_NUMBER_2 = "mobile_number_2";
    static final String MAILBOX_ACCOUNT = "mailbox_account";
    static final String MAILBOX_PWD = "mailbox_pwd";
    static final String MAILBOX_ADDR_1 = "mailbox_addr_1";
    static final String MAILBOX_ADDR_2 = "mailbox_addr_2";
    /**
     * The seven date_warning_sent columns exist in the table, but DatabaseOperator neither reads
     * nor writes them.
     */
    static final String DATE_WARNING_SENT_LOW_VOLTAGE = "date_warning_sent_low_voltage";
    static final String DATE_WARNING_SENT_CRITICAL_VOLTAGE = "date_warning_sent_critical_voltage";
    static final String DATE_WARNING_SENT_HIGH_TEMPERATURE = "date_warning_sent_high_temperature";
    static final String DATE_WARNING_SENT_LOW_TEMPERATURE = "date_warning_sent_low_temperature";
    static final String DATE_WARNING_SENT_OVERHEAT_TEMPERATURE = "date_warning_sent_overheat_temperature";
    static final String DATE_WARNING_SENT_UNDERCOOL_TEMPERATURE = "date_warning_sent_undercool_temperature";
    static final String DATE_WARNING_SENT_BATTERY_LIFE_REMAINING = "date_warning_sent_battery_life_remaining";
    /**
     * Part of schema version 2; version-1 databases receive it through DatabaseOperator's upgrade
     * path.
     */
    static final String REGION_INDEX = "region_index";

    /**
     * Fixed value so serialized instances stay readable after compatible edits to the class;
     * changing it makes older serialized forms fail with InvalidClassException.
     */
    private static final long serialVersionUID = 8506050942846325251L;

    /**
     * Zero until set; DatabaseOperator fills it from _id when reading and uses it as the key for
     * updates, while inserts ignore it.
     */
    private int id;
    /**
     * Stored in a UNIQUE column, so a second insert with the same name fails.
     */
    private String vehicle_name;
    private String battery_model;
    /**
     * Free text; no date format is parsed or checked here or in DatabaseOperator.
     */
    private String battery_start_date;
    private int battery_life_in_years;
    private String region;
    private String paired_device_mac;
    private int warning_enable;
    /**
     * Voltage limits are Strings to match their TEXT columns, while the temperature limits below
     * are ints.
     */
    private String low_voltage_limit;
    private String critical_voltage_limit;
    /**
     * Saved to the high_temperature_limit_unit column despite the different field name, just as
     * temperature_unit_low goes to low_temperature_limit_unit.
     */
    private String temperature_unit_high;
    private int high_temperature_limit;
    private String temperature_unit_low;
    private int low_temperature_limit;
    private int battery_life_remaining;
    private String mobile_number_1;
    private String mobile_number_2;
    private String mailbox_account;
    private String mailbox_pwd;
    private String mailbox_addr_1;
    private String mailbox_addr_2;
    private String date_warning_sent_low_voltage;
    private String date_warning_sent_critical_voltage;
    private String date_warning_sent_high_temperature;
    private String date_warning_sent_low_temperature;
    private String date_warning_sent_overheat_temperature;
    private String date_warning_sent_undercool_temperature;
    private String date_warning_sent_battery_life_remaining;
    /**
     * Zero in a new object; when loaded from an upgraded table, rows that existed before the
     * upgrade hold the DialogPicker default.
     */
    private int region_index;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getVehicle_name() {
        return vehicle_name;
    }

    /**
     * null is accepted, and because SQLite's UNIQUE lets several null values coexist, only
     * duplicate non-null names are rejected.
     */
    public void setVehicle_name(String vehicle_name) {
        this.vehicle_name = vehicle_name;
    }

    public String getBattery_model() {
        return battery_model;
    }

    public void setBattery_model(String battery_model) {
        this.battery_model = battery_model;
    }

    public String getBattery_start_date() {
        return battery_start_date;
    }

    public void setBattery_start_date(String battery_start_date) {
        this.battery_start_date = battery_start_date;
    }

    public int getBattery_life_in_years() {
        return battery_life_in_years;
    }

    public void setBattery_life_in_years(int battery_life_in_years) {
        this.battery_life_in_years = battery_life_in_years;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public int getRegion_index() {
        return region_index;
    }

    /**
     * No range check; the value is written to region_index exactly as given on both insert and
     * update.
     */
    public void setRegion_index(int region_index) {
        this.region_index = region_index;
    }

    public String getPaired_device_mac() {
        return paired_device_mac;
    }

    public void setPaired_device_mac(String paired_device_mac) {
        this.paired_device_mac = paired_device_mac;
    }

    public int getWarning_enable() {
        return warning_enable;
    }

    /**
     * Any int is accepted and stored unchanged in the INTEGER warning_enable column.
     */
    public void setWarning_enable(int warning_enable) {
        this.warning_enable = warning_enable;
    }

    public String getLow_voltage_limit() {
        return low_voltage_limit;
    }

    public void setLow_voltage_limit(String low_voltage_limit) {
        this.low_voltage_limit = low_voltage_limit;
    }

    public String getCritical_voltage_limit() {
        return critical_voltage_limit;
    }

    public void setCritical_voltage_limit(String critical_voltage_limit) {
        this.critical_voltage_limit = critical_voltage_limit;
    }

    public String getTemperature_unit_high() {
        return temperature_unit_high;
    }

    public void setTemperature_unit_high(String temperature_unit_high) {
        this.temperature_unit_high = temperature_unit_high;
    }

    public int getHigh_temperature_limit() {
        return high_temperature_limit;
    }

    public void setHigh_temperature_limit(int high_temperature_limit) {
        this.high_temperature_limit = high_temperature_limit;
    }

    public String getTemperature_unit_low() {
        return temperature_unit_low;
    }

    public void setTemperature_unit_low(String temperature_unit_low) {
        this.temperature_unit_low = temperature_unit_low;
    }

    public int getLow_temperature_limit() {
        return low_temperature_limit;
    }

    public void setLow_temperature_limit(int low_temperature_limit) {
        this.low_temperature_limit = low_temperature_limit;
    }

    public int getBattery_life_remaining() {
        return battery_life_remaining;
    }

    public void setBattery_life_remaining(int battery_life_remaining) {
        this.battery_life_remaining = battery_life_remaining;
    }

    public String getMobile_number_1() {
        return mobile_number_1;
    }

    /**
     * The phone numbers and mailbox addresses are plain Strings with no format check in either
     * direction.
     */
    public void setMobile_number_1(String mobile_number_1) {
        this.mobile_number_1 = mobile_number_1;
    }

    public String getMobile_number_2() {
        return mobile_number_2;
    }

    public void setMobile_number_2(String mobile_number_2) {
        this.mobile_number_2 = mobile_number_2;
    }

    public String getMailbox_account() {
        return mailbox_account;
    }

    public void setMailbox_account(String mailbox_account) {
        this.mailbox_account = mailbox_account;
    }

    public String getMailbox_pwd() {
        return mailbox_pwd;
    }

    /**
     * Stored and returned exactly as given, with no transformation on the way to or from the
     * mailbox_pwd column.
     */
    public void setMailbox_pwd(String mailbox_pwd) {
        this.mailbox_pwd = mailbox_pwd;
    }

    public String getMailbox_addr_1() {
        return mailbox_addr_1;
    }

    public void setMailbox_addr_1(String mailbox_addr_1) {
        this.mailbox_addr_1 = mailbox_addr_1;
    }

    public String getMailbox_addr_2() {
        return mailbox_addr_2;
    }

    public void setMailbox_addr_2(String mailbox_addr_2) {
        this.mailbox_addr_2 = mailbox_addr_2;
    }

    public String getDate_warning_sent_low_voltage() {
        return date_warning_sent_low_voltage;
    }

    /**
     * These setters are the only way the date_warning_sent fields receive values, since
     * DatabaseOperator copies none of them to or from the database.
     */
    public void setDate_warning_sent_low_voltage(String date_warning_sent_low_voltage) {
        this.date_warning_sent_low_voltage = date_warning_sent_low_voltage;
    }

    public String getDate_warning_sent_critical_voltage() {
        return date_warning_sent_critical_voltage;
    }

    public void setDate_warning_sent_critical_voltage(String date_warning_sent_critical_voltage) {
        this.date_warning_sent_critical_voltage = date_warning_sent_critical_voltage;
    }

    public String getDate_warning_sent_high_temperature() {
        return date_warning_sent_high_temperature;
    }

    public void setDate_warning_sent_high_temperature(String date_warning_sent_high_temperature) {
        this.date_warning_sent_high_temperature = date_warning_sent_high_temperature;
    }

    public String getDate_warning_sent_low_temperature() {
        return date_warning_sent_low_temperature;
    }

    public void setDate_warning_sent_low_temperature(String date_warning_sent_low_temperature) {
        this.date_warning_sent_low_temperature = date_warning_sent_low_temperature;
    }

    public String getDate_warning_sent_overheat_temperature() {
        return date_warning_sent_overheat_temperature;
    }

    public void setDate_warning_sent_overheat_temperature(String date_warning_sent_overheat_temperature) {
        this.date_warning_sent_overheat_temperature = date_warning_sent_overheat_temperature;
    }

    public String getDate_warning_sent_undercool_temperature() {
        return date_warning_sent_undercool_temperature;
    }

    public void setDate_warning_sent_undercool_temperature(String date_warning_sent_undercool_temperature) {
        this.date_warning_sent_undercool_temperature = date_warning_sent_undercool_temperature;
    }

    public String getDate_warning_sent_battery_life_remaining() {
        return date_warning_sent_battery_life_remaining;
    }

    /**
     * Like the other warning-sent dates, this value lives only in the object and in any serialized
     * copy of it.
     */
    public void setDate_warning_sent_battery_life_remaining(String date_warning_sent_battery_life_remaining) {
        this.date_warning_sent_battery_life_remaining = date_warning_sent_battery_life_remaining;
    }
}
