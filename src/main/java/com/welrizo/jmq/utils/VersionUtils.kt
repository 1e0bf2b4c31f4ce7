/*
 * Forwards to AppUtils for the app's version name.
 */
package com.welrizo.jmq.utils

object VersionUtils {
    @JvmStatic
    fun getVersionName(): String = AppUtils.getAppVersionName()
}
