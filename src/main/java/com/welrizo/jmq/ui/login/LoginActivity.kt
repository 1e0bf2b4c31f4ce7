package com.welrizo.jmq.ui.login

import android.os.Bundle

import com.welrizo.jmq.R
import com.welrizo.jmq.ui.base.BaseActivity

/**
 * Hosts the login navigation graph: login guide, phone login and the new user's info.
 */
class LoginActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
    }
}
