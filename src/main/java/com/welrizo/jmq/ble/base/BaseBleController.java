/*
 * Abstract base that forwards scan, connect, read and write requests to a BaseBleHelper supplied
 * by the subclass, registering itself as that helper's bind listener. Its own logic builds a
 * 20-byte clock frame for setCurrentTime.
 */
package com.welrizo.jmq.ble.base;

import com.welrizo.jmq.ble.utils.CRCUtil;
import com.welrizo.jmq.utils.BleLog;

import java.util.Calendar;

public abstract class BaseBleController implements BaseBleHelper.OnBindListener {

    protected BaseBleHelper mBleHelper;

    /**
     * getBluetoothHelper runs inside the base constructor, before subclass field initializers, so
     * an override must not depend on the subclass's own fields.
     */
    public BaseBleController() {
        mBleHelper = getBluetoothHelper();
    }

    /**
     * 释放蓝牙设备
     */
    public void release() {
        mBleHelper.release();
    }

    protected abstract BaseBleHelper getBluetoothHelper();

    /**
     * 绑定蓝牙服务
     */
    public void bindBleServices() {
        mBleHelper.bindService(this);
    }

    /**
     * 连接设备
     */
    public void connectDevice() {
        BleLog.i(BaseBleController.class.getName(), "connectDevice");
        mBleHelper.startScanDevice();
    }

    /**
     * 断开设备
     */
    public boolean disconnectDevice() {
        BleLog.i(BaseBleController.class.getName(), "disconnectDevice");
        return mBleHelper.disconnectDevice();
    }

    public boolean stopScanDevice() {
        return mBleHelper.stopScanDevice();
    }

    /**
     * read ble response
     */
    public void readData(boolean syncData, long syncDelayTime) {
        mBleHelper.readData(syncData, syncDelayTime);
    }


    public void setCurrentTime() {
        mBleHelper.writeCommand(getDate());
    }


    /**
     * Frame: 0xfc, 0x00, then year within the century, month, day, hour, minute, second and day of
     * week in BCD, padded with zeros to 20 bytes. Month gets +1 because Calendar months start at
     * 0; day of week is Calendar's 1 (Sunday) to 7.
     */
    private byte[] getDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());

        byte[] command = new byte[]{(byte) 0xfc, 0x00,
                (byte) convertToBandInput(calendar.get(Calendar.YEAR) - 2000),
                (byte) convertToBandInput(calendar.get(Calendar.MONTH) + 1),
                (byte) convertToBandInput(calendar.get(Calendar.DAY_OF_MONTH)),
                (byte) convertToBandInput(calendar.get(Calendar.HOUR_OF_DAY)),
                (byte) convertToBandInput(calendar.get(Calendar.MINUTE)),
                (byte) convertToBandInput(calendar.get(Calendar.SECOND)),
                (byte) convertToBandInput(calendar.get(Calendar.DAY_OF_WEEK)),
                0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
        // The CRC is computed over all 20 bytes while the last one is still 0, then stored there.
        command[command.length - 1] = CRCUtil.getCRC(command);
        return command;
    }

    /**
     * Packs a two-digit value as BCD: 59 becomes 5 * 16 + 9 = 89, which is 0x59.
     */
    private int convertToBandInput(int date) {
        return date / 10 * 16 + date % 10;
    }

}
