/*
 * Event that only says whether the band is connected; the holder posts it with true or false.
 */
package com.welrizo.jmq.ble.event;

public class BandBleConnectStateEvent {
    private boolean isConnected = false;

    public BandBleConnectStateEvent(boolean isConnected) {
        this.isConnected = isConnected;
    }

    public boolean isConnected() {
        return isConnected;
    }
}
