/*
 * Wraps android.util.Log; calls that omit a tag use one fixed app tag.
 */
package com.welrizo.jmq.utils

import android.util.Log

object LogUtils {
    private const val TAG = "jmq"

    @JvmStatic
    fun i(tag: String, msg: String) {
        Log.i(tag, msg)
    }

    @JvmStatic
    fun i(msg: String) = i(TAG, msg)

    @JvmStatic
    fun e(msg: String) {
        Log.e(TAG, msg)
    }
}
