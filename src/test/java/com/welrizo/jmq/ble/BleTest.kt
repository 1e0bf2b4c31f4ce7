/*
 * Tests the heart-rate band link and the device command path against Robolectric's Bluetooth
 * shadows and SimulatedGuns. The three subscribers write posted EventBus events into one list, so
 * a test can assert their exact order. The other tests read the command frames queued by
 * BleControlHolder. They check the counter byte that wraps, optional AES encryption, that replies
 * are read only after a write succeeds, and the BCD time frame with its CRC.
 */
package com.welrizo.jmq.ble

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothProfile
import android.content.ComponentName
import android.os.Looper
import com.inuker.bluetooth.library.SimulatedGuns
import com.welrizo.jmq.AppTest
import com.welrizo.jmq.ble.base.BaseBleController
import com.welrizo.jmq.ble.base.BaseBleHelper
import com.welrizo.jmq.ble.constants.BleConnectState
import com.welrizo.jmq.ble.constants.BleConstants
import com.welrizo.jmq.ble.event.BandBleConnectStateEvent
import com.welrizo.jmq.ble.event.ChituHeartRateBandHeartRateEvent
import com.welrizo.jmq.ble.event.HeartRateBleStateEvent
import com.welrizo.jmq.ble.heartratecontrol.HeartRateBleControllerHolder
import com.welrizo.jmq.ble.heartratecontrol.HeartRateBleService
import com.welrizo.jmq.ble.utils.CRCUtil
import com.welrizo.jmq.utils.AppPreferences
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.util.Calendar
import java.util.Calendar.*
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

class BleTest : AppTest() {

    /**
     * Holds connection states, "band true/false" strings and heart-rate ints in arrival order; it
     * fills only while this instance is registered.
     */
    private val events = mutableListOf<Any>()

    @Subscribe
    fun onState(e: HeartRateBleStateEvent) { events.add(e.bleConnectState) }

    @Subscribe
    fun onBand(e: BandBleConnectStateEvent) { events.add("band ${e.isConnected}") }

    @Subscribe
    fun onHeartRate(e: ChituHeartRateBandHeartRateEvent) { events.add(e.heartRate) }

    @Test
    fun heartRateHolderBindsScansAndPostsStatesAndRates() {
        val service = Robolectric.buildService(HeartRateBleService::class.java).create().get()
        // Binding to the service class returns this service instance's binder, so the holder talks
        // to the service built above.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, HeartRateBleService::class.java), service.onBind(null))
        EventBus.getDefault().register(this)
        val holder = HeartRateBleControllerHolder.getInstance()
        // Running the main looper delivers the state event that the holder posts when it is
        // created.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf<Any>(BleConnectState.INITIATED), events)
        val adapter = BluetoothAdapter.getDefaultAdapter()
        // With the adapter disabled, connecting must not start an LE scan. After the adapter is
        // enabled, exactly one scan callback must be registered.
        holder.holderConnectDevice()
        assertTrue(shadowOf(adapter).leScanCallbacks.isEmpty())
        shadowOf(adapter).setEnabled(true)
        holder.holderConnectDevice()
        assertEquals(1, shadowOf(adapter).leScanCallbacks.size)

        val band = adapter.getRemoteDevice("C0:00:00:00:00:41")
        service.connectDevice(band)
        // connectDevice opened a GATT client, and its callback is driven by hand below.
        val gatt = shadowOf(band).bluetoothGatts[0]
        val callback = shadowOf(gatt).gattCallback
        callback.onConnectionStateChange(gatt, 0, BluetoothProfile.STATE_CONNECTED)
        val rate = BluetoothGattCharacteristic(BleConstants.UUID_HEART_RATE_MONITOR_CHARACTERISTIC, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0)
        // The flags byte is 0 and the second byte, read unsigned, is 0xB4 = 180, which the event
        // list expects.
        callback.onCharacteristicChanged(gatt, rate, byteArrayOf(0, 0xB4.toByte()))
        assertEquals(BleConnectState.CONNECTED, holder.bleConnectState)
        callback.onConnectionStateChange(gatt, 0, BluetoothProfile.STATE_DISCONNECTED)
        // A second GATT client exists once the link has dropped.
        assertEquals(2, shadowOf(band).bluetoothGatts.size)
        assertTrue(holder.disconnectDevice())
        // The expected order: INITIATED comes from creating the holder. CONNECTED and band true
        // come from the connection, and 180 from the notification. DISCONNECTED and band false
        // come from the link drop. DISCONNECTING and a second band false come from
        // disconnectDevice.
        assertEquals(listOf(BleConnectState.INITIATED, BleConnectState.CONNECTED, "band true", 180,
            BleConnectState.DISCONNECTED, "band false", BleConnectState.DISCONNECTING, "band false"), events)
        // Unregistering keeps this test instance from receiving events in later tests.
        EventBus.getDefault().unregister(this)
    }

