/*
 * A single Robolectric test follows one news article from opening to closing. It stores user id 7
 * and builds the intent through JumpUtils from a bare activity. It then launches
 * NewsDetailActivity with the intent taken from the app shadow, and checks the loaded URL and the
 * user_id header. Last, it checks how the app-bar title fades with the web view's scroll and that
 * the back image closes the screen.
 */
package com.welrizo.jmq.ui.news

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.welrizo.jmq.AppTest
import com.welrizo.jmq.R
import com.welrizo.jmq.utils.AppPreferences
import com.welrizo.jmq.utils.JumpUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class NewsDetailTest : AppTest() {

    @Test
    fun newsPageLoadsArticleWithUserIdAndFadesTitleOnScroll() {
        AppPreferences.saveUserId(7)
        JumpUtils.startNewsDetailActivity(Robolectric.buildActivity(Activity::class.java).get(), 101L, "肩颈放松五分钟")
        // Passing on the intent JumpUtils started gives the screen the article id 101 and the
        // title it was handed.
        val activity = Robolectric.buildActivity(NewsDetailActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val web = activity.findViewById<WebView>(R.id.webview_container)
        assertEquals("https://app.example/exp-inf/article/101", shadowOf(web).lastLoadedUrl)
        assertEquals(mapOf("user_id" to "7"), shadowOf(web).lastAdditionalHttpHeaders)
        val title = activity.findViewById<TextView>(R.id.appBarTitleText)
        assertEquals("肩颈放松五分钟", title.text.toString())
        assertEquals(View.INVISIBLE, title.visibility)

        web.scrollTo(0, 100)
        assertEquals(View.VISIBLE, title.visibility)
        // At a scroll of 100 the alpha must lie strictly between 0 and 255: the fade has begun but
        // is not done. At 225 it must be full.
        assertTrue(Color.alpha(title.currentTextColor) in 1..254)
        web.scrollTo(0, 225)
        assertEquals(255, Color.alpha(title.currentTextColor))
        web.scrollTo(0, 0)
        assertEquals(View.INVISIBLE, title.visibility)

        activity.findViewById<View>(R.id.appBarBackImage).performClick()
        assertTrue(activity.isFinishing)
    }
}
