/*
 * Runs as a bound Android service that scans for BLE peripherals advertising a fixed name,
 * connects to the one whose address matches the current vehicle's paired MAC, and turns that
 * device's notifications into app state. Scanning uses BluetoothLeScanner from Lollipop on and the
 * adapter's legacy LE scan below it, and a runnable posted five seconds after each scan starts
 * stops it and reports to the UI. After a GATT connection, service discovery enables two vendor
 * notifications and reads the battery level, and notified bytes are hex-formatted and passed to
 * DataOperator_BatteryMonitor. Every GATT request goes through three FIFO queues so that only one
 * is outstanding at a time: descriptor writes first, then characteristic writes, then reads, with
 * each completion callback starting the next. initializeBT must run first, because scanning,
 * connecting and the queue methods all depend on the adapter it sets, and much state is shared
 * through static fields here and in App.
 */
package com.galmetix.batterymonitorrex.ble;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothAdapter.LeScanCallback;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.ParcelUuid;
import android.util.Log;
import android.widget.Toast;

import com.galmetix.batterymonitorrex.R;
import com.galmetix.batterymonitorrex.app.App;
import com.galmetix.batterymonitorrex.ui.MainHandler;
import com.galmetix.batterymonitorrex.util.DataOperator_BatteryMonitor;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;

import static com.galmetix.batterymonitorrex.app.App.CURRENT_VOLT;
import static com.galmetix.batterymonitorrex.app.App.CYCLES_NEED_TO_BE_ADDED;
import static com.galmetix.batterymonitorrex.app.App.gBleService;
import static com.galmetix.batterymonitorrex.app.App.gCurrent_vehicle_info;
import static com.galmetix.batterymonitorrex.app.App.gIsDeviceConnected;
import static com.galmetix.batterymonitorrex.app.App.gLatestConnectedMacForDefaultVehicle;
import static com.galmetix.batterymonitorrex.app.App.gLatestVehicleMac;
import static com.galmetix.batterymonitorrex.app.App.gLatestVehicleName;
import static com.galmetix.batterymonitorrex.app.App.gMainHandler;
import static com.galmetix.batterymonitorrex.app.App.gSharedPreferences;
import static com.galmetix.batterymonitorrex.app.App.sendMsg2UI;
import static com.galmetix.batterymonitorrex.app.App.waitIdle;
import static com.galmetix.batterymonitorrex.ui.VoltageFragment.BATTERY_LEVEL_VALUE_NONE;
import static com.galmetix.batterymonitorrex.ui.VoltageFragment.BATTERY_VOLT_NOT_CONNECTED_HIGH;
import static com.galmetix.batterymonitorrex.ui.VoltageFragment.BATTERY_VOLT_NOT_CONNECTED_LOW;
import static com.galmetix.batterymonitorrex.ui.VoltageFragment.gBatteryLevelValue;
import static com.galmetix.batterymonitorrex.util.DataOperator_BatteryMonitor.stopClearCount;

/**
 * Clients reach this instance through LocalBinder, and onUnbind closes any open GATT connection.
 */
public class BleService extends Service {
     private final static String                         LOGTAG                                  = BleService.class.getSimpleName();
     /**
      * Scan callbacks compare advertised names with this case-insensitively, while the Lollipop
      * scan filter needs an exact match. On connect it is also compared with gLatestVehicleName to
      * pick which global receives the MAC.
      */
     public final static String                          DEVICE_NAME                             = "BATTERY_MONITOR";
     public final static byte[]                          CMD_TO_CLEAR_COUNT                      = {0x02};

     /**
      * Passed to startActivityForResult by enableBt, so the calling activity's onActivityResult
      * can recognise the answer to the enable-Bluetooth prompt.
      */
     public  static final int REQUEST_CODE_ENABLE_BLUETOOTH =10010;
     /**
      * Delay in milliseconds after which startBleScan's posted BtScanningFinishedRunnable stops
      * the scan.
      */
     public  static final int SCAN_PERIOD_5s =5 * 1000;
     /**
      * The scan type chosen by setScanType decides which UI message a matching device (23 or 24)
      * and a finished scan (4 or 5) produce.
      */
     public  static final int SCAN_TYPE_FOR_REGISTER = 1;
     public  static final int SCAN_TYPE_FOR_CONNECT = 2;

     /**
      * Read on Android N and above to work out how long ago the last scan started, and stamped
      * when a pre-Lollipop scan starts.
      */
     public  static       long                           LAST_SCAN_TIME_IN_MILLISECONDS  = 0;
     /**
      * Remembered device: scan callbacks set it only while it is null, so the first matching
      * device wins, and both reconnect paths in the GATT callback reconnect to its address.
      */
     public  static       BluetoothDevice                BLE_DEVICE                    = null;
    /**
     * While the voltage is outside the connected range, onCharacteristicChanged rereads the
     * battery level at most once per this interval.
     */
    public  static final int                             INTERVAL_READ_BATTERY_LEVEL   = 5 * 60 * 1000; // 5m
    private static final int                             INTERVAL_WRITE_TO_CLEAR_COUNT = 2 * 60 * 1000; // 2m
    public  static final int                             DELAY_TIME_FOR_ANDROID_N_OR_ABOVE           = 6300 + 200; // in millisecond, minimum gap between scan starts on android 7.0 or above
     private static final int                            SCAN_PERIOD_FOR_NOTE4_UPDATE          = 188;      // in millisecond

     /**
      * Matched during service discovery to find the vendor characteristics, and also required by
      * the Lollipop scan filter together with DEVICE_NAME.
      */
     public static final UUID                            UUID_BATTERY_MONITOR_Services          = UUID.fromString("0051aaaa-4242-1ef7-2901-7ab0ca2d2184");
     public static final UUID                            UUID_BATTERY_MONITOR_Notify_Voltage    = UUID.fromString("00510004-4242-1ef7-2901-7ab0ca2d2184"); //it incudes voltage and pulse counts
     public static final UUID                            UUID_BATTERY_MONITORY_Notify_Temperature = UUID.fromString("00510006-4242-1ef7-2901-7ab0ca2d2184");
     public static final UUID                            UUID_BATTERY_MONITOR_Write             = UUID.fromString("00510002-4242-1ef7-2901-7ab0ca2d2184");

