/*
 * Lists the link states the app tracks and gives each its Android BluetoothProfile state number
 * and a readable message. getBleConnectState turns a number from the GATT callback back into a
 * state.
 */
package com.welrizo.jmq.ble.constants;

import android.bluetooth.BluetoothProfile;

/**
 * Connection states of the app's BLE link; each carries its BluetoothProfile.STATE_* value
 * (INITIATED has none, -1).
 */
public enum BleConnectState {
    INITIATED(-1, "Initiated"),
    CONNECTING(BluetoothProfile.STATE_CONNECTING, "Connecting"),
    CONNECTED(BluetoothProfile.STATE_CONNECTED, "Connected"),
    DISCONNECTING(BluetoothProfile.STATE_DISCONNECTING, "Disconnecting"),
    DISCONNECTED(BluetoothProfile.STATE_DISCONNECTED, "Disconnected");

    private final int profileState;
    private final String message;

    BleConnectState(int profileState, String message) {
        this.profileState = profileState;
        this.message = message;
    }

    /** Maps a BluetoothProfile.STATE_* value; unknown values give INITIATED. */
    public static BleConnectState getBleConnectState(int newState) {
        for (BleConnectState state : values()) {
            if (state.profileState == newState) {
                return state;
            }
        }
        // The lookup is a linear scan. For example, STATE_CONNECTED gives CONNECTED, while a
        // number that no constant carries, or -1, gives INITIATED.
        return INITIATED;
    }

    public int getProfileState() {
        return profileState;
    }

    public String getMessage() {
        return message;
    }

    public boolean isConnected() {
        return this == CONNECTED;
    }
}
