/*
 * Persists vehicle records in a single SQLite table through Android's SQLiteOpenHelper, converting
 * between table rows and VehicleInfo objects. Callers must call connect2Db first, because it alone
 * sets the shared db handle that the read, insert, update and delete methods use. Reads map each
 * row's columns into a new VehicleInfo, and inserts and updates copy the same twenty-one fields
 * back into ContentValues keyed by the VehicleInfo column constants. Schema setup follows the
 * helper's lifecycle: onCreate builds the current table for a new database, and onUpgrade adds the
 * region_index column to a version-1 table. getSQLiteVersion stands apart and queries a throwaway
 * in-memory database.
 */
package com.galmetix.batterymonitorrex.entity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.Toast;

import com.galmetix.batterymonitorrex.app.App;
import com.galmetix.batterymonitorrex.ui.DialogPicker;

import java.util.ArrayList;

/**
 * Instances hold one db handle and one cursor field across calls, so the data methods are meant to
 * run on the same instance after connect2Db.
 */
public class DatabaseOperator extends SQLiteOpenHelper {
    /**
     * Schema version numbers that onCreate and onUpgrade switch on; version 2 is the layout that
     * includes region_index.
     */
    public static final int DB_INIT_VERSION = 1;
    public static final int DB_UPGRADE_VERSION = 2;
    public static final String DB_NAME = "batterymonitorrex.db";// 数据库名
    private static final String TBL_VEHICLE_INFO = "vehicle_info";// 表名称

    /**
     * Assigned only by connect2Db and null until then, so any data method called earlier throws
     * NullPointerException.
     */
    private SQLiteDatabase db;
    /**
     * Reassigned by both getSQLiteVersion and getAllVehicleInfoFromDb, each of which closes the
     * cursor it opened before returning normally.
     */
    private Cursor cursor;
    private final String LOGTAG = DatabaseOperator.class.getSimpleName();

