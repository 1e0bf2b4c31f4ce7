/*
 * Drives FasciaActivity through binding and unbinding a device, using SimulatedGuns and the test
 * backend. RxJava's computation scheduler is replaced by LooperClock so that timed Rx steps
 * advance with the main looper's clock. The @After resets the Rx plugins and unregisters from
 * EventBus. The extension helpers find dialogs by fragment tag, open the device list and confirm
 * dialogs, so each test reads as a series of user steps.
 */
package com.welrizo.jmq.ui.fascia

import android.bluetooth.BluetoothAdapter
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.inuker.bluetooth.library.SimulatedGuns
import com.welrizo.jmq.AppTest
import com.welrizo.jmq.R
import com.welrizo.jmq.ble.BleControlManager
import com.welrizo.jmq.data.event.BleConnectStatusEvent
import com.welrizo.jmq.ui.lesson.LooperClock
import com.welrizo.jmq.utils.AppPreferences
import io.reactivex.plugins.RxJavaPlugins
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

class FasciaTest : AppTest() {

    /**
     * BleConnectStatusEvent statuses in arrival order; the list fills only while this instance is
     * registered.
     */
    private val events = mutableListOf<Int>()

    @Subscribe
    fun onStatus(event: BleConnectStatusEvent) {
        events.add(event.status)
    }

    @After
    fun close() {
        // Resetting Rx here keeps the scheduler and error hooks set in a test from reaching the
        // next test.
        EventBus.getDefault().unregister(this)
        RxJavaPlugins.reset()
    }

    private fun FasciaActivity.dialog(tag: String) = supportFragmentManager.findFragmentByTag(tag) as DialogFragment?

    private fun FasciaActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun FasciaActivity.showGunList() {
        findViewById<View>(R.id.tv_bind_mac).performClick()
        // The list counts as shown once the picker inside the search dialog is visible, which
        // happens only after the scan.
        waitUntil("the gun list") { dialog("SearchMacDialogFragment")?.view?.findViewById<View>(R.id.picker_view)?.visibility == View.VISIBLE }
    }

    /**
     * Clicks the confirm view of the dialog with this tag, and fails if that dialog or its view is
     * missing.
     */
    private fun FasciaActivity.confirm(tag: String) = dialog(tag)!!.requireView().findViewById<View>(R.id.confirmTextView).performClick()

    private fun FasciaActivity.bind(mac: String) {
        showGunList()
        confirm("SearchMacDialogFragment")
        // Binding is done only when the saved MAC and the MAC on screen both match.
        waitUntil("the bound layout") { AppPreferences.getMachineMac() == mac && text(R.id.tv_mac) == mac }
    }

    @Test
    fun bindAndUnbindTheGun() {
        RxJavaPlugins.setComputationSchedulerHandler { LooperClock }
        EventBus.getDefault().register(this)
        // A signed-in user is needed so that the bound device is sent to the backend under that
        // user's id.
        AppPreferences.saveUserToken(backend.signIn("13800000000"))
        val user = backend.userIdOf(AppPreferences.getUserToken())
        SimulatedGuns.add("JMQ", "C0:00:00:00:00:31", 49)
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        val a = Robolectric.buildActivity(FasciaActivity::class.java).setup().get()
        assertEquals(app.getString(R.string.my_fascial), a.text(R.id.appBarTitleText))
        // Before binding, the MAC is hidden and the unbound description is shown.
        assertEquals(View.GONE, a.findViewById<View>(R.id.tv_mac).visibility)
        assertEquals(app.getString(R.string.unbind_desc), a.text(R.id.tv_bind_desc))

        a.bind("C0:00:00:00:00:31")
        // The latest toast must show the connect-success text.
        assertEquals("蓝牙连接成功", ShadowToast.getTextOfLatestToast())
        assertTrue(AppPreferences.isAESUsed())
        // The first write to the device is a single byte, 0x55.
        assertEquals(0x55, SimulatedGuns.framesWritten("C0:00:00:00:00:31")[0].single().toInt())
        assertEquals(listOf(app.getString(R.string.bind_desc), app.getString(R.string.unbind_mac)), listOf(a.text(R.id.tv_bind_desc), a.text(R.id.tv_bind_mac)))
        // The backend stores the MAC without colons, so C0:00:00:00:00:31 becomes C00000000031.
        waitUntil("the device on the backend") { backend.devices(user).contains("\"device_id\":\"C00000000031\"") }
        // The bind produced exactly one event, with status 1.
        assertEquals(listOf(1), events)
        SimulatedGuns.add("JMQ", "C0:00:00:00:00:33", 50)
        // A new device appearing after the bind, with three more seconds passing, must not open
        // the two-button dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertNull(a.dialog("TwoBtnDialogFragment"))

        // The same button now unbinds: the click opens the confirm dialog, and confirming clears
        // the saved MAC.
        a.findViewById<View>(R.id.tv_bind_mac).performClick()
        a.confirm("TwoBtnDialogFragment")
        assertEquals("", AppPreferences.getMachineMac())
        assertEquals(View.GONE, a.findViewById<View>(R.id.tv_mac).visibility)
        assertEquals(app.getString(R.string.bind_mac), a.text(R.id.tv_bind_mac))
        // The unbind adds status 0 after the earlier 1.
        assertEquals(listOf(1, 0), events)
        waitUntil("the device deleted") { backend.devices(user) == "[]" }
        // The old link is closed, and its status reads 0.
        assertEquals(0, BleControlManager.getInstance().getConnectStatus("C0:00:00:00:00:31"))

        // Only the new device is left for the next search to find.
        SimulatedGuns.reset()
        SimulatedGuns.add("JMQ", "C0:00:00:00:00:32", 50)
        a.bind("C0:00:00:00:00:32")
        // This device differs from the first only in add's last argument, and binding it leaves
        // the AES flag off.
        assertFalse(AppPreferences.isAESUsed())
    }

    @Test
    fun failedLinkOffersRebindAndLeavingMidSearchIsQuiet() {
        RxJavaPlugins.setComputationSchedulerHandler { LooperClock }
        val errors = mutableListOf<Throwable>()
        // Rx errors that no subscriber handles are collected instead of thrown, so the test can
        // assert that none occurred.
        RxJavaPlugins.setErrorHandler { errors.add(it) }
        SimulatedGuns.add("JMQ", "C0:00:00:00:00:34", 50)
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        val controller = Robolectric.buildActivity(FasciaActivity::class.java).setup()
        val a = controller.get()
        a.showGunList()
        // The device is powered off after the list shows, so the connection that follows confirm
        // fails.
        SimulatedGuns.setPowered("C0:00:00:00:00:34", false)
        a.confirm("SearchMacDialogFragment")
        // 21 seconds of looper time let the failed bind finish. The failure dialog must be showing
        // and the search dialog closed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21))
        assertEquals("绑定失败", a.dialog("TwoBtnDialogFragment")!!.requireView().findViewById<TextView>(R.id.titleTextView).text)
        assertNull(a.dialog("SearchMacDialogFragment"))

        a.confirm("TwoBtnDialogFragment")
        // Confirming the failure dialog starts a new search.
        waitUntil("a new search") { a.dialog("SearchMacDialogFragment") != null }
        // Destroys the activity during that search. Six more seconds must then pass without any Rx
        // error reaching the handler.
        controller.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        assertEquals(listOf<Throwable>(), errors)
    }
}
