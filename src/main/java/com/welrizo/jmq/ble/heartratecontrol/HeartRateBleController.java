/*
 * Links the heart-rate helper's BLE callbacks to a listener. It forwards heart-rate notifications
 * and connection state changes, and it starts a reconnect on disconnect while shouldReconnect is
 * set. onResume registers the callback and pushes the current state at once; onPause unregisters
 * it. Events reach the listener only between those two calls. connectDevice and disconnectDevice
 * set and clear shouldReconnect around the base class's connection calls.
 */
package com.welrizo.jmq.ble.heartratecontrol;

import com.welrizo.jmq.ble.base.BaseBleController;
import com.welrizo.jmq.ble.base.BaseBleHelper;
import com.welrizo.jmq.ble.callback.BleCallback;
import com.welrizo.jmq.ble.constants.BleConnectState;
import com.welrizo.jmq.ble.constants.BleConstants;
import com.welrizo.jmq.utils.BleLog;

import java.util.UUID;

/**
 * @TODO 这个类是用于初始化BaseBleHelper的对象，以及设置BleCallback，
 * 也就是通过这个类来对BaseBleHelper进行初始化，并且调用bindService()，
 * 然后再通过他与BleCallback进行交互，也就是把BleCallback的结果再返回给业务类
 */
public class HeartRateBleController extends BaseBleController {

    private static final String TAG = HeartRateBleController.class.getSimpleName();
    //设置BluetoothService
    private final BaseBleHelper mBleHelper = HeartRateBleBleHelper.getInstance();
    /**
     * It is true after connectDevice and false after disconnectDevice. Every state change reads it
     * to decide whether to reconnect.
     */
    private boolean shouldReconnect = false;
    private final HeartRateBleMonitorListener mBleControllerListener;

    HeartRateBleController(HeartRateBleMonitorListener mBleControllerListener) {
        this.mBleControllerListener = mBleControllerListener;
    }

    public void onResume() {
        //当bluetoothService接受到的蓝牙通信相关的数据，会调用初始化参数里面的bleCallback对像
        mBleHelper.addBleCallback(mBleCallback);
        //初始化HeartRateBleMonitorListener中的状态为当前蓝牙状态
        mBleControllerListener.onConnectionStateChange(mBleHelper.getBleConnectState());
    }

    public void onPause() {
        mBleHelper.removeBleCallback(mBleCallback);
    }

    @Override
    protected BaseBleHelper getBluetoothHelper() {
        return HeartRateBleBleHelper.getInstance();
    }

    @Override
    public void connectDevice() {
        super.connectDevice();
        shouldReconnect = true;
    }

    @Override
    public boolean disconnectDevice() {
        // The flag is cleared before the base disconnect, so a DISCONNECTED report caused by this
        // call does not start a reconnect.
        shouldReconnect = false;
        return super.disconnectDevice();
    }


    /**
     * bluetoothService的监听器
     * 将bluetoothService的监听结果传递给监听器（比如会把接受到的notification数据传给监听器）
     */
    private final BleCallback mBleCallback = new BleCallback(mBleHelper) {
        @Override
        public void onCharacteristicNotification(UUID uuid, byte[] data) {
            // Null payloads and notifications from other characteristics are dropped. Only the
            // heart-rate monitor characteristic reaches the listener, and its bytes are passed on
            // unparsed.
            if (data != null) {
                if (uuid.equals(BleConstants.UUID_HEART_RATE_MONITOR_CHARACTERISTIC)) {
                    HeartRateBleController.this.mBleControllerListener.onHeartRateNotification(data);
                }
            }
        }

        @Override
        public void onConnectionStateChange(int status, int newState) {
            // On DISCONNECTED with shouldReconnect set, a reconnect starts first; the listener is
            // then told the state in every case, including DISCONNECTED during a reconnect.
            //获得当前蓝牙连接状态
            BleConnectState state = BleConnectState.getBleConnectState(newState);
            //输出console log
            BleLog.e(HeartRateBleController.TAG, state.getMessage());
            //当状态为“连接断开”且需要重连时，立即重新连接
            if (state == BleConnectState.DISCONNECTED && HeartRateBleController.this.shouldReconnect) {
                //开始试图重新连接该设备
                HeartRateBleController.this.mBleHelper.reConnectDevice();
            }
            //更新监听器中的状态
            HeartRateBleController.this.mBleControllerListener.onConnectionStateChange(state);
        }

        @Override
        public void onCharacteristicWrite(UUID uuid, int status) {
        }

    };

    /**
     * 读取设备数据特征值
     */
    public void readCharacteristic() {
        mBleHelper.readCharacteristic(BleConstants.SERVICE_UUID_JMQ, BleConstants.SERVICE_UUID_JMQ_READ_DATA);
    }

    public void queryCharacteristicData(byte[] value) {
        // Sends value unchanged to the control-command characteristic of the JMQ service. This
        // method reads nothing back.
        mBleHelper.writeCharacteristic(BleConstants.SERVICE_UUID_JMQ, BleConstants.SERVICE_UUID_JMQ_CONTROL_COMMAND, value);
    }

    @Override
    public void onServiceConnected() {
        // Only passes the base class's service-connected signal on to the listener.
        mBleControllerListener.onBleServiceConnected();
    }

    /**
     * 这个监听器负责将最新的蓝牙监控状态信息传递给业务类
     */
    public interface HeartRateBleMonitorListener {

        /**
         * 当设备服务连接
         */
        void onBleServiceConnected();

        /**
         * 当接收到通知
         *
         * @param value
         */
        void onHeartRateNotification(byte[] value);

        /**
         * 当连接状态发生改变
         *
         * @param state
         */
        void onConnectionStateChange(BleConnectState state);
    }

}
