/*
 * Walks a BLE advertisement one AD structure at a time to find its local name. It wraps the name,
 * or null when there is none, in a BleAdvertisedData.
 */
package com.galmetix.batterymonitorrex.ble;

import java.nio.charset.StandardCharsets;

public class BleUtil {
     private final static String LOGTAG = BleUtil.class.getSimpleName();

     private static final int AD_TYPE_SHORTENED_LOCAL_NAME = 0x08;
     private static final int AD_TYPE_COMPLETE_LOCAL_NAME = 0x09;

     /**
      * Reads the local name from the AD structures (length, type, data) of a scan record.
      */
     public static BleAdvertisedData parseAdertisedData(byte[] scanRecord) {
          String name = null;
          int index = 0;

          while (scanRecord != null && index < scanRecord.length) {
               // The length byte counts the type byte plus the data, so the next structure starts
               // length + 1 bytes on. For example, length 5 at index 3 covers bytes 3 to 8, and
               // the next structure starts at 9.
               int length = scanRecord[index] & 0xFF;
               // A zero length marks the padding at the end. A structure that would run past the
               // array also stops the walk, and any name already found is kept.
               if (length == 0 || index + length >= scanRecord.length)
                    break;

               int type = scanRecord[index + 1] & 0xFF;
               if (type == AD_TYPE_COMPLETE_LOCAL_NAME || type == AD_TYPE_SHORTENED_LOCAL_NAME) {
                    name = new String(scanRecord, index + 2, length - 1, StandardCharsets.UTF_8);
                    // A complete name ends the walk. A shortened name is kept but is replaced if a
                    // complete name follows.
                    if (type == AD_TYPE_COMPLETE_LOCAL_NAME)
                         break;
               }
               index += length + 1;
          }

          return new BleAdvertisedData(name);
     }
}
