/*
 * Robolectric tests for the home screen's three tabs and for the checks it runs on resume, using
 * the shared backend and simulated guns from AppTest. Each test seeds preferences or backend state
 * first, then builds HomeActivity through home() and switches tabs with tab(). The UI is read back
 * as flattened text through texts() and find(). Taps go through performClick, or through tapRow
 * for list rows. The navigation that follows is read from the shadow application with next(),
 * which takes each started activity once, in order.
 */
package com.welrizo.jmq.ui.home

import android.bluetooth.BluetoothAdapter
import android.content.ClipboardManager
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import com.inuker.bluetooth.library.SimulatedGuns
import com.welrizo.jmq.AppTest
import com.welrizo.jmq.R
import com.welrizo.jmq.adpters.LessonActionAdapter
import com.welrizo.jmq.constants.Constants
import com.welrizo.jmq.data.res.ActionsBean
import com.welrizo.jmq.data.res.BaseResult
import com.welrizo.jmq.net.NetConstants
import com.welrizo.jmq.net.RxResultCompat
import com.welrizo.jmq.services.BleConnectService
import com.welrizo.jmq.ui.about.AboutActivity
import com.welrizo.jmq.ui.fascia.FasciaActivity
import com.welrizo.jmq.ui.history.HistoryActivity
import com.welrizo.jmq.ui.lesson.LessonDetailActivity
import com.welrizo.jmq.ui.login.LoginActivity
import com.welrizo.jmq.ui.news.NewsDetailActivity
import com.welrizo.jmq.ui.setting.SettingActivity
import com.welrizo.jmq.utils.AppPreferences
import com.youth.banner.Banner
import io.reactivex.Observable
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBitmapFactory
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URL

class HomeTest : AppTest() {

    /**
     * Saves the token before building because the activity checks it on resume, and an empty token
     * sends it to login instead. setup() drives the activity through create, start and resume
     * until it is visible.
     */
    private fun home(token: String = "token"): HomeActivity {
        AppPreferences.saveUserToken(token)
        return Robolectric.buildActivity(HomeActivity::class.java).setup().get()
    }

