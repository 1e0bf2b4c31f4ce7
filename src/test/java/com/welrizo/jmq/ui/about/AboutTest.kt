/*
 * Checks that the about screen shows version 1.0.0. Each of its two term links must start
 * WebViewActivity with the matching page URL in the "url" extra.
 */
package com.welrizo.jmq.ui.about

import android.widget.TextView
import com.welrizo.jmq.AppTest
import com.welrizo.jmq.R
import com.welrizo.jmq.ui.home.WebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class AboutTest : AppTest() {

    @Test
    fun aboutShowsVersionAndOpensTerms() {
        val activity = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        assertEquals("1.0.0", activity.findViewById<TextView>(R.id.tv_version).text.toString())
        // Each click must start one activity. nextStartedActivity removes the intent it returns,
        // so the second link's intent is read on its own.
        for ((link, page) in mapOf(R.id.tv_term_of_use to "privacy.html", R.id.tv_term to "protocol.html")) {
            activity.findViewById<TextView>(link).performClick()
            val intent = shadowOf(app).nextStartedActivity
            assertEquals(WebViewActivity::class.java.name, intent.component!!.className)
            assertEquals("https://www.vendor.example/$page", intent.getStringExtra("url"))
        }
    }
}
