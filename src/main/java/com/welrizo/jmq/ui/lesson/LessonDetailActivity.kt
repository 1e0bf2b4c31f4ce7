/*
 * On creation, switches the status bar to dark mode and shows the lesson detail layout;
 * getIntentData hands out the intent that launched this activity.
 */
package com.welrizo.jmq.ui.lesson

import android.content.Intent
import android.os.Bundle

import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.welrizo.jmq.R
import com.welrizo.jmq.ui.base.BaseActivity

class LessonDetailActivity: BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        QMUIStatusBarHelper.setStatusBarDarkMode(this)
        setContentView(R.layout.activity_lesson_detail)


    }

    fun getIntentData(): Intent {
        return intent

    }

}
