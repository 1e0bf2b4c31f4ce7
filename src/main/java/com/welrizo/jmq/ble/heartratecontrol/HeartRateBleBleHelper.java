/*
 * Singleton helper that binds the heart-rate BLE service and starts talking to the device.
 * bindService stores the listener first and then passes this helper to the platform as the
 * ServiceConnection. readData does not read directly. It schedules a write of the
 * connection-protect command on the app handler after a fixed delay.
 */
package com.welrizo.jmq.ble.heartratecontrol;

import android.content.Context;
import android.content.Intent;

import com.welrizo.jmq.AppHolder;
import com.welrizo.jmq.ble.base.BaseBleHelper;
import com.welrizo.jmq.ble.constants.BleConstants;

/**
 * blueTooth connect operation
 */
public class HeartRateBleBleHelper extends BaseBleHelper {

    private static final String TAG = HeartRateBleBleHelper.class.getName();

    private static HeartRateBleBleHelper instance;

    private HeartRateBleBleHelper() {

    }

    /**
     * Creation is synchronized and lazy, so concurrent first calls still get one shared instance.
     */
    public synchronized static HeartRateBleBleHelper getInstance() {
        if (instance == null) {
            instance = new HeartRateBleBleHelper();
        }
        return instance;
    }

    @Override
    public boolean bindService(OnBindListener onBindListener) {
        this.mOnBindListener = onBindListener;
        // BIND_AUTO_CREATE starts the service if it is not already running. The result is false
        // when binding cannot begin.
        return AppHolder.getContext().bindService(new Intent(AppHolder.getContext(), HeartRateBleService.class), this, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void readData(boolean hasDevice, long delay) {
        // Both arguments are ignored here. The write always runs 200 ms later on mAppHandler,
        // whatever delay is passed.
        mAppHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startEstablishCommunication();
            }
        }, 200);

    }

    @Override
    public void writeCommand(byte[] command) {

    }

    @Override
    public void writeCommand(byte[] command, long delay) {

    }

    /**
     * 开始与手环通信
     */
    private void startEstablishCommunication() {
        // Sends the protect-mode command to the write-command characteristic of the JMQ service.
        writeCharacteristic(BleConstants.SERVICE_UUID_JMQ, BleConstants.SERVICE_UUID_JMQ_WRITE_COMMAND, BleConstants.COMMAND_CONNECTION_PROTECT_MODEL2);
    }

    /**
     * 获取进入运动模式指令
     */
    private byte[] getTurnOnRunModeCommand() {
        return "at+runmodest\r\n".getBytes();
    }

    /**
     * 获取测试硬件指令
     */
    private byte[] getTestCommand() {
        return "AT\r\n".getBytes();
    }

    /**
     * 获取请求数据指令
     */
    private byte[] getRequestDataCommand() {
        return "AT+DATA=num\r\n".getBytes();
    }

}
