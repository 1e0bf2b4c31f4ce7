/*
 * Shows a web page whose address comes from the "url" intent extra. It sits under an app bar with
 * a back button and a fixed title.
 */
package com.welrizo.jmq.ui.home

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil

import com.qmuiteam.qmui.layout.QMUILinearLayout
import com.welrizo.jmq.AppHolder
import com.welrizo.jmq.R
import com.welrizo.jmq.databinding.ActivityWebViewBinding
import com.welrizo.jmq.ui.base.BaseActivity

class WebViewActivity : BaseActivity() {
    private lateinit var mbinding: ActivityWebViewBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mbinding = DataBindingUtil.setContentView(this, R.layout.activity_web_view)
        val url =intent.getStringExtra("url")
        // The app bar views are looked up with findViewById, while the web view is reached through
        // the binding.
        findViewById<QMUILinearLayout>(R.id.appbarLayout).setBackgroundColor(ContextCompat.getColor(AppHolder.getInstance(), R.color.white_f6))
        findViewById<View>(R.id.appBarBackImage).visibility = View.VISIBLE
        // The back image closes this activity rather than navigating back inside the web page.
        findViewById<View>(R.id.appBarBackImage).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.appBarTitleText).text ="协议说明"
        // The page loads only once, here in onCreate, from the extra read above.
        mbinding.webviewContainer.loadUrl(url)
    }
}
