package com.welrizo.jmq.ble.callback;

import com.welrizo.jmq.ble.base.BaseBleHelper;

import java.util.UUID;

/**
 * Receives the events of the bound BaseBleService; register it with BaseBleHelper.addBleCallback.
 * Every method does nothing unless overridden.
 */
public abstract class BleCallback {

    protected final BaseBleHelper mBleHelper;

    public BleCallback(BaseBleHelper bleHelper) {
        this.mBleHelper = bleHelper;
    }

    public void onCharacteristicNotification(UUID uuid, byte[] data) {
    }

    /** newState is a BluetoothProfile.STATE_* value (or -1 for INITIATED). */
    public void onConnectionStateChange(int status, int newState) {
    }

    public void onCharacteristicWrite(UUID uuid, int status) {
    }
}