    /**
     * The helper compares this version with the one stored in the database file to decide whether
     * onCreate or onUpgrade runs when the database is first opened.
     */
    public DatabaseOperator(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public String getSQLiteVersion() {
        // Uses a temporary in-memory database instead of db, so this works without connect2Db and
        // never touches the vehicle file.
        SQLiteDatabase tempDb = SQLiteDatabase.openOrCreateDatabase(":memory:", null);
        cursor = tempDb.rawQuery("select sqlite_version() AS sqlite_version", null);
        StringBuilder sqliteVersion = new StringBuilder();
        try {
            // The query yields a single row, so the loop appends one value; if no row came back
            // the result would be an empty string.
            while (cursor.moveToNext()) {
                sqliteVersion.append(cursor.getString(0));
            }
        } finally {
            // Closing in finally releases the temporary database even if reading the row throws.
            cursor.close();
            tempDb.close();
        }
        return sqliteVersion.toString();
    }
    public boolean connect2Db() {
        // getReadableDatabase opens or creates the file, running onCreate or onUpgrade first when
        // needed; it returns a writable handle unless the database can only be opened read-only,
        // which the write methods check with isReadOnly.
        db = getReadableDatabase();

        return db.isOpen();
    }

    public ArrayList<VehicleInfo> getAllVehicleInfoFromDb() {
        ArrayList<VehicleInfo> mArrayList_vehicle_info = new ArrayList<>();
        // All columns with no filter and no sort order, so the list follows SQLite's row order.
        cursor = db.query(TBL_VEHICLE_INFO, null, null, null, null, null, null);//查询并获得游标
        int howManyVehicles = cursor.getCount();
        // An empty table skips the loop and returns an empty list rather than null.
        if (howManyVehicles > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                VehicleInfo mVehicleInfo = new VehicleInfo();
                // Each column index is looked up by name, so column order in the table does not
                // matter, but getColumnIndexOrThrow throws IllegalArgumentException when a column
                // such as region_index is absent.
                mVehicleInfo.setId(cursor.getInt(cursor.getColumnIndexOrThrow(VehicleInfo.ID)));
                mVehicleInfo.setVehicle_name(cursor.getString(cursor.getColumnIndexOrThrow(VehicleInfo.VEHICLE_NAME)));
                mVehicleInfo.setBattery_model(cursor.getString(cursor.getColumnIndexOrThrow(VehicleInfo.BATTERY_MODEL)));
                mVehicleInfo.setBattery_start_date(cursor.getString(cursor.getColumnIndexOrThrow(VehicleInfo.BATTERY_START_DATE)));
                mVehicleInfo.setBattery_life_in_years(cursor.getInt(cursor.getColumnIndexOrThrow(VehicleInfo.BATTERY_LIFE_IN_YEARS)));
                mVehicleInfo.setRegion(cursor.getString(cursor.getColumnIndexOrThrow(VehicleInfo.REGION)));
                mVehicleInfo.setPaired_device_mac(cursor.getString(cursor.getColumnIndexOrThrow(VehicleInfo.PAIRED_DEVICE_MAC)));
                mVehicleInfo.setWarning_enable(cursor.getInt(cursor.getColumnIndexOrThrow(VehicleInfo.WARNING_ENABLE)));
                // Voltage limits live in TEXT columns and are read as strings, while the
                // temperature limits below are INTEGER columns read as ints.
                mVehicleInfo.setLow_voltage_limit(cursor.getString(cursor.getColumnIndexOrThrow(VehicleInfo.LOW_VOLTAGE_LIMIT)));
                mVehicleInfo.setCritical_voltage_limit(cursor.getString(cursor.getColumnIndexOrThrow(VehicleInfo.CRITICAL_VOLTAGE_LIMIT)));
                // The HIGH_ and LOW_TEMPERATURE_LIMIT_UNIT columns fill the temperature_unit_high
                // and temperature_unit_low fields.
                mVehicleInfo.setTemperature_unit_high(cursor.getString(cursor.getColumnIndexOrThrow(VehicleInfo.HIGH_TEMPERATURE_LIMIT_UNIT)));
                mVehicleInfo.setHigh_temperature_limit(cursor.getInt(cursor.getColumnIndexOrThrow(VehicleInfo.HIGH_TEMPERATURE_LIMIT)));
                mVehicleInfo.setTemperature_unit_low(cursor.getString(cursor.getColumnIndexOrThrow(VehicleInfo.LOW_TEMPERATURE_LIMIT_UNIT)));
                mVehicleInfo.setLow_temperature_limit(cursor.getInt(cursor.getColumnIndexOrThrow(VehicleInfo.LOW_TEMPERATURE_LIMIT)));
                mVehicleInfo.setBattery_life_remaining(cursor.getInt(cursor.getColumnIndexOrThrow(VehicleInfo.BATTERY_LIFE_REMAINING)));
                mVehicleInfo.setMobile_number_1(cursor.getString(cursor.getColumnIndexOrThrow(VehicleInfo.MOBILE_NUMBER_1)));
                mVehicleInfo.setMobile_number_2(cursor.getString(cursor.getColumnIndexOrThrow(VehicleInfo.MOBILE_NUMBER_2)));
                mVehicleInfo.setMailbox_account(cursor.getString(cursor.getColumnIndexOrThrow(VehicleInfo.MAILBOX_ACCOUNT)));
                mVehicleInfo.setMailbox_pwd(cursor.getString(cursor.getColumnIndexOrThrow(VehicleInfo.MAILBOX_PWD)));
                mVehicleInfo.setMailbox_addr_1(cursor.getString(cursor.getColumnIndexOrThrow(VehicleInfo.MAILBOX_ADDR_1)));
                mVehicleInfo.setMailbox_addr_2(cursor.getString(cursor.getColumnIndexOrThrow(VehicleInfo.MAILBOX_ADDR_2)));
                // The seven date_warning_sent columns are not read, so those fields stay null in
                // every returned object.
                mVehicleInfo.setRegion_index(cursor.getInt(cursor.getColumnIndexOrThrow(VehicleInfo.REGION_INDEX)));
                mArrayList_vehicle_info.add(mVehicleInfo);
                cursor.moveToNext();
            }
        }

        if (cursor != null) {
            cursor.close();
        }

        return mArrayList_vehicle_info;
    }

