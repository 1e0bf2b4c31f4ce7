/*
 * Gathers the app's screen navigation into static helpers. Each helper builds an explicit Intent
 * for one screen, adds any extras that screen reads by key, and starts it from the caller's
 * context. The extra keys used here ("lesson_id", "param1" to "param3", "url") must match what the
 * target activities read, so renaming one side alone breaks the hand-off. Only the system-settings
 * helper adds FLAG_ACTIVITY_NEW_TASK; the others open the screen in the caller's task.
 */
package com.welrizo.jmq.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings

import com.welrizo.jmq.ui.about.AboutActivity
import com.welrizo.jmq.ui.fascia.FasciaActivity
import com.welrizo.jmq.ui.history.HistoryActivity
import com.welrizo.jmq.ui.home.HomeActivity
import com.welrizo.jmq.ui.home.WebViewActivity
import com.welrizo.jmq.ui.lesson.LessonDetailActivity
import com.welrizo.jmq.ui.login.LoginActivity
import com.welrizo.jmq.ui.news.NewsDetailActivity
import com.welrizo.jmq.ui.setting.SettingActivity

class JumpUtils {
    /**
      公用跳转方法
     */
    companion object {
        fun startToLoginActivity(context: Context) {
            val intent: Intent = Intent(context, LoginActivity::class.java)
            context.startActivity(intent)
        }

        fun startToHomeActivity(activity: Activity) {
            val intent: Intent = Intent(activity, HomeActivity::class.java)
            activity.startActivity(intent)
        }

        /**
         * Opens the system app-details screen for this app's own package, using a "package" scheme
         * URI whose opaque part is the package name. NEW_TASK lets this start from a context that
         * is not an Activity.
         */
        fun startAppSystemSettingActivity(context: Context) {
            val intent: Intent = Intent()
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            intent.data = Uri.fromParts("package", context.getPackageName(), null)
            context.startActivity(intent)
        }

        fun startLessonDetailActivity(context: Context, lesson_id: Int) {
            val intent: Intent = Intent(context, LessonDetailActivity::class.java)
            // The id is stored as an Int extra, so the detail screen must read "lesson_id" with an
            // Int getter.
            intent.putExtra("lesson_id", lesson_id)
            context.startActivity(intent)
        }

        fun startNewsDetailActivity(context: Context, articleId: Long, title: String) {
            val intent = Intent(context, NewsDetailActivity::class.java)
            // The article address is built from the id, so id 42 gives a URL ending in
            // /article/42; the raw Long id and the title follow as "param2" and "param3".
            intent.putExtra("param1", "https://app.example/exp-inf/article/$articleId")
            intent.putExtra("param2", articleId)
            intent.putExtra("param3", title)
            context.startActivity(intent)
        }

        /**
         * This overload takes a ready URL and passes it unchanged. "param2" then holds the Int 0
         * in place of an article id.
         */
        fun startNewsDetailActivity(context: Context, url: String, title: String) {
            val intent = Intent(context, NewsDetailActivity::class.java)
            intent.putExtra("param1", url)
            intent.putExtra("param2", 0)
            intent.putExtra("param3", title)
            context.startActivity(intent)
        }

        fun startToHistoryActivity(context: Context) {
            val intent: Intent = Intent(context, HistoryActivity::class.java)
            context.startActivity(intent)
        }

        fun startToSettingActivity(context: Context) {
            val intent: Intent = Intent(context, SettingActivity::class.java)
            context.startActivity(intent)
        }

        fun startToFasciaActivity(context: Context) {
            val intent: Intent = Intent(context, FasciaActivity::class.java)
            context.startActivity(intent)
        }

        fun startToAboutActivity(context: Context) {
            val intent: Intent = Intent(context, AboutActivity::class.java)
            context.startActivity(intent)
        }

        fun startWebViewActivity(context: Context, url: String) {
            val intent: Intent = Intent(context, WebViewActivity::class.java)
            // The page address is handed over under the key "url".
            intent.putExtra("url", url)
            context.startActivity(intent)
        }
    }
}
