/*
 * Robolectric tests for the lesson detail and the lesson run: gun search and binding, the
 * countdown, timed actions with the frames sent to simulated guns, pausing, finishing and
 * uploading records. Before each test the BLE queue is cleared and Rx's computation scheduler is
 * replaced by LooperClock, so interval timers advance only as the main looper is idled. close()
 * tears the activity down, unregisters from EventBus and resets the Rx hooks. Tests open
 * LessonDetailActivity with a lesson id and follow its navigation fragments through screen. They
 * drive dialogs looked up by tag, and run() advances simulated seconds.
 */
package com.welrizo.jmq.ui.lesson

import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.inuker.bluetooth.library.SimulatedGuns
import com.qmuiteam.qmui.widget.QMUICollapsingTopBarLayout
import com.welrizo.jmq.AppTest
import com.welrizo.jmq.R
import com.welrizo.jmq.ble.BleControlHolder
import com.welrizo.jmq.ble.BleControlManager
import com.welrizo.jmq.data.event.BleConnectStatusEvent
import com.welrizo.jmq.data.req.RecordReq
import com.welrizo.jmq.services.BleConnectService
import com.welrizo.jmq.utils.AppPreferences
import io.reactivex.plugins.RxJavaPlugins
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import java.time.Duration

class LessonTest : AppTest() {

    /**
     * The gun most tests bind, and the address that frames() reads writes from.
     */
    private val mac = "C0:00:00:00:00:01"
    private var controller: ActivityController<LessonDetailActivity>? = null
    /**
     * Connection statuses received while this test is registered on EventBus, which only the
     * binding test does.
     */
    private val statuses = mutableListOf<Int>()

    @Subscribe
    fun onStatus(e: BleConnectStatusEvent) { statuses.add(e.status) }

    @Before
    fun clock() {
        // The queue is shared across tests, so anything left over from an earlier one is cleared
        // first.
        BleControlHolder.queue.clear()
        // Every Rx computation timer now runs on the main looper's uptime clock, which idleFor
        // advances without real waiting.
        RxJavaPlugins.setComputationSchedulerHandler { LooperClock }
    }

    @After
    fun close() {
        // controller is null when a test has already destroyed the activity itself.
        controller?.pause()?.stop()?.destroy()
        EventBus.getDefault().unregister(this)
        RxJavaPlugins.reset()
    }

    private fun open(id: Int): LessonDetailActivity {
        val intent = Intent(app, LessonDetailActivity::class.java).putExtra("lesson_id", id)
        controller = Robolectric.buildActivity(LessonDetailActivity::class.java, intent).setup()
        return controller!!.get()
    }

    /**
     * Each simulated second is five 200 ms looper advances. The short real sleep between them
     * gives background threads a chance to run.
     */
    private fun run(seconds: Int) = repeat(seconds * 5) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        Thread.sleep(5)
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun View.click(id: Int) = findViewById<View>(id).performClick()

    private val LessonDetailActivity.root get() = window.decorView

    /**
     * The fragment the NavHostFragment currently shows. Tests compare its type to follow
     * navigation.
     */
    private val LessonDetailActivity.screen
        get() = supportFragmentManager.findFragmentById(R.id.nav_host)!!.childFragmentManager.primaryNavigationFragment!!

    /**
     * The view of the dialog with this tag, or null when that dialog is not showing.
     */
    private fun LessonDetailActivity.dialog(tag: String) = (supportFragmentManager.findFragmentByTag(tag) as DialogFragment?)?.view

    /**
     * Matches on the title as well as the tag, so one two-button dialog replaced by another is
     * told apart.
     */
    private fun LessonDetailActivity.twoBtn(title: String): View {
        waitUntil(title) { dialog("TwoBtnDialogFragment")?.text(R.id.titleTextView) == title }
        return dialog("TwoBtnDialogFragment")!!
    }

    /**
     * Waits for the dialog to appear and then to go away. Checking only that it is absent would
     * pass before it ever opened.
     */
    private fun LessonDetailActivity.countdown() {
        waitUntil("the countdown") { dialog("CountDownDialogFragment") != null }
        waitUntil("the countdown's end") { dialog("CountDownDialogFragment") == null }
    }

    private fun LessonDetailActivity.gunList() =
        waitUntil("the gun list") { dialog("SearchMacDialogFragment")?.findViewById<View>(R.id.picker_view)?.isShown == true }

    /**
     * Polls the visible screen's text, because the timer updates it asynchronously.
     */
    private fun LessonDetailActivity.showing(id: Int, value: String) = waitUntil(value) { screen.requireView().text(id) == value }