     /**
      * When this service is discovered, its level characteristic is read once straight away.
      */
     public static final UUID                            UUID_BATTERY_Services                  = UUID.fromString("0000180F-0000-1000-8000-00805f9b34fb");
     public static final UUID                            UUID_BATTERY_LEVEL_Notify              = UUID.fromString("00002A19-0000-1000-8000-00805f9b34fb");

    /**
     * Set to true when a scan actually starts and to false when it is stopped. The scan callbacks
     * check it to stop the scan on the first matching device.
     */
    private static       boolean                        isBleScanning = false;
     private              BluetoothManager               mBluetoothManager;
     private              BluetoothAdapter               mBluetoothAdapter;
     /**
      * Assigned in the runnable that connect posts, so it stays null for about 10 ms after connect
      * returns and again after close(). The queue methods return early while it is null.
      */
     private              BluetoothGatt                  mBluetoothGatt;
     private              BluetoothGattService           mBluetoothGattService;
     /**
      * These three are filled by onServicesDiscovered and stay null until the vendor service has
      * been found.
      */
     private              BluetoothGattCharacteristic    mBluetoothGattCharacteristic_notify_voltage_and_count;
     private              BluetoothGattCharacteristic    mBluetoothGattCharacteristic_notify_temp;
     private              BluetoothGattCharacteristic    mBluetoothGattCharacteristic_write;

     private BluetoothGattService           mBluetoothGattService_battery;
     /**
      * Read after discovery and again periodically from onCharacteristicChanged.
      * readCharacteristic queues whatever it is given, so these reads depend on discovery having
      * set it.
      */
     private BluetoothGattCharacteristic    mBluetoothGattCharacteristic_battery_level_notify;

     /**
      * Time of the last battery-level read or successful result. A value of 0 means no read since
      * connecting, so the next qualifying notification reads at once. Disconnects reset it to 0.
      */
     private static long current_trigger = 0;

     /**
      * Set to mGattCallback on the first connect and reused by every later connectGatt.
      */
     private              BluetoothGattCallback                           mMyBtGattCb;

     /**
      * The scan objects below are built by initializeBT: the _18 callback below Lollipop, and the
      * _21 callback, scanner, settings and filter from Lollipop on.
      */
     private              LeScanCallback                                         mLeScanCallback_18;
     private              ScanCallback                                           mScanCallback_21;
     private              BluetoothLeScanner                                     mBluetoothLeScanner;
     private              ArrayList<ScanFilter>                                  mList_scanFilter;
     private              ScanSettings                                           mScanSetting;

     /**
      * The head of each queue is the request in flight, and the matching completion callback
      * removes it. Pending descriptor writes come first, then characteristic writes, then reads,
      * because Android allows only one outstanding GATT operation.
      */
     private              Queue<BluetoothGattDescriptor>                  descriptorWriteQueue    = new LinkedList<BluetoothGattDescriptor>();
     private              Queue<BluetoothGattCharacteristic>              characteristicReadQueue = new LinkedList<BluetoothGattCharacteristic>();
     private              Queue<BluetoothGattCharacteristic>              characteristicWriteQueue = new LinkedList<BluetoothGattCharacteristic>();

     private              int         mConnectionState  = 0;
     private static final int         STATE_DISCONNECTED = 0;
     private static final int         STATE_CONNECTING   = 1;
     private static final int         STATE_CONNECTED    = 2;

     /**
      * Connection events reach the UI only while this is set. The connected path runs
      * discoverServices inside a runnable that is posted only when a callback is registered, and
      * the disconnect path closes and reconnects only in that case.
      */
     private BleServiceCallback mBleServiceCallback = null;

     /**
      * Copied from startBleScan's need2Connect when a scan actually starts. When true, a matching
      * device is connected to instead of being reported to the UI.
      */
     private boolean need2ConnectAfterScan = false;
     /**
      * Starts at 0, which matches neither scan type, so scans send no device or finish messages
      * until setScanType is called.
      */
     private int current_scan_type = 0;

    public void setScanType(int scan_type){current_scan_type = scan_type;}

