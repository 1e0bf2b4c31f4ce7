/*
 * Declares the scan operations a BLE scanner implements: starting with an optional service UUID
 * filter and a timeout, stopping, reporting failures and releasing. Subclasses share isScanning
 * and a main-looper Handler, on which onTimeoutRunnable calls onStopBleScan.
 */
package com.welrizo.jmq.ble.scan;

import android.os.Handler;
import android.os.Looper;

import com.welrizo.jmq.ble.constants.BleScanState;

import java.util.UUID;

public abstract class BaseBleScanner {

    protected boolean isScanning = false;

    protected final Handler mHandler = new Handler(Looper.getMainLooper());

    /** Posted by the timed scans; stops the scan when the timeout passes. */
    protected final Runnable onTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            onStopBleScan();
        }
    };

    public abstract void onStartBleScan(long timeout);

    public abstract void onStartBleScan(UUID[] serviceUuids, long timeout);

    public abstract void onStartBleScan();

    public abstract void onStopBleScan();

    public abstract void onBleScanFailed(BleScanState bleScanState);

    protected abstract void release();
}