    /**
     * Keeps the writes to mac that are at least three bytes long, start with 3 and carry the given
     * value at index 2.
     */
    private fun frames(type: Int) = SimulatedGuns.framesWritten(mac).filter { it.size > 2 && it[0] == 3.toByte() && it[2] == type.toByte() }

    /**
     * The backend user id for the stored token, used to read that user's journals and records.
     */
    private fun user() = backend.userIdOf(AppPreferences.getUserToken())

    @Test
    fun detailShowsTheLessonFile() {
        val a = open(2)
        assertEquals(listOf("腰背舒缓", "中级", "4", "每天一次，运动后或睡前进行效果更好", "筋膜枪一把，瑜伽垫一张", "全系列筋膜枪"),
            listOf(R.id.lesson_title, R.id.tv_level, R.id.tv_time, R.id.tv_suggestion, R.id.tv_equipment, R.id.tv_device).map { a.root.text(it) })
        val rows = a.findViewById<RecyclerView>(R.id.lesson_action_recycler_view)
        // Lesson 2 has three actions, shown as 90 s, 90 s and 60 s.
        assertEquals(listOf("1min30s", "1min30s", "1min"), (0 until rows.childCount).map { rows.getChildAt(it).text(R.id.item_action_time) })
        waitUntil("the images") { listOf(R.id.image_bg, R.id.iv_intro_img).all { a.findViewById<ImageView>(it).drawable != null } }
        val bar = a.findViewById<QMUICollapsingTopBarLayout>(R.id.collapsing_topbar_layout)
        // Showing the scrims stands in for a collapsed toolbar, whose title must then become the
        // lesson name.
        bar.setScrimsShown(true, true)
        waitUntil("the collapsed title") { bar.title == "腰背舒缓" }
        a.root.click(R.id.qmui_topbar_item_left_back)
        assertTrue(a.isFinishing)
    }

