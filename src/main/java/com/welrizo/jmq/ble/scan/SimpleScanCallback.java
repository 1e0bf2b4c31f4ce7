/*
 * Receives each scan result with its signal strength and raw advertisement, or a scan failure
 * state.
 */
package com.welrizo.jmq.ble.scan;

import android.bluetooth.BluetoothDevice;

import com.welrizo.jmq.ble.constants.BleScanState;

public interface SimpleScanCallback {
    void onBleScan(BluetoothDevice device, int rssi, byte[] scanRecord);

    void onBleScanFailed(BleScanState errorCode);
}
