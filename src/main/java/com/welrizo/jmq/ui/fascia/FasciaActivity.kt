/*
 * Hosts FasciaFragment in the container view, adding it only on first creation so that a recreated
 * activity keeps the fragment the system restored.
 */
package com.welrizo.jmq.ui.fascia

import android.os.Bundle

import com.welrizo.jmq.R
import com.welrizo.jmq.ui.base.BaseActivity

class FasciaActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fascia)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.container, FasciaFragment.newInstance())
                .commitNow()
        }
    }
}
