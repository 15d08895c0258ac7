package com.galmetix.batterymonitorrex.ble;

// Stands in for the BATTERY_MONITOR device (the Bluetooth LE monitor on a vehicle's battery) on Robolectric's
// Bluetooth shadows: it advertises to the app's scans, accepts its GATT connection, offers the monitor and battery
// services and sends voltage-and-count and temperature notifications encoded as the device sends them.

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import static com.galmetix.batterymonitorrex.ble.BleService.DEVICE_NAME;
import static com.galmetix.batterymonitorrex.ble.BleService.UUID_BATTERY_LEVEL_Notify;
import static com.galmetix.batterymonitorrex.ble.BleService.UUID_BATTERY_MONITORY_Notify_Temperature;
import static com.galmetix.batterymonitorrex.ble.BleService.UUID_BATTERY_MONITOR_Notify_Voltage;
import static com.galmetix.batterymonitorrex.ble.BleService.UUID_BATTERY_MONITOR_Services;
import static com.galmetix.batterymonitorrex.ble.BleService.UUID_BATTERY_MONITOR_Write;
import static com.galmetix.batterymonitorrex.ble.BleService.UUID_BATTERY_Services;
import static org.robolectric.Shadows.shadowOf;

public class BatteryMonitorStandIn {
     private final static String LOGTAG = BatteryMonitorStandIn.class.getSimpleName();
     private static final UUID   UUID_CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString(SampleGattAttributes.CLIENT_CHARACTERISTIC_CONFIG);
     private static final int    ADVERTISING_INTERVAL = 500;   // in millisecond
     private static final int    TEMPERATURE_FIX = 90;         // the device sends tenths of a degree plus 90

     private final String                      mMac;
     private final BluetoothDevice             mDevice;
     private final ScanResult                  mScanResult;
     private final Handler                     mHandler = new Handler(Looper.getMainLooper());
     private final List<UUID>                  mList_notify_enabled = new ArrayList<>();
     private final List<byte[]>                mList_written = new ArrayList<>();
     private       boolean                     mIsInRange = false;
     private       int                         mBatteryLevel;
     private       BluetoothGatt               mGatt;
     private       BluetoothGatt               mGatt_pending;
     private       BluetoothGattCallback       mGattCallback_app;
     private       BluetoothGattCharacteristic mCharacteristic_voltage;
     private       BluetoothGattCharacteristic mCharacteristic_temp;
     private       BluetoothGattCharacteristic mCharacteristic_battery_level;

     private final Runnable                    mAdvertising = this::advertise;

     /** A monitor at the MAC {@code mac} whose battery service reports {@code batteryLevel} percent (its coin cell). */
     public BatteryMonitorStandIn(String mac, int batteryLevel) {
          mMac = mac;
          mBatteryLevel = batteryLevel;

          BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
          shadowOf(adapter).setEnabled(true);
          shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);

