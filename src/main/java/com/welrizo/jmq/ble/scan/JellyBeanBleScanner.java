/*
 * Scanner built on BluetoothAdapter.startLeScan that passes each result to a SimpleScanCallback.
 * It gets the adapter from the system BluetoothManager once, when it is built. A start with a
 * timeout also posts the base class's onTimeoutRunnable on mHandler. A stop removes that runnable
 * and clears isScanning. A failed start is reported as BLUETOOTH_OFF through the same callback.
 */
package com.welrizo.jmq.ble.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.welrizo.jmq.AppHolder;
import com.welrizo.jmq.ble.constants.BleScanState;
import com.welrizo.jmq.utils.BleLog;

import java.util.UUID;

public class JellyBeanBleScanner extends BaseBleScanner {
    private static final String TAG = JellyBeanBleScanner.class.getName();

    private SimpleScanCallback mScanCallback;

    /**
     * It stays null if the system returned no BluetoothManager; every start and stop method checks
     * it.
     */
    public BluetoothAdapter mBluetoothAdapter = null;

    public JellyBeanBleScanner(SimpleScanCallback scanCallback) {
        this.mScanCallback = scanCallback;
        BluetoothManager bluetoothManager = (BluetoothManager) AppHolder.getContext().getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager != null) {
            mBluetoothAdapter = bluetoothManager.getAdapter();
        }
    }

    /**
     * callback when scan finds a matching device
     */
    private final BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
            if (mScanCallback != null) {
                mScanCallback.onBleScan(device, rssi, scanRecord);
            }
        }
    };

    @Override
    public void onStartBleScan(long timeout) {
        // A timeout of 0 means the default of 10000 ms, so the scan is still limited to 10 s.
        if (timeout == 0) {
            timeout = 10000L;
        }
        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
            // isScanning takes the result of startLeScan, so a scan the system refuses leaves it
            // false while the timeout is still posted.
            isScanning = mBluetoothAdapter.startLeScan(mLeScanCallback);
            mHandler.postDelayed(onTimeoutRunnable, timeout);
            BleLog.i(TAG, "mBluetoothAdapter.startLeScan() " + isScanning);
        } else {
            // This path covers both a missing adapter and a disabled one.
            mScanCallback.onBleScanFailed(BleScanState.BLUETOOTH_OFF);
        }
    }

    @Override
    public void onStartBleScan(UUID[] localUUIDs, long timeout) {
        if (timeout == 0) {
            timeout = 10000L;
        }
        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
            // Only devices that advertise the given service UUIDs are reported.
            isScanning = mBluetoothAdapter.startLeScan(localUUIDs, mLeScanCallback);
            mHandler.postDelayed(onTimeoutRunnable, timeout);
            BleLog.i(TAG, "mBluetoothAdapter.startLeScan() " + isScanning);
        } else {
            mScanCallback.onBleScanFailed(BleScanState.BLUETOOTH_OFF);
        }
    }

    @Override
    public void onStartBleScan() {
        // Unlike the timed variants, this one checks only that the adapter exists, not that it is
        // enabled.
        if (mBluetoothAdapter != null) {
            //note: no timeout is scheduled for this scan
            isScanning = mBluetoothAdapter.startLeScan(mLeScanCallback);
            BleLog.i(TAG, "mBluetoothAdapter.startLeScan() " + isScanning);
        } else {
            mScanCallback.onBleScanFailed(BleScanState.BLUETOOTH_OFF);
        }
    }

    @Override
    public void onStopBleScan() {
        // The pending timeout is removed first, so it cannot fire after a manual stop.
        mHandler.removeCallbacks(onTimeoutRunnable);
        isScanning = false;
        if (mBluetoothAdapter != null) {
            // Exceptions from stopLeScan are printed and swallowed, so isScanning is already false
            // even if stopping failed.
            try {
                mBluetoothAdapter.stopLeScan(mLeScanCallback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBleScanFailed(BleScanState bleScanState) {
        // Failures from the base class go to the same callback that receives scan results.
        mScanCallback.onBleScanFailed(bleScanState);
    }

    @Override
    protected void release() {
        // A running scan is stopped first. With the callback cleared, later onLeScan results are
        // no-ops; with the adapter cleared, later stops skip stopLeScan.
        onStopBleScan();
        if (mScanCallback != null) {
            mScanCallback = null;
        }
        if (mBluetoothAdapter != null) {
            mBluetoothAdapter = null;
        }
    }
}
