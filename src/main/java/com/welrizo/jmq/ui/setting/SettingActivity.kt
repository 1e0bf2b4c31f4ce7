/*
 * Shows the settings page by putting a new SettingFragment into the layout's container when the
 * activity is first created.
 */
package com.welrizo.jmq.ui.setting

import android.os.Bundle

import com.welrizo.jmq.R
import com.welrizo.jmq.ui.base.BaseActivity

class SettingActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        // After recreation the fragment manager has already restored the fragment, and replacing
        // it would drop its restored state.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.container, SettingFragment.newInstance())
                .commitNow()
        }
    }
}
