/*
 * Shows the about page by putting a new AboutFragment into the layout's container when the
 * activity is first created.
 */
package com.welrizo.jmq.ui.about

import android.os.Bundle

import com.welrizo.jmq.R
import com.welrizo.jmq.ui.base.BaseActivity

class AboutActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        // After recreation the fragment manager has already restored the fragment, and replacing
        // it would drop its restored state.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.container, AboutFragment.newInstance())
                .commitNow()
        }
    }
}
