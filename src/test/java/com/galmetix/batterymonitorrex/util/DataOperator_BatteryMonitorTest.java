/*
 * Feeds ASCII-hex characteristic values into a created BleService through
 * processCharacteristicData. The tests then check what reaches App.gMainHandler and App's
 * current-value statics. setUp swaps in a handler that records copies of each message. After a
 * notify, objOf and sent search that record by message code: 17 carries volts, 18 carries a
 * whole-degree temperature, and 20 is sent only when the cycle count is non-zero.
 */
package com.galmetix.batterymonitorrex.util;

import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Looper;
import android.os.Message;

import com.galmetix.batterymonitorrex.app.App;
import com.galmetix.batterymonitorrex.ble.BleService;
import com.galmetix.batterymonitorrex.ui.MainHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The monitor's notifications as BleService hands them on: the bytes are ASCII hex characters.
 */
@RunWith(RobolectricTestRunner.class)
public class DataOperator_BatteryMonitorTest {
    private final List<Message> mList_msgs = new ArrayList<>();
    private BleService mBleService;

    @Before
    public void setUp() {
        App.gMainHandler = new MainHandler() {
            @Override
            public void handleMessage(Message msg) {
                // The Looper recycles a message after handleMessage returns, so a copy is kept
                // instead of the original.
                mList_msgs.add(Message.obtain(msg));
            }
        };
        // Reset so each test's count starts from 0.
        App.CYCLES_NEED_TO_BE_ADDED = 0;
        mBleService = Robolectric.buildService(BleService.class).create().get();
    }

    private void notify(UUID uuid, String ascii) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        characteristic.setValue(ascii.getBytes(StandardCharsets.US_ASCII));
        mBleService.processCharacteristicData(characteristic, null);
        // Idling the main looper delivers the posted messages before the assertions read them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Object objOf(int what) {
        // Only the first message with the code is returned, so a later one with the same code is
        // never seen.
        for (Message msg : mList_msgs)
            if (msg.what == what)
                return msg.obj;
        return null;
    }

    private boolean sent(int what) {
        for (Message msg : mList_msgs)
            if (msg.what == what)
                return true;
        return false;
    }

    @Test
    public void countAndVolts() {
        // Trace: "001A" is 26 cycles and "04DD" is 1245, which is read as 12.45 V.
        notify(BleService.UUID_BATTERY_MONITOR_Notify_Voltage, "001A04DD");

        assertEquals(26, App.CYCLES_NEED_TO_BE_ADDED);
        assertEquals(true, sent(20));
        assertEquals(12.45f, (Float) objOf(17), 0.0001f);
        assertEquals("12.45V", App.CURRENT_VOLT);
    }

    @Test
    public void noCountAsksNoClearing() {
        // A zero count gives no code 20 message, and 0x4B0 = 1200 is read as 12.0 V.
        notify(BleService.UUID_BATTERY_MONITOR_Notify_Voltage, "000004B0");

        assertEquals(false, sent(20));
        assertEquals(0, App.CYCLES_NEED_TO_BE_ADDED);
        assertEquals(12.0f, (Float) objOf(17), 0.0001f);
    }

    @Test
    public void noBatteryGivesTheCoinCellVolts() {
        notify(BleService.UUID_BATTERY_MONITOR_Notify_Voltage, "00000012");

        // This raw value is not scaled as hex divided by 100; the expected result is 2.55 V.
        assertEquals(2.55f, (Float) objOf(17), 0.0001f);
        assertEquals("2.55V", App.CURRENT_VOLT);
    }

    @Test
    public void positiveTemperatureIsRounded() {
        // 25.3 C: 253 + 90 = 0x157
        notify(BleService.UUID_BATTERY_MONITORY_Notify_Temperature, "0157");

        assertEquals(25, objOf(18));
        assertEquals("25C", App.CURRENT_TEMP_C);
        // 25 °C is 25 * 9 / 5 + 32 = 77 °F.
        assertEquals("77F", App.CURRENT_TEMP_F);
    }

    @Test
    public void negativeTemperatureHasItsSign() {
        // -5.0 C: sign 8, 50 + 90 = 0x08C
        notify(BleService.UUID_BATTERY_MONITORY_Notify_Temperature, "808C");

        assertEquals(-5, objOf(18));
        assertEquals("-5C", App.CURRENT_TEMP_C);
        // -5 °C is -5 * 9 / 5 + 32 = 23 °F.
        assertEquals("23F", App.CURRENT_TEMP_F);
    }

    @Test
    public void outOfRangeTemperatures() {
        notify(BleService.UUID_BATTERY_MONITORY_Notify_Temperature, "0FFF");
        // A raw value far past the range comes out as 76, not as a direct decode.
        assertEquals(76, objOf(18));

        // Cleared so objOf does not find the earlier 76 first.
        mList_msgs.clear();
        notify(BleService.UUID_BATTERY_MONITORY_Notify_Temperature, "8FFF");
        // The signed maximum comes out as -21.
        assertEquals(-21, objOf(18));
    }

    @Test
    public void otherCharacteristicsAreNotParsed() {
        // A payload that would parse on the voltage characteristic is ignored on the write one, so
        // neither code 17 nor code 20 is sent.
        notify(BleService.UUID_BATTERY_MONITOR_Write, "000304DD");

        assertNull(objOf(17));
        assertEquals(false, sent(20));
    }
}