    /**
     * Walks the tree depth-first and collects each TextView's text in layout order. A ViewGroup
     * contributes its children's texts and any other view contributes nothing, so an added or
     * reordered label changes every list asserted below.
     */
    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Returns the first TextView, depth-first, whose text equals the argument exactly, or null
     * when none matches.
     */
    private fun find(v: View, text: String): View? = when {
        v is TextView && v.text.toString() == text -> v
        v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it), text) }
        else -> null
    }

    /** Taps the list row holding this text. */
    private fun tapRow(root: View, text: String) {
        // Throws a NullPointerException when the text is not on screen.
        var v = find(root, text)!!
        // Climbs to the RecyclerView's direct child, so the click lands on the item view and not
        // on the inner text view. If no RecyclerView encloses the text, the cast fails at the top
        // of the tree.
        while (v.parent !is RecyclerView) v = v.parent as View
        v.performClick()
    }

    /**
     * Pops the next recorded activity intent, or returns null when none is queued, so two calls
     * consume two separate starts.
     */
    private fun next() = shadowOf(app).nextStartedActivity

    /**
     * Dialog fragments sit in the same fragment manager, so they are filtered out to leave only
     * the tab fragments, in the order they were added.
     */
    private fun tabs(activity: HomeActivity) = activity.supportFragmentManager.fragments.filter { it !is DialogFragment }

    /**
     * Selecting the page first makes the pager create that tab's fragment and view. Indexing
     * tabs() by the same position relies on fragments being added in page order.
     */
    private fun tab(activity: HomeActivity, i: Int): View {
        activity.findViewById<ViewPager>(R.id.view_pager).currentItem = i
        return tabs(activity)[i].requireView()
    }

    /**
     * Gives the resource id Robolectric recorded for the drawable, or null when the view has no
     * drawable.
     */
    private fun resId(v: ImageView) = v.drawable?.let { shadowOf(it).createdFromResId }

    @Test
    fun lessonListShowsCategoriesAndOpensLesson() {
        val root = tab(home(), 0)
        // drop(1) skips the tab's leading title text. The rest is each category name followed by
        // the name, level and duration of each of its lessons.
        assertEquals(
            listOf("放松按摩", "肩颈放松", "强度初级", "3min", "腰背舒缓", "强度中级", "4min",
                "运动恢复", "跑后恢复", "强度中级", "3min", "深层放松", "强度高级", "2min"),
            texts(root).drop(1))
        // The fourth lesson in the list must open the detail screen with lesson_id 4.
        tapRow(root, "深层放松")
        val intent = next()
        assertEquals(LessonDetailActivity::class.java.name, intent.component!!.className)
        assertEquals(4, intent.getIntExtra("lesson_id", 0))
    }

    @Test
    fun downloadedCategoryListComesFirst() {
        // A category.json written into the assets folder before the activity is built replaces the
        // bundled list. A duration of 59 shows as 0min, so minutes are truncated and not rounded.
        File(Constants.ASSETS_FOLDER_PATH).mkdirs()
        File(Constants.ASSETS_FOLDER_PATH + "category.json").writeText(
            """{"category": [{"name": "新课", "id": 9, "lessons": [{"name": "新动作", "level": "初级", "duration": 59, "cover_img": "cover_leg", "id": 7}]}]}""")
        assertEquals(listOf("新课", "新动作", "强度初级", "0min"), texts(tab(home(), 0)).drop(1))
    }

    @Test
    fun actionDurationsShowMinutesAndSeconds() {
        // Durations are in seconds. 90 gives 1min30s, 120 drops the zero seconds as 2min, and 45,
        // under a minute, drops the minutes as 45s.
        val adapter = LessonActionAdapter(listOf(90, 120, 45).map { ActionsBean("a", it, 1, "", "") })
        val parent = FrameLayout(app)
        val shown = (0..2).map {
            // Creates a fresh holder for each position and binds it directly, with no RecyclerView
            // layout pass.
            val holder = adapter.createViewHolder(parent, 0)
            adapter.bindViewHolder(holder, it)
            holder.getView<TextView>(R.id.item_action_time).text.toString()
        }
        assertEquals(listOf("1min30s", "2min", "45s"), shown)
    }

    @Test
    fun findTabShowsBannersAndArticlesAndOpensNews() {
        val activity = home()
        val root = tab(activity, 1)
        // Articles load from the backend asynchronously, so the test waits for the last fixture
        // article before checking the order.
        waitUntil("articles") { "跑步前后的筋膜放松" in texts(root) }
        assertEquals(listOf("发现", "肩颈放松五分钟", "久坐族的日常按摩", "康复师小王"), texts(root).take(4))
        // The Banner holds its pages in a ViewPager as child 0, and its adapter count of 2 matches
        // the two banner entries.
        val pager = root.findViewById<Banner>(R.id.banner).getChildAt(0) as ViewPager
        assertEquals(2, pager.adapter!!.count)
        waitUntil("banner images") { (0..1).all { (pager.getChildAt(it) as ImageView).drawable != null } }
        // Auto-play must reach the second page on its own. Clicking that page then opens its news
        // page with the file URL in param1 and the title in param3.
        waitUntil("auto-play") { pager.currentItem == 1 }
        pager.getChildAt(1).performClick()
        var intent = next()
        assertEquals(NewsDetailActivity::class.java.name, intent.component!!.className)
        assertEquals(backend.url() + "files/news2.html", intent.getStringExtra("param1"))
        assertEquals("运动后如何放松肌肉", intent.getStringExtra("param3"))

        // Article rows carry the article id in param2 rather than a URL.
        tapRow(root, "跑步前后的筋膜放松")
        intent = next()
        assertEquals(102L, intent.getLongExtra("param2", 0))
        assertEquals("跑步前后的筋膜放松", intent.getStringExtra("param3"))

        // Replaces the backend's article list so that a refresh can be told apart from the first
        // load.
        backend.setArticles("""[{"id": 201, "title": "新文章", "sub_title": "", "author": {"name": "a"}, "resource": {"thumbnail": ""}}]""")
        val refresh = root.findViewById<SwipeRefreshLayout>(R.id.refresh_layout)
        // The refresh listener has no public trigger, so the private mListener field is read by
        // reflection and invoked as a pull gesture would.
        SwipeRefreshLayout::class.java.getDeclaredField("mListener").run { isAccessible = true; get(refresh) }
            .let { (it as SwipeRefreshLayout.OnRefreshListener).onRefresh() }
        // Both parts must hold: the new article appears and the old one is gone, which shows the
        // list is replaced and not appended to.
        waitUntil("reloaded articles") { "新文章" in texts(root) && "跑步前后的筋膜放松" !in texts(root) }
        tapRow(root, "新文章")
        assertEquals(201L, next().getLongExtra("param2", 0))
    }

    /** A user with this profile, signed in on the backend; a missing file decodes to null, as on Android. */
    private fun user(json: String): String {
        // With invalid image data disallowed, decoding bytes that are not an image yields null, so
        // the avatar code sees that case.
        ShadowBitmapFactory.setAllowInvalidImageData(false)
        val token = backend.signIn("13800000000")
        // Posts the profile JSON to the update endpoint, with the token in the X-TOKEN header, and
        // closes the response without reading it.
        OkHttpClient().newCall(Request.Builder().url(backend.url() + "jmq-app-inf/app/user/update").header("X-TOKEN", token)
            .post(RequestBody.create(MediaType.get("application/json"), json)).build()).execute().close()
        return token
    }

    @Test
    fun mineTabShowsProfileAndAvatarAndOpensRows() {
        // Across the two mine-tab tests, sex "1" shows the woman icon and sex "0" shows the man
        // icon.
        val token = user("""{"nickname": "小明", "sex": "1"}""")
        val id = backend.userIdOf(token)
        // Stores a real PNG, fetched from the backend's files, under this user's avatar key so the
        // tab has an image to download.
        backend.putObject("jmq", "user/image/$id.jpg", URL(backend.url() + "files/a.png").readBytes())
        val activity = home(token)
        val root = tab(activity, 2)
        waitUntil("the profile") { "小明" in texts(root) }
        assertEquals("小明", AppPreferences.getNickName())
        assertEquals(id, AppPreferences.getUserId())
        assertTrue("ID:$id" in texts(root))
        assertEquals(R.drawable.woman_select, resId(root.findViewById(R.id.iv_gender)))
        val avatar = root.findViewById<ImageView>(R.id.profile_image)
        // The avatar counts as loaded only once it is cached under PREVIEW_PATH plus the id and
        // the view no longer shows the placeholder resource.
        waitUntil("the avatar") { File(Constants.PREVIEW_PATH + id).exists() && avatar.drawable != null && resId(avatar) != R.drawable.default_icon_gender_unknown }

        val rows = mapOf(R.id.layout_history to HistoryActivity::class.java, R.id.layout_fascia to FasciaActivity::class.java,
            R.id.layout_setting to SettingActivity::class.java, R.id.layout_about to AboutActivity::class.java)
        // Each row must start exactly one activity. next() consumes it, so each row is checked on
        // its own.
        rows.forEach { (row, screen) ->
            root.findViewById<View>(row).performClick()
            assertEquals(screen.name, next().component!!.className)
        }

        // The contact row opens a two-button dialog. Confirming it puts the text on the clipboard
        // and shows a toast.
        root.findViewById<View>(R.id.layout_contact_customer).performClick()
        val dialog = activity.supportFragmentManager.findFragmentByTag("TwoBtnDialogFragment") as DialogFragment
        dialog.requireView().findViewById<View>(R.id.confirmTextView).performClick()
        assertEquals("jmq-product", app.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text)
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun mineTabWithoutAvatarKeepsPlaceholder() {
        val root = tab(home(user("""{"nickname": "小刚", "sex": "0"}""")), 2)
        waitUntil("the profile") { "小刚" in texts(root) }
        assertEquals(R.drawable.man_select, resId(root.findViewById(R.id.iv_gender)))
        var steps = 0
        // Forty waitUntil polls act as a fixed pause, giving any avatar load time to run before
        // the placeholder is checked.
        waitUntil("a while") { ++steps > 40 }
        assertEquals(R.drawable.default_icon_gender_unknown, resId(root.findViewById(R.id.profile_image)))
    }

    @Test
    fun tabFragmentsAreKept() {
        val activity = home()
        // Captured before switching tabs. Equality afterwards shows the same fragment instances
        // are reused and not recreated.
        val kept = tabs(activity)
        tab(activity, 2)
        tab(activity, 0)
        assertEquals(3, kept.size)
        assertEquals(kept, tabs(activity))
    }

    @Test
    fun resumeWithoutTokenGoesToLogin() {
        // An empty token must start LoginActivity and finish the home screen on resume.
        val activity = home("")
        assertEquals(LoginActivity::class.java.name, next().component!!.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun resumeWithBluetoothOffPromptsAndTurnsItOn() {
        // Bluetooth is off by default here, so resume shows the enable prompt. Confirming it turns
        // the adapter on.
        val activity = home()
        val dialog = activity.supportFragmentManager.findFragmentByTag("TwoBtnDialogFragment") as DialogFragment
        assertTrue("开启蓝牙才能开始课程,是否开启?" in texts(dialog.requireView()))
        dialog.requireView().findViewById<View>(R.id.confirmTextView).performClick()
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled)
    }

    @Test
    fun resumeReconnectsSavedGunWithHandshake() {
        // An enabled adapter plus a saved MAC of a simulated gun make resume reconnect to that
        // gun.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        SimulatedGuns.add("JMQ-1", "AA:BB:CC:DD:EE:01", 50)
        AppPreferences.saveMachineMac("AA:BB:CC:DD:EE:01")
        AppPreferences.saveUserToken("token")
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup()
        waitUntil("the handshake") { SimulatedGuns.framesWritten("AA:BB:CC:DD:EE:01").isNotEmpty() }
        // A second resume must not repeat the handshake: single() below fails if any further frame
        // was written.
        home.pause().resume()
        var steps = 0
        waitUntil("a while") { ++steps > 20 }
        // The only frame written is the single byte 0x55.
        assertArrayEquals(byteArrayOf(0x55), SimulatedGuns.framesWritten("AA:BB:CC:DD:EE:01").single())
        assertEquals(BleConnectService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        // After destroy, no service connection made by the activity may remain bound.
        home.pause().stop().destroy()
        assertTrue(shadowOf(app).boundServiceConnections.isEmpty())
    }

    @Test
    fun failedReplyReachesTheSubscriberWithItsCode() {
        // A BaseResult carrying the token-failure code must come out of handleResult as an error
        // whose message is that code.
        val reply = Observable.just(BaseResult<String?>(NetConstants.ERRNO_TOKEN_FAIL, "token expired", null))
            .compose(RxResultCompat.handleResult()).test()
        waitUntil("the error") { reply.errorCount() == 1 }
        reply.assertError { it.message == NetConstants.ERRNO_TOKEN_FAIL }
    }
}
