/*
 * Hosts the news detail screen: it darkens the status bar, inflates a layout with a container and,
 * on first creation, puts a NewsDetailFragment built from the intent's "param1", "param2" and
 * "param3" extras into it.
 */
package com.welrizo.jmq.ui.news

import android.os.Bundle

import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.welrizo.jmq.R
import com.welrizo.jmq.ui.base.BaseActivity

class NewsDetailActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        QMUIStatusBarHelper.setStatusBarDarkMode(this)
        setContentView(R.layout.activity_news_detail)
        // On recreation the fragment manager restores the earlier fragment itself, so adding
        // another here would stack a duplicate.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(
                    R.id.container, NewsDetailFragment.newInstance(
                        intent.getStringExtra("param1"),
                        intent.getLongExtra("param2", 0),
                        intent.getStringExtra("param3")
                    )
                )
                .commitNow()
        }
    }

}
