/*
 * Runs as a bound Android Service that keeps at most one BluetoothGatt open and forwards its
 * events to a list of BleCallbacks. Scanning goes through a lazily made BleScanner that reports
 * back to this service; subclasses choose a device and call connectDevice, which remembers it for
 * reConnectDevice. After a connect, the GATT callback discovers services, queues notification
 * enables and writes their descriptors one per onDescriptorWrite, then passes the gatt to
 * onDiscoverServices. updateState changes mBleConnectState and announces each change.
 */
package com.welrizo.jmq.ble.base;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.welrizo.jmq.ble.callback.BleCallback;
import com.welrizo.jmq.ble.constants.BleConnectState;
import com.welrizo.jmq.ble.constants.BleConstants;
import com.welrizo.jmq.ble.constants.BleScanState;
import com.welrizo.jmq.ble.scan.BleScanner;
import com.welrizo.jmq.ble.scan.SimpleScanCallback;
import com.welrizo.jmq.utils.BleLog;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Owns one GATT connection: scans through BleScanner (subclasses pick the device in onBleScan and
 * call connectDevice), turns on the heart-rate and JMQ read-data notifications once services are
 * found, and passes every event straight to the registered BleCallbacks on the thread it arrives
 * on.
 */
public abstract class BaseBleService extends Service implements SimpleScanCallback {

    private static final String TAG = BaseBleService.class.getSimpleName();
    private static final int SCAN_TIMEOUT_MILLIS = 10000;

    /**
     * BaseBleHelper reads this field directly; it stays INITIATED until the first update.
     */
    protected BleConnectState mBleConnectState = BleConnectState.INITIATED;

    private final IBinder mBinder = new LocalBinder();
    /**
     * Copy-on-write lets a callback add or remove itself while an event is being delivered without
     * breaking the loop.
     */
    private final List<BleCallback> mCallbacks = new CopyOnWriteArrayList<>();
    /** Notifications still to turn on; descriptor writes go one at a time. */
    private final List<BluetoothGattDescriptor> mPendingDescriptors = new ArrayList<>();
    /**
     * Made on first use by scanner() and dropped by release().
     */
    private BleScanner mBleScanner;
    private BluetoothGatt mGatt;
    /**
     * Kept after a disconnect so reConnectDevice can connect to it again.
     */
    private BluetoothDevice mLastDevice;

    public class LocalBinder extends Binder {
        public BaseBleService getService() {
            // Lets a client in the same process get this instance straight from the binder that
            // onBind returns.
            return BaseBleService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        release();
        super.onDestroy();
    }

    public abstract void onDiscoverServices(BluetoothGatt gatt);

    @Override
    public void onBleScanFailed(BleScanState errorCode) {
        BleLog.e(TAG, "scan failed: " + errorCode);
    }

    public void addBleCallback(BleCallback callback) {
        if (!mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
        }
    }

    public void removeBleCallback(BleCallback callback) {
        mCallbacks.remove(callback);
    }

    /** Scans for 10 s unless connected or already scanning. */
    public void startScanDevice() {
        // The connection is checked first, so scanner() is not built while connected.
        if (mBleConnectState.isConnected() || scanner().isScanning()) {
            return;
        }
        scanner().startBleScan(SCAN_TIMEOUT_MILLIS);
    }

    /** Returns whether a scan was running. */
    public boolean stopScan() {
        // No scanner is created just to stop it.
        boolean scanning = mBleScanner != null && mBleScanner.isScanning();
        if (scanning) {
            mBleScanner.stopBleScan();
        }
        return scanning;
    }

    /** Sets the state and tells every callback, with the state's BluetoothProfile value. */
    public void updateState(BleConnectState state) {
        // Changes started by the app, such as DISCONNECTING, report GATT_SUCCESS as their status.
        updateState(BluetoothGatt.GATT_SUCCESS, state);
    }

    private void updateState(int status, BleConnectState state) {
        mBleConnectState = state;
        for (BleCallback callback : mCallbacks) {
            // For example, CONNECTED gives BluetoothProfile.STATE_CONNECTED and INITIATED gives
            // -1.
            callback.onConnectionStateChange(status, state.getProfileState());
        }
    }

    public void connectDevice(BluetoothDevice device) {
        mLastDevice = device;
        // Closing the earlier gatt first means only the newest connection delivers events to
        // mGattCallback.
        closeGatt();
        // autoConnect false asks for a direct connect; the results arrive in mGattCallback.
        mGatt = device.connectGatt(this, false, mGattCallback);
    }

    /** Connects again to the last device, or scans when there was none. */
    public void reConnectDevice() {
        if (mLastDevice != null) {
            connectDevice(mLastDevice);
        } else {
            startScanDevice();
        }
    }

