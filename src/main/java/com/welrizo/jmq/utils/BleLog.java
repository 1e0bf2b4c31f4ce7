/*
 * Wraps android.util.Log behind one static switch, sIsPrintLog. The dump helpers format byte or
 * int arrays as space-separated text and log it through BleLog.d, so the switch applies to them as
 * well.
 */
package com.welrizo.jmq.utils;

import android.util.Log;

import java.util.Locale;

public class BleLog {

    /**
     * Starts as true, and nothing in this class changes it.
     */
    private static boolean sIsPrintLog = true;

    static public void v(String tag, String msg) {
        if (sIsPrintLog) Log.v(tag, msg);
    }

    static public void d(String tag, String msg) {
        if (sIsPrintLog) Log.d(tag, msg);
    }

    static public void i(String tag, String msg) {
        if (sIsPrintLog) Log.i(tag, msg);
    }

    static public void w(String tag, String msg) {
        if (sIsPrintLog) Log.w(tag, msg);
    }

    static public void e(String tag, String msg) {
        if (sIsPrintLog) Log.e(tag, msg);
    }

    // 每个字节先与0x33异或再输出
    static public void dispHexBytesLog(String tag, byte[] data) {
        if (data == null)
            return;

        StringBuilder sb = new StringBuilder();
        for (byte item : data) {
            // XOR each byte with 0x33, then cast back to byte so %02X prints exactly two hex
            // digits even for negative values. For example, 0x00 prints "33 " and 0x33 prints "00
            // ".
            sb.append(String.format("%02X ", (byte) (item ^ 0x33)));
        }
        BleLog.d(tag, "##" + sb.toString() + "\n");
    }

    static public void dispHexBytesLog2(String tag, byte[] data) {
        if (data == null)
            return;

        StringBuilder sb = new StringBuilder();
        for (byte item : data) {
            // Raw bytes, with no XOR, unlike dispHexBytesLog.
            sb.append(String.format("%02X ", item));
        }
        BleLog.d(tag, "##" + sb.toString() + "\n");
    }

    /**
     * Unlike the byte helpers, this one has no null check.
     */
    static public void dispHexIntLog(String tag, int[] data) {
        StringBuilder sb = new StringBuilder();
        for (int item : data) {
            // Prints decimal values padded to two digits, for example 7 as "07 ". The locale is
            // fixed, so the output does not change with the device setting.
            sb.append(String.format(Locale.CHINA, "%02d ", item));
        }
        BleLog.d(tag, "##" + sb.toString() + "\n");
    }
}
