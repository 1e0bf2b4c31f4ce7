/*
 * Lazily created singleton that owns one heart-rate controller, acts as its listener, and
 * republishes its reports on the default EventBus. Building it registers the controller's callback
 * and binds the BLE service; release undoes both and drops the instance. Each state change is
 * cached for getBleConnectState and posted as a HeartRateBleStateEvent. Connected and disconnect
 * states also update AppStatus and post a BandBleConnectStateEvent.
 */
package com.welrizo.jmq.ble.heartratecontrol;

import android.bluetooth.BluetoothAdapter;

import com.welrizo.jmq.ble.base.AppStatus;
import com.welrizo.jmq.ble.constants.BleConnectState;
import com.welrizo.jmq.ble.event.BandBleConnectStateEvent;
import com.welrizo.jmq.ble.event.ChituHeartRateBandHeartRateEvent;
import com.welrizo.jmq.ble.event.HeartRateBleStateEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * @TODO 用于对HeartRateBleController进行初始化，也就是说这个是单例模式
 * 确保只有一个bluetoothService存在，同时管理bluetoothService的状态
 */

public class HeartRateBleControllerHolder implements HeartRateBleController.HeartRateBleMonitorListener {

    private static final String TAG = HeartRateBleControllerHolder.class.getSimpleName();
    private static HeartRateBleControllerHolder heartRateBleControllerHolder;

    private HeartRateBleController mHeartRateBleMonitorController;

    private BleConnectState mBleConnectState;

    /**
     * The first call builds the holder, and building it binds the service.
     */
    public static HeartRateBleControllerHolder getInstance() {
        if (heartRateBleControllerHolder == null) {
            heartRateBleControllerHolder = new HeartRateBleControllerHolder();
        }
        return heartRateBleControllerHolder;
    }

    private HeartRateBleControllerHolder() {

        mHeartRateBleMonitorController = new HeartRateBleController(this);
        // getBleConnectState returns this value until the first state change arrives.
        mBleConnectState = BleConnectState.INITIATED;
        // onResume calls onConnectionStateChange at once with the helper's current state, which
        // replaces INITIATED and posts events. It runs before binding, so state reports caused by
        // the bind reach this holder.
        mHeartRateBleMonitorController.onResume();
        mHeartRateBleMonitorController.bindBleServices();
    }

    public void release() {
        mHeartRateBleMonitorController.onPause();
        // The callback is removed before release, so state reports during teardown no longer reach
        // this holder or EventBus.
        mHeartRateBleMonitorController.release();
        // The next getInstance builds a new holder with its callback registered again.
        heartRateBleControllerHolder = null;
    }

    public BleConnectState getBleConnectState() {
        return mBleConnectState;
    }

    public void holderConnectDevice() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Connects only when a Bluetooth adapter exists and is turned on. Otherwise the call does
        // nothing and reports nothing.
        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
            mHeartRateBleMonitorController.connectDevice();
        }
    }

    public boolean stopScanDevice() {
        return mHeartRateBleMonitorController.stopScanDevice();
    }

    public boolean disconnectDevice() {
        return mHeartRateBleMonitorController.disconnectDevice();
    }

    @Override
    public void onBleServiceConnected() {

    }

    @Override
    public void onHeartRateNotification(byte[] value) {
        // The raw payload goes straight into the event, whose constructor reads byte 1 as the
        // rate.
        EventBus.getDefault().post(new ChituHeartRateBandHeartRateEvent(value));
    }

    @Override
    public void onConnectionStateChange(BleConnectState state) {
        mBleConnectState = state;
        EventBus.getDefault().post(new HeartRateBleStateEvent(state));
        // CONNECTING and other states change neither AppStatus nor the band event; for them only
        // the state event is posted.
        if (state == BleConnectState.DISCONNECTED || state == BleConnectState.DISCONNECTING) {
            AppStatus.setBandConnected(false);
            EventBus.getDefault().post(new BandBleConnectStateEvent(false));
        } else if (state == BleConnectState.CONNECTED) {
            AppStatus.setBandConnected(true);
            EventBus.getDefault().post(new BandBleConnectStateEvent(true));
        }
    }

    public void updateReadCharacteristic() {

    }
}
