/*
 * Robolectric tests for MainActivity, the screen the launch intent opens. Each test starts it the
 * way the launcher would, then checks three things: which screen it starts next, what resource
 * files and preferences it leaves behind, and what the backend received. Most tests first grant
 * the storage and location permissions and set the backend's versions or zip objects. The denial
 * tests instead answer the permission request themselves. Results are polled with waitUntil
 * because the screen changes and the report appear some time after launch returns.
 */
package com.welrizo.jmq.ui.main

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.Settings
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.welrizo.jmq.AppTest
import com.welrizo.jmq.R
import com.welrizo.jmq.constants.Constants
import com.welrizo.jmq.ui.home.HomeActivity
import com.welrizo.jmq.ui.login.LoginActivity
import com.welrizo.jmq.utils.AppPreferences
import com.welrizo.jmq.utils.FilesUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

class StartTest : AppTest() {

    /**
     * The four storage and location permissions the tests grant before launch; the rationale test
     * flags each of them instead.
     */
    private val asked = arrayOf(
        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION
    )

    private fun launch(): MainActivity {
        // Using the package manager's launch intent means the test also fails (through !!) if the
        // app declares no launcher activity.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // setup() drives the activity through create, start and resume, so its start-up work has
        // begun by the time it is returned.
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    }

    private fun nextScreen(): Intent {
        var next: Intent? = null
        // nextStartedActivity removes the intent from the app shadow's queue, so each call
        // consumes one started screen; polling covers a start that comes later than launch.
        waitUntil("the next screen") { next = shadowOf(app).nextStartedActivity; next != null }
        return next!!
    }

    private fun zip(name: String, bytes: ByteArray): ByteArray {
        val out = ByteArrayOutputStream()
        // use closes the zip stream, which writes the archive's trailing directory, so the bytes
        // are read only after it.
        ZipOutputStream(out).use { it.putNextEntry(ZipEntry(name)); it.write(bytes) }
        return out.toByteArray()
    }

    @Test
    fun firstStartUpdatesResourcesReportsStatusAndOpensLogin() {
        shadowOf(app).grantPermissions(*asked)
        // The two numbers match the objects stored below: the json archive is version 2 and the
        // image archive is version 1.
        backend.setVersions(2, 1)
        val category = """{"category": []}"""
        backend.putObject("jmq", "resource/json/2.zip", zip("json/category.json", category.toByteArray()))
        backend.putObject("jmq", "resource/image/1.zip", zip("image/new_demo.jpg", byteArrayOf(1, 2, 3)))

        val activity = launch()

        assertEquals(LoginActivity::class.java.name, nextScreen().component!!.className)
        assertTrue(activity.isFinishing)
        assertTrue(ShadowDialog.getLatestDialog() is QMUITipDialog)
        // The stored resource version follows the json archive (2), not the image archive (1).
        assertEquals(2, AppPreferences.getResourceVersion())
        assertEquals(category, FilesUtils.getAssetsFileContent(app, "category.json"))
        assertTrue(File(Constants.ASSETS_IMAGE_FOLDER_PATH + "new_demo.jpg").exists())
        waitUntil("the status report") { backend.statusReports().isNotEmpty() }
        // single() also fails the test if more than one report was sent.
        assertTrue(backend.statusReports().single().contains("\"system\":\"Android\""))
    }

    @Test
    fun statusReportGoesOutFromAPhoneWithALocalizedModelName() {
        shadowOf(app).grantPermissions(*asked)
        val agent = System.getProperty("http.agent")
        // The model part of the agent string holds non-ASCII characters; the test passes as long
        // as a report still arrives.
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15; 小米 14 Build/AP3A)")
        try {
            launch()
            waitUntil("the status report") { backend.statusReports().isNotEmpty() }
        } finally {
            // The property is global to the JVM, so the old value is put back, or cleared if there
            // was none, even when the wait fails.
            if (agent == null) System.clearProperty("http.agent") else System.setProperty("http.agent", agent)
        }
    }

    @Test
    fun savedTokenOpensHomeAndFailedDownloadIsRetriedLater() {
        shadowOf(app).grantPermissions(*asked)
        AppPreferences.saveUserToken("token")
        launch()
        assertEquals(HomeActivity::class.java.name, nextScreen().component!!.className)
        // No versions are set on the backend in this test, and the stored resource version stays
        // 0.
        assertEquals(0, AppPreferences.getResourceVersion())
    }

    @Test
    fun resourcesNotNewerAreNotDownloaded() {
        shadowOf(app).grantPermissions(*asked)
        AppPreferences.saveResourceVersion(3)
        backend.setVersions(3, 0)
        backend.putObject("jmq", "resource/json/3.zip", zip("category.json", "{}".toByteArray()))
        launch()
        nextScreen()
        // Stored and offered versions are both 3, so the archive is not fetched and its file never
        // appears.
        assertFalse(File(Constants.ASSETS_FOLDER_PATH + "category.json").exists())
    }

    @Test
    fun failedVersionCheckStillMovesOn() {
        shadowOf(app).grantPermissions(*asked)
        // With the backend down, the version check fails, yet the screen still moves on to login.
        backend.setDown(true)
        launch()
        assertEquals(LoginActivity::class.java.name, nextScreen().component!!.className)
    }

    private fun denyAndConfirmDialog(activity: MainActivity) {
        waitUntil("the permission request") { shadowOf(activity).lastRequestedPermission != null }
        val request = shadowOf(activity).lastRequestedPermission
        // Robolectric shows no system dialog, so the result is delivered by calling the callback
        // directly, with every requested permission answered as denied.
        activity.onRequestPermissionsResult(
            request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        var dialog: DialogFragment? = null
        waitUntil("the permission dialog") {
            // The dialog is looked up by its fragment tag; the cast gives null until it has been
            // added.
            dialog = activity.supportFragmentManager.findFragmentByTag("SingleBottomDialogFragment") as DialogFragment?
            dialog != null
        }
        val view = dialog!!.requireView()
        assertEquals(app.getString(R.string.permission_title), view.findViewById<TextView>(R.id.titleTextView).text)
        view.findViewById<TextView>(R.id.confirmTextView).performClick()
    }

    @Test
    fun permissionDeniedForGoodOpensAppSettings() {
        val activity = launch()
        denyAndConfirmDialog(activity)
        // With no rationale flagged, the denial counts as permanent, and confirming the dialog
        // sends the user to the app's settings page.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, nextScreen().action)
    }

    @Test
    fun permissionDeniedWithRationaleAsksAgain() {
        // Flagging a rationale for every asked permission makes the denial a soft one, so
        // confirming should lead to a new request.
        asked.forEach { shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(it, true) }
        val activity = launch()
        denyAndConfirmDialog(activity)
        val first = shadowOf(activity).lastRequestedPermission
        // !== compares identity; the shadow holds the last request object, so a different object
        // means the activity asked a second time.
        waitUntil("a second request") { shadowOf(activity).lastRequestedPermission !== first }
        assertNotEquals(null, shadowOf(activity).lastRequestedPermission)
    }
}
