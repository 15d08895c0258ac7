package com.galmetix.batterymonitorrex.bgworker;

import android.os.CountDownTimer;

import com.galmetix.batterymonitorrex.ble.BleService;
import com.galmetix.batterymonitorrex.util.DataOperator_BatteryMonitor;

/**
 * Sends the clear-count command to the monitor on every tick until a write succeeds
 * (BleService.onCharacteristicWrite stops it) or the time runs out.
 */
public class CountDownTimer_ClearCount extends CountDownTimer {
    private static final String LOGTAG = CountDownTimer_ClearCount.class.getSimpleName();

    private BleService mBleService;

    public CountDownTimer_ClearCount(long millisInFuture, long countDownInterval, BleService bleService) {
        super(millisInFuture, countDownInterval);
        this.mBleService = bleService;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (mBleService != null)
            mBleService.writeCharacteristic2ClearCount(BleService.CMD_TO_CLEAR_COUNT);
    }

    @Override
    public void onFinish() {
        DataOperator_BatteryMonitor.stopClearCount();
    }
}
