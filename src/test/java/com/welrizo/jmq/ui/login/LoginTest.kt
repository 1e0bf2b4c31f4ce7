/*
 * Robolectric tests for sign-in: WeChat auth and share replies, phone number with verification
 * code, the new-user profile form and the terms pages. Each test builds LoginActivity and drives
 * it by clicking views, with the main looper idled after each click. Navigation is followed
 * through the NavHostFragment's primary fragment or through the activities started. A WeChat reply
 * is sent through the SDK's own channel and the recorded intent launches WXEntryActivity. Issued
 * codes, users, profiles and stored avatars are read back from the shared backend.
 */
package com.welrizo.jmq.ui.login

import android.app.Activity
import android.content.ContextWrapper
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.NumberPicker
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import com.qmuiteam.qmui.widget.webview.QMUIWebView
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.welrizo.jmq.AppTest
import com.welrizo.jmq.R
import com.welrizo.jmq.constants.Constants
import com.welrizo.jmq.ui.about.AboutActivity
import com.welrizo.jmq.ui.home.HomeActivity
import com.welrizo.jmq.ui.home.WebViewActivity
import com.welrizo.jmq.utils.AppPreferences
import com.welrizo.jmq.wxapi.WXEntryActivity
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.concurrent.TimeUnit

class LoginTest : AppTest() {

    private val phone = "13800000000"

    /**
     * One test replaces the computation scheduler, and resetting keeps that from leaking into
     * later tests.
     */
    @After
    fun resetRx() = RxJavaPlugins.reset()

    private fun login(): LoginActivity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()

    private fun LoginActivity.screen(): Fragment =
        supportFragmentManager.findFragmentById(R.id.nav_host)!!.childFragmentManager.primaryNavigationFragment!!

    private fun Activity.click(id: Int) {
        findViewById<View>(id).performClick()
        // Idling runs the work the click posted, such as navigation, before the test looks at the
        // result.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun Activity.type(id: Int, text: String) = findViewById<TextView>(id).setText(text)

    /**
     * Flattens the view tree depth-first, each view before its children, so controls inside a
     * dialog can be found by type.
     */
    private fun views(v: View): List<View> =
        listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: listOf())

    private fun next(what: String): Class<*> {
        var name: String? = null
        // Polls until some activity start is recorded, returns its class and consumes only that
        // one start.
        waitUntil(what) { name = shadowOf(app).nextStartedActivity?.component?.className; name != null }
        return Class.forName(name!!)
    }

