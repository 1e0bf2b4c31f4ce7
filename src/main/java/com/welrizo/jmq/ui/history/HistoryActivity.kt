/*
 * Shows the history list by putting a new HistoryFragment into the layout's container when the
 * activity is first created.
 */
package com.welrizo.jmq.ui.history

import android.os.Bundle

import com.welrizo.jmq.R
import com.welrizo.jmq.ui.base.BaseActivity

class HistoryActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_history)
        // After recreation the fragment manager has already restored the fragment, and replacing
        // it would drop its restored state.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.container, HistoryFragment.newInstance())
                .commitNow()
        }
    }
}
