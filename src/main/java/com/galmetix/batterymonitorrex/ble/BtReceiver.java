/*
 * Reacts to the Bluetooth adapter's state broadcasts through the global App.gBleService. When the
 * adapter turns off, it drops the current device and disconnects and closes the GATT link. When it
 * turns on and a vehicle is selected, it starts a scan to connect. Other actions, and any
 * broadcast while App.gBleService is null, are ignored.
 */
package com.galmetix.batterymonitorrex.ble;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galmetix.batterymonitorrex.app.App;

/**
 * Follows the Bluetooth adapter being switched off and on while the app runs.
 */
public class BtReceiver extends BroadcastReceiver {
     private final static String LOGTAG = BtReceiver.class.getSimpleName();

     @Override
     public void onReceive(Context context, Intent intent) {
          if (!BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction()) || App.gBleService == null)
               return;

          // With ERROR as the default, an intent without a state matches neither branch.
          int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
          if (state == BluetoothAdapter.STATE_OFF) {
               BleService.BLE_DEVICE = null;
               App.gBleService.disconnect();
               App.gBleService.close();
          } else if (state == BluetoothAdapter.STATE_ON && App.gCurrent_vehicle_info != null) {
               App.gBleService.setScanType(BleService.SCAN_TYPE_FOR_CONNECT);
               App.gBleService.startBleScan(App.gMainHandler, true, true);
          }
     }
}