     /**
      * Stops the scan with the call for the running API level, then after 100 ms clears
      * isBleScanning and sends the finish message for the current scan type.
      */
     private Runnable BtScanningFinishedRunnable = new Runnable(){
          public void run() {
               boolean sendOrNot = false;

               if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (mBluetoothLeScanner == null)
                         mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();

                    // With Bluetooth off on Lollipop and above, nothing is stopped, no message is
                    // sent and isBleScanning keeps its value.
                    if (gBleService.isBtEnabled()) {
                         mBluetoothLeScanner.stopScan(mScanCallback_21);
                         sendOrNot = true;
                    }
               }
               else {
                    mBluetoothAdapter.stopLeScan(mLeScanCallback_18);
                    sendOrNot = true;
               }

               if (sendOrNot) {
                    // The 100 ms delay lets the stop settle before the UI is told the scan has
                    // ended.
                    gMainHandler.postDelayed(new Runnable() {
                         public void run() {
                              isBleScanning = false;

                              if (current_scan_type == SCAN_TYPE_FOR_REGISTER)
                                   sendMsg2UI(gMainHandler, 4, -1, -1, null);
                              if (current_scan_type == SCAN_TYPE_FOR_CONNECT)
                                   sendMsg2UI(gMainHandler, 5, -1, -1, null);
                         }
                    }, 100);
               }
          }
     };

     private LeScanCallback  mLeScanCallback = new BluetoothAdapter.LeScanCallback(){
          @Override
          public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
               BleAdvertisedData badata = BleUtil.parseAdertisedData(scanRecord);

               String device_name =  device.getName();

               if (device_name == null)
                    device_name =  badata.getName();

               if (device_name != null && device_name.equalsIgnoreCase(DEVICE_NAME)) {
                    if (need2ConnectAfterScan) {
                         if (gCurrent_vehicle_info != null && device.getAddress().equalsIgnoreCase(gCurrent_vehicle_info.getPaired_device_mac())
                              && BleService.BLE_DEVICE == null) {
                              BleService.BLE_DEVICE = device;
                              gMainHandler.post(new Runnable() { public void run() { connect(device.getAddress());}});
                         }
                    }
                    else {
                         if (current_scan_type == SCAN_TYPE_FOR_REGISTER)
                              sendMsg2UI(gMainHandler, 23, -1, -1, device.getAddress());
                         else if (current_scan_type == SCAN_TYPE_FOR_CONNECT)
                              sendMsg2UI(gMainHandler, 24, -1, -1, device.getAddress());
                    }
               }
          }
     };

     /**
      * Handles GATT connection, discovery, read, write and notification events.
      */
     private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback(){
          // After a connect, GATT status 133 leads to close and reconnect. Otherwise the MAC is
          // recorded and, when a UI callback is set, discovery begins. After a disconnect, the
          // queues are emptied and the connection is closed and reopened.
          @Override
          public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
               if (newState == BluetoothProfile.STATE_CONNECTED) {
                    // connection error 133: close it and connect again
                    if (status == 133) {
                         if (gatt != null) {
                              gatt.close();
                              waitIdle();
                         }

                         // re-connect to the remembered device
                         if (BLE_DEVICE !=null) {
                              gMainHandler.post(new Runnable() {
                                   public void run() {
                                        connect(BLE_DEVICE.getAddress());
                                   }
                              });
                         }

                    } else {
                         // Only one of the two MAC globals holds the address afterwards, and the
                         // other is emptied. Which one depends on whether the latest vehicle name
                         // equals DEVICE_NAME.
                         if (gLatestVehicleName.equalsIgnoreCase(DEVICE_NAME)) {
                              gLatestConnectedMacForDefaultVehicle = gatt.getDevice().getAddress();
                              gLatestVehicleMac = "";
                         } else {
                              gLatestConnectedMacForDefaultVehicle = "";
                              gLatestVehicleMac = gatt.getDevice().getAddress();
                         }

                         if (mBleServiceCallback != null) {
                              gMainHandler.post(new Runnable() {
                                   public void run() {
                                        mBleServiceCallback.notifyConnectedGATT();

                                        gIsDeviceConnected = true;
                                        mBleServiceCallback.setConnectionStatue(true);

                                        // Runs on the main handler after the UI update, and its
                                        // result arrives in onServicesDiscovered.
                                        mBluetoothGatt.discoverServices();
                                        waitIdle();
                                   }
                              });
                         }
                    }
               }
               else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    gLatestConnectedMacForDefaultVehicle = "";
                    // Zeroing makes the first qualifying notification after a reconnect read the
                    // battery level immediately.
                    current_trigger = 0;

                    // what was pending will never be answered: the next connection starts with empty queues
                    descriptorWriteQueue.clear();
                    characteristicReadQueue.clear();
                    characteristicWriteQueue.clear();

                    if (mBleServiceCallback != null) {
                         mBleServiceCallback.notifyDisconnectedGATT();
                         gIsDeviceConnected = false;
                         mBleServiceCallback.setConnectionStatue(false);// send this information to update ble icon in APP

                         // Closed before reconnecting, because connect creates a new BluetoothGatt
                         // instead of reusing this one.
                         if (gatt != null) {
                              gatt.close();
                              waitIdle();
                         }

                         // re-connect to the remembered device
                         if (BLE_DEVICE !=null) {
                              gMainHandler.post(new Runnable() {
                                   public void run() {
                                        connect(BLE_DEVICE.getAddress());
                                   }
                              });
                         }
                    }
               }
          }

          @Override
          public void onServicesDiscovered(BluetoothGatt gatt, int status) {
               // If discovery fails, nothing is enabled or read, and the characteristic fields
               // keep their earlier values.
               if (status == BluetoothGatt.GATT_SUCCESS) {
                    List<BluetoothGattService> services = gatt.getServices();

                    // For the vendor service, each setCharacteristicNotification queues a
                    // descriptor write: the first is sent at once and the second waits for
                    // onDescriptorWrite.
                    for ( BluetoothGattService service : services) {
                         if (service.getUuid().equals(UUID_BATTERY_MONITOR_Services)) {
                              mBluetoothGattService = gatt.getService(UUID_BATTERY_MONITOR_Services);

                              //enable notifications of battery_monitor_notify_voltage_and_count.
                              mBluetoothGattCharacteristic_notify_voltage_and_count = mBluetoothGattService.getCharacteristic(UUID_BATTERY_MONITOR_Notify_Voltage);
                              setCharacteristicNotification(mBluetoothGattCharacteristic_notify_voltage_and_count, true);

                              //enable notifications of battery_monitor_notify_temp.
                              mBluetoothGattCharacteristic_notify_temp = mBluetoothGattService.getCharacteristic(UUID_BATTERY_MONITORY_Notify_Temperature);
                              setCharacteristicNotification(mBluetoothGattCharacteristic_notify_temp, true);

                              // Stored for writeCharacteristic2ClearCount, which sets its value
                              // and queues it.
                              mBluetoothGattCharacteristic_write = mBluetoothGattService.getCharacteristic(UUID_BATTERY_MONITOR_Write);

                         } else if (service.getUuid().equals(UUID_BATTERY_Services)) {
                              mBluetoothGattService_battery = gatt.getService(UUID_BATTERY_Services);
                              mBluetoothGattCharacteristic_battery_level_notify = mBluetoothGattService_battery.getCharacteristic(UUID_BATTERY_LEVEL_Notify);

                              // The read is sent at once only if no writes are queued. If the
                              // vendor service came first, two descriptor writes are pending and
                              // onDescriptorWrite starts this read after they finish.
                              readCharacteristic(mBluetoothGattCharacteristic_battery_level_notify);
                         }
                    }
               }
          }

          @Override
          public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
               // Removes the request in flight, assuming each callback answers the current queue
               // head.
               characteristicReadQueue.remove();

               //if there is more to read and nothing to write, read it
               if ((descriptorWriteQueue.size() == 0) && (characteristicWriteQueue.size() == 0) && (characteristicReadQueue.size() > 0))
                    mBluetoothGatt.readCharacteristic(characteristicReadQueue.element());

               // On success only the level characteristic is handled. Its first byte becomes the
               // level, sign-extended to int, so values from 0 to 100 pass unchanged.
               if (status == BluetoothGatt.GATT_SUCCESS) {
                    if (characteristic.getUuid().equals(UUID_BATTERY_LEVEL_Notify)) {
                         // Stamped here so that the five-minute reread in onCharacteristicChanged
                         // counts from the last answered read.
                         current_trigger = System.currentTimeMillis();

                         final int batteryValue = characteristic.getValue()[0];
                         gBatteryLevelValue = batteryValue;
                    }

               } else
                    gBatteryLevelValue = BATTERY_LEVEL_VALUE_NONE;
          }

          @Override
          public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
               // After a write, any further queued write goes next, then any waiting read. Both
               // wait if descriptor writes are pending, because onDescriptorWrite starts them.
               characteristicWriteQueue.remove();

               //if there is more to write, write it, else read what waits; pending descriptors go on in their own callback
               if ((descriptorWriteQueue.size() == 0) && (characteristicWriteQueue.size() > 0))
                    mBluetoothGatt.writeCharacteristic(characteristicWriteQueue.element());
               else if ((descriptorWriteQueue.size() == 0) && (characteristicReadQueue.size() > 0))
                    mBluetoothGatt.readCharacteristic(characteristicReadQueue.element());

               // Any successful characteristic write adds the pending cycles to the stored total.
               // For example, 10 stored plus 3 pending saves 13 and zeroes the pending count, then
               // message 22 is sent and stopClearCount is called.
               if (status == BluetoothGatt.GATT_SUCCESS) {
                    int cycles = gSharedPreferences.getInt(App.KEY_CHARGE_DISCHARGE_CYCLES, 0);
                    cycles += CYCLES_NEED_TO_BE_ADDED;

                    gSharedPreferences.edit().putInt(App.KEY_CHARGE_DISCHARGE_CYCLES, cycles).apply();

                    CYCLES_NEED_TO_BE_ADDED = 0;
                    sendMsg2UI(gMainHandler, 22, -1, -1, null);

                    stopClearCount();
               }
          }

          @Override
          public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
               // The notified bytes are decoded first, and CURRENT_VOLT is read afterwards.
               processCharacteristicData(characteristic);

               float volt_temp = 0;

               // The last character is dropped before parsing, so "13.2V" gives 13.2. A string of
               // one character or less leaves 0.
               if (CURRENT_VOLT.length() > 1)
                    volt_temp = Float.valueOf(CURRENT_VOLT.substring(0, CURRENT_VOLT.length() - 1));

               // The battery level is reread only while the voltage is non-negative and below the
               // LOW bound or at or above the HIGH bound.
               if ((volt_temp >= 0.0f && volt_temp < BATTERY_VOLT_NOT_CONNECTED_LOW) || (volt_temp >= 0.0f && volt_temp >= BATTERY_VOLT_NOT_CONNECTED_HIGH)) {
                    // The first qualifying notification reads at once. For example, with a read at
                    // t, a notification at t+4 min does nothing, and one at t+5 min reads and
                    // moves the trigger to t+5 min.
                    if (current_trigger == 0) {
                         readCharacteristic(mBluetoothGattCharacteristic_battery_level_notify);
                         current_trigger = System.currentTimeMillis();
                    }
                    else {
                         long temp = System.currentTimeMillis();

                         if ((temp - current_trigger) >= INTERVAL_READ_BATTERY_LEVEL) {
                              readCharacteristic(mBluetoothGattCharacteristic_battery_level_notify);
                              current_trigger = temp;
                         }
                    }
               }
          }

          //This is to update the Rssi only.
          @Override
          public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
               if (mBleServiceCallback != null)
                    mBleServiceCallback.displayRssi(rssi);
          }

          @Override
          public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
               // Drains in priority order: the next descriptor, then the next characteristic
               // write, then the next read, so each completed descriptor write starts exactly one
               // further request.
               descriptorWriteQueue.remove();  //pop the item that we just finishing writing

               //if there is more descriptor to write, do it
               if(descriptorWriteQueue.size() > 0)
                    mBluetoothGatt.writeDescriptor(descriptorWriteQueue.element());
               else if(characteristicWriteQueue.size() > 0)
                    mBluetoothGatt.writeCharacteristic(characteristicWriteQueue.element());
               else if(characteristicReadQueue.size() > 0)
                    mBluetoothGatt.readCharacteristic(characteristicReadQueue.element());
          }
     };

     /**
      * Builds the pre-Lollipop scan callback. The name comes from the device, or from the parsed
      * advertisement when the device reports none.
      */
     private void initScanCallBack_18() {

          mLeScanCallback_18 = new LeScanCallback() {
               public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {

                    String device_name =  device.getName();

                    if (device_name == null) {
                         BleAdvertisedData badata = BleUtil.parseAdertisedData(scanRecord);
                         device_name = badata.getName();
                    }

                    if (device_name != null && device_name.equalsIgnoreCase(DEVICE_NAME)) {
                         // The first matching advertisement stops the scan at once. The posted
                         // finish runnable still runs later and sends the finish message.
                         if (isBleScanning) {
                              startBleScan(gMainHandler, false, false);
                         }

                         // In connect mode only the vehicle's paired MAC counts, and only while no
                         // device is remembered, so later matches are ignored until BLE_DEVICE is
                         // cleared.
                         if (need2ConnectAfterScan) {
                              if (gCurrent_vehicle_info !=null && device.getAddress().equalsIgnoreCase(gCurrent_vehicle_info.getPaired_device_mac())) {
                                   if (BLE_DEVICE == null) {
                                        BLE_DEVICE = device;
                                        gMainHandler.post(new Runnable() {
                                             public void run() {
                                                  connect(BLE_DEVICE.getAddress());
                                             }
                                        });
                                   }
                              }
                              else if (gCurrent_vehicle_info == null) {
                              }
                         }
                         else {
                              // In report mode each matching advertisement sends its address, so
                              // the same device can be reported more than once before the scan
                              // stops.
                              if (current_scan_type == SCAN_TYPE_FOR_REGISTER)
                                   sendMsg2UI(gMainHandler, 23, -1, -1, device.getAddress());
                              else if (current_scan_type == SCAN_TYPE_FOR_CONNECT)
                                   sendMsg2UI(gMainHandler, 24, -1, -1, device.getAddress());
                         }
                    }
               }
          };
     }

     /**
      * Builds the Lollipop-and-above scan callback, the scanner, balanced scan settings and a
      * filter that needs both DEVICE_NAME and the vendor service UUID.
      */
     @TargetApi(Build.VERSION_CODES.LOLLIPOP)
     private void initScanCallback_21() {
          mScanCallback_21 = new ScanCallback(){
               @Override
               public void onScanResult(int callbackType, ScanResult result) {
                    super.onScanResult(callbackType, result);

                    // Only the device name is checked here, with no advertisement parsing, because
                    // the filter has already limited results by name.
                    String device_name =  result.getDevice().getName();

                    // The handling from here on is the same as in the pre-Lollipop callback: stop
                    // the scan, then connect or report.
                    if (device_name != null && device_name.equalsIgnoreCase(DEVICE_NAME)) {
                         if (isBleScanning) {
                              startBleScan(gMainHandler, false, false);
                         }

                         if (need2ConnectAfterScan) {
                              if (gCurrent_vehicle_info !=null && result.getDevice().getAddress().equalsIgnoreCase(gCurrent_vehicle_info.getPaired_device_mac())) {
                                   if (BLE_DEVICE == null) {
                                        BLE_DEVICE = result.getDevice();
                                        gMainHandler.post(new Runnable() {
                                             public void run() {
                                                  connect(BLE_DEVICE.getAddress());
                                             }
                                        });
                                   }
                              }
                              else if (gCurrent_vehicle_info == null) {
                              }
                         }
                         else {
                              if (current_scan_type == SCAN_TYPE_FOR_REGISTER)
                                   sendMsg2UI(gMainHandler, 23, -1, -1, result.getDevice().getAddress());
                              else if (current_scan_type == SCAN_TYPE_FOR_CONNECT)
                                   sendMsg2UI(gMainHandler, 24, -1, -1, result.getDevice().getAddress());
                         }
                    }
               }

               @Override
               public void onScanFailed(int errorCode) {
                    super.onScanFailed(errorCode);

                    // A failed scan only shows a toast, and isBleScanning is not changed here.
                    Toast.makeText(App.getApplication().getApplicationContext(), App.getApplication().getResources().getString(R.string.toast_on_scan_failed), Toast.LENGTH_LONG).show();
               }
          };

          // This can return null while Bluetooth is off, which is why startBleScan and the finish
          // runnable fetch it again when it is null.
          mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();

          mScanSetting = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_BALANCED).build();

          mList_scanFilter = new ArrayList<ScanFilter>();
          // A single filter, so results must match both the name and the service UUID.
          mList_scanFilter.add(new ScanFilter.Builder().setDeviceName(DEVICE_NAME).setServiceUuid(new ParcelUuid(UUID_BATTERY_MONITOR_Services)).build());
     }

     /**
      * With enable true, a scan starts with the call for the API level and a stop is posted after
      * SCAN_PERIOD_5s. With enable false, the scan is stopped. need2Connect is stored only when a
      * scan actually starts.
      */
     public void startBleScan(final MainHandler mainHandler, final boolean enable, final boolean need2Connect) {
          if (enable) {
               if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (mBluetoothLeScanner == null) {
                         mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
                    }

                    // With Bluetooth off, no scan starts here, but the finish runnable below is
                    // still posted.
                    if (gBleService.isBtEnabled()) {
                         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                              long currentTime = System.currentTimeMillis();
                              long current_interval = currentTime - LAST_SCAN_TIME_IN_MILLISECONDS;

                              // On Android N and above, scan starts closer together than
                              // DELAY_TIME_FOR_ANDROID_N_OR_ABOVE are pushed back instead of
                              // started at once.
                              if (current_interval >= DELAY_TIME_FOR_ANDROID_N_OR_ABOVE) {
                                   mBluetoothLeScanner.startScan(mList_scanFilter, mScanSetting, mScanCallback_21);
                                   isBleScanning = true;
                                   need2ConnectAfterScan = need2Connect;
                                   sendMsg2UI(mainHandler, 6, -1, -1, null);
                              }
                              else {
                                   // The delay is the remaining gap plus 100 ms. For example, 2000
                                   // ms after the last start it is 6500 − 2000 + 100 = 4600 ms.
                                   gMainHandler.postDelayed(new Runnable() {
                                        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                                        public void run() {
                                             mBluetoothLeScanner.startScan(mList_scanFilter, mScanSetting, mScanCallback_21);
                                             isBleScanning = true;
                                             need2ConnectAfterScan = need2Connect;
                                             sendMsg2UI(mainHandler, 6, -1, -1, null);
                                        }
                                   }, DELAY_TIME_FOR_ANDROID_N_OR_ABOVE - current_interval + 100);
                              }
                         }
                         else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                              mBluetoothLeScanner.startScan(mList_scanFilter, mScanSetting, mScanCallback_21);
                              isBleScanning = true;
                              need2ConnectAfterScan = need2Connect;
                              sendMsg2UI(mainHandler, 6, -1, -1, null);
                         }
                    }
               }
               else {// api 18 ~ 20
                    // Stamps the start time read by the Android N spacing check.
                    LAST_SCAN_TIME_IN_MILLISECONDS = System.currentTimeMillis();

                    mBluetoothAdapter.startLeScan(mLeScanCallback_18);
                    isBleScanning = true;
                    need2ConnectAfterScan = need2Connect;
                    sendMsg2UI(mainHandler, 6, -1, -1, null);
               }

               //Stops scanning after a pre-defined scan period.
               mainHandler.postDelayed(BtScanningFinishedRunnable, SCAN_PERIOD_5s);
          }
          else {
               if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (mBluetoothLeScanner == null) {
                         mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
                    }

                    // As in the finish runnable, the stop is skipped while Bluetooth is off on
                    // Lollipop and above.
                    if (gBleService.isBtEnabled()) {
                         mBluetoothLeScanner.stopScan(mScanCallback_21);
                         isBleScanning = false;
                    }
               } else {
                    mBluetoothAdapter.stopLeScan(mLeScanCallback_18);
                    isBleScanning = false;
               }
          }
     }

     /**
      * Returns false and shows a toast when the package manager reports no BLE feature.
      */
     public boolean isBleSupported() {
          boolean ret = true;

          if (!App.getApplication().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
               Toast.makeText(App.getApplication().getApplicationContext(), "Bluetooth LE is not supported on this device", Toast.LENGTH_LONG).show();
               ret = false;
          }

          return ret;
     }

     /**
      * Needs initializeBT to have set the adapter first.
      */
     public boolean isBtEnabled() {
          return mBluetoothAdapter.isEnabled();
     }

     /**
      * Does nothing when Bluetooth is already on. Otherwise the system prompt's result returns to
      * the activity under REQUEST_CODE_ENABLE_BLUETOOTH.
      */
     public void enableBt(Activity activity) {
          if (!mBluetoothAdapter.isEnabled()) {
               Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
               activity.startActivityForResult(enableBtIntent, REQUEST_CODE_ENABLE_BLUETOOTH);
          }
     }

     public void disableBt() {
          mBluetoothAdapter.disable();
     }

     private void startReadRssi() {
     }

     private void stopReadRssi() {

     }

     /**
      * Implemented by the UI. The connected events are delivered through gMainHandler, while the
      * disconnected events, data and RSSI are called straight from the GATT callback.
      */
     public interface BleServiceCallback {
          void flashBtIcon(boolean isConnected);
          void setBtIcon(boolean enabled);
          void setConnectionStatue(boolean isConnected);
          void notifyConnectedGATT();
          void notifyDisconnectedGATT();
          void displayData(String data);
          void displayGATTServices();
          void displayRssi(int rssi);
     }

     /**
      * Null is ignored, so a registered callback cannot be cleared through this method.
      */
     public void setBleServiceCallback(BleServiceCallback cb) {
          if (cb != null)
               this.mBleServiceCallback = cb;
     }

     /**
      * Each byte is formatted as "%02X " (0x0C, 0xA5 becomes "0C A5 ", with a trailing space), and
      * that string goes to DataOperator_BatteryMonitor. displayData gets the raw bytes as text
      * plus the hex line, or null for the battery level or empty data.
      */
     private void processCharacteristicData(BluetoothGattCharacteristic characteristic) {
          String msg = null;

          if (characteristic.getUuid().equals(UUID_BATTERY_MONITOR_Notify_Voltage)) {
               final byte[] data = characteristic.getValue();

               if (data != null && data.length > 0) {
                    final StringBuilder stringBuilder = new StringBuilder(data.length);

                    for(byte byteChar : data) {
                         stringBuilder.append(String.format("%02X ", byteChar));
                    }

                    msg = new String(data) + "\n" + stringBuilder.toString() ;
                    DataOperator_BatteryMonitor.processBatteryMonitorCountAndVolt(stringBuilder.toString());
               }
          }

          if (characteristic.getUuid().equals(UUID_BATTERY_MONITORY_Notify_Temperature)) {
               final byte[] data = characteristic.getValue();

               if (data != null && data.length > 0) {
                    final StringBuilder stringBuilder = new StringBuilder(data.length);

                    for(byte byteChar : data) {
                         stringBuilder.append(String.format("%02X ", byteChar));
                    }

                    msg = new String(data) + "\n" + stringBuilder.toString() ;
                    DataOperator_BatteryMonitor.processBatteryMonitorTemp(stringBuilder.toString());
               }
          }

          if (characteristic.getUuid().equals(UUID_BATTERY_LEVEL_Notify)) {
               // The first byte is sign-extended, the same as in onCharacteristicRead.
               final int batteryValue = characteristic.getValue()[0];

               gBatteryLevelValue = batteryValue;
          }

          if (mBleServiceCallback != null) {
               mBleServiceCallback.displayData(msg);
          }
     }

     /**
      * Public variant that performs the same decoding and UI update as the private overload above.
      */
     public void processCharacteristicData(BluetoothGattCharacteristic characteristic, BluetoothGatt gatt) {
          String msg = null;

          if (characteristic.getUuid().equals(UUID_BATTERY_MONITOR_Notify_Voltage)) {
               final byte[] data = characteristic.getValue();

               if (data != null && data.length > 0) {
                    final StringBuilder stringBuilder = new StringBuilder(data.length);

                    for(byte byteChar : data) {
                         stringBuilder.append(String.format("%02X ", byteChar));
                    }

                    msg = new String(data) + "\n" + stringBuilder.toString() ;
                    DataOperator_BatteryMonitor.processBatteryMonitorCountAndVolt(stringBuilder.toString());
               }
          }

          if (characteristic.getUuid().equals(UUID_BATTERY_MONITORY_Notify_Temperature)) {
               final byte[] data = characteristic.getValue();

               if (data != null && data.length > 0) {
                    final StringBuilder stringBuilder = new StringBuilder(data.length);

                    for(byte byteChar : data) {
                         stringBuilder.append(String.format("%02X ", byteChar));
                    }

                    msg = new String(data) + "\n" + stringBuilder.toString() ;
                    DataOperator_BatteryMonitor.processBatteryMonitorTemp(stringBuilder.toString());
               }
          }

          if (characteristic.getUuid().equals(UUID_BATTERY_LEVEL_Notify)) {
               final int batteryValue = characteristic.getValue()[0];

               gBatteryLevelValue = batteryValue;
          }

          if (mBleServiceCallback != null) {
               mBleServiceCallback.displayData(msg);
          }
     }

     /**
      * Returned by onBind, so clients in the same process can call the service directly.
      */
     public class LocalBinder extends Binder {
          public BleService getService() {
               return BleService.this;
          }
     }

     /**
      * Returns false if the system has no Bluetooth manager or adapter. Must succeed before
      * scanning or connecting, because both use mBluetoothAdapter and the scan objects built here.
      */
     public boolean initializeBT() {
          if (mBluetoothManager == null) {
               mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
               if (mBluetoothManager == null)
                    return false;
          }

          mBluetoothAdapter = mBluetoothManager.getAdapter();
          if (mBluetoothAdapter == null) {
               return false;
          }

          // Only the callback for the running API level is built, and startBleScan picks the
          // matching one by the same version test.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
               initScanCallback_21();
          }
          else {
               initScanCallBack_18();
          }

          return true;
     }

     /**
      * Returns true once connectGatt has been scheduled, not once connected. The result arrives in
      * onConnectionStateChange. autoConnect is false, so this is a direct connection attempt.
      */
     public boolean connect(final String address) {
          if (mBluetoothAdapter == null || address == null) {
               return false;
          }

          String device_name = "";
          // getRemoteDevice throws IllegalArgumentException for a malformed address rather than
          // returning null.
          final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
          if (device == null) {
               return false;
          }

          device_name = device.getName();

          if (mMyBtGattCb == null)
               mMyBtGattCb = mGattCallback;

          // Posted with a 10 ms delay, so mBluetoothGatt is set asynchronously on the main
          // handler.
          gMainHandler.postDelayed(new Runnable() {
               public void run() {
                    mBluetoothGatt = device.connectGatt(BleService.this, false, mMyBtGattCb);
               }
          }, 10);

          mConnectionState =STATE_CONNECTING;

          return true;
     }

     /**
      * Tells the UI it is disconnected at once. The later STATE_DISCONNECTED callback closes the
      * GATT and, if BLE_DEVICE and a UI callback are set, reconnects.
      */
     public void disconnect() {
          if (mBluetoothAdapter == null || mBluetoothGatt == null) {
               return;
          }

          gIsDeviceConnected = false;

          if (mBleServiceCallback != null) {
               mBleServiceCallback.setConnectionStatue(false);
          }

          mBluetoothGatt.disconnect();
          waitIdle();
     }

     /**
      * Nulling the field makes the queue methods and getters treat the service as unconnected
      * until the next connect.
      */
     public void close() {
          if (mBluetoothGatt != null) {
               mBluetoothGatt.close();
               mBluetoothGatt = null;
               waitIdle();
          }
     }

     /**
      * Request a read on a given {@code BluetoothGattCharacteristic}. The read
      * result is reported asynchronously through the
      * {@code BluetoothGattCallback#onCharacteristicRead(android.bluetooth.BluetoothGatt, android.bluetooth.BluetoothGattCharacteristic, int)}
      * callback.
      *
      * @param characteristic The characteristic to read from.
      */
     public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
          if (mBluetoothAdapter == null || mBluetoothGatt == null) {
               return;
          }

          // The request is sent at once only when it is the sole queued item and no writes are
          // pending. For example, a read queued behind a pending descriptor write is sent later by
          // onDescriptorWrite.
          characteristicReadQueue.add(characteristic);

          if ((descriptorWriteQueue.size() == 0) && (characteristicWriteQueue.size() == 0) && (characteristicReadQueue.size() == 1)) {
               mBluetoothGatt.readCharacteristic(characteristic);
          }
     }

     /**
      * Request a write on a given {@code BluetoothGattCharacteristic}. The write
      * result is reported asynchronously through the
      * {@code BluetoothGattCallback#onCharacteristicWrite(android.bluetooth.BluetoothGatt, android.bluetooth.BluetoothGattCharacteristic, int)}
      * callback.
      *
      * @param characteristic The characteristic to write to.
      */
     public void writeCharacteristic(BluetoothGattCharacteristic characteristic) {
          if (mBluetoothAdapter == null || mBluetoothGatt == null) {
               return;
          }

          characteristicWriteQueue.add(characteristic);

          // Sent at once only if no descriptors are pending and this is the only queued write.
          // Otherwise a completion callback sends it later.
          if ((descriptorWriteQueue.size() == 0) && (characteristicWriteQueue.size() == 1)) {
               mBluetoothGatt.writeCharacteristic(characteristic);
          }
     }

     /**
      * Depends on discovery having found the write characteristic. The default write type asks for
      * a response, so onCharacteristicWrite fires and updates the cycle count.
      */
     public void writeCharacteristic2ClearCount(byte[] cmd) {
          if (mBluetoothAdapter == null || mBluetoothGatt == null) {
               return;
          }

          mBluetoothGattCharacteristic_write.setValue(cmd);
          mBluetoothGattCharacteristic_write.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);

          // The same characteristic object is queued each time, so queued entries share the value
          // set by the latest call.
          characteristicWriteQueue.add(mBluetoothGattCharacteristic_write);

          if ((descriptorWriteQueue.size() == 0) && (characteristicWriteQueue.size() == 1)) {
               mBluetoothGatt.writeCharacteristic(mBluetoothGattCharacteristic_write);
          }
     }

     /**
      * Sets notification on a given characteristic; the client configuration
      * descriptor is always written with ENABLE_NOTIFICATION_VALUE.
      *
      * @param characteristic Characteristic to act on.
      * @param enabled Passed to {@code BluetoothGatt#setCharacteristicNotification}.
      */
     public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
          if (mBluetoothAdapter == null || mBluetoothGatt == null) {
               return;
          }

          // Only the three known UUIDs are handled, and any other characteristic is ignored. The
          // local flag is set before the descriptor write is queued.
          if (characteristic.getUuid().equals(UUID_BATTERY_MONITOR_Notify_Voltage)) {
               BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString(SampleGattAttributes.CLIENT_CHARACTERISTIC_CONFIG));
               descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
               mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);
               writeGattDescriptor(descriptor);
          } else if (characteristic.getUuid().equals(UUID_BATTERY_MONITORY_Notify_Temperature)) {
               BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString(SampleGattAttributes.CLIENT_CHARACTERISTIC_CONFIG));
               descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
               mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);
               writeGattDescriptor(descriptor);
          }  else if (characteristic.getUuid().equals(UUID_BATTERY_LEVEL_Notify)) {
               BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString(SampleGattAttributes.CLIENT_CHARACTERISTIC_CONFIG));
               descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
               mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);
               writeGattDescriptor(descriptor);
          }
     }

     private void writeGattDescriptor(BluetoothGattDescriptor d){
          //put the descriptor into the write queue
          descriptorWriteQueue.add(d);
          //if there is only 1 item in the queue, then write it.  If more than 1, we handle asynchronously in the callback above
          //GIVE PRECEDENCE to descriptor writes.  They must all finish first.
          if(descriptorWriteQueue.size() == 1)
               mBluetoothGatt.writeDescriptor(d);
     }

     /**
      * Returns null before any connection or after close().
      */
     public List<BluetoothGattService> getSupportedGattServices() {
          return (mBluetoothGatt == null) ? null : mBluetoothGatt.getServices();
     }

     /**
      * One binder for the service's lifetime, returned by every onBind.
      */
     private final IBinder mBinder = new LocalBinder();

     public BluetoothGatt getBluetoothGatt() {
          return mBluetoothGatt;
     }

     /**
      * These getters expose the live queues, so changes made through them change the order in
      * which the GATT callbacks send requests.
      */
     public Queue<BluetoothGattDescriptor> getDescriptorWriteQueue() {
          return descriptorWriteQueue;
     }

     public Queue<BluetoothGattCharacteristic> getCharacteristicReadQueue() {
          return characteristicReadQueue;
     }

     public Queue<BluetoothGattCharacteristic> getCharacteristicWriteQueue() {
          return characteristicWriteQueue;
     }

     /**
      * Reflects the last start or stop request, and the finish runnable clears it 100 ms after
      * stopping.
      */
     public static boolean isBleScanning() {
          return isBleScanning;
     }

     public void setmBluetoothGattCharacteristic_write(BluetoothGattCharacteristic mBluetoothGattCharacteristic_write) {
          this.mBluetoothGattCharacteristic_write = mBluetoothGattCharacteristic_write;
     }

     public BluetoothGattCharacteristic getmBluetoothGattCharacteristic_battery_level_notify() {
          return mBluetoothGattCharacteristic_battery_level_notify;
     }

     /**
      * The level characteristic set here is the one that onCharacteristicChanged reads
      * periodically.
      */
     public void setmBluetoothGattCharacteristic_battery_level_notify(BluetoothGattCharacteristic mBluetoothGattCharacteristic_battery_level_notify) {
          this.mBluetoothGattCharacteristic_battery_level_notify = mBluetoothGattCharacteristic_battery_level_notify;
     }

     public static long getCurrent_trigger() {
          return current_trigger;
     }

     /**
      * Setting 0 makes the next qualifying notification read the battery level at once.
      */
     public static void setCurrent_trigger(long current_trigger) {
          BleService.current_trigger = current_trigger;
     }

     // removes the bond with the device through the hidden removeBond method
     void unpairDevice(BluetoothDevice device) {
          // Failures are only logged with the exception message, and the bond state is left as it
          // was.
          try {
               Method m = device.getClass().getMethod("removeBond", (Class[]) null);
               m.invoke(device, (Object[]) null);
          } catch (Exception e) {
               Log.e(LOGTAG, String.valueOf(e.getMessage()));
          }
     }

     @Override
     public void onCreate() {
          super.onCreate();
     }

     @Override
     public int onStartCommand(Intent intent, int flags, int startId) {
          return super.onStartCommand(intent, flags, startId);
     }

     @Override
     public void onDestroy() {
          super.onDestroy();
     }

     @Override
     public void onLowMemory() {
          super.onLowMemory();
     }

     @Override
     public void onTrimMemory(int level) {
          super.onTrimMemory(level);
     }

     @Override
     public IBinder onBind(Intent intent) {
          // The same LocalBinder is returned for every bind.
          return mBinder;
     }

     @Override
     public boolean onUnbind(Intent intent) {
          // Closes the GATT connection when clients unbind, so mBluetoothGatt is null until
          // connect runs again.
          close();
          return super.onUnbind(intent);
     }

     @Override
     public void onRebind(Intent intent) {
          super.onRebind(intent);
     }

     @Override
     public void onTaskRemoved(Intent rootIntent) {
          super.onTaskRemoved(rootIntent);
     }
}
