package com.welrizo.jmq.utils

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.welrizo.jmq.AppHolder

object ToastUtils {
    /**
     * Safe from any thread: off the main thread the toast is posted to it.
     */
    @JvmStatic
    fun showShort(message: String?) {
        val show = Runnable { Toast.makeText(AppHolder.getInstance(), message, Toast.LENGTH_SHORT).show() }
        if (Looper.myLooper() == Looper.getMainLooper()) show.run() else Handler(Looper.getMainLooper()).post(show)
    }
}
