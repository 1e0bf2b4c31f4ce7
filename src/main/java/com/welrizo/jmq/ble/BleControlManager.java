/*
 * Lazily creates one shared BluetoothClient from the application context in AppHolder;
 * double-checked locking on a volatile field keeps concurrent first calls from building two
 * clients.
 */
package com.welrizo.jmq.ble;

import com.inuker.bluetooth.library.BluetoothClient;
import com.welrizo.jmq.AppHolder;

public class BleControlManager {

    private static volatile BluetoothClient mClient;

    public static BluetoothClient getInstance() {
        if (mClient == null) {
            synchronized (BleControlManager.class) {
                if (mClient == null) {
                    mClient = new BluetoothClient(AppHolder.getInstance());
                }
            }
        }
        return mClient;
    }
}
