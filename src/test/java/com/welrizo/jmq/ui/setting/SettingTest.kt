/*
 * Robolectric tests for SettingActivity, run against the test backend. Each test signs a phone
 * number in and seeds the preferences with that token, the user id and the nickname "Old". It then
 * opens the screen and drives it by clicking views and the items of the dialogs it shows. Checks
 * compare the preferences, the texts on screen, and the profile or stored objects the backend
 * holds. The helpers walk view trees to reach dialogs built in code, and answer the camera or
 * gallery intent the screen starts for an avatar.
 */
package com.welrizo.jmq.ui.setting

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.NumberPicker
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.google.gson.JsonParser
import com.qmuiteam.qmui.widget.dialog.QMUIDialogMenuItemView
import com.welrizo.jmq.AppTest
import com.welrizo.jmq.R
import com.welrizo.jmq.constants.Constants
import com.welrizo.jmq.utils.AppPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

class SettingTest : AppTest() {

    /**
     * Set by open(), which every test calls first; reading a lateinit field earlier throws.
     */
    private lateinit var token: String
    private var id = 0
    private lateinit var screen: SettingActivity

    private fun open() {
        token = backend.signIn("13800000002")
        id = backend.userIdOf(token)
        AppPreferences.saveUserToken(token)
        AppPreferences.saveUserId(id)
        AppPreferences.saveNickName("Old")
        screen = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
    }

    private fun text(id: Int) = screen.findViewById<TextView>(id).text.toString()

    /**
     * Reads one field of the backend's profile for the current user as a string; a missing key
     * gives null from get, so asString throws.
     */
    private fun profile(key: String) = JsonParser.parseString(backend.profile(id)).asJsonObject.get(key).asString

