package com.welrizo.jmq

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The README's run command, not a test: starts the app from its launcher against the backend stand-in, lets
 * it reach its first screen and prints that screen's activity and visible texts.
 */
class RunApp : AppTest() {

    @Test
    fun run() {
        println("Backend stand-in: ${backend.url()}")
        // The user allows what the app asks for.
        shadowOf(app).grantPermissions(
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION
        )
        var intent: Intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        show(intent)
        var next: Intent? = null
        waitUntil("the first screen") { next = shadowOf(app).nextStartedActivity; next != null }
        intent = next!!
        show(intent)
    }

    private fun show(intent: Intent) {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(type, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        println("Screen: ${type.simpleName}")
        texts(activity.window.decorView).forEach { println("  $it") }
    }

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }
}
