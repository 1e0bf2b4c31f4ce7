/*
 * Wraps a BaseBleScanner chosen when it is built and hands scan start, stop and release to it.
 */
package com.welrizo.jmq.ble.scan;

import android.os.Build;

import java.util.UUID;

public class BleScanner {
    private final BaseBleScanner mBleScanner;

    public BleScanner(SimpleScanCallback scanCallback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBleScanner = new JellyBeanBleScanner(scanCallback);
        } else {
            mBleScanner = new JellyBeanBleScanner(scanCallback);
        }
    }

    public boolean isScanning() {
        return mBleScanner.isScanning;
    }

    public void startBleScan(int timeoutMillis) {
        mBleScanner.onStartBleScan(timeoutMillis);
    }

    public void startBleScan(UUID[] serviceUuids, int timeoutMillis) {
        mBleScanner.onStartBleScan(serviceUuids, timeoutMillis);
    }

    public void stopBleScan() {
        // The stop is skipped when no scan is running, so a repeated stop does nothing.
        if (isScanning())
            mBleScanner.onStopBleScan();
    }

    public void release() {
        mBleScanner.release();
    }

}