    /**
     * Pre-order walk: the view itself comes before its children, and the children come in index
     * order. For a layout holding two text views, a search for TextView gives those two, in order.
     */
    private fun <T : View> views(v: View, type: Class<T>): List<T> =
        (if (type.isInstance(v)) listOf(type.cast(v)!!) else emptyList()) +
            ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it), type) } } ?: emptyList())

    /** Clicks the item with this text in the latest dialog (a QMUI menu or the date picker). */
    private fun choose(item: String) {
        // first throws NoSuchElementException when no text view in the dialog has exactly this
        // text.
        val v: View = views(ShadowDialog.getLatestDialog().window!!.decorView, TextView::class.java).first { it.text == item }
        // Climbs from the text through its parents to the first view that takes clicks. A
        // QMUIDialogMenuItemView is accepted by its type even without a click listener.
        generateSequence(v) { it.parent as? View }.first { it.hasOnClickListeners() || it is QMUIDialogMenuItemView }.performClick()
    }

    private fun rename(name: String): DialogFragment {
        screen.findViewById<View>(R.id.layout_nick_name).performClick()
        // The cast throws when no dialog is shown under this tag, so a missing dialog fails here.
        val dialog = screen.supportFragmentManager.findFragmentByTag("TwoBtnDialogFragment") as DialogFragment
        // The text is set directly, without typing, so any surrounding spaces reach the screen's
        // own check unchanged.
        dialog.requireView().findViewById<TextView>(R.id.etContent).text = name
        dialog.requireView().findViewById<View>(R.id.confirmTextView).performClick()
        return dialog
    }

    /** Answers the camera or gallery app the screen started; the image goes where it asked, if any. */
    private fun answerPick(action: String, image: Bitmap?) {
        // Takes the screen's latest request for a result off the shadow's queue; the action check
        // below tells camera from gallery.
        val started = shadowOf(screen).nextStartedActivityForResult.intent
        assertEquals(action, started.action)
        // The camera intent names its output through EXTRA_OUTPUT, and the image is written to
        // that path. A gallery pick has none, so the image goes to picked.png in the cache folder.
        val file = started.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)?.let { File(it.path!!) }
            ?: File(app.cacheDir, "picked.png")
        // A null image writes no file, yet a result is still returned, which is how
        // failedPickToasts makes the pick fail.
        image?.let { b -> file.outputStream().use { b.compress(Bitmap.CompressFormat.PNG, 100, it) } }
        shadowOf(screen).receiveResult(started, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    private fun assertAvatarShownSavedAndUploaded() {
        val file = File(Constants.PREVIEW_PATH + id)
        assertTrue(file.length() > 0)
        val saved = BitmapFactory.decodeFile(file.path)
        // Both source images are oblong (80x40 and 30x90), so equal sides show the saved preview
        // was cropped square.
        assertEquals(saved.width, saved.height)
        waitUntil("the upload") { backend.getObject("jmq", "user/image/$id.jpg") != null }
        val shown = screen.findViewById<ImageView>(R.id.circle_image_view)
        // The avatar view counts as updated once its drawable no longer comes from the default
        // gender-unknown resource.
        waitUntil("the avatar shown") { shadowOf(shown.drawable).createdFromResId != R.drawable.default_icon_gender_unknown }
    }

    @Test
    fun profileEditsAreShownSavedAndSent() {
        open()
        assertEquals("Old", text(R.id.tv_nike_name))
        // The surrounding spaces must be trimmed: "  New  " is saved and shown as "New".
        rename("  New  ")
        assertEquals("New", AppPreferences.getNickName())
        assertEquals("New", text(R.id.tv_nike_name))
        waitUntil("the nickname sent") { profile("nickname") == "New" }

        screen.findViewById<View>(R.id.layout_gender).performClick()
        choose("女")
        // Choosing 女 is stored as gender "1" and sent as sex "1".
        assertEquals("1", AppPreferences.getGender())
        assertEquals("女", text(R.id.tv_gender))
        waitUntil("the gender sent") { profile("sex") == "1" }

        screen.findViewById<View>(R.id.layout_birth).performClick()
        val wheels = views(ShadowDialog.getLatestDialog().window!!.decorView, NumberPicker::class.java)
        // The date dialog adds its wheels as year, month and day, and views lists them in that
        // order. The month wheel runs 1 to 12, so 6 is June, which gives "1985-06-20".
        wheels[0].value = 1985
        wheels[1].value = 6
        wheels[2].value = 20
        choose("确定")
        assertEquals("1985-06-20", AppPreferences.getBirth())
        assertEquals("1985-06-20", text(R.id.tv_birth))
        waitUntil("the birth sent") { profile("birthday") == "1985-06-20" }
    }

    @Test
    fun blankNicknameIsRefused() {
        open()
        val dialog = rename("   ")
        // A blank name leaves the dialog added and open, and both the preference and the shown
        // name keep "Old".
        assertTrue(dialog.isAdded)
        assertEquals("Old", AppPreferences.getNickName())
        assertEquals("Old", text(R.id.tv_nike_name))
    }

    @Test
    fun cameraAvatarAfterPermission() {
        open()
        screen.findViewById<View>(R.id.layout_head_image).performClick()
        choose("拍照")
        val ask = shadowOf(screen).lastRequestedPermission
        // Choosing the camera first asks for the camera permission alone; the grant is set on the
        // app before the callback is run.
        assertEquals(listOf(Manifest.permission.CAMERA), ask.requestedPermissions.toList())
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        screen.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        answerPick(MediaStore.ACTION_IMAGE_CAPTURE, Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888))
        assertAvatarShownSavedAndUploaded()
    }

    @Test
    fun galleryAvatarCroppedSquare() {
        open()
        screen.findViewById<View>(R.id.layout_head_image).performClick()
        choose("相册")
        answerPick(Intent.ACTION_PICK, Bitmap.createBitmap(30, 90, Bitmap.Config.ARGB_8888))
        assertAvatarShownSavedAndUploaded()
    }

    @Test
    fun failedPickToasts() {
        open()
        screen.findViewById<View>(R.id.layout_head_image).performClick()
        choose("相册")
        answerPick(Intent.ACTION_PICK, null)
        // An unreadable pick shows this toast and saves no preview file.
        assertEquals("拍照失败 请重试或者从相册获取", ShadowToast.getTextOfLatestToast())
        assertFalse(File(Constants.PREVIEW_PATH + id).exists())
    }

    @Test
    fun logOutClearsDataRevokesTokenAndCloses() {
        open()
        screen.findViewById<View>(R.id.tv_log_out).performClick()
        (screen.supportFragmentManager.findFragmentByTag("TwoBtnDialogFragment") as DialogFragment)
            .requireView().findViewById<View>(R.id.confirmTextView).performClick()
        waitUntil("the screen to close") { screen.isFinishing }
        // Logging out must revoke the token on the backend, empty the stored token and change the
        // stored user id.
        assertFalse(backend.tokenValid(token))
        assertEquals("", AppPreferences.getUserToken())
        assertNotEquals(id, AppPreferences.getUserId())
    }
}