    @Test
    fun framesCountToTwoHundredAndAreEncryptedOnlyWhenFlagged() {
        // The queue is shared static state, so it is emptied first.
        BleControlHolder.queue.clear()
        BleControlHolder.startMassageHolder(6, 300)
        val start = BleControlHolder.queue.poll()!!
        // Only the first six bytes are fixed. The 300 appears as its two bytes 0x01 and 0x2C,
        // since 1*256 + 44 = 300.
        assertArrayEquals(byteArrayOf(3, 4, 1, 6, 1, 0x2C), start.copyOf(6))
        // Sends 202 search frames and reads byte 3 of each, unsigned.
        val counts = (0..201).map { BleControlHolder.sendSearch(); BleControlHolder.queue.poll()!![3].toInt() and 0xFF }
        assertTrue(200 in counts)
        // The byte rises by one per frame and goes from 200 back to 0, that is, it counts modulo
        // 201. Since 202 frames cover all 201 values, 200 is reached and the wrap is seen.
        assertTrue(counts.zipWithNext().all { (a, b) -> b == (a + 1) % 201 })

        // With the flag on, the next frame comes out AES-encrypted and padded to one 16-byte
        // block.
        AppPreferences.saveIsUseAES(true)
        BleControlHolder.sendPause()
        val encrypted = BleControlHolder.queue.poll()!!
        assertEquals(16, encrypted.size)
        val cipher = Cipher.getInstance("AES").apply { init(Cipher.DECRYPT_MODE, SecretKeySpec(ByteArray(16), "AES")) }
        // The decrypted pause frame carries the next counter value after the last search frame.
        assertArrayEquals(byteArrayOf(3, 1, 2, ((counts.last() + 1) % 201).toByte()), cipher.doFinal(encrypted))
    }

    @Test
    fun replyIsReadOnlyAfterASuccessfulWrite() {
        val mac = "C0:00:00:00:00:42"
        // The simulated device is registered and saved as the bound machine while the adapter is
        // still off.
        SimulatedGuns.add("JMQ", mac, 50)
        AppPreferences.saveMachineMac(mac)
        BleControlHolder.queue.clear()
        val replies = mutableListOf<ByteArray>()
        BleControlHolder.startPullData { _, data -> replies.add(data) }
        BleControlHolder.sendSearch()
        var steps = 0
        // steps rises only on checks made after the queue is empty. The looper therefore keeps
        // running for more than ten rounds after the write was taken, and no reply may arrive in
        // that time.
        waitUntil("the failed write") { BleControlHolder.queue.isEmpty() && ++steps > 10 }
        assertTrue(replies.isEmpty())
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        BleControlManager.getInstance().connect(mac) { _, _ -> }
        // Waits for the manager's connect status for this address to reach 2.
        waitUntil("the link") { BleControlManager.getInstance().getConnectStatus(mac) == 2 }
        BleControlHolder.startMassageHolder(4, 30)
        BleControlHolder.sendSearch()
        // Two replies, one for each frame queued after the link.
        waitUntil("the replies") { replies.size == 2 }
        // Byte 3 of the second reply XOR 0x33 must give back the 4 passed to startMassageHolder.
        assertEquals(4, replies[1][3].toInt() xor 0x33)
        // Stops the read loop so it does not carry over into later tests.
        BleControlHolder.cancelReadQueue()
    }

    /**
     * A controller whose helper records one-argument writes and ignores binding, reads and delayed
     * writes, so setCurrentTime can be checked without Bluetooth.
     */
    private class Controller(val written: MutableList<ByteArray>) : BaseBleController() {
        override fun getBluetoothHelper() = object : BaseBleHelper() {
            override fun bindService(onBindListener: OnBindListener) = false
            override fun readData(hasDevice: Boolean, delay: Long) {}
            override fun writeCommand(command: ByteArray) { written.add(command) }
            override fun writeCommand(command: ByteArray, delay: Long) {}
        }
        override fun onServiceConnected() {}
    }

    @Test
    fun timeFrameIsBcdWithCrc() {
        // Checks the CRC routine on a fixed input before relying on it for the frame.
        assertEquals(0xF4.toByte(), CRCUtil.getCRC("123456789?".toByteArray()))
        // The expected frame has two header bytes, then BCD fields: year minus 2000, month 1-12,
        // day, hour, minute, second and Calendar's day of week. Ten zero bytes follow. For
        // example, 59 becomes 5*16 + 9 = 0x59.
        fun expected(c: Calendar) = byteArrayOf(-4, 0) + listOf(c.get(YEAR) - 2000, c.get(MONTH) + 1, c.get(DAY_OF_MONTH),
            c.get(HOUR_OF_DAY), c.get(MINUTE), c.get(SECOND), c.get(DAY_OF_WEEK)).map { (it / 10 * 16 + it % 10).toByte() } + ByteArray(10)
        val written = mutableListOf<ByteArray>()
        // Expected frames are built before and after the call, so a clock tick during the call
        // still matches one of them.
        val before = expected(Calendar.getInstance())
        Controller(written).setCurrentTime()
        val frame = written.single()
        assertTrue(frame.copyOf(19).let { it.contentEquals(before) || it.contentEquals(expected(Calendar.getInstance())) })
        // The frame is 20 bytes, and its last byte must equal what getCRC returns for the frame.
        assertEquals(20, frame.size)
        assertEquals(CRCUtil.getCRC(frame), frame[19])
    }
}
