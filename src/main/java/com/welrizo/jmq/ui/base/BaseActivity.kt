/*
 * On creation, each subclass gets a translucent status bar that content draws under, switched to
 * light mode for dark icons.
 */
package com.welrizo.jmq.ui.base

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.qmuiteam.qmui.util.QMUIStatusBarHelper

abstract class BaseActivity: AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        QMUIStatusBarHelper.translucent(this)
        QMUIStatusBarHelper.setStatusBarLightMode(this)
    }
}
