package com.welrizo.jmq.ui.fascia

import android.bluetooth.BluetoothAdapter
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
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class FasciaTest : AppTest() {

    private val events = mutableListOf<Int>()

    @Subscribe
    fun onStatus(event: BleConnectStatusEvent) {
        events.add(event.status)
    }

    @After
    fun close() {
        EventBus.getDefault().unregister(this)
        RxJavaPlugins.setComputationSchedulerHandler(null)
    }

    private fun FasciaActivity.dialog(tag: String) = supportFragmentManager.findFragmentByTag(tag) as DialogFragment?

    private fun FasciaActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun FasciaActivity.bind(mac: String) {
        findViewById<View>(R.id.tv_bind_mac).performClick()
        waitUntil("the gun list") { dialog("SearchMacDialogFragment")?.view?.findViewById<View>(R.id.picker_view)?.visibility == View.VISIBLE }
        dialog("SearchMacDialogFragment")!!.requireView().findViewById<View>(R.id.confirmTextView).performClick()
        waitUntil("the bound layout") { AppPreferences.getMachineMac() == mac && text(R.id.tv_mac) == mac }
    }

    @Test
    fun bindAndUnbindTheGun() {
        RxJavaPlugins.setComputationSchedulerHandler { LooperClock }
        EventBus.getDefault().register(this)
        AppPreferences.saveUserToken(backend.signIn("13800000000"))
        val user = backend.userIdOf(AppPreferences.getUserToken())
        SimulatedGuns.add("JMQ", "C0:00:00:00:00:31", 49)
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        val a = Robolectric.buildActivity(FasciaActivity::class.java).setup().get()
        assertEquals(app.getString(R.string.my_fascial), a.text(R.id.appBarTitleText))
        assertEquals(View.GONE, a.findViewById<View>(R.id.tv_mac).visibility)
        assertEquals(app.getString(R.string.unbind_desc), a.text(R.id.tv_bind_desc))

        a.bind("C0:00:00:00:00:31")
        assertEquals("蓝牙连接成功", ShadowToast.getTextOfLatestToast())
        assertTrue(AppPreferences.isAESUsed())
        assertEquals(0x55, SimulatedGuns.framesWritten("C0:00:00:00:00:31")[0].single().toInt())
        assertEquals(listOf(app.getString(R.string.bind_desc), app.getString(R.string.unbind_mac)), listOf(a.text(R.id.tv_bind_desc), a.text(R.id.tv_bind_mac)))
        waitUntil("the device on the backend") { backend.devices(user).contains("\"device_id\":\"C00000000031\"") }
        assertEquals(listOf(1), events)

        a.findViewById<View>(R.id.tv_bind_mac).performClick()
        a.dialog("TwoBtnDialogFragment")!!.requireView().findViewById<View>(R.id.confirmTextView).performClick()
        assertEquals("", AppPreferences.getMachineMac())
        assertEquals(View.GONE, a.findViewById<View>(R.id.tv_mac).visibility)
        assertEquals(app.getString(R.string.bind_mac), a.text(R.id.tv_bind_mac))
        assertEquals(listOf(1, 0), events)
        waitUntil("the device deleted") { backend.devices(user) == "[]" }
        assertEquals(0, BleControlManager.getInstance().getConnectStatus("C0:00:00:00:00:31"))

        SimulatedGuns.reset()
        SimulatedGuns.add("JMQ", "C0:00:00:00:00:32", 50)
        a.bind("C0:00:00:00:00:32")
        assertFalse(AppPreferences.isAESUsed())
    }
}
