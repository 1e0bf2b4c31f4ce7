package com.welrizo.jmq.ble.base;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.welrizo.jmq.AppHolder;
import com.welrizo.jmq.ble.callback.BleCallback;
import com.welrizo.jmq.ble.constants.BleConnectState;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The app side of a BaseBleService: subclasses bind the service with this object as the
 * connection, and every call is passed on to the bound service. Before the service is bound the
 * calls do nothing (returning false, or INITIATED as the state); callbacks added meanwhile are
 * handed over once it is bound.
 */
public abstract class BaseBleHelper implements ServiceConnection {

    protected OnBindListener mOnBindListener;

    protected final Handler mAppHandler = new Handler(Looper.getMainLooper());

    private final List<BleCallback> mCallbacks = new ArrayList<>();

    private BaseBleService mService;

    public abstract boolean bindService(OnBindListener onBindListener);

    public abstract void readData(boolean hasDevice, long delay);

    public abstract void writeCommand(byte[] command);

    public abstract void writeCommand(byte[] command, long delay);

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // A binder that is not a BaseBleService's (or none) is ignored.
        if (!(binder instanceof BaseBleService.LocalBinder)) {
            return;
        }
        mService = ((BaseBleService.LocalBinder) binder).getService();
        for (BleCallback callback : mCallbacks) {
            mService.addBleCallback(callback);
        }
        if (mOnBindListener != null) {
            mOnBindListener.onServiceConnected();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        mService = null;
    }

    public boolean writeCharacteristic(UUID service, UUID characteristic, byte[] value) {
        return mService != null && mService.writeCharacteristic(service, characteristic, value);
    }

    public boolean readCharacteristic(UUID service, UUID characteristic) {
        return mService != null && mService.readCharacteristic(service, characteristic);
    }

    public void addBleCallback(BleCallback callback) {
        if (!mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
        }
        if (mService != null) {
            mService.addBleCallback(callback);
        }
    }

    public void removeBleCallback(BleCallback callback) {
        mCallbacks.remove(callback);
        if (mService != null) {
            mService.removeBleCallback(callback);
        }
    }

    public BleConnectState getBleConnectState() {
        return mService != null ? mService.mBleConnectState : BleConnectState.INITIATED;
    }

    public void reConnectDevice() {
        if (mService != null) {
            mService.reConnectDevice();
        }
    }

    public void startScanDevice() {
        if (mService != null) {
            mService.startScanDevice();
        }
    }

    public boolean stopScanDevice() {
        return mService != null && mService.stopScan();
    }

    public boolean disconnectDevice() {
        return mService != null && mService.disconnectDevice();
    }

    /** Releases the service's scanner and connection and unbinds it; bindService may be called again. */
    public void release() {
        if (mService != null) {
            mService.release();
            mService = null;
            AppHolder.getContext().unbindService(this);
        }
    }

    public interface OnBindListener {
        void onServiceConnected();
    }
}