          mDevice = adapter.getRemoteDevice(mac);
          shadowOf(mDevice).setName(DEVICE_NAME);
          shadowOf(mDevice).setGattConnectionInterceptor(gatt -> onNewGattConnection(gatt));
          mScanResult = new ScanResult(mDevice, ScanRecord.parseFromBytes(advertisingData()), -60, SystemClock.elapsedRealtimeNanos());
     }

     /** Starts advertising, so that scans find it, and accepts a connection the app is waiting for. */
     public void comeInRange() {
          mIsInRange = true;
          mHandler.removeCallbacks(mAdvertising);
          mHandler.postDelayed(mAdvertising, ADVERTISING_INTERVAL);
          if (mGatt_pending != null)
               mHandler.post(acceptConnection(mGatt_pending));
     }

     /** Stops advertising and drops the connection, as when the vehicle drives off. */
     public void goOutOfRange() {
          mIsInRange = false;
          mHandler.removeCallbacks(mAdvertising);
          if (isConnected())
               shadowOf(mGatt).notifyDisconnection(mMac);
     }

     public boolean isConnected() {
          return mGatt != null && shadowOf(mGatt).isConnected();
     }

     /** Characteristics whose notifications the app has switched on (client configuration descriptor written). */
     public List<UUID> getNotificationsEnabled() {
          return new ArrayList<>(mList_notify_enabled);
     }

     /** The bytes the app wrote to the write characteristic (the clear-count command), oldest first. */
     public List<byte[]> getWrittenBytes() {
          return new ArrayList<>(mList_written);
     }

     /** Sends the start count and the voltage; false when not connected or notifications are off. */
     public boolean notifyVoltage(int count, float volts) {
          return notify(mCharacteristic_voltage, encodeVoltage(count, volts).getBytes(StandardCharsets.US_ASCII));
     }

     /** Sends the temperature in ℃; false when not connected or notifications are off. */
     public boolean notifyTemperature(float celsius) {
          return notify(mCharacteristic_temp, encodeTemperature(celsius).getBytes(StandardCharsets.US_ASCII));
     }

     /** 4 hex characters of the count, then 4 of the volts in hundredths: count 3 at 12.45 V is "000304DD". */
     public static String encodeVoltage(int count, float volts) {
          int hundredths = Math.round(volts * 100);
          if (count < 0 || count > 0xFFFF || hundredths < 0 || hundredths > 0xFFFF)
               throw new IllegalArgumentException("count " + count + ", volts " + volts);
          return String.format(Locale.US, "%04X%04X", count, hundredths);
     }

     /** '0' (above zero) or '8' (below zero), then 3 hex characters of the tenths of ℃ plus 90: 25.3 ℃ is "0157". */
     public static String encodeTemperature(float celsius) {
          int tenths = Math.round(Math.abs(celsius) * 10) + TEMPERATURE_FIX;
          if (tenths >= 0xF00)
               throw new IllegalArgumentException("celsius " + celsius);
          return String.format(Locale.US, "%c%03X", celsius < 0 ? '8' : '0', tenths);
     }

     private boolean notify(BluetoothGattCharacteristic characteristic, byte[] value) {
          if (!isConnected() || characteristic == null || !mList_notify_enabled.contains(characteristic.getUuid()))
               return false;
          characteristic.setValue(value);
          // The app's callback runs at once on the caller's thread here. Android instead delivers
          // characteristic changes from a Bluetooth callback thread, or on the Handler given to
          // connectGatt.
          mGattCallback_app.onCharacteristicChanged(mGatt, characteristic, value);
          return true;
     }

     // advertises every ADVERTISING_INTERVAL while in range and not connected; active scans whose filters match hear it
     private void advertise() {
          if (!mIsInRange)
               return;
          mHandler.postDelayed(mAdvertising, ADVERTISING_INTERVAL);
          BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
          if (scanner == null || isConnected())
               return;
          for (ShadowBluetoothLeScanner.ScanParams scan : new ArrayList<>(shadowOf(scanner).getActiveScans())) {
               List<ScanFilter> filters = scan.scanFilters();
               if (scan.scanCallback() != null && (filters.isEmpty() || filters.stream().anyMatch(f -> f.matches(mScanResult))))
                    scan.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, mScanResult);
          }
     }

     private void onNewGattConnection(BluetoothGatt gatt) {
          ShadowBluetoothGatt shadowGatt = shadowOf(gatt);
          shadowGatt.setGattCallback(new RecordingGattCallback(shadowGatt.getGattCallback()));
          mGatt_pending = gatt;
          if (mIsInRange)
               mHandler.post(acceptConnection(gatt));
     }

     // connects a little later, as Android reports the connection from another thread
     private Runnable acceptConnection(final BluetoothGatt gatt) {
          return () -> {
               if (gatt != mGatt_pending || shadowOf(gatt).isClosed() || !mIsInRange)
                    return;
               mGatt_pending = null;
               mGatt = gatt;
               mGattCallback_app = ((RecordingGattCallback) shadowOf(gatt).getGattCallback()).mCallback_app;
               mList_notify_enabled.clear();
               addServices(shadowOf(gatt));
               shadowOf(gatt).notifyConnection(mMac);
          };
     }

     private void addServices(ShadowBluetoothGatt shadowGatt) {
          BluetoothGattService monitor = new BluetoothGattService(UUID_BATTERY_MONITOR_Services, BluetoothGattService.SERVICE_TYPE_PRIMARY);
          mCharacteristic_voltage = addCharacteristic(monitor, UUID_BATTERY_MONITOR_Notify_Voltage, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
          mCharacteristic_temp = addCharacteristic(monitor, UUID_BATTERY_MONITORY_Notify_Temperature, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
          monitor.addCharacteristic(new BluetoothGattCharacteristic(UUID_BATTERY_MONITOR_Write,
                    BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));

          BluetoothGattService battery = new BluetoothGattService(UUID_BATTERY_Services, BluetoothGattService.SERVICE_TYPE_PRIMARY);
          mCharacteristic_battery_level = addCharacteristic(battery, UUID_BATTERY_LEVEL_Notify,
                    BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY);
          mCharacteristic_battery_level.setValue(new byte[]{(byte) mBatteryLevel});

          shadowGatt.addDiscoverableService(monitor);
          shadowGatt.addDiscoverableService(battery);
     }

     private static BluetoothGattCharacteristic addCharacteristic(BluetoothGattService service, UUID uuid, int properties) {
          BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, properties, BluetoothGattCharacteristic.PERMISSION_READ);
          c.addDescriptor(new BluetoothGattDescriptor(UUID_CLIENT_CHARACTERISTIC_CONFIG,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
          service.addCharacteristic(c);
          return c;
     }

     // flags, the monitor service's 128-bit UUID (little-endian) and the complete local name
     private static byte[] advertisingData() {
          byte[] name = DEVICE_NAME.getBytes(StandardCharsets.US_ASCII);
          return ByteBuffer.allocate(3 + 18 + 2 + name.length).order(ByteOrder.LITTLE_ENDIAN)
                    .put(new byte[]{2, ScanRecord.DATA_TYPE_FLAGS, 0x06, 17, ScanRecord.DATA_TYPE_SERVICE_UUIDS_128_BIT_COMPLETE})
                    .putLong(UUID_BATTERY_MONITOR_Services.getLeastSignificantBits()).putLong(UUID_BATTERY_MONITOR_Services.getMostSignificantBits())
                    .put((byte) (name.length + 1)).put((byte) ScanRecord.DATA_TYPE_LOCAL_NAME_COMPLETE).put(name).array();
     }

     // passes the GATT events to the app's callback and notes the descriptor and characteristic writes
     private class RecordingGattCallback extends BluetoothGattCallback {
          private final BluetoothGattCallback mCallback_app;

          RecordingGattCallback(BluetoothGattCallback callback_app) {
               mCallback_app = callback_app;
          }

          @Override
          public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
               mCallback_app.onConnectionStateChange(gatt, status, newState);
          }

          @Override
          public void onServicesDiscovered(BluetoothGatt gatt, int status) {
               mCallback_app.onServicesDiscovered(gatt, status);
          }

          @Override
          public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
               mCallback_app.onCharacteristicRead(gatt, characteristic, value, status);
          }

          @Override
          public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
               if (characteristic.getUuid().equals(UUID_BATTERY_MONITOR_Write))
                    mList_written.add(characteristic.getValue().clone());
               mCallback_app.onCharacteristicWrite(gatt, characteristic, status);
          }

          @Override
          public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
               UUID characteristic = descriptor.getCharacteristic().getUuid();
               if (descriptor.getUuid().equals(UUID_CLIENT_CHARACTERISTIC_CONFIG)) {
                    mList_notify_enabled.remove(characteristic);
                    if (Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE))
                         mList_notify_enabled.add(characteristic);
               }
               mCallback_app.onDescriptorWrite(gatt, descriptor, status);
          }
     }
}
