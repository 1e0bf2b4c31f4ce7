// Stand-in for the BluetoothKit library's write callback.
package com.inuker.bluetooth.library.connect.response;

public interface BleWriteResponse {
    void onResponse(int code);
}
