/*
 * Event that carries one heart-rate value, given either directly or from a raw notification
 * payload.
 */
package com.welrizo.jmq.ble.event;

public class ChituHeartRateBandHeartRateEvent {
    private int heartRate;

    public ChituHeartRateBandHeartRateEvent(byte[] bytes) {
        // Byte 1 is read as unsigned, so 0xB4 gives 180 and not -76. A payload shorter than two
        // bytes throws.
        heartRate = (bytes[1] & 0xff);
    }

    public ChituHeartRateBandHeartRateEvent(int heartRate) {
        this.heartRate = heartRate;
    }

    public int getHeartRate() {
        return heartRate;
    }
}