    /** Stops scanning and starts a disconnect; false when there is no connection. */
    public boolean disconnectDevice() {
        stopScan();
        if (mGatt == null) {
            return false;
        }
        mGatt.disconnect();
        // Only the start of the disconnect is announced here; DISCONNECTED arrives later through
        // onConnectionStateChange.
        updateState(BleConnectState.DISCONNECTING);
        return true;
    }

    public boolean writeCharacteristic(UUID service, UUID characteristic, byte[] value) {
        BluetoothGattCharacteristic c = findCharacteristic(service, characteristic);
        if (c == null) {
            return false;
        }
        c.setValue(value);
        // mGatt is set, since a characteristic was found. The result only says whether the write
        // was queued; the outcome comes through onCharacteristicWrite.
        return mGatt.writeCharacteristic(c);
    }

    public boolean readCharacteristic(UUID service, UUID characteristic) {
        BluetoothGattCharacteristic c = findCharacteristic(service, characteristic);
        return c != null && mGatt.readCharacteristic(c);
    }

    /** Stops scanning and closes the connection; a later scan makes a new scanner. */
    public void release() {
        stopScan();
        if (mBleScanner != null) {
            mBleScanner.release();
            // The next startScanDevice builds a fresh scanner.
            mBleScanner = null;
        }
        closeGatt();
    }

    private BleScanner scanner() {
        if (mBleScanner == null) {
            mBleScanner = new BleScanner(this);
        }
        return mBleScanner;
    }

    private void closeGatt() {
        if (mGatt != null) {
            mGatt.close();
            mGatt = null;
        }
    }

    /** Looks in the given service, or in every service when it is null. */
    private BluetoothGattCharacteristic findCharacteristic(UUID service, UUID characteristic) {
        if (mGatt == null) {
            return null;
        }
        for (BluetoothGattService s : mGatt.getServices()) {
            // With a null service, the first service in getServices order that holds the
            // characteristic wins.
            BluetoothGattCharacteristic c = service == null || s.getUuid().equals(service) ? s.getCharacteristic(characteristic) : null;
            if (c != null) {
                return c;
            }
        }
        return null;
    }

    private void enableNotification(UUID characteristic) {
        BluetoothGattCharacteristic c = findCharacteristic(null, characteristic);
        if (c == null) {
            return;
        }
        mGatt.setCharacteristicNotification(c, true);
        BluetoothGattDescriptor d = c.getDescriptor(BleConstants.UUID_CLIENT_CHARACTERISTIC_CONFIG);
        if (d != null) {
            d.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            // Queued rather than written, because Android runs one GATT operation at a time;
            // writeNextDescriptor sends them in turn.
            mPendingDescriptors.add(d);
        }
    }

    private void writeNextDescriptor(BluetoothGatt gatt) {
        if (!mPendingDescriptors.isEmpty()) {
            // remove(0) keeps the order the enables were queued in, and an empty queue ends the
            // chain.
            gatt.writeDescriptor(mPendingDescriptors.remove(0));
        }
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            BleConnectState state = BleConnectState.getBleConnectState(newState);
            if (state == BleConnectState.CONNECTED) {
                // findCharacteristic only finds characteristics once services have been
                // discovered.
                gatt.discoverServices();
            } else if (state == BleConnectState.DISCONNECTED) {
                // Closed before the callbacks run, so a reconnect they start keeps its new gatt.
                gatt.close();
                // Only the current gatt is cleared, so a stale one from an earlier connectDevice
                // leaves the newer mGatt alone.
                if (gatt == mGatt) {
                    mGatt = null;
                }
            }
            // Profile values that no state carries map to INITIATED; the stack's status is passed
            // on unchanged.
            updateState(status, state);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // Cleared so a rediscovery does not leave descriptors from before queued.
            mPendingDescriptors.clear();
            enableNotification(BleConstants.UUID_HEART_RATE_MONITOR_CHARACTERISTIC);
            enableNotification(BleConstants.SERVICE_UUID_JMQ_READ_DATA);
            // Starts the chain: heart rate is written first, then read data from
            // onDescriptorWrite.
            writeNextDescriptor(gatt);
            // Called once the first descriptor write has started, not after every write has
            // finished.
            onDiscoverServices(gatt);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // Moves on whatever the status is, so one failed enable does not stop the rest.
            writeNextDescriptor(gatt);
        }

        /** Android 13 and later. */
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            for (BleCallback callback : mCallbacks) {
                callback.onCharacteristicNotification(characteristic.getUuid(), value);
            }
        }

        /** Before Android 13. */
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Forwards with the characteristic's stored value, so callbacks get one path on every
            // API level.
            onCharacteristicChanged(gatt, characteristic, characteristic.getValue());
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            for (BleCallback callback : mCallbacks) {
                callback.onCharacteristicWrite(characteristic.getUuid(), status);
            }
        }
    };
}
