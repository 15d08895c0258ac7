package com.galmetix.batterymonitorrex.ble;

/**
 * What a device advertises in its scan record.
 */
public class BleAdvertisedData {
     private String mName;

     public BleAdvertisedData(String name) {
          this.mName = name;
     }

     public String getName() {
          return mName;
     }
}
