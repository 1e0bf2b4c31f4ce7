// Stand-in for the BluetoothKit library's GATT profile (the app reads nothing from it).
package com.inuker.bluetooth.library.model;

public class BleGattProfile {
}
