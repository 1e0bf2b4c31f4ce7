package com.welrizo.jmq

import android.os.Looper
import com.inuker.bluetooth.library.SimulatedGuns
import com.welrizo.jmq.constants.Constants
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.Backend
import java.io.File
import java.time.Duration

/**
 * Base of the app's tests: one backend stand-in per run, pointed at by the "jmq.server" setting.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    companion object {
        val backend: Backend by lazy {
            Backend.start().also { System.setProperty("jmq.server", it.url()) }
        }
    }

    val app: AppHolder get() = RuntimeEnvironment.getApplication() as AppHolder

    /** Each test starts as a fresh install: stand-ins reset, no downloaded resources or avatars. */
    @Before
    fun resetStandIns() {
        backend.reset()
        SimulatedGuns.reset()
        for (folder in listOf(Constants.ASSETS_FOLDER_PATH, Constants.ASSETS_IMAGE_FOLDER_PATH, Constants.PREVIEW_PATH)) {
            File(folder).listFiles()?.forEach { it.deleteRecursively() }
        }
    }

    /** Runs the main looper, its clock and the app's background threads until the condition holds. */
    fun waitUntil(what: String, seconds: Long = 10, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (!condition()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
    }
}
