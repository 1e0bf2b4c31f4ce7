// Stand-in for the BluetoothKit library's BluetoothClient: a simulated BLE radio that reaches SimulatedGuns.
package com.inuker.bluetooth.library;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.inuker.bluetooth.library.connect.options.BleConnectOptions;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.connect.response.BleReadResponse;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;

import java.util.UUID;

/** Every callback is posted to the main looper, a little later, as a radio would answer. */
public class BluetoothClient {

    private static final long FOUND_DELAY = 300;
    private static final long CONNECT_DELAY = 100;
    private static final long IO_DELAY = 20;
    private static final Object SEARCH = new Object();

    private final Context mContext;
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private SearchResponse mSearch;

    public BluetoothClient(Context context) {
        mContext = context;
    }

    /** Looked up on each call: the host may replace the adapter (Robolectric does between tests). */
    private BluetoothAdapter adapter() {
        BluetoothManager manager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        return manager == null ? null : manager.getAdapter();
    }

    public boolean isBluetoothOpened() {
        BluetoothAdapter adapter = adapter();
        return adapter != null && adapter.isEnabled();
    }

    public boolean openBluetooth() {
        BluetoothAdapter adapter = adapter();
        return adapter != null && adapter.enable();
    }

    public int getConnectStatus(String mac) {
        return SimulatedGuns.isConnected(mac) ? BluetoothProfile.STATE_CONNECTED : BluetoothProfile.STATE_DISCONNECTED;
    }

    /** Each round finds the guns that are on (while Bluetooth is on); the search stops after all rounds. */
    public void search(SearchRequest request, SearchResponse response) {
        mMain.removeCallbacksAndMessages(SEARCH);
        mSearch = response;
        later(response::onSearchStarted, 0);
        for (int round = 0; round < request.getTimes(); round++) {
            later(() -> {
                if (!isBluetoothOpened()) return;
                for (SearchResult gun : SimulatedGuns.powered()) response.onDeviceFounded(gun);
            }, (long) round * request.getDuration() + FOUND_DELAY);
        }
        later(() -> {
            mSearch = null;
            response.onSearchStopped();
        }, (long) request.getDuration() * request.getTimes());
    }

    public void stopSearch() {
        mMain.removeCallbacksAndMessages(SEARCH);
        if (mSearch != null) later(mSearch::onSearchCanceled, 0);
        mSearch = null;
    }

    private void later(Runnable task, long delay) {
        mMain.postAtTime(task, SEARCH, SystemClock.uptimeMillis() + delay);
    }

    public void connect(String mac, BleConnectResponse response) {
        connect(mac, new BleConnectOptions.Builder().build(), response);
    }

    /** A gun that is on links after a moment; otherwise the connect fails when its timeout runs out. */
    public void connect(String mac, BleConnectOptions options, BleConnectResponse response) {
        // No radio is used, unlike BluetoothKit: the link comes from SimulatedGuns after 100 ms,
        // and an unreachable gun fails once the timeout runs out, e.g. after 10000 ms in all by
        // default.
        mMain.postDelayed(() -> {
            if (isBluetoothOpened() && SimulatedGuns.connect(mac)) {
                response.onResponse(Constants.REQUEST_SUCCESS, new BleGattProfile());
            } else {
                mMain.postDelayed(() -> response.onResponse(Constants.REQUEST_FAILED, null),
                        Math.max(0, options.getConnectTimeout() - CONNECT_DELAY));
            }
        }, CONNECT_DELAY);
    }

    public void disconnect(String mac) {
        SimulatedGuns.disconnect(mac);
    }

    public void write(String mac, UUID service, UUID character, byte[] value, BleWriteResponse response) {
        // Service and characteristic are ignored, though BluetoothKit writes to the named one: the
        // frame just goes to the gun.
        byte[] frame = value.clone();
        mMain.postDelayed(() -> response.onResponse(
                SimulatedGuns.receive(mac, frame) ? Constants.REQUEST_SUCCESS : Constants.REQUEST_FAILED), IO_DELAY);
    }

    public void read(String mac, UUID service, UUID character, BleReadResponse response) {
        mMain.postDelayed(() -> {
            // The service is ignored, and any characteristic but software revision gives the gun's
            // last answer, unlike BluetoothKit, which reads the named one.
            byte[] data = SimulatedGuns.read(mac, character);
            response.onResponse(data != null ? Constants.REQUEST_SUCCESS : Constants.REQUEST_FAILED, data != null ? data : new byte[0]);
        }, IO_DELAY);
    }
}
