/*
 * Reads the installed package's version name through the package manager of the app-wide context
 * from AppHolder.
 */
package com.welrizo.jmq.utils

import com.welrizo.jmq.AppHolder

object AppUtils {
    /**
     * The manifest's versionName, e.g. "1.0.0".
     */
    @JvmStatic
    fun getAppVersionName(): String {
        val context = AppHolder.getContext()
        return context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    }
}