    /** WeChat's part: its answer reaches WXEntryActivity through the SDK's own channel. */
    private fun weChatAnswers(resp: BaseResp): WXEntryActivity {
        val args = MMessageActV2.Args()
        args.targetPkgName = app.packageName
        args.targetClassName = app.packageName + MMessageActV2.DEFAULT_ENTRY_CLASS_NAME
        // The bundle carries the serialized response together with a wx_token_key entry.
        args.bundle = Bundle().also { resp.toBundle(it); it.putString("wx_token_key", "com.tencent.mm.openapi.token") }
        // The wrapped context reports the WeChat package name, so the message appears to come from
        // WeChat. The start it makes is only recorded on the shadow app.
        MMessageActV2.send(object : ContextWrapper(app) { override fun getPackageName() = "com.tencent.mm" }, args)
        // The entry activity is built from that recorded intent, so it handles the reply as a
        // launched activity would.
        return Robolectric.buildActivity(WXEntryActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
    }

    private fun auth(code: String?, errCode: Int) = SendAuth.Resp().also { it.code = code; it.errCode = errCode }

    private fun weChatSignIn(activity: LoginActivity, code: String): WXEntryActivity {
        activity.click(R.id.tv_wechat_sign_in)
        return weChatAnswers(auth(code, BaseResp.ErrCode.ERR_OK))
    }

    private fun phoneSignIn(activity: LoginActivity) {
        activity.type(R.id.et_phone_number, phone)
        activity.click(R.id.tv_send_verification_code)
        waitUntil("the code") { backend.lastCode(phone) != null }
        // The backend keeps the last code it issued for the number, so the test can type the right
        // one.
        activity.type(R.id.et_verification_code, backend.lastCode(phone))
        activity.click(R.id.tv_phone_sign_in)
    }

    @Test
    fun weChatSignInSavesUserUploadsNewUsersAvatarAndSendsOthersHome() {
        val activity = login()
        val entry = weChatSignIn(activity, "code1234")
        waitUntil("the user-info screen") { activity.screen() is NewUserInfoFragment }
        val id = AppPreferences.getUserId()
        assertEquals(id, backend.userIdOf(AppPreferences.getUserToken()))
        // A first sign-in creates a user: the token and id are saved, and the nickname ends with
        // 1234, taken from the code.
        assertEquals("微信用户1234", AppPreferences.getNickName())
        waitUntil("the avatar on OSS") { backend.getObject("jmq", "user/image/$id.jpg") != null }
        // The uploaded avatar must match the cached file byte for byte.
        assertArrayEquals(File(Constants.PREVIEW_PATH + id).readBytes(), backend.getObject("jmq", "user/image/$id.jpg"))
        waitUntil("the entry screen to close") { entry.isFinishing }

        (activity.supportFragmentManager.findFragmentById(R.id.nav_host) as NavHostFragment).navController.popBackStack()
        shadowOf(Looper.getMainLooper()).idle()
        weChatSignIn(activity, "code1234")
        assertEquals(HomeActivity::class.java, next("home"))
        assertNull(shadowOf(app).nextStartedActivity)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun phoneSignInCountsDownAndOpensUserInfo() {
        val clock = TestScheduler()
        // With TestScheduler as the computation scheduler, the resend countdown advances only when
        // the test moves it.
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        val activity = login()
        activity.click(R.id.tv_phone_login)
        activity.type(R.id.et_phone_number, phone)
        val send = activity.findViewById<TextView>(R.id.tv_send_verification_code)
        activity.click(R.id.tv_send_verification_code)
        // triggerActions runs the tick due at time zero, after which the label reads 59 seconds.
        waitUntil("the countdown") { clock.triggerActions(); send.text == "59秒后重新获取" }
        assertFalse(send.isEnabled)
        // After another 59 seconds the button shows its original label again.
        clock.advanceTimeBy(59, TimeUnit.SECONDS)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("获取验证码", send.text)
        // With the backend down, sending fails: a toast appears and the button stays enabled
        // instead of counting down.
        backend.setDown(true)
        activity.click(R.id.tv_send_verification_code)
        waitUntil("the failure") { ShadowToast.getTextOfLatestToast() == "验证码发送失败" }
        assertTrue(send.isEnabled)
        backend.setDown(false)
        // Uses the code issued by the first successful send.
        activity.type(R.id.et_verification_code, backend.lastCode(phone))
        activity.click(R.id.tv_phone_sign_in)
        waitUntil("the user-info screen") { activity.screen() is NewUserInfoFragment }
        assertEquals(AppPreferences.getUserId(), backend.userIdOf(AppPreferences.getUserToken()))
    }

    @Test
    fun phoneAndCodeAreChecked() {
        // Registers the number in advance, so the final phone sign-in is a returning user and goes
        // home.
        backend.signIn(phone)
        val activity = login()
        activity.click(R.id.tv_phone_login)
        // Ten digits are rejected locally with a toast.
        activity.type(R.id.et_phone_number, "1380000000")
        activity.click(R.id.tv_send_verification_code)
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast())
        activity.type(R.id.et_phone_number, phone)
        // A three-digit code is rejected locally, while a four-digit one reaches the server, which
        // answers with its own error text.
        activity.type(R.id.et_verification_code, "123")
        activity.click(R.id.tv_phone_sign_in)
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast())
        activity.type(R.id.et_verification_code, "0000")
        activity.click(R.id.tv_phone_sign_in)
        waitUntil("the server's message") { ShadowToast.getTextOfLatestToast() == "验证码错误" }
        phoneSignIn(activity)
        assertEquals(HomeActivity::class.java, next("home"))
        assertTrue(activity.isFinishing)
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun newUserInfoNeedsGenderAndBirthThenUploadsProfile() {
        val activity = login()
        activity.click(R.id.tv_phone_login)
        phoneSignIn(activity)
        waitUntil("the user-info screen") { activity.screen() is NewUserInfoFragment }
        activity.click(R.id.tv_user_info_submit)
        // Submit checks gender first and birth date second, and each hint stays visible until its
        // field is filled.
        assertTrue(activity.findViewById<View>(R.id.tv_sex_hint).isShown)
        activity.click(R.id.rb_woman)
        activity.click(R.id.tv_user_info_submit)
        assertFalse(activity.findViewById<View>(R.id.tv_sex_hint).isShown)
        assertTrue(activity.findViewById<View>(R.id.tv_birth_hint).isShown)

        activity.click(R.id.birth_layout)
        val picker = views(ShadowDialog.getLatestDialog().window!!.decorView)
        // The date dialog's three NumberPickers are taken in tree order as year, month and day.
        // Month value 5 shows as 05, so the month value is 1-based.
        val (year, month, day) = picker.filterIsInstance<NumberPicker>()
        year.value = 1990; month.value = 5; day.value = 20
        picker.first { it is TextView && it.text == "确定" }.performClick()
        assertEquals("1990-05-20", activity.findViewById<TextView>(R.id.tv_select_birth).text.toString())
        activity.click(R.id.tv_user_info_submit)

        assertEquals(HomeActivity::class.java, next("home"))
        assertTrue(activity.isFinishing)
        val id = AppPreferences.getUserId()
        val profile = backend.profile(id)
        // Choosing rb_woman uploads sex "1". With no nickname entered, it defaults to jmq-
        // followed by the id.
        for (field in listOf("\"sex\":\"1\"", "\"birthday\":\"1990-05-20\"", "\"nickname\":\"jmq-$id\""))
            assertTrue(profile, profile.contains(field))
    }

    @Test
    fun weChatCancelAndDenialEndCleanly() {
        val activity = login()
        activity.click(R.id.tv_wechat_sign_in)
        val cancelled = weChatAnswers(auth(null, BaseResp.ErrCode.ERR_USER_CANCEL))
        // Cancelling shows no toast, while a denial shows a failure toast. Neither saves a token,
        // and the login screen stays.
        assertNull(ShadowToast.getTextOfLatestToast())
        activity.click(R.id.tv_wechat_sign_in)
        val denied = weChatAnswers(auth(null, BaseResp.ErrCode.ERR_AUTH_DENIED))
        assertEquals("微信登录失败 登录失败", ShadowToast.getTextOfLatestToast())
        waitUntil("the entry screens to close") { cancelled.isFinishing && denied.isFinishing }
        assertTrue(activity.screen() is LoginFragment)
        assertEquals("", AppPreferences.getUserToken())
    }

    @Test
    fun termsLinksOpenWebViewWithAppBar() {
        val activity = login()
        val about = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        // Seven taps but six intents: the tv_phone_login tap starts no activity, and mapNotNull
        // drops it. The last two taps repeat the first two ids on the phone-login screen, and all
        // six URLs must differ.
        val opened = listOf(activity to R.id.tv_terms_of_use, activity to R.id.tv_terms, about to R.id.tv_term_of_use,
            about to R.id.tv_term, activity to R.id.tv_phone_login, activity to R.id.tv_terms_of_use, activity to R.id.tv_terms
        ).mapNotNull { (screen, link) -> screen.click(link); shadowOf(app).nextStartedActivity }
        assertEquals(6, opened.map { it.getStringExtra("url") }.distinct().size)
        for (intent in opened) {
            assertEquals(WebViewActivity::class.java.name, intent.component!!.className)
            val page = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
            assertEquals("协议说明", page.findViewById<TextView>(R.id.appBarTitleText).text)
            // The web view must have loaded exactly the URL passed in the intent.
            assertEquals(intent.getStringExtra("url"), shadowOf(page.findViewById<QMUIWebView>(R.id.webview_container)).lastLoadedUrl)
            page.click(R.id.appBarBackImage)
            assertTrue(page.isFinishing)
        }
    }

    @Test
    fun shareAnswersToastAndClose() {
        // Share replies map error codes 0, -2 and -3 to their toasts, and the entry activity
        // finishes after each one.
        for ((err, text) in listOf(0 to "分享成功", -2 to "分享取消", -3 to "分享失败")) {
            val entry = weChatAnswers(SendMessageToWX.Resp().also { it.errCode = err })
            assertEquals(text, ShadowToast.getTextOfLatestToast())
            waitUntil("the entry screen to close") { entry.isFinishing }
        }
    }
}
