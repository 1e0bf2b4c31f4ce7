/*
 * Event that carries one BleConnectState. The holder posts one on every connection state change,
 * so subscribers see the latest state.
 */
package com.welrizo.jmq.ble.event;

import com.welrizo.jmq.ble.constants.BleConnectState;

public class HeartRateBleStateEvent {
    private BleConnectState bleConnectState;

    public HeartRateBleStateEvent(BleConnectState bleConnectState) {
        this.bleConnectState = bleConnectState;
    }

    public BleConnectState getBleConnectState() {
        return bleConnectState;
    }

    public void setBleConnectState(BleConnectState bleConnectState) {
        this.bleConnectState = bleConnectState;
    }

}
