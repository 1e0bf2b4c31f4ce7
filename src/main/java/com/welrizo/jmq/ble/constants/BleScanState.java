package com.welrizo.jmq.ble.constants;

/** Why a scan could not run. */
public enum BleScanState {
    BLUETOOTH_OFF
}
