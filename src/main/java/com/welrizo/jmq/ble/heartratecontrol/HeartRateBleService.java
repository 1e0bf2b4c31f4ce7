/*
 * Heart-rate BLE service that filters scan results and connects to the bound band. Each result is
 * handled under the service's lock. An active or pending connection stops the scan, and devices
 * without a name are skipped. A matching device is marked CONNECTING, then the scan stops and the
 * connection starts.
 */
package com.welrizo.jmq.ble.heartratecontrol;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.text.TextUtils;

import com.welrizo.jmq.ble.base.BaseBleService;
import com.welrizo.jmq.ble.constants.BleConnectState;
import com.welrizo.jmq.utils.BleLog;

public class HeartRateBleService extends BaseBleService {
    private static final String TAG = HeartRateBleService.class.getSimpleName();

    public HeartRateBleService() {
    }

    @Override
    public void onBleScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        //如果连接被建立，则停止扫描
        synchronized (this) {
            if (mBleConnectState == BleConnectState.CONNECTING || mBleConnectState.isConnected()) {
                stopScan();
                return;
            }
            //如果没有设值蓝牙名字
            if (device.getName() == null || TextUtils.isEmpty(device.getName())) {
                return;
            }
            //如果未绑定，则不允许连接
            String address = device.getAddress().replace(":", "").toLowerCase();
            if (isBindDevice() && address.equals(getBindBandMac()) && rssi > -100) {
                // Setting CONNECTING first means any later scan result still in flight takes the
                // early return above.
                updateState(BleConnectState.CONNECTING);
                stopScan();
                connectDevice(device);
            }
        }
    }

    @Override
    public void onDiscoverServices(BluetoothGatt gatt) {
        BleLog.e(TAG, "WeightScaleBleService onDiscoverServices 0");
    }

    private String getBindBandMac() {
        return "";
    }

    private boolean isBindDevice() {
        return false;
    }
}
