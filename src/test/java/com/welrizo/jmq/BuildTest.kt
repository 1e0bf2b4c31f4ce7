/*
 * Smoke tests for start-up. The launcher intent must resolve to MainActivity showing the app name,
 * and the login layout must inflate with its sign-in views set up.
 */
package com.welrizo.jmq

import android.app.Activity
import android.view.ViewGroup
import android.widget.TextView
import com.welrizo.jmq.ui.login.LoginActivity
import com.welrizo.jmq.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class BuildTest : AppTest() {

    @Test
    fun launcherStartsThroughAppHolderAndShowsActivityMain() {
        // The launcher activity is resolved from the manifest instead of being named, so a change
        // to the launcher entry is caught.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(type, intent).setup().get()
        assertEquals(MainActivity::class.java, activity.javaClass)
        // Expects the first child of the content root to be a TextView holding the app name.
        assertEquals(app.getString(R.string.app_name), (activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as TextView).text)
    }

    @Test
    fun loginScreenInflatesThroughDataBinding() {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val wechat = activity.findViewById<TextView>(R.id.tv_wechat_sign_in)
        assertTrue(wechat.isShown)
        // The phone-login view must already have a click listener after setup.
        assertTrue(activity.findViewById<TextView>(R.id.tv_phone_login).hasOnClickListeners())
    }
}