    @Test
    fun startAsksForBluetoothThenBindsThePickedJmqGun() {
        SimulatedGuns.add("JMQ", "C0:00:00:00:00:0A", 50)
        SimulatedGuns.add("Other", "C0:00:00:00:00:0B", 50)
        SimulatedGuns.add("JMQ", mac, 50)
        EventBus.getDefault().register(this)
        val a = open(4)
        // The first start tap asks to turn Bluetooth on. After confirming, a second tap begins the
        // search.
        a.root.click(R.id.tv_start)
        a.twoBtn("提示").click(R.id.confirmTextView)
        a.root.click(R.id.tv_start)
        a.gunList()
        // One picker row is 40 dp converted to pixels. The touch drags from two rows down to half
        // a row, moving the selection, and afterwards the saved MAC must be mac.
        val row = 40 * app.resources.displayMetrics.density
        for ((action, y) in listOf(MotionEvent.ACTION_DOWN to 2 * row, MotionEvent.ACTION_MOVE to row / 2, MotionEvent.ACTION_UP to row / 2)) {
            a.dialog("SearchMacDialogFragment")!!.findViewById<View>(R.id.picker_view).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 9f, y, 0))
        }
        a.dialog("SearchMacDialogFragment")!!.click(R.id.confirmTextView)
        waitUntil("the lesson") { a.screen is StartLessonFragment }
        assertEquals("蓝牙连接成功", ShadowToast.getTextOfLatestToast())
        assertEquals(mac, AppPreferences.getMachineMac())
        assertEquals(listOf(1), statuses)
        // The first frame written to the bound gun is the single byte 0x55.
        assertEquals(0x55, SimulatedGuns.framesWritten(mac)[0].single().toInt())
        // A gun that appears after the lesson has started must not raise any dialog during the
        // next six seconds.
        SimulatedGuns.add("JMQ", "C0:00:00:00:00:0C", 50)
        run(6)
        assertEquals(null, a.dialog("TwoBtnDialogFragment"))
    }

    @Test
    fun gunDroppingBeforeTheHandshakeEndsInTheFailureDialog() {
        SimulatedGuns.add("JMQ", mac, 50)
        AppPreferences.saveMachineMac(mac)
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        val a = open(4)
        a.root.click(R.id.tv_start)
        // Waits for connect status 2 before cutting the gun's power, and the failure dialog must
        // follow.
        waitUntil("the link") { BleControlManager.getInstance().getConnectStatus(mac) == 2 }
        SimulatedGuns.setPowered(mac, false)
        a.twoBtn("绑定失败")
    }

    @Test
    fun leavingDuringAnEmptySearchIsQuiet() {
        val errors = mutableListOf<Throwable>()
        // Collects errors that Rx could not deliver to a subscriber. Leaving during the search
        // must produce none.
        RxJavaPlugins.setErrorHandler { errors.add(it) }
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        val a = open(4)
        a.root.click(R.id.tv_start)
        waitUntil("the search") { a.dialog("SearchMacDialogFragment") != null }
        controller!!.pause().stop().destroy()
        // Cleared so that close() does not destroy the activity a second time.
        controller = null
        run(6)
        assertEquals(listOf<Throwable>(), errors)
    }

    @Test
    fun failedConnectAndEmptySearchOfferRetries() {
        SimulatedGuns.add("JMQ", mac, 50)
        SimulatedGuns.setPowered(mac, false)
        AppPreferences.saveMachineMac(mac)
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        val a = open(4)
        a.root.click(R.id.tv_start)
        a.twoBtn("绑定失败").click(R.id.confirmTextView)
        // Confirming the failure dialog clears the saved gun, so a fresh search starts.
        assertEquals("", AppPreferences.getMachineMac())
        waitUntil("a new search") { a.dialog("SearchMacDialogFragment")?.text(R.id.contentTextView) == "正在搜索您的筋膜枪…" }
        // With the only gun unpowered, the search ends in the not-found dialog, which replaces the
        // search dialog.
        a.twoBtn("搜索不到筋膜枪")
        assertEquals(null, a.dialog("SearchMacDialogFragment"))
        // Powering the gun before the retry lets the second search find it and show the list.
        SimulatedGuns.setPowered(mac, true)
        a.twoBtn("搜索不到筋膜枪").click(R.id.confirmTextView)
        a.gunList()
    }

    /** Lesson 4 (30 s at gear 6, 60 s at 6, 60 s at 2) with a saved gun that is not linked yet. */
    private fun startLesson(version: Int = 50): LessonDetailActivity {
        SimulatedGuns.add("JMQ", mac, version)
        // The AES preference is turned on only for version 49, to match that simulated gun.
        AppPreferences.saveIsUseAES(version == 49)
        AppPreferences.saveMachineMac(mac)
        AppPreferences.saveUserToken(backend.signIn("13800000000"))
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        val a = open(4)
        a.root.click(R.id.tv_start)
        // With a saved MAC, the start tap connects directly instead of searching.
        assertEquals("正在连接您的筋膜枪…", a.dialog("SearchMacDialogFragment")!!.text(R.id.contentTextView))
        waitUntil("the lesson") { a.screen is StartLessonFragment }
        a.countdown()
        return a
    }

    @Test
    fun lessonRunsEachActionWithGunFramesToTheFinishScreen() {
        val a = startLesson(49)
        a.showing(R.id.tv_action_time, "00:28")
        waitUntil("polls") { frames(5).size >= 2 }
        run(26)
        a.showing(R.id.tv_current_index, "2")
        assertEquals("6档大腿外侧", a.screen.requireView().text(R.id.tv_action_name))
        run(116)
        waitUntil("the finish screen") { a.screen is LessonFinishFragment }
        // Each frame with 1 at index 2 carries a value at index 3 and a big-endian 16-bit value in
        // bytes 4 and 5. There is one such frame per action: gears 6, 6 and 2.
        assertEquals(listOf(6 to 40, 6 to 70, 2 to 62), frames(1).map { it[3].toInt() to it[4] * 256 + it[5] })
        // Five pieces after the split means four journal entries. Their totals 0, 30, 90 and 150
        // are the cumulative seconds at each action boundary: 30, then 30+60, then 90+60.
        waitUntil("the journal") { backend.journals(user()).split("total_time").size == 5 }
        assertEquals(listOf("0", "30", "90", "150"), Regex("total_time\":(\\d+)").findAll(backend.journals(user())).map { it.groupValues[1] }.toList())
        waitUntil("the record") { backend.records(user()).contains("\"duration\":150") }
        a.screen.requireView().click(R.id.appBarBackImage)
        waitUntil("the lesson detail") { a.screen is LessonDetailFragment }
    }

    @Test
    fun pauseContinueAndEarlyFinishWithoutRecord() {
        val a = startLesson()
        a.showing(R.id.tv_action_time, "00:27")
        val lesson = a.screen.requireView()
        lesson.click(R.id.iv_pause)
        assertTrue(lesson.findViewById<View>(R.id.pause_layout).isShown)
        a.showing(R.id.tv_action_name, "0档臀部深层")
        // While paused, the name shows gear 0 and exactly one frame with 2 at index 2 has been
        // sent.
        assertEquals(1, frames(2).size)
        run(3)
        // Three simulated seconds later the timer still reads 00:27, so a pause stops it.
        assertEquals("00:27", lesson.text(R.id.tv_action_time))
        lesson.click(R.id.tv_continue)
        a.countdown()
        a.showing(R.id.tv_action_name, "6档臀部深层")
        // Byte 5 of the two frames with 1 at index 2 reads 40 at the first start and 37 after
        // resuming.
        assertEquals(listOf(40, 37), frames(1).map { it[5].toInt() })
        lesson.click(R.id.tv_finish)
        a.twoBtn("结束该课程").click(R.id.confirmTextView)
        waitUntil("the lesson detail") { a.screen is LessonDetailFragment }
        waitUntil("the stop frame at the gun") { frames(3).size == 1 }
        // After an early, confirmed finish, no record may be uploaded. run(1) gives any late
        // upload one second before the check.
        run(1)
        assertEquals("[]", backend.records(user()))
    }

    @Test
    fun droppedGunEndsTheLesson() {
        // Created before the lesson starts, so the service is running when the gun drops.
        Robolectric.buildService(BleConnectService::class.java).create()
        val a = startLesson()
        run(2)
        SimulatedGuns.setPowered(mac, false)
        waitUntil("the lesson detail") { a.screen is LessonDetailFragment }
        assertEquals("", AppPreferences.getMachineMac())
    }

    @Test
    fun finishScreenStopsTheGunAndUploadsTheRecord() {
        val a = startLesson()
        a.showing(R.id.tv_action_time, "00:18")
        a.screen.requireView().click(R.id.tv_finish)
        waitUntil("the finish screen") { a.screen is LessonFinishFragment }
        waitUntil("pause and stop frames") { frames(2).size == 2 && frames(3).size == 2 }
        waitUntil("the record") { backend.records(user()) != "[]" }
        val seconds = Regex("\"duration\":(\\d+)").find(backend.records(user()))!!.groupValues[1]
        // The timer showing 00:18 on the 30 s first action means about 12 s have passed, so the
        // recorded duration is at least 10.
        assertTrue(seconds.toInt() >= 10)
        assertEquals("恭喜你已完成${seconds}秒的深度按摩，相当于按摩杖按摩${seconds}秒", a.screen.requireView().text(R.id.tv_finish_lesson_desc))
        a.screen.requireView().click(R.id.tv_finish)
        waitUntil("the lesson detail") { a.screen is LessonDetailFragment }
    }

    @Test
    fun finishTextFollowsLevelAndDuration() {
        val a = open(1)
        val nav = (a.supportFragmentManager.findFragmentById(R.id.nav_host) as NavHostFragment).navController
        // Each case pairs a level and a duration with its text. 125 s shows 2 minutes and 61 s
        // shows 1 minute, so minutes are truncated, while 59 s stays in seconds. The level picks
        // the wording.
        for ((level, seconds, text) in listOf(
            Triple(2, 59, "恭喜你已完成59秒的按摩放松，相当于做了59秒的拉伸"),
            Triple(0, 125, "恭喜你已完成2分钟的按摩放松，相当于做了2分钟的拉伸"),
            Triple(4, 600, "恭喜你的筋膜放松了10分钟,相当于做了10分钟的泡沫轴"),
            Triple(5, 61, "恭喜你已完成1分钟的深度按摩，相当于按摩杖按摩1分钟")
        )) {
            val record = RecordReq.MassageRecordReqsBean(1, "肩颈放松", 0, 0).apply { duration = seconds }
            val before = a.screen
            nav.navigate(R.id.finish_lesson, bundleOf("lesson_record" to RecordReq(listOf(record)), "lesson_level" to level))
            // The previous finish screen may have the same type, so the test waits for a new
            // instance whose view exists.
            waitUntil("the finish screen") { a.screen !== before && a.screen.view != null }
            assertEquals(text, a.screen.requireView().text(R.id.tv_finish_lesson_desc))
        }
    }

    @Test
    fun timeLabels() {
        // A negative value clamps to 00:00. From 3600 an hours field is added: 3725 is 1 h 2 min 5
        // s.
        val labels = listOf(-5, 9, 60, 3599, 3600, 3725).map { StartLessonFragment().tranDate2TimeLabel(it) }
        assertEquals(listOf("00:00", "00:09", "01:00", "59:59", "01:00:00", "01:02:05"), labels)
    }
}
