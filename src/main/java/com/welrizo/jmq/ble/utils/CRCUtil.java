package com.welrizo.jmq.ble.utils;

public class CRCUtil {

    /** CRC-8 (polynomial 0x07, initial value 0, no reflection) over all bytes but the last. */
    public static byte getCRC(byte[] data) {
        int crc = 0;
        for (int i = 0; i < data.length - 1; i++) {
            crc ^= data[i] & 0xff;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 0x80) != 0 ? (crc << 1) ^ 0x07 : crc << 1;
            }
            crc &= 0xff;
        }
        return (byte) crc;
    }
}