    public boolean insertVehicleInfo2Db(VehicleInfo vehicleInfo) {
        boolean isSuccessful = false;
        // A read-only handle skips the insert and returns false without showing any message.
        if (!db.isReadOnly()) {
            ContentValues values = new ContentValues();
            // _id is not put, so AUTOINCREMENT assigns a fresh id and vehicleInfo.getId() is
            // ignored; the date_warning_sent columns are left null.
            values.put(VehicleInfo.VEHICLE_NAME, vehicleInfo.getVehicle_name());
            values.put(VehicleInfo.BATTERY_MODEL, vehicleInfo.getBattery_model());
            values.put(VehicleInfo.BATTERY_START_DATE, vehicleInfo.getBattery_start_date());
            values.put(VehicleInfo.BATTERY_LIFE_IN_YEARS, vehicleInfo.getBattery_life_in_years());
            values.put(VehicleInfo.REGION, vehicleInfo.getRegion());
            values.put(VehicleInfo.PAIRED_DEVICE_MAC, vehicleInfo.getPaired_device_mac());
            values.put(VehicleInfo.WARNING_ENABLE, vehicleInfo.getWarning_enable());
            values.put(VehicleInfo.LOW_VOLTAGE_LIMIT, vehicleInfo.getLow_voltage_limit());
            values.put(VehicleInfo.CRITICAL_VOLTAGE_LIMIT, vehicleInfo.getCritical_voltage_limit());
            values.put(VehicleInfo.HIGH_TEMPERATURE_LIMIT_UNIT, vehicleInfo.getTemperature_unit_high());
            values.put(VehicleInfo.HIGH_TEMPERATURE_LIMIT, vehicleInfo.getHigh_temperature_limit());
            values.put(VehicleInfo.LOW_TEMPERATURE_LIMIT_UNIT, vehicleInfo.getTemperature_unit_low());
            values.put(VehicleInfo.LOW_TEMPERATURE_LIMIT, vehicleInfo.getLow_temperature_limit());
            values.put(VehicleInfo.BATTERY_LIFE_REMAINING, vehicleInfo.getBattery_life_remaining());
            values.put(VehicleInfo.MOBILE_NUMBER_1, vehicleInfo.getMobile_number_1());
            values.put(VehicleInfo.MOBILE_NUMBER_2, vehicleInfo.getMobile_number_2());
            values.put(VehicleInfo.MAILBOX_ACCOUNT, vehicleInfo.getMailbox_account());
            values.put(VehicleInfo.MAILBOX_PWD, vehicleInfo.getMailbox_pwd());
            values.put(VehicleInfo.MAILBOX_ADDR_1, vehicleInfo.getMailbox_addr_1());
            values.put(VehicleInfo.MAILBOX_ADDR_2, vehicleInfo.getMailbox_addr_2());
            // Because region_index is put explicitly, the schema DEFAULT never applies to rows
            // inserted by this method.
            values.put(VehicleInfo.REGION_INDEX, vehicleInfo.getRegion_index());

            try {
                // insertOrThrow raises SQLException on a constraint failure, for example a second
                // row whose vehicle_name collides with the UNIQUE column.
                db.insertOrThrow(TBL_VEHICLE_INFO, null, values);// 插入数据库
                isSuccessful = true;
            } catch (SQLException e) {
                e.printStackTrace();
                // Every SQLException produces this same toast whatever its cause, and the method
                // then returns false.
                Toast.makeText(App.getApplication(), "The name already exists", Toast.LENGTH_SHORT).show();
            }
        }
        return isSuccessful;
    }

