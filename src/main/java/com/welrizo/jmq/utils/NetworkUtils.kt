/*
 * Sorts the active network into a small enum using ConnectivityManager's active network info. The
 * context is either the app-wide one from AppHolder or one the caller passes in. The string form
 * returns the enum constant's name.
 */
package com.welrizo.jmq.utils

import android.content.Context
import android.net.ConnectivityManager
import com.welrizo.jmq.AppHolder

object NetworkUtils {

    enum class NetworkType { NETWORK_WIFI, NETWORK_MOBILE, NETWORK_ETHERNET, NETWORK_UNKNOWN, NETWORK_NO }

    @JvmStatic
    fun getNetworkType(): NetworkType = getNetworkType(AppHolder.getContext())

    /**
     * Returns the constant's name, such as "NETWORK_WIFI".
     */
    @JvmStatic
    fun GetNetworkType(context: Context): String = getNetworkType(context).toString()

    private fun getNetworkType(context: Context): NetworkType {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val info = manager.activeNetworkInfo
        // No active network, or one that is not yet connected, counts as no network whatever its
        // type.
        if (info == null || !info.isConnected) return NetworkType.NETWORK_NO
        // Only wifi, mobile and ethernet are named; every other type gives NETWORK_UNKNOWN.
        return when (info.type) {
            ConnectivityManager.TYPE_WIFI -> NetworkType.NETWORK_WIFI
            ConnectivityManager.TYPE_MOBILE -> NetworkType.NETWORK_MOBILE
            ConnectivityManager.TYPE_ETHERNET -> NetworkType.NETWORK_ETHERNET
            else -> NetworkType.NETWORK_UNKNOWN
        }
    }
}
