/*
 * Polls the saved gun's connection state on the main thread once a second and posts one
 * BleStateEvent carrying the MAC each time a connection it has seen is lost.
 */
package com.welrizo.jmq.services

import android.app.Service
import android.bluetooth.BluetoothProfile
import android.content.Intent
import android.os.Binder
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import com.welrizo.jmq.ble.BleControlManager
import com.welrizo.jmq.data.event.BleStateEvent
import com.welrizo.jmq.utils.AppPreferences
import org.greenrobot.eventbus.EventBus

/**
 * Watches the saved gun's link once a second and posts a BleStateEvent when a connected gun drops.
 */
class BleConnectService : Service() {

    private val handler = Handler(Looper.getMainLooper())
    /**
     * The last MAC seen connected; empty means none, so a disconnect is posted only once per lost
     * connection.
     */
    private var connectedMac = ""

    private val watch = object : Runnable {
        override fun run() {
            val mac = AppPreferences.getMachineMac()
            // An empty saved MAC counts as disconnected without asking BleControlManager.
            val connected = mac.isNotEmpty() &&
                    BleControlManager.getInstance().getConnectStatus(mac) == BluetoothProfile.STATE_CONNECTED
            if (connected) {
                connectedMac = mac
            } else if (connectedMac.isNotEmpty()) {
                // E.g. connected on one tick, then not on the next: the event fires on that tick
                // and connectedMac clears, so later ticks post nothing.
                EventBus.getDefault().post(BleStateEvent(connectedMac))
                connectedMac = ""
            }
            handler.postDelayed(this, 1000)
        }
    }

    override fun onCreate() {
        super.onCreate()
        handler.post(watch)
    }

    override fun onBind(intent: Intent?): IBinder = Binder()

    override fun onDestroy() {
        handler.removeCallbacks(watch)
        super.onDestroy()
    }
}