    public boolean deleteVehicleInfo(int _id) {
        // The id is bound as a selection argument instead of being concatenated into the where
        // clause.
        String whereArg[] = new String[]{Integer.toString(_id)};
        // delete returns the number of rows removed; with _id as the primary key that is 0 or 1,
        // so true means the row existed.
        int result = db.delete(TBL_VEHICLE_INFO, "_id=?", whereArg);

        return result != 0;
    }

    public boolean updateVehicleInfo(VehicleInfo vehicleInfo) {
        boolean isSuccessful = false;
        // Same read-only guard as the insert: a read-only handle returns false without touching
        // the table.
        if (!db.isReadOnly()) {
            ContentValues values = new ContentValues();
            // Writes the same twenty-one columns as insertVehicleInfo2Db, so _id and the
            // date_warning_sent columns keep their stored values.
            values.put(VehicleInfo.VEHICLE_NAME, vehicleInfo.getVehicle_name());
            values.put(VehicleInfo.BATTERY_MODEL, vehicleInfo.getBattery_model());
            values.put(VehicleInfo.BATTERY_START_DATE, vehicleInfo.getBattery_start_date());
            values.put(VehicleInfo.BATTERY_LIFE_IN_YEARS, vehicleInfo.getBattery_life_in_years());
            values.put(VehicleInfo.REGION, vehicleInfo.getRegion());
            values.put(VehicleInfo.PAIRED_DEVICE_MAC, vehicleInfo.getPaired_device_mac());
            values.put(VehicleInfo.WARNING_ENABLE, vehicleInfo.getWarning_enable());
            values.put(VehicleInfo.LOW_VOLTAGE_LIMIT, vehicleInfo.getLow_voltage_limit());
            values.put(VehicleInfo.CRITICAL_VOLTAGE_LIMIT, vehicleInfo.getCritical_voltage_limit());
            values.put(VehicleInfo.HIGH_TEMPERATURE_LIMIT_UNIT, vehicleInfo.getTemperature_unit_high());
            values.put(VehicleInfo.HIGH_TEMPERATURE_LIMIT, vehicleInfo.getHigh_temperature_limit());
            values.put(VehicleInfo.LOW_TEMPERATURE_LIMIT_UNIT, vehicleInfo.getTemperature_unit_low());
            values.put(VehicleInfo.LOW_TEMPERATURE_LIMIT, vehicleInfo.getLow_temperature_limit());
            values.put(VehicleInfo.BATTERY_LIFE_REMAINING, vehicleInfo.getBattery_life_remaining());
            values.put(VehicleInfo.MOBILE_NUMBER_1, vehicleInfo.getMobile_number_1());
            values.put(VehicleInfo.MOBILE_NUMBER_2, vehicleInfo.getMobile_number_2());
            values.put(VehicleInfo.MAILBOX_ACCOUNT, vehicleInfo.getMailbox_account());
            values.put(VehicleInfo.MAILBOX_PWD, vehicleInfo.getMailbox_pwd());
            values.put(VehicleInfo.MAILBOX_ADDR_1, vehicleInfo.getMailbox_addr_1());
            values.put(VehicleInfo.MAILBOX_ADDR_2, vehicleInfo.getMailbox_addr_2());
            values.put(VehicleInfo.REGION_INDEX, vehicleInfo.getRegion_index());

            String whereArg[] = new String[]{Integer.toString(vehicleInfo.getId())};
            // Matches on getId(), so the object must carry the id read from the table; an id with
            // no matching row updates 0 rows and the method returns false.
            int result = db.update(TBL_VEHICLE_INFO, values, "_id=?", whereArg);
            if (result != 0) {
                isSuccessful = true;
            }
        }

        return isSuccessful;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The switch is on the constant DB_UPGRADE_VERSION rather than on a parameter, so a new
        // database always gets the version-2 table with region_index.
        switch (DB_UPGRADE_VERSION) {
            case DB_INIT_VERSION:
                exeCreateDbSql_ver1(db);
                break;
            case DB_UPGRADE_VERSION:
                exeCreateDbSql_ver2(db);
                break;
            default:
                break;
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The helper calls this only when the stored version is lower than the constructor's: a
        // version-1 database gets region_index added, version 2 needs nothing, and any other
        // stored version throws IllegalStateException out of getReadableDatabase.
        switch (oldVersion) {
            case DB_INIT_VERSION:
                upgradeDbToVersion2(db);
                break;
            case DB_UPGRADE_VERSION:
                break;
            default:
                throw new IllegalStateException(
                        "onUpgrade() with unknown oldVersion " + oldVersion);
        }
    }

    /**
     * 数据库的创建
     *
     * @param db SQLiteDatabase
     */
    private void exeCreateDbSql_ver1(SQLiteDatabase db) {
        // Version-1 layout, the same columns as version 2 minus region_index; vehicle_name is
        // UNIQUE, and AUTOINCREMENT keeps _id values from being reused after deletes.
        String sql_create;
        sql_create = "CREATE TABLE IF NOT EXISTS " + TBL_VEHICLE_INFO + "(" +
                VehicleInfo.ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                VehicleInfo.VEHICLE_NAME + " TEXT UNIQUE," +
                VehicleInfo.BATTERY_MODEL + " TEXT," +
                VehicleInfo.BATTERY_START_DATE + " TEXT," +
                VehicleInfo.BATTERY_LIFE_IN_YEARS + " INTEGER," +
                VehicleInfo.REGION + " TEXT," +
                VehicleInfo.PAIRED_DEVICE_MAC + " TEXT," +
                VehicleInfo.WARNING_ENABLE + " INTEGER," +
                VehicleInfo.LOW_VOLTAGE_LIMIT + " TEXT," +
                VehicleInfo.CRITICAL_VOLTAGE_LIMIT + " TEXT," +
                VehicleInfo.HIGH_TEMPERATURE_LIMIT_UNIT + " TEXT," +
                VehicleInfo.HIGH_TEMPERATURE_LIMIT + " INTEGER," +
                VehicleInfo.LOW_TEMPERATURE_LIMIT_UNIT + " TEXT," +
                VehicleInfo.LOW_TEMPERATURE_LIMIT + " INTEGER," +
                VehicleInfo.BATTERY_LIFE_REMAINING + " INTEGER," +
                VehicleInfo.MOBILE_NUMBER_1 + " TEXT," +
                VehicleInfo.MOBILE_NUMBER_2 + " TEXT," +
                VehicleInfo.MAILBOX_ACCOUNT + " TEXT," +
                VehicleInfo.MAILBOX_PWD + " TEXT," +
                VehicleInfo.MAILBOX_ADDR_1 + " TEXT," +
                VehicleInfo.MAILBOX_ADDR_2 + " TEXT," +
                VehicleInfo.DATE_WARNING_SENT_LOW_VOLTAGE + " TEXT," +
                VehicleInfo.DATE_WARNING_SENT_CRITICAL_VOLTAGE + " TEXT," +
                VehicleInfo.DATE_WARNING_SENT_HIGH_TEMPERATURE + " TEXT," +
                VehicleInfo.DATE_WARNING_SENT_LOW_TEMPERATURE + " TEXT," +
                VehicleInfo.DATE_WARNING_SENT_OVERHEAT_TEMPERATURE + " TEXT," +
                VehicleInfo.DATE_WARNING_SENT_UNDERCOOL_TEMPERATURE + " TEXT," +
                VehicleInfo.DATE_WARNING_SENT_BATTERY_LIFE_REMAINING + " TEXT);";
        db.execSQL(sql_create);
    }

    /**
     * Current layout used by onCreate; region_index gets the same DialogPicker.INDEX_MAP_AFRICA
     * default as the upgrade path adds, so new and upgraded tables agree.
     */
    private void exeCreateDbSql_ver2(SQLiteDatabase db) {
        String sql_create;
        // IF NOT EXISTS makes the statement a no-op when the table is already present, leaving its
        // existing columns unchanged.
        sql_create = "CREATE TABLE IF NOT EXISTS " + TBL_VEHICLE_INFO + "(" +
                VehicleInfo.ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                VehicleInfo.VEHICLE_NAME + " TEXT UNIQUE," +
                VehicleInfo.BATTERY_MODEL + " TEXT," +
                VehicleInfo.BATTERY_START_DATE + " TEXT," +
                VehicleInfo.BATTERY_LIFE_IN_YEARS + " INTEGER," +
                VehicleInfo.REGION + " TEXT," +
                VehicleInfo.PAIRED_DEVICE_MAC + " TEXT," +
                VehicleInfo.WARNING_ENABLE + " INTEGER," +
                VehicleInfo.LOW_VOLTAGE_LIMIT + " TEXT," +
                VehicleInfo.CRITICAL_VOLTAGE_LIMIT + " TEXT," +
                VehicleInfo.HIGH_TEMPERATURE_LIMIT_UNIT + " TEXT," +
                VehicleInfo.HIGH_TEMPERATURE_LIMIT + " INTEGER," +
                VehicleInfo.LOW_TEMPERATURE_LIMIT_UNIT + " TEXT," +
                VehicleInfo.LOW_TEMPERATURE_LIMIT + " INTEGER," +
                VehicleInfo.BATTERY_LIFE_REMAINING + " INTEGER," +
                VehicleInfo.MOBILE_NUMBER_1 + " TEXT," +
                VehicleInfo.MOBILE_NUMBER_2 + " TEXT," +
                VehicleInfo.MAILBOX_ACCOUNT + " TEXT," +
                VehicleInfo.MAILBOX_PWD + " TEXT," +
                VehicleInfo.MAILBOX_ADDR_1 + " TEXT," +
                VehicleInfo.MAILBOX_ADDR_2 + " TEXT," +
                VehicleInfo.DATE_WARNING_SENT_LOW_VOLTAGE + " TEXT," +
                VehicleInfo.DATE_WARNING_SENT_CRITICAL_VOLTAGE + " TEXT," +
                VehicleInfo.DATE_WARNING_SENT_HIGH_TEMPERATURE + " TEXT," +
                VehicleInfo.DATE_WARNING_SENT_LOW_TEMPERATURE + " TEXT," +
                VehicleInfo.DATE_WARNING_SENT_OVERHEAT_TEMPERATURE + " TEXT," +
                VehicleInfo.DATE_WARNING_SENT_UNDERCOOL_TEMPERATURE + " TEXT," +
                VehicleInfo.DATE_WARNING_SENT_BATTERY_LIFE_REMAINING + " TEXT," +
                VehicleInfo.REGION_INDEX + " INTEGER DEFAULT " + DialogPicker.INDEX_MAP_AFRICA + ");";
        db.execSQL(sql_create);
    }

    /**
     * The existence check matters because SQLite rejects ADD COLUMN for a name already present;
     * after the ALTER, existing rows read the DEFAULT for region_index.
     */
    private void upgradeDbToVersion2(SQLiteDatabase db) {
        //add region_index field, default value is 101

        if (!isFieldExist(db, TBL_VEHICLE_INFO, VehicleInfo.REGION_INDEX)) {
            String sql1 = "ALTER TABLE " + TBL_VEHICLE_INFO + " ADD COLUMN " + VehicleInfo.REGION_INDEX + " INTEGER DEFAULT " + DialogPicker.INDEX_MAP_AFRICA + ";";
            try {
                // A failed ALTER is printed and not rethrown, so onUpgrade returns normally either
                // way.
                db.execSQL(sql1);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    private boolean isFieldExist(SQLiteDatabase db, String tableName, String fieldName) {
        boolean isExist = false;
        Cursor res = db.rawQuery("PRAGMA table_info(" + tableName + ")", null);
        if (res.moveToFirst()) {
            do {
                int value = res.getColumnIndex("name");
                // getColumnIndex gives -1 when the result has no name column, and that row is then
                // skipped.
                if (value != -1) {
                    if (res.getString(value).equals(fieldName)) {
                        isExist = true;
                    }
                }
            } while (res.moveToNext());
        }
        res.close();
        return isExist;
    }

}
